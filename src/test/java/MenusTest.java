/*
 * Walks the menu screens from the title with Phone key presses, checking screen ids, scene fields
 * and yellow arrow pixels, and returns to the title, screen 3, with -7 after each walk. It also
 * tests TextFont.wrap directly, and Renderer's composed and recoloured images by pointing the
 * canvas renderer at an off-screen Image inside synchronized (canvas).
 */
import java.lang.reflect.Field;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;
import static org.junit.Assert.*;

/**
 * The menus as a player walks them; each test starts and ends on the title.
 */
public class MenusTest
{
    static final int ARROW = 0xFFFF00;
    static GameCanvas canvas;

    @BeforeClass
    public static void startToTitle() {
        canvas = Phone.startToTitle();
    }

    /**
     * Presses down downs times, then fire, and waits for the given screen.
     */
    void enter(int downs, int screen) {
        for (int i = 0; i < downs; i++) Phone.press(canvas, -2);
        Phone.press(canvas, -5);
        Phone.waitFor(() -> canvas.current == screen);
    }

    void back() {
        Phone.press(canvas, -7);
        Phone.waitFor(() -> canvas.current == 3);
    }

    @Test
    public void titleWalksItsItemsWithArrowsOnlyWhereThereAreMore() {
        // An arrow at y 204 marks more items below and one at y 165 more above; six presses of key
        // 56 (KEY_NUM8) flip both.
        assertNotEquals(ARROW, Phone.pixel(canvas, 119, 165));
        assertEquals(ARROW, Phone.pixel(canvas, 119, 204));
        for (int i = 0; i < 6; i++) Phone.press(canvas, 56);
        assertEquals(ARROW, Phone.pixel(canvas, 119, 165));
        assertNotEquals(ARROW, Phone.pixel(canvas, 119, 204));
        Phone.press(canvas, -1);
        enter(0, 8); // the sixth item and one up: INSTRUCTIONS
        back();
        enter(2, 7);
        back();
    }

    @Test
    public void settingsToggleBothAndF2StoresThemForTheNextStart() throws Exception {
        // Three downs from the top reach screen 4, the settings.
        enter(3, 4);
        boolean sound = Options.isSoundOn();
        boolean vibration = Options.isVibrationOn();
        // Fire, down and -4 change both settings.
        Phone.press(canvas, -5, -2, -4);
        assertEquals(sound, Options.isSoundOn()); // only the labels change until F2
        back();
        // Leaving with -7 is what applies them.
        assertEquals(!sound, Options.isSoundOn());
        assertEquals(!vibration, Options.isVibrationOn());
        // a new start reads them back from the record store
        for (String name : new String[] { "soundOn", "vibrationOn" }) {
            Field field = Options.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("soundOn") ? sound : vibration); // the old values
        }
        // load must replace the old values written by reflection with the ones read from the
        // record store.
        Options.load();
        assertEquals(!sound, Options.isSoundOn());
        assertEquals(!vibration, Options.isVibrationOn());
    }

    @Test
    public void instructionsScrollLineByLineAndF2GoesBack() {
        enter(4, 8);
        // The top arrow shows only once scrolled, the bottom one while more lines lie below.
        assertNotEquals(ARROW, Phone.pixel(canvas, 229, 52));
        assertEquals(ARROW, Phone.pixel(canvas, 229, 215));
        Phone.press(canvas, -2);
        // Each down press moves cursor one line; two ups bring it back to 0, not below.
        assertEquals(1, Phone.field(canvas.scenes[8], "cursor"));
        assertEquals(ARROW, Phone.pixel(canvas, 229, 52));
        Phone.press(canvas, -1, -1);
        assertEquals(0, Phone.field(canvas.scenes[8], "cursor"));
        back();
    }

    @Test
    public void aboutShowsItsText() {
        enter(5, 9);
        assertTrue(Phone.shows(canvas, 0xFFFFFF, 45, 53, 236, 210));
        back();
    }

    @Test
    public void highScoreShowsTheRankedTable() {
        enter(2, 7);
        assertTrue(Phone.shows(canvas, 0xFFFFFF, 20, 59, 230, 160));
        back();
    }

    @Test
    public void wrapBreaksAtSpacesWithinTheWidthAndKeepsBlankLines() {
        TextFont font = new TextFont(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0);
        // The width of "aaa bbb" holds two words, so "ccc" wraps; the empty line between the two
        // \n stays, and the trailing \n adds no line because wrap keeps a last line only if it has
        // characters.
        String[] lines = font.wrap("aaa bbb ccc\n\nddd\n".toCharArray(), font.stringWidth("aaa bbb"));
        assertArrayEquals(new String[] { "aaa bbb", "ccc", "", "ddd" }, lines);
    }

    @Test
    public void composedImagesAreBuiltFromTheFileSoThatRepeatsNeverCompound() {
        // A 2 by 1 image to draw into through the renderer's Graphics.
        Image image = Image.createImage(2, 1);
        int[] rgb = new int[2];
        synchronized (canvas) {
            Renderer renderer = canvas.graphics;
            renderer.graphics = image.getGraphics();
            // Both calls read image 46's file rather than the cached result, so the second gives
            // the same 50% blend as the first.
            renderer.composeImage(46, 46, 50, 255, 255, 255);
            renderer.composeImage(46, 46, 50, 255, 255, 255);
            renderer.drawImage(46, 0, 0);
            // The recolour also starts from the file, so the pixel 0x203050 becomes 0x00FF00
            // whatever composed 46 is in the cache.
            renderer.recolorImage(91, 46, new int[] { 0x203050 }, new int[] { 0x00FF00 });
            renderer.drawImage(91, 1, 0);
            // Dropping 46 makes later draws load its file again.
            renderer.restoreImage(46);
        }
        image.getRGB(rgb, 0, 2, 0, 0, 2, 1);
        // Red is (32 * 50 + 255 * 50) / 100 = 143 = 0x8F, green (48 + 255) * 50 / 100 = 151 =
        // 0x97, blue (80 + 255) * 50 / 100 = 167 = 0xA7 after integer division.
        assertEquals(0x8F97A7, rgb[0] & 0xFFFFFF); // half of 0x203050, half white
        assertEquals(0x00FF00, rgb[1] & 0xFFFFFF);
    }
}
