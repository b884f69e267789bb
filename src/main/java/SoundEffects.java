/*
 * Plays a short MIDP tone on each play call, but only while enabled is true.
 */
import javax.microedition.media.Manager;

// Plays the hit sound, unless the sound is turned off from the menu.
public class SoundEffects {
    boolean enabled = true; // Sound is on at start; the menu turns it off and on

    // Play a short hit tone, if the sound is on
    void play() {
        if (enabled) {
            try {
                // Any failure of the tone is ignored, so play never throws.
                Manager.playTone(72, 100, 100);
            } catch (Exception e) {
            }
        }
    }
}
