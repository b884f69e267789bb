import javax.microedition.lcdui.Canvas;

// Periodically asks the game canvas to repaint itself.  The main thread of
// the game is in Canvas.paint(); this thread makes sure it happens regularly.
public class RepaintTimer implements Runnable {
    Canvas canvas;	// The canvas to tell to repaint
    /**
     * Non-zero stops new repaints, so the game stops advancing until it is zero again.
     */
    int paused = 0;	// Set non-zero to pause repainting
    int delay = 100;	// How long to pause between repaints 

    // Sets the canvas
    public RepaintTimer(Canvas gc) { canvas = gc; }

    public void run() {
        for(;;) {   // Loop forever
            if (paused != 0) continue;	// Ignore this timer if paused
            // An interrupt or other failure while sleeping ends this thread for good, and no more
            // repaints are requested.
            try { Thread.sleep(delay); }	// Pause a bit each iteration
            catch(Exception e) { return; } 
            // 176x144 is the area paint clears, so each tick redraws the whole screen and advances
            // the game by one frame.
            canvas.repaint(0, 0, 176, 144);	 // Ask for repaint
        }
    }
}
