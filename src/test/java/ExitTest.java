/*
 * Starts the dragonpalm MIDlet in a headless MicroEmulator, ends it through the emulator's bridge,
 * and checks that the emulator then shows its launcher.
 */
import static org.junit.Assert.*;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

// Exit ends the MIDlet, so it runs in a JVM of its own (surefire does not reuse forks).
public class ExitTest {
    @Test
    public void endingTheMidletTellsThePhoneItIsDone() throws Exception {
        // Record stores are kept in memory and the MIDlet class comes from the system class
        // loader.
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "dragonpalm"});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        assertTrue(midlet instanceof dragonpalm);
        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        // Told that the MIDlet is done, the phone goes back to its launcher
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }
}
