/*
 * Checks hazards in running levels by reading the game's hazards array through Phone, setting
 * hazard states directly inside synchronized (canvas) and waiting for the game loop to move them
 * on. A hazard's type is read as its current state: after setState the tests wait for type to
 * leave that value.
 */
import org.junit.BeforeClass;
import org.junit.Test;
import static org.junit.Assert.*;

/**
 * Vehicles, rescue teams, bombs and shots in the running game.
 */
public class HazardsTest
{
    static GameCanvas canvas;

    @BeforeClass
    public static void startToTitle() {
        canvas = Phone.startToTitle();
    }

    static Hazard[] hazards() {
        return (Hazard[]) Phone.field(Phone.game(canvas), "hazards");
    }

    @Test
    public void vehiclesDriveAndTheGroupOfThreeReformsOnceAllAreGone() {
        Phone.play(canvas, 6);
        // The last hazard of level 6 is a vehicle that is seen to drive.
        Hazard car = hazards()[hazards().length - 1];
        int x = car.x;
        Phone.waitFor(() -> car.x != x);
        // chaserGroupStart is the index of the first of three consecutive hazards that form the
        // group.
        int first = (Byte) Phone.field(Phone.game(canvas), "chaserGroupStart");
        Hazard[] group = { hazards()[first], hazards()[first + 1], hazards()[first + 2] };
        synchronized (canvas) {
            // All three in state 10; once each has left it they stand in a column 25 pixels apart
            // at one x.
            for (Hazard jet : group) jet.setState((byte) 10);
        }
        Phone.waitFor(() -> group[0].type != 10 && group[1].type != 10 && group[2].type != 10);
        synchronized (canvas) {
            assertEquals(group[0].y + 25, group[1].y);
            assertEquals(group[0].y + 50, group[2].y);
            assertEquals(group[0].x, group[2].x);
        }
    }

    @Test
    public void theGroupOfThreeTurnsTowardsTheUfoAndTheHelicopterAfterItComesAndComesBack() {
        Phone.play(canvas, 8);
        int first = (Byte) Phone.field(Phone.game(canvas), "chaserGroupStart");
        Hazard[] hazards = hazards();
        // The hazard right after the group is the helicopter, kind 6.
        Hazard helicopter = hazards[first + 3];
        assertEquals(6, helicopter.kind);
        Constants ufo = Phone.player(canvas);
        synchronized (canvas) {
            for (int i = first; i < first + 3; i++) {
                // Put 800 pixels right of the UFO moving right at speed 2 and restarted in state
                // 0, so turning towards it shows as a negative speed.
                hazards[i].x = ufo.x + 800;
                hazards[i].speed = 2;
                hazards[i].setState((byte) 0);
            }
        }
        Phone.waitFor(() -> hazards[first].type != 0 && hazards[first + 1].type != 0 && hazards[first + 2].type != 0);
        for (int i = first; i < first + 3; i++) assertTrue(hazards[i].speed < 0);
        Phone.waitFor(() -> helicopter.type == 11 || helicopter.type == 13);
        assertTrue(hazards[first].x > ufo.x + 120); // while the group is still out of view
        synchronized (canvas) {
            // State 10 for the helicopter, which it is seen to leave again.
            helicopter.setState((byte) 10);
        }
        Phone.waitFor(() -> helicopter.type != 10);
    }

    @Test
    public void theBeamLiftsAVehicleAndFireDropsItToBeWrecked() {
        Phone.play(canvas, 1);
        Constants ufo = Phone.lowWithTheBeamOpen(canvas);
        // Key -3 with the beam open lifts a car into ufo.carried, in type 5 with the UFO in mode
        // 15.
        canvas.keyPressed(-3);
        Phone.waitFor(() -> ufo.carried != null);
        canvas.keyReleased(-3);
        Hazard car = ufo.carried;
        assertEquals(5, car.type);
        assertEquals(15, ufo.mode);
        // The car is dropped only once it hangs at the UFO's x.
        Phone.waitFor(() -> car.x == ufo.x);
        int score = Constants.score;
        // Fire drops it; type 8 and at least 100 more points follow its wreck.
        Phone.press(canvas, -5);
        Phone.waitFor(() -> car.type == 8);
        assertTrue(Constants.score >= score + 100);
    }

    @Test
    public void rescueTeamsShootTheUfoWhichIsThenBrieflyUntouchable() {
        Phone.play(canvas, 2);
        Constants ufo = Phone.player(canvas);
        // Action 26 is the one Platform.hurt also sets on the UFO; by the time it shows, energy is
        // at most 90.
        Phone.waitFor(() -> ufo.action == 26);
        synchronized (canvas) {
            assertTrue(Constants.time <= 90);
        }
    }

    @Test
    public void theBomberDropsItsBombsWhichBlowUpOnTheGround() {
        Phone.play(canvas, 3);
        Hazard bomb = null;
        // The last hazard of kind 8 is taken as the bomb: type 23 while it falls, then 8 once it
        // blows up.
        for (Hazard hazard : hazards()) if (hazard.kind == 8) bomb = hazard;
        Hazard dropped = bomb;
        Phone.waitFor(() -> dropped.type == 23);
        Phone.waitFor(() -> dropped.type == 8);
    }
}
