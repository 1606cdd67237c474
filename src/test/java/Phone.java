import java.lang.reflect.Field;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator's Headless host, drives its canvas by key codes and reads
 * what it shows.
 */
final class Phone
{
    interface Check { boolean ok(); }

    /** The canvas started last; checks run while its frame, paint and keys wait. */
    static GameCanvas canvas;

    static GameCanvas start() {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml", "--rms", "memory", "--appclassloader", "system", "GameMIDlet" });
        final MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        waitFor(() -> Display.getDisplay(midlet).getCurrent() != null);
        return canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
    }

    /** From the start: NO to sound, past the splash, any key to the title. */
    static GameCanvas startToTitle() {
        GameCanvas canvas = start();
        press(canvas, -7);
        waitFor(() -> canvas.current == 2);
        press(canvas, 50);
        waitFor(() -> canvas.current == 3);
        return canvas;
    }

    static void waitFor(Check check) {
        long end = System.currentTimeMillis() + 60000;
        while (!ok(check)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            sleep(2);
        }
    }

    static boolean ok(Check check) {
        synchronized (canvas != null ? canvas : Phone.class) {
            return check.ok();
        }
    }

    static void sleep(int ms) {
        try { Thread.sleep(ms); } catch (InterruptedException e) { throw new AssertionError(e); }
    }

    static void press(GameCanvas canvas, int... keys) {
        sleep(5); // lets a screen change finish, as a player's pace does
        for (int key : keys) {
            canvas.keyPressed(key);
            canvas.keyReleased(key);
        }
    }

    /** The picture the current screen paints, 240 pixels a row. */
    static int[] picture(GameCanvas canvas) {
        Image image = Image.createImage(240, 240);
        canvas.paint(image.getGraphics());
        int[] rgb = new int[240 * 240];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 240);
        return rgb;
    }

    static int pixel(GameCanvas canvas, int x, int y) {
        return picture(canvas)[y * 240 + x] & 0xFFFFFF;
    }

    /** True when colour shows anywhere in the box from (x0, y0) to (x1, y1). */
    static boolean shows(GameCanvas canvas, int colour, int x0, int y0, int x1, int y1) {
        int[] rgb = picture(canvas);
        for (int y = y0; y < y1; y++)
            for (int x = x0; x < x1; x++)
                if ((rgb[y * 240 + x] & 0xFFFFFF) == colour) return true;
        return false;
    }

    static Object field(Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static GameplayScene game(GameCanvas canvas) { return (GameplayScene) canvas.scenes[11]; }

    static int state(GameCanvas canvas) { return ((Byte) field(game(canvas), "state")).intValue(); }

    static Constants player(GameCanvas canvas) { return (Constants) field(game(canvas), "player"); }

    /** NEW GAME from the title, or from play by way of F1 to the title once play takes it. */
    static void newGame(GameCanvas canvas) {
        if (canvas.current == 11) {
            waitFor(() -> { press(canvas, -6); return canvas.current == 3; });
        }
        if (canvas.mode == 1) {
            press(canvas, -2); // past RESUME GAME
        }
        press(canvas, -5);
    }

    /** From the title, NEW GAME at level n, fast, until play starts. */
    static GameCanvas play(GameCanvas canvas, int level) {
        canvas.frameDelay = 1;
        newGame(canvas);
        GameplayScene.level = (byte) level;
        waitFor(() -> canvas.current == 11 && state(canvas) == 2);
        return canvas;
    }

    /** NEXT on the arrest or win screen: its timer jumps to 80 at once. */
    static void next(GameCanvas canvas) {
        synchronized (canvas) {
            press(canvas, -7);
            org.junit.Assert.assertEquals(80, field(game(canvas), "stateTimer"));
        }
    }

    /** Flies the UFO down to its lowest and opens the cupule. */
    static Constants lowWithTheBeamOpen(GameCanvas canvas) {
        Constants ufo = player(canvas);
        canvas.keyPressed(-2);
        waitFor(() -> ufo.y == 170);
        canvas.keyReleased(-2);
        press(canvas, -5);
        return ufo;
    }
}
