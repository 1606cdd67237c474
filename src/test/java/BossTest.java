/*
 * Drives a running game on the canvas from the title into boss fights and checks how each kind of
 * Platform moves, shoots and is beaten. fight plays a level with its quota zeroed, slows the
 * frames to catch the WARNING pan, then speeds them up until the game state reaches 4. Each test
 * then works on the Platform array read from the game's platforms field. Changes to objects the
 * game loop also uses are made inside synchronized (canvas).
 */
import org.junit.BeforeClass;
import org.junit.Test;
import static org.junit.Assert.*;

/**
 * The bosses in the running game, from WARNING to the next level.
 */
public class BossTest
{
    static GameCanvas canvas;

    @BeforeClass
    public static void startToTitle() {
        canvas = Phone.startToTitle();
    }

    static Platform[] bosses() {
        return (Platform[]) Phone.field(Phone.game(canvas), "platforms");
    }

    /** The placeholder colour of each kind of boss. */
    static final int[] COLOURS = { 0x800080, 0x008080, 0x808000, 0x800000 };

    /**
     * Plays level n to its quota, sees WARNING and the boss, blinking, in the pan, and waits for
     * the fight.
     */
    static Platform fight(int level) {
        Phone.play(canvas, level);
        // With the quota at zero the level is met at once, and the wait below expects state 3
        // next.
        Constants.quota = 0;
        // A frame delay of 20 holds the pan long enough for the pixel checks to find the colour
        // 0xFFCC00 in the top seven rows and the boss's own colour on screen.
        canvas.frameDelay = 20;
        Phone.waitFor(() -> Phone.state(canvas) == 3 && (Integer) Phone.field(Phone.game(canvas), "stateTimer") >= 10
            && Phone.shows(canvas, 0xFFCC00, 0, 0, 240, 7) && Phone.shows(canvas, COLOURS[bosses()[0].kind], 0, 0, 240, 240));
        canvas.frameDelay = 1;
        // Back at frame delay 1, state 4 is the fight itself.
        Phone.waitFor(() -> Phone.state(canvas) == 4);
        return bosses()[0];
    }

    @Test
    public void warningThenTheBossFightsAndCarsDroppedOnItBeatItForTheNextLevel() {
        Platform boss = fight(2);
        int x = boss.x;
        // Waiting for the boss to move shows the fight is running before cars are put on it.
        Phone.waitFor(() -> boss.x != x);
        Hazard[] hazards = (Hazard[]) Phone.field(Phone.game(canvas), "hazards");
        for (int i = 0; boss.state == 0; i++) {
            Hazard car = hazards[i];
            synchronized (canvas) {
                // Only hazards of kind 0 to 2 in type 0 are used; continue still moves i on to the
                // next hazard.
                if (car.kind > 2 || car.type != 0) continue;
                // State 23 with hit 16 and speed 0, placed 10 pixels above the top of the boss
                // (its foot y minus its height h), so the car falls onto it.
                car.setState((byte) 23);
                car.hit = 16;
                car.speed = 0;
                car.x = boss.x;
                car.y = boss.y - boss.h - 10;
            }
            Phone.waitFor(() -> car.type != 23 && car.type != 8); // its blast is over
        }
        // State 3 is the beaten boss leaving upwards, which Platform.hit picks only for kinds
        // below 2.
        assertEquals(3, boss.state);
        Phone.waitFor(() -> GameplayScene.level == 3 && Phone.state(canvas) == 2);
        // A new GameHost is built to see the level as it was stored.
        assertEquals(3, new GameHost().savedLevel);
    }

    @Test
    public void thePairLeavesByItselfWhenItsTimeRunsOut() {
        fight(3);
        // Level 3 brings the pair of pistons, two Platforms that share the static pairTimer.
        assertEquals(2, bosses().length);
        synchronized (canvas) {
            // A pairTimer of 0 ends the pair's time without any hits being landed.
            Platform.pairTimer = 0;
        }
        Phone.waitFor(() -> GameplayScene.level == 4);
    }

    @Test
    public void theChargingBossThrowsHumansOnTheGroundUp() {
        Platform boss = fight(4);
        assertEquals(2, boss.kind);
        Enemy[] humans = (Enemy[]) Phone.field(Phone.game(canvas), "enemies");
        Phone.waitFor(() -> {
            synchronized (canvas) {
                // Speeds below 8 are the plain drive at 4, so only a charge at 8 or 16 counts.
                if (Math.abs(boss.speed) < 8) return false;
                // A human of kind 0 or 1 in stage 1 within 8 + 16 = 24 pixels of the charging boss
                // passes the wait.
                for (Enemy human : humans) if (human.kind < 2 && human.stage == 1 && Math.abs(human.x - boss.x) <= 8 + 16) return true;
                return false;
            }
        });
    }

    @Test
    public void theFlyingBossFliesAndShoots() {
        Platform boss = fight(5);
        assertEquals(3, boss.kind);
        int y = boss.y;
        // Kind 3 bobs on its timer, so its y changes within a few frames.
        Phone.waitFor(() -> boss.y != y);
        Debris[] shots = (Debris[]) Phone.field(Phone.game(canvas), "debris");
        Phone.waitFor(() -> {
            // Debris slots can be null; a shot within 8 pixels of the boss's x has come from it.
            for (Debris shot : shots) if (shot != null && Math.abs(shot.x - boss.x) < 8) return true;
            return false;
        });
    }

    @Test
    public void beatingLevelTenShowsTheEarthIsMineAndNextGoesToLevelEleven() {
        Platform boss = fight(10);
        synchronized (canvas) {
            // One hit of 40 uses up a health of 40 or 20, so the boss is beaten at once.
            boss.hit(boss.x, boss.y, 40);
        }
        // State 8 follows the last boss; the slower frames give the pixel check time while its
        // text shows.
        Phone.waitFor(() -> Phone.state(canvas) == 8);
        canvas.frameDelay = 20;
        Phone.waitFor(() -> (Integer) Phone.field(Phone.game(canvas), "stateTimer") >= 8);
        assertTrue(Phone.shows(canvas, 0xFFFFFF, 0, 123, 240, 160)); // The Earth is mine!
        Phone.next(canvas);
        Phone.waitFor(() -> GameplayScene.level == 11 && Phone.state(canvas) == 2);
    }
}
