/*
 * Drives the dragonpalm game from the test thread: the MIDlet starts once for the whole class, its
 * repaint thread is stopped, and each test steps frames by calling paint and plays through the
 * canvas's key methods. GameCanvas fields, private ones too, are read and written by reflection,
 * and its random source is replaced so that the static roll picks every enemy move. State, playerX
 * and the canvas are shared, so frontPage sends the main-page command before each test to return
 * to the front page at stage 1, and play then starts a fight with a chosen weapon.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// The jobs of the game, played on the one MIDlet that MicroEmulator starts for this JVM.
public class GameTest {
    /**
     * Set once in startGame and shared by all tests, like canvas, so one test's changes last until
     * frontPage resets them.
     */
    static dragonpalm midlet;
    static GameCanvas canvas;
    static int roll; // What the enemy's random roll returns

    // Start the MIDlet, let its RepaintTimer bring up the front page, then stop the timer so
    // that each test advances the frames itself.
    @BeforeClass
    public static void startGame() throws Exception {
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "dragonpalm"});
        midlet = (dragonpalm) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.canvas;
        // Waits in 50 ms steps, at most 100 of them (5 seconds), for state -1, the front page; if
        // it never comes, the loop just ends.
        for (int i = 0; i < 100 && GameCanvas.state != -1; i++) Thread.sleep(50);
        // With the timer stopped and joined, only a test's paint call draws a frame, so the frame
        // counts in the tests are exact.
        canvas.thread.interrupt();
        canvas.thread.join();
        set("random", new Random() {
            // Every nextInt() returns the current roll, so a test sets roll before a paint: 3
            // steps right, 5 stays, 7 attacks, 6 dodges.
            public int nextInt() { return roll; }
        });
    }

    @Before
    public void frontPage() throws Exception {
        roll = 0; // no enemy action
        set("enemyAction", 0);
        set("enemyX", 70);
        // playerX is static and would keep the last test's value.
        GameCanvas.playerX = 70;
        // A held move key keeps the player moving each frame, so a left key still held from the
        // last test is let go here.
        canvas.keyReleased(Canvas.KEY_NUM4);
        // Main page sets state -1, stage 1 and selection 0; settle lets the display finish showing
        // the canvas before clears is zeroed.
        midlet.commandAction(midlet.mainCommand, canvas);
        settle();
        set("clears", 0);
    }

    // Advance the game by this many frames, and return the screen of the last
    static Image paint(int frames) {
        // A new 176 by 144 image each call; all frames paint onto it in turn, so it holds what the
        // last frame left.
        Image screen = Image.createImage(176, 144);
        for (int i = 0; i < frames; i++) canvas.paint(screen.getGraphics());
        return screen;
    }

    // The colours of one row of the screen, from x to x + width
    static int[] row(Image screen, int x, int y, int width) {
        int[] colours = new int[width];
        screen.getRGB(colours, 0, width, x, y, width, 1);
        // getRGB gives ARGB; dropping alpha lets rows be compared with plain colours such as
        // 0xffffff.
        for (int i = 0; i < width; i++) colours[i] &= 0xffffff;
        return colours;
    }

    static void press(int key) {
        canvas.keyPressed(key);
    }

    // The game's own fields, private ones too
    static Field field(String name) throws NoSuchFieldException {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static int get(String name) throws Exception {
        // The cast means get works only for int fields.
        return (Integer) field(name).get(canvas);
    }

    static void set(String name, Object value) throws Exception {
        field(name).set(canvas, value);
    }

    // From the front page, pick the weapon at this selection and start stage 1
    static void play(int weapon) throws Exception {
        // KEY_NUM1 opens the chooser (state 0) at selection 0, each KEY_NUM8 moves one weapon
        // down, and KEY_NUM5 confirms (state 1).
        press(Canvas.KEY_NUM1);
        for (int i = 0; i < weapon; i++) press(Canvas.KEY_NUM8);
        press(Canvas.KEY_NUM5);
        // Two frames run the stage setup, state 1 to 2 to 3, the fight.
        paint(2);
        assertEquals(3, GameCanvas.state);
    }

    // Wait until the phone has shown what the MIDlet asked for and painted it, so that no frame
    // of the phone's own comes between a test's frames
    static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs on the event thread after the events already queued, such as a pending
        // screen change, so await returns once they are done; serviceRepaints then flushes any
        // waiting repaint.
        midlet.display.callSerially(done::countDown);
        done.await();
        canvas.serviceRepaints();
    }

    @Test
    public void startShowsLoadingThenFrontPageAndResumesTheSameCanvas() throws Exception {
        assertNotNull(canvas.frontPage);
        // State 10 replays loading: one frame gives 6, the next the front page.
        GameCanvas.state = 10;
        paint(1);
        assertEquals(6, GameCanvas.state);
        paint(1);
        assertEquals(-1, GameCanvas.state);
        for (Image[] row : canvas.frameImages) for (Image frame : row) assertNotNull(frame);
        // A pause and restart must reuse the same canvas, shown again after settle.
        midlet.pauseApp();
        midlet.startApp();
        assertSame(canvas, midlet.canvas);
        settle();
        assertSame(canvas, midlet.display.getCurrent());
    }

    @Test
    public void chooserMovesWithinTheFourWeaponsAndFireArmsTheChoice() throws Exception {
        press(Canvas.KEY_NUM1);
        assertEquals(0, GameCanvas.state);
        // KEY_NUM2 at the top stays at 0 and five KEY_NUM8 presses stop at 3, so selection keeps
        // within 0 to 3.
        press(Canvas.KEY_NUM2);
        assertEquals(0, get("selection"));
        for (int i = 0; i < 5; i++) press(Canvas.KEY_NUM8);
        assertEquals(3, get("selection"));
        // UP and FIRE act like KEY_NUM2 and KEY_NUM5; confirming selection 2 arms three
        // projectiles and damageTable[2].
        press(canvas.getKeyCode(Canvas.UP));
        assertEquals(2, get("selection"));
        press(canvas.getKeyCode(Canvas.FIRE));
        assertEquals(1, GameCanvas.state);
        assertEquals(3, get("playerSpriteCount"));
        assertEquals(GameCanvas.damageTable[2], GameCanvas.spellDamage);
    }

    @Test
    public void nextEnemySetsUpEachStage() throws Exception {
        int[] range = {30, 18, 15, 8};
        int[] projectiles = {1, 2, 2, 1};
        for (int stage = 1; stage <= 4; stage++) {
            set("stage", stage);
            set("clears", 1);
            // clears is 1 because the enemy's starting life depends on it: 70 here, while with no
            // clears the hit test finds 55.
            GameCanvas.state = 1;
            paint(1);
            assertEquals(2, GameCanvas.state);
            paint(1);
            assertEquals(3, GameCanvas.state);
            assertEquals(70, get("enemyLife"));
            assertEquals(55, get("playerLife"));
            assertEquals(range[stage - 1], get("attackRange"));
            assertEquals(projectiles[stage - 1], get("enemySpriteCount"));
            assertEquals(GameCanvas.damageTable[stage - 1], GameCanvas.attackDamage);
            assertNotNull(canvas.background);
        }
        // Setting up all four stages leaves each scenery image loaded.
        assertNotNull(canvas.waterfall);
        assertNotNull(canvas.tree);
        assertNotNull(canvas.bigBamboo);
        assertNotNull(canvas.caveRock);
        assertNotNull(canvas.fire);
    }

    @Test
    public void moveKeysStepSixPixelsWithinTheScreenAndReleaseStops() throws Exception {
        play(0);
        // A held KEY_NUM4 moves 6 a frame, 70 to 64; after release the next frame does not move.
        press(Canvas.KEY_NUM4);
        paint(1);
        assertEquals(64, GameCanvas.playerX);
        canvas.keyReleased(Canvas.KEY_NUM4);
        paint(1);
        assertEquals(64, GameCanvas.playerX);
        // 40 frames could pass the edge: ten steps of 6 reach 124 and stop; going left, twenty
        // steps reach 4, where one more would give -2.
        press(canvas.getKeyCode(Canvas.RIGHT));
        paint(40);
        assertEquals(124, GameCanvas.playerX);
        press(Canvas.KEY_NUM4);
        paint(40);
        assertEquals(4, GameCanvas.playerX);
    }

    @Test
    public void fireLaunchesAProjectileThatRisesTurnsAndComesBack() throws Exception {
        play(2);
        // KEY_NUM5 launches playerSprites[0] at once and sets attackFlag, which the next frame
        // clears as the shot rises.
        press(Canvas.KEY_NUM5);
        assertEquals(1, get("attackFlag"));
        Sprite shot = canvas.playerSprites[0];
        assertEquals(1, shot.active);
        assertEquals(GameCanvas.lowerLimit, shot.y);
        paint(1);
        assertEquals(0, get("attackFlag"));
        assertTrue(shot.y < GameCanvas.lowerLimit);
        // Two more presses fill sprites 1 and 2; after 30 frames the first shot has shown frame 2
        // and gone inactive.
        press(Canvas.KEY_NUM5);
        press(Canvas.KEY_NUM5);
        assertEquals(1, canvas.playerSprites[1].active);
        assertEquals(1, canvas.playerSprites[2].active);
        paint(30);
        assertEquals(2, shot.frame);
        assertEquals(0, shot.active);
    }

    @Test
    public void weaponKeysJumpLaunchAndSteer() throws Exception {
        play(0);
        press(Canvas.KEY_NUM5);
        Sprite first = canvas.playerSprites[0];
        // Weapon 0: KEY_NUM2 makes the flying shot jump 15 up, with no frame painted.
        press(Canvas.KEY_NUM2);
        assertEquals(GameCanvas.lowerLimit - 15, first.y);

        // first is still playerSprites[0] for weapon 3, so the sprites stay the same objects from
        // one game to the next.
        frontPage();
        play(1);
        press(Canvas.KEY_NUM2);
        assertEquals(1, canvas.playerSprites[1].active);
        assertEquals(2, canvas.playerSprites[1].period);

        frontPage();
        play(3);
        press(Canvas.KEY_NUM5);
        // Weapon 3: KEY_NUM1 steers the shot to playerX - 5 and each KEY_NUM3 moves it 5 right, so
        // two give playerX + 5.
        press(Canvas.KEY_NUM1);
        assertEquals(GameCanvas.playerX - 5, first.x);
        press(Canvas.KEY_NUM3);
        press(Canvas.KEY_NUM3);
        assertEquals(GameCanvas.playerX + 5, first.x);
    }

    @Test
    public void enemyMovesAttacksAndSideSteps() throws Exception {
        play(0);
        roll = 3;
        // Roll 3 steps the enemy 4 right, 70 to 74; roll 5 leaves it; roll 7 fires from its x.
        paint(1);
        assertEquals(74, get("enemyX"));
        roll = 5;
        paint(1);
        assertEquals(74, get("enemyX"));
        roll = 7;
        paint(1);
        assertEquals(1, canvas.enemySprites[0].active);
        assertEquals(74, canvas.enemySprites[0].x);
        roll = 6;
        press(Canvas.KEY_NUM5); // a projectile at x 70, left of the enemy
        paint(1);
        // Dodging a shot to its left, the enemy steps 4 right, 74 to 78.
        assertEquals(78, get("enemyX"));
    }

    @Test
    public void enemyFollowsTheStageRules() throws Exception {
        play(0);
        roll = 7;
        paint(1);
        Sprite first = canvas.enemySprites[0];
        int y = first.y;
        paint(1); // valley: a second attack makes the first projectile jump ahead
        assertEquals(y - 15, first.y);

        set("stage", 2);
        // State 1 reruns the two-frame setup for the new stage; roll stays 7, so each later frame
        // attacks.
        GameCanvas.state = 1;
        paint(2); // set up the waterfall
        paint(2); // two attacks: the second projectile goes out slower
        assertEquals(1, canvas.enemySprites[1].active);
        assertEquals(2, canvas.enemySprites[1].period);

        set("stage", 4);
        GameCanvas.state = 1;
        paint(2);
        roll = 6; // in the cave, defending steers the first projectile toward the master
        GameCanvas.playerX = 4;
        int x = first.x;
        paint(1);
        // With the player at x 4, the left edge, the steered shot moves 7 left.
        assertEquals(x - 7, first.x);
    }

    @Test
    public void hitsTakeDamageOncePerFrameAndShowInTheLifeBars() throws Exception {
        play(2);
        press(Canvas.KEY_NUM5);
        press(Canvas.KEY_NUM5); // two projectiles that land on the enemy in the same frame
        Image screen = null;
        // Paints until the first shot has turned and reached upperLimit, where it lands; screen
        // keeps that frame.
        while (canvas.playerSprites[0].direction == 1 || canvas.playerSprites[0].y < GameCanvas.upperLimit) {
            screen = paint(1);
        }
        // Both shots landed in one frame, but the enemy, at 55 with no clears, lost damageTable[2]
        // only once.
        assertEquals(55 - GameCanvas.damageTable[2], get("enemyLife"));
        assertEquals(0xffffff, row(screen, 70, 30, 1)[0]); // the hit cloud over the enemy

        // Roll 7 for one frame fires one enemy shot, then roll 0 keeps the enemy still while it
        // falls to lowerLimit.
        roll = 7;
        paint(1);
        roll = 0;
        while (canvas.enemySprites[0].direction == 1 || canvas.enemySprites[0].y < GameCanvas.lowerLimit) {
            screen = paint(1);
        }
        // The player loses damageTable[0], the attack damage of stage 1.
        assertEquals(55 - GameCanvas.damageTable[0], get("playerLife"));
        int red = 0;
        // Row 138 holds the life bars, one red pixel per life point, so the count equals both
        // lives added.
        for (int colour : row(screen, 0, 138, 176)) if (colour == 0xff0000) red++;
        assertEquals(get("playerLife") + get("enemyLife"), red);
    }

    @Test
    public void enemyDefeatLeadsToTheNextStageAndAfterFourToAllClear() throws Exception {
        play(0);
        set("enemyLife", 0);
        // A defeat at stage 1 moves to stage 2 in one frame, back in state 1 for its setup.
        paint(1);
        assertEquals(2, get("stage"));
        assertEquals(1, GameCanvas.state);
        set("stage", 4);
        paint(2);
        set("enemyLife", 0);
        paint(1);
        // A defeat at stage 4 gives state 11, all clear, and stage 1 again.
        assertEquals(11, GameCanvas.state);
        assertEquals(1, get("stage"));
        press(Canvas.KEY_NUM1);
        assertEquals(0, GameCanvas.state);
        press(Canvas.KEY_NUM5);
        paint(2);
        // The next game's enemy starts at 70, as with clears 1, not the 55 of a game with none.
        assertEquals(70, get("enemyLife"));
    }

    @Test
    public void gameOverIsCheckedBeforeAWinAndForgetsTheClears() throws Exception {
        set("clears", 2);
        play(0);
        set("playerLife", 0);
        set("enemyLife", 0);
        // Both sides at 0 in one frame give game over (state 4), not a win; the next frame sets
        // clears to 0.
        paint(1);
        assertEquals(4, GameCanvas.state);
        paint(1);
        assertEquals(0, get("clears"));
        press(Canvas.KEY_NUM1);
        assertEquals(-1, GameCanvas.state);
    }

    @Test
    public void helpShowsTheInstructionsAndBackReturnsToTheGame() throws Exception {
        play(0);
        midlet.commandAction(midlet.helpCommand, canvas);
        settle();
        assertSame(midlet.instructionsForm, midlet.display.getCurrent());
        midlet.commandAction(midlet.backCommand, midlet.instructionsForm);
        settle();
        assertSame(canvas, midlet.display.getCurrent());
        // State stays 3, so the fight resumes rather than restarts.
        assertEquals(3, GameCanvas.state);
    }

    @Test
    public void mainpageGoesBackToTheFrontPageAtStageOne() throws Exception {
        play(2);
        set("stage", 3);
        midlet.commandAction(midlet.mainCommand, canvas);
        // Main page resets state, stage and selection at once, with no frame painted.
        assertEquals(-1, GameCanvas.state);
        assertEquals(1, get("stage"));
        assertEquals(0, get("selection"));
    }

    @Test
    public void soundOffAndOnSwapTheirMenuCommands() throws Exception {
        // MIDP gives no public way to list a Displayable's commands, so getCommands is called by
        // reflection.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        assertTrue(canvas.sound.enabled);
        // Each sound command flips enabled and swaps itself for its opposite in the menu.
        midlet.commandAction(midlet.soundOffCommand, canvas);
        assertFalse(canvas.sound.enabled);
        Vector<?> menu = (Vector<?>) commands.invoke(canvas);
        assertTrue(menu.contains(midlet.soundOnCommand) && !menu.contains(midlet.soundOffCommand));
        midlet.commandAction(midlet.soundOnCommand, canvas);
        assertTrue(canvas.sound.enabled);
        menu = (Vector<?>) commands.invoke(canvas);
        assertTrue(menu.contains(midlet.soundOffCommand) && !menu.contains(midlet.soundOnCommand));
    }
}
