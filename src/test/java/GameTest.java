/*
 * Plays level 1 through the canvas, pressing and releasing key codes and reading game fields
 * through Phone, to check flying, the beam, running out of energy and the quota. Each test starts
 * from a game begun by Phone.play or Phone.newGame. Values the game loop changes are set or
 * asserted inside synchronized (canvas), and pixels are checked with Phone.shows over screen
 * rectangles.
 */
import org.junit.BeforeClass;
import org.junit.Test;
import static org.junit.Assert.*;

/**
 * A level of play on the UFO and the humans, from NEW GAME to the arrest.
 */
public class GameTest
{
    static GameCanvas canvas;

    @BeforeClass
    public static void startToTitle() {
        canvas = Phone.startToTitle();
    }

    static int state() {
        return Phone.state(canvas);
    }

    @Test
    public void newGameShowsTheLevelBannerThenTheUfoFliesWhileAKeyIsHeld() {
        // A frame delay of 75 keeps the level banner up long enough to sample it once stateTimer
        // passes 12.
        canvas.frameDelay = 75;
        Phone.newGame(canvas);
        Phone.waitFor(() -> canvas.current == 11 && state() == 0 && (Integer) Phone.field(Phone.game(canvas), "stateTimer") > 12);
        assertTrue(Phone.shows(canvas, 0xFFFFFF, 0, 100, 240, 140)); // LEVEL 1
        canvas.frameDelay = 1;
        // State 2 is the play that follows the banner.
        Phone.waitFor(() -> state() == 2);
        assertFalse(Phone.shows(canvas, BossTest.COLOURS[0], 0, 0, 240, 240)); // level 1 has no boss
        Constants ufo = Phone.player(canvas);
        int x = ufo.x;
        // Key 54 is KEY_NUM6; the UFO moves right while it is held and stops once it is let go.
        canvas.keyPressed(54);
        Phone.waitFor(() -> ufo.x > x + 30);
        canvas.keyReleased(54);
        int stopped = ufo.x;
        Phone.sleep(50);
        assertEquals(stopped, ufo.x);
        // The camera keeps the UFO 120 pixels in from the left edge, so cameraX equals ufo.x -
        // 120.
        assertEquals(ufo.x - 120, Phone.field(Phone.game(canvas), "cameraX"));
        // KEY_NUM2 held for 300 ms lifts the UFO to its top.
        canvas.keyPressed(50);
        Phone.sleep(300);
        canvas.keyReleased(50);
        assertTrue(Phone.shows(canvas, 0xC0C0C0, 100, 44, 140, 46)); // at its top, below the HUD
        // Constants.time is the energy, and it is seen to count down during play.
        int time = Constants.time;
        Phone.waitFor(() -> Constants.time < time);
    }

    @Test
    public void theOpenBeamDevoursHumansUnderItAndFireClosesIt() {
        Phone.play(canvas, 1);
        Constants ufo = Phone.lowWithTheBeamOpen(canvas);
        assertEquals(14, ufo.mode);
        // Energy set to 50 so that its rise from devoured humans can be measured.
        Constants.time = 50;
        int[] energy = new int[1];
        Enemy[] humans = (Enemy[]) Phone.field(Phone.game(canvas), "enemies");
        canvas.keyPressed(-4);
        Phone.waitFor(() -> {
            if (ufo.mode == 15) canvas.keyPressed(-5); // lets go of a car the beam lifted
            for (Enemy human : humans) if (human.stage == 2) return true;
            // Before any human reaches stage 2, each poll records the energy, so the last value is
            // the one just before the devouring.
            energy[0] = Constants.time;
            return false;
        });
        synchronized (canvas) {
            canvas.keyReleased(-4);
            assertTrue(Constants.score >= 100);
            // Quota plus score stays at 2500 + 500, so every point scored comes off the quota.
            assertEquals(2500 + 500 - Constants.score, Constants.quota);
            // Devouring adds 5 to the energy; one frame's drain is allowed for, so at least
            // recorded + 4.
            assertTrue(Constants.time >= energy[0] + 5 - 1);
            // A lifted car leaves the UFO in mode 15, which one fire press ends; the next fire
            // closes the beam, mode 0.
            if (ufo.mode == 15) canvas.keyPressed(-5);
            canvas.keyPressed(-5);
            assertEquals(0, ufo.mode);
        }
        // No human may stay in stage 2 or 4 once the beam is closed.
        Phone.waitFor(() -> {
            for (Enemy human : humans) if (human.stage == 2 || human.stage == 4) return false;
            return true;
        });
    }

    @Test
    public void outOfEnergyTheUfoIsArrestedAndNextGoesToTheTitle() {
        Phone.play(canvas, 1);
        // Energy at 1 runs out within frames, leading to state 9, the arrest.
        Constants.time = 1;
        Phone.waitFor(() -> state() == 9);
        assertTrue(Phone.shows(canvas, 0xFFFFFF, 0, 113, 240, 160)); // You are under arrest!
        Phone.next(canvas);
        Phone.waitFor(() -> canvas.current == 3);
    }

    @Test
    public void meetingTheQuotaOfLevelOneStartsLevelTwoAndStoresItForContinue() {
        Phone.play(canvas, 1);
        // Zero quota ends level 1 at once, and level 2 is then saved.
        Constants.quota = 0;
        Phone.waitFor(() -> GameplayScene.level == 2 && state() == 2);
        assertEquals(2, new GameHost().savedLevel);
        Phone.press(canvas, -6);
        assertEquals(3, canvas.current);
        // Level is put back to 1 so that CONTINUE must bring back the stored 2, not the value left
        // in memory.
        GameplayScene.level = 1;
        Phone.press(canvas, -2, -2, -5); // CONTINUE, below RESUME GAME and NEW GAME
        Phone.waitFor(() -> state() == 2);
        assertEquals(2, GameplayScene.level);
    }

    @Test
    public void pauseResumesOffersSettingsAndBackToTitleResumesTheSameGame() {
        Phone.play(canvas, 1);
        GameplayScene scene = Phone.game(canvas);
        // Key -7 pauses (screen 6); fire resumes screen 11 with the very same scene.
        Phone.press(canvas, -7);
        assertEquals(6, canvas.current);
        Phone.press(canvas, -5);
        assertEquals(11, canvas.current);
        assertSame(scene, Phone.game(canvas));
        // From pause, down and fire reach screen 5, and -7 there returns to pause.
        Phone.press(canvas, -7, -2, -5);
        assertEquals(5, canvas.current);
        Phone.press(canvas, -7);
        assertEquals(6, canvas.current);
        Phone.press(canvas, -2, -2, -5);
        assertEquals(3, canvas.current);
        // With a game under way the title's first item reads RESUME GAME, and fire there goes back
        // to the same scene.
        assertEquals("RESUME GAME", ((String[]) Phone.field(canvas.scenes[3], "items"))[0]);
        Phone.press(canvas, -5);
        assertSame(scene, Phone.game(canvas));
        // hideNotify, as when the phone hides the canvas, pauses the game; the last presses leave
        // for the title.
        canvas.hideNotify();
        assertEquals(6, canvas.current);
        Phone.press(canvas, -2, -2, -5);
    }
}
