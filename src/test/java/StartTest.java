/*
 * Runs the MIDlet in the headless emulator and walks its first screens by key codes: -6 on screen
 * 0 turns sound on and moves to 1, screen 2 takes any key to 3, and -7 there ends the MIDlet.
 */
import javax.microedition.midlet.MIDlet;
import org.junit.Test;
import org.microemu.MIDletBridge;
import static org.junit.Assert.*;

public class StartTest
{
    @Test
    public void opensOnEnableSoundThenSplashPressAnyKeyTitleAndExitEndsTheMidlet() {
        GameCanvas canvas = Phone.start();
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        assertEquals(0, canvas.current);
        Options.setSoundOn(false);
        assertTrue(Phone.shows(canvas, 0xFFFFFF, 0, 100, 240, 130)); // "Enable Sound?"
        Phone.press(canvas, -6);
        assertTrue(Options.isSoundOn());
        assertEquals(1, canvas.current);
        Phone.waitFor(() -> canvas.current == 2);
        Phone.press(canvas, 55);
        assertEquals(3, canvas.current);
        Phone.press(canvas, -7);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
