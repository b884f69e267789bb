import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class dragonpalm extends MIDlet implements CommandListener {
    Display display;
    
    // Menu Commands variable for the whole game
    Command backCommand;
    Command mainCommand;
    Command helpCommand;
    Command soundOnCommand;
    Command soundOffCommand;
    GameCanvas canvas;
    
    /**
     * Static, so the guard outlives this instance. startApp runs again after every pause and must
     * not rebuild the canvas and its repaint thread.
     */
    private static boolean initialized = false;

    Form instructionsForm;

    // The first call to this method initializes the whole game, all subsequent
    // calls simply re-display the (initialized) game.
    public void startApp() {
        if (!initialized) {
            display = Display.getDisplay(this);
            canvas = new GameCanvas();
            // Menu Commands variable for the whole game
            helpCommand = new Command("Help", Command.SCREEN, 3);
            mainCommand = new Command("Mainpage", Command.SCREEN, 2);
            backCommand = new Command("Back",Command.BACK, 1);
            soundOffCommand = new Command("Sound Off", Command.SCREEN, 4);
            soundOnCommand = new Command("Sound On", Command.SCREEN, 4);
            
            canvas.addCommand(helpCommand);
            canvas.addCommand(mainCommand);
            // Only Sound Off is added at start. commandAction swaps the pair, so exactly one of
            // the two is on the menu at a time.
            canvas.addCommand(soundOffCommand);
            canvas.setCommandListener(this);
            // Instruction for how to play the game
            instructionsForm = new Form("Instructions");
            instructionsForm.append(
                "Use the buttons (4=LEFT and 6=RIGHT) to move"
                        + " the martial art master.  Press 5 to"
                        + " release the forces.  When you are"
                        + " using Dragon Palm, you may use the"
                        + " buttons (1=LEFT and 3=RIGHT) to"
                        + " control the direction of the palm"
                        + " after release."
                        + " Story---"
                        + "Long ago, two martial art"
                        + " masters flight each other with their"
                        + " imaginary forces such as"
                        + " Dragon Palm, Wine Bottle, Sward"
                        + " and Thunder.  Each imaginary force"
                        + " is known to has different strengths"
                        + " and weakness.  It is thus up the"
                        + " winning master who own the strongest"
                        + " force to defeat the enemies.");
            // Back is only on the instructions form. It returns to the game without touching game
            // state.
            instructionsForm.addCommand(backCommand);
            instructionsForm.setCommandListener(this);

            initialized = true;
        }
        display.setCurrent(canvas);
    }
   //It handles the command action from the menu bar
   public void commandAction(Command c, Displayable s) {
        // Each toggle removes the pressed command before adding its opposite, so both never show
        // together.
        if (c == soundOnCommand) { //turn sound on
            canvas.soundOn();
            canvas.removeCommand(this.soundOnCommand);
            canvas.addCommand(this.soundOffCommand);
        } else if (c == soundOffCommand) { //turn sound off
            canvas.soundOff();
            canvas.removeCommand(this.soundOffCommand);
            canvas.addCommand(this.soundOnCommand);
        }
        // Command that goes to the main game
        if (c == mainCommand) { //If the menu button Mainpage is pressed
            // The canvas is shown first, then reset to state -1, so the next repaint draws the
            // front page.
            display.setCurrent(canvas);
            canvas.resetGame(); //This resets the game
        } 
        // Commands that goes to the screens when help is needed
        if (c == helpCommand) {
            display.setCurrent(instructionsForm);
        } else if (c== backCommand) { //Back to the game
            display.setCurrent(canvas);
        }
    }

    // Nothing to do on pause
    protected void pauseApp() {
    }

    // For game quits
    protected void destroyApp(boolean unconditional) {
        // notifyDestroyed comes last, since it tells the platform the MIDlet has finished its own
        // cleanup.
        display.setCurrent(null);
        // exit the midlet's execution environment
        notifyDestroyed();
    }
}
