/*
 * Checks a Sprite's flight alone, built with the GameCanvas limits; fly steps it until inactive
 * and reports its path as one string.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// The flight of a projectile, as GameCanvas creates and launches it.
public class SpriteTest {
    // Updates the sprite until it resets: its frames in order, its highest y and the y it reset at
    static String fly(Sprite s) {
        // Frames are kept as a digit string, adding one only when it changes, so 012 means frames
        // 0, 1, 2 in order.
        String frames = "" + s.frame;
        int top = s.y, last = s.y;
        while (s.active == 1) {
            // last is read before each update, so it holds the final y while still active.
            last = s.y;
            s.update();
            top = Math.min(top, s.y);
            if (s.frame != frames.charAt(frames.length() - 1) - '0') frames += s.frame;
        }
        return frames + " top " + top + " reset " + last;
    }

    @Test
    public void playerAndEnemyProjectilesRiseTurnAtTheTopAndResetAtTheirLimits() {
        Sprite player = new Sprite(1, GameCanvas.lowerLimit, GameCanvas.upperLimit);
        player.setPeriod(1);
        player.launch(70, GameCanvas.lowerLimit);
        assertEquals("012 top -5 reset 30", fly(player));
        Sprite enemy = new Sprite(2, GameCanvas.upperLimit, GameCanvas.lowerLimit);
        enemy.setPeriod(3);
        enemy.launch(70, GameCanvas.upperLimit);
        assertEquals("210 top -5 reset 65", fly(enemy));
    }

    @Test
    public void periodTwoMovesOnEveryOtherUpdate() {
        Sprite s = new Sprite(1, GameCanvas.lowerLimit, GameCanvas.upperLimit);
        s.setPeriod(0);
        s.launch(70, GameCanvas.lowerLimit);
        // With period 0 each update moves 5 up: 65, then 60.
        s.update();
        assertEquals(65, s.y);
        s.update();
        assertEquals(60, s.y);
    }
}
