/*
 * Builds the game's objects directly, without the emulator, and steps their update, press and
 * touch methods by hand to check the rules through the numbers they leave. Score, quota and time
 * are static fields shared by every object, so the reset in level() before each test is what lets
 * each test's expected totals start from known values. The hazard() and carried() helpers build
 * the common starting objects, and frames() repeats one update a set number of times before the
 * test asserts the fields.
 */
import org.junit.Before;
import org.junit.Test;
import static org.junit.Assert.*;

/**
 * The rules of the UFO, humans, vehicles, shots and bosses, one object at a time.
 */
public class RulesTest
{
    Constants ufo;

    @Before
    public void level() {
        ImageSizes.load();
        // Expected totals derive from these starting values, so a car wrecked for 250 leaves the
        // quota at 1000 - 250 = 750.
        Constants.score = 0;
        Constants.quota = 1000;
        Constants.time = 50;
        ufo = new Constants();
        // Objects placed at x 500 sit directly under the UFO; 540 is the offset the beam test
        // expects to miss.
        ufo.x = 500;
        ufo.y = 150;
        ufo.setAction((byte) 0);
        // Action 14 is the resting action the hit test later expects the UFO to return to.
        ufo.setAction((byte) 14);
    }

    static Hazard hazard(int kind, int x, int y) {
        Hazard hazard = new Hazard((byte) kind);
        // Each hazard gets the same range of 0 to 1920 and the same setup, so tests differ only in
        // kind, position and state.
        hazard.setup(x, y, 0, 1920, (byte) 2, (byte) 0);
        hazard.setState((byte) 0);
        return hazard;
    }

    /** A car lifted by the open beam. */
    Hazard carried() {
        Hazard car = hazard(0, 500, 234);
        // Grab only lifts while the cupule is open, so the -5 press must come before grab.
        ufo.press(-5);
        ufo.grab(car);
        return car;
    }

    static void frames(int n, Runnable frame) {
        for (int i = 0; i < n; i++) frame.run();
    }

    @Test
    public void aFallingObjectWrecksWhatItMeetsAndBothCount() {
        Hazard falling = hazard(1, 300, 225);
        falling.setState((byte) 23);
        Hazard car = hazard(0, 300, 234);
        Hazard far = hazard(0, 400, 234);
        assertFalse(falling.collide(far));
        // Only the nearby car collides, and both objects turn to type 8 at once.
        assertTrue(falling.collide(car));
        assertEquals(8, falling.type);
        assertEquals(8, car.type);
        assertEquals(250, Constants.score);
        assertEquals(750, Constants.quota);
        assertFalse(far.collide(car)); // an exploding one is not wrecked again
    }

    @Test
    public void aBlastHurtsForItsFirstEightFramesThenAGroundWreckLiesAndAnAirOneIsGone() {
        Hazard car = hazard(0, 300, 234);
        Hazard jet = hazard(5, 300, 100);
        car.setState((byte) 8);
        jet.setState((byte) 8);
        // The hits counter reads 1 after seven frames and 2 after the eighth.
        frames(7, car::update);
        assertEquals(1, car.hits);
        frames(1, car::update);
        assertEquals(2, car.hits);
        // After 24 frames in all, the ground car becomes type 9 and the airborne jet becomes type
        // 10.
        frames(16, car::update);
        frames(24, jet::update);
        assertEquals(9, car.type);
        assertEquals(10, jet.type);
    }

    @Test
    public void aDroppedObjectFallsAndExplodesOnTheGround() {
        Hazard car = hazard(0, 300, 120);
        car.setState((byte) 23);
        // Falling from y 120, the car keeps type 23 for 21 updates and explodes on the 22nd,
        // ending at ground level 234.
        frames(21, car::update);
        assertEquals(23, car.type);
        frames(1, car::update);
        assertEquals(8, car.type);
        assertEquals(234, car.y);
    }

    @Test
    public void aRescueTeamThrownUpWhileItWaitsLandsAgain() {
        Hazard soldiers = hazard(3, 300, 234);
        soldiers.setState((byte) 14);
        // The team is raised 15 above the ground and marked hit, and ten updates bring it back to
        // 234 with hit cleared.
        soldiers.y -= 15;
        soldiers.hit = 1;
        frames(10, soldiers::update);
        assertEquals(234, soldiers.y);
        assertEquals(0, soldiers.hit);
    }

    @Test
    public void theOpenBeamLiftsAVehicleUnderItAndFireThrowsIt() {
        Hazard car = hazard(0, 500, 234);
        Hazard aside = hazard(0, 540, 234);
        ufo.grab(car);
        assertNull(ufo.carried); // the cupule is closed
        ufo.press(-5);
        ufo.grab(aside);
        assertNull(ufo.carried);
        ufo.grab(car);
        assertSame(car, ufo.carried);
        assertEquals(5, car.type);
        // Carrying switches the UFO from mode 14 to 15; throwing returns it to 14.
        assertEquals(15, ufo.mode);
        ufo.x = 520;
        ufo.carry();
        assertEquals(520, car.x);
        // One carry() moves the car to the UFO's x and counts one frame of airTime.
        assertEquals(1, ufo.airTime);
        ufo.vx = 6;
        ufo.press(53);
        assertNull(ufo.carried);
        assertEquals(14, ufo.mode);
        assertEquals(23, car.type);
        // The thrown car takes the UFO's vx of 6 as its speed and starts with hit 16.
        assertEquals(16, car.hit);
        assertEquals(6, car.speed);
    }

    @Test
    public void aCarriedObjectSmashedIsLetGo() {
        Hazard car = carried();
        // Once the carried car is put in state 8, the next carry() drops it.
        car.setState((byte) 8);
        ufo.carry();
        assertNull(ufo.carried);
        assertEquals(14, ufo.mode);
    }

    @Test
    public void theOpenBeamDevoursHumansUnderItByKind() {
        Enemy walker = new Enemy(0);
        walker.setup(500, 238, 400, 600, 1, 0);
        Enemy flier = new Enemy(2);
        flier.setup(505, 200, -28, 1948, 5, 0);
        flier.setState((byte) 1);
        ufo.touch(walker);
        // With the cupule closed, touch leaves the walker at stage 0.
        assertEquals(0, walker.stage);
        ufo.press(-5);
        ufo.touch(walker);
        ufo.touch(flier);
        assertEquals(2, walker.stage);
        // The walker and the flier together give 300 points, take 300 from the quota and raise
        // time from 50 to 60.
        assertEquals(100 + 200, Constants.score);
        assertEquals(1000 - 300, Constants.quota);
        assertEquals(60, Constants.time);
        ufo.touch(walker); // once only
        assertEquals(300, Constants.score);
        // Twenty updates move the devoured walker on from stage 2 to stage 4.
        frames(20, () -> walker.update(ufo));
        assertEquals(4, walker.stage);
    }

    @Test
    public void aHitCostsTenAndLeavesTheUfoUntouchableForTwentyFrames() {
        ufo.setAction((byte) 26);
        // Setting action 26 takes 10 from time; the action lasts 19 updates and ends on the 20th.
        assertEquals(40, Constants.time);
        frames(19, ufo::update);
        assertEquals(26, ufo.action);
        frames(1, ufo::update);
        assertEquals(14, ufo.action);
    }

    @Test
    public void outOfEnergyTheUfoLetsGoAndFallsToTheGround() {
        Hazard car = carried();
        // Action 24 drops the carried car into state 23, and a later -5 leaves the mode at 0.
        ufo.setAction((byte) 24);
        assertEquals(23, car.type);
        ufo.press(-5);
        assertEquals(0, ufo.mode);
        frames(30, ufo::update);
        assertEquals(25, ufo.action);
        // Thirty updates leave the UFO at action 25 and y 230.
        assertEquals(230, ufo.y);
    }

    @Test
    public void heldKeysFlyAndReleasedOnesStop() {
        ufo.press(54);
        ufo.press(-1);
        frames(10, ufo::update);
        // The horizontal step grows 1, 2, 3, 4, 5 and then holds at 6, so ten frames move 15 + 30
        // = 45, to x 545, while y falls 4 a frame from 150 to 110.
        assertEquals(500 + 1 + 2 + 3 + 4 + 5 + 6 * 5, ufo.x);
        assertEquals(110, ufo.y);
        assertEquals(60, ufo.speedX);
        ufo.release(54);
        ufo.release(-1);
        // After release, one update brings speedX to 0 and y stays at 110.
        frames(1, ufo::update);
        assertEquals(0, ufo.speedX);
        assertEquals(110, ufo.y);
    }

    @Test
    public void humansNearABlastAreThrownUpAndOthersRunAway() {
        Hazard blast = hazard(0, 300, 234);
        Enemy near = new Enemy(0);
        near.setup(320, 238, 200, 400, 1, 0);
        Enemy close = new Enemy(1);
        close.setup(250, 238, 200, 400, 1, 0);
        Enemy far = new Enemy(0);
        far.setup(400, 238, 300, 500, 1, 0);
        near.react(blast, (byte) 7, ufo);
        close.react(blast, (byte) 7, ufo);
        far.react(blast, (byte) 7, ufo);
        // At reaction 7, the walker 20 right of the blast reaches stage 1, the kind-1 human at 250
        // reaches stage 3 and the walker at 400 is untouched.
        assertEquals(1, near.stage);
        assertEquals(3, close.stage);
        assertEquals(0, far.stage);
        close.update(ufo);
        assertEquals(248, close.x); // away from the blast
        frames(30, () -> near.update(ufo));
        assertEquals(0, near.stage);
        assertEquals(238, near.y);
    }

    @Test
    public void rescueTeamsInReachShootAndCarsDoNot() {
        assertNull(hazard(0, 600, 234).emit(ufo));
        Hazard soldiers = hazard(3, 600, 234);
        soldiers.setState((byte) 14);
        assertNull(soldiers.emit(ufo));
        soldiers.activate(ufo);
        assertEquals(11, soldiers.type);
        assertTrue(soldiers.speed < 0); // towards the UFO
        // Activation turns the team to type 11 with a negative speed, since the UFO at x 500 is
        // left of it, and then it fires one shot; a kind-4 hazard at 800 fires two, and at 900
        // none.
        assertEquals(1, soldiers.emit(ufo).length);
        assertEquals(2, hazard(4, 800, 234).emit(ufo).length);
        assertNull(hazard(4, 900, 234).emit(ufo));
    }

    @Test
    public void aShotHurtsTheUfoAndOneThatLeavesTheViewOrHitsTheGroundIsSpent() {
        Debris shot = new Debris(500, 130, ufo, false);
        shot.moveTo(-10, 130);
        shot.update();
        // A shot that starts out of view stays alive at 1 until it has once been seen.
        assertFalse(shot.seen);
        assertEquals(1, shot.alive);
        shot.moveTo(120, 130);
        shot.update();
        assertTrue(shot.seen);
        shot.hurt(ufo);
        assertEquals(0, shot.alive);
        assertEquals(40, Constants.time);
        assertEquals(26, ufo.action);
        Debris seen = new Debris(100, 100, ufo, false);
        seen.moveTo(100, 100);
        seen.update();
        seen.moveTo(-10, 100);
        seen.update();
        // A shot that was seen and then leaves the view ends with alive 0.
        assertEquals(0, seen.alive);
        ufo.y = 250;
        Debris low = new Debris(500, 236, ufo, false);
        low.moveTo(100, 236);
        low.update();
        // With the UFO at y 250, a shot at y 236 ends with alive 3.
        assertEquals(3, low.alive);
    }

    @Test
    public void aSteeredShotTurnsTowardsTheUfo() {
        Debris shot = new Debris(100, 150, ufo, true);
        ufo.x = 50;
        frames(4, () -> { shot.moveTo(100, 100); shot.update(); });
        shot.steerAt(ufo);
        int x = shot.x;
        shot.moveTo(100, 100);
        shot.update();
        // After steerAt, the same moveTo(100, 100) step moves the shot 3 further along x.
        assertEquals(x + 3, shot.x);
    }

    @Test
    public void bossesTakeFourHitsAndGoThroughTheirBeatenStates() {
        Platform ground = new Platform((byte) 0);
        Platform flier = new Platform((byte) 3);
        ground.setup(900, 224, 3, 0);
        flier.setup(900, 120, 5, 0);
        frames(3, () -> ground.hit(900, 200, 10));
        // Three hits leave the ground boss at state 0; the fourth sends it to 3, and four hits
        // send the flier to 36.
        assertEquals(0, ground.state);
        ground.hit(900, 200, 10);
        frames(4, () -> flier.hit(900, 100, 10));
        assertEquals(3, ground.state);
        assertEquals(36, flier.state);
        frames(30, () -> { ground.update(ufo); flier.update(ufo); });
        // After 30 updates the bosses reach states 19 and 6, and a further hit or emit does
        // nothing.
        assertEquals(19, ground.state);
        assertEquals(6, flier.state);
        ground.hit(900, 200, 10);
        assertEquals(19, ground.state);
        assertNull(ground.emit(ufo));
    }

    @Test
    public void thePairCountsItsTimeDownAndFallsAfterTwoHits() {
        Platform left = new Platform((byte) 1);
        Platform right = new Platform((byte) 1);
        left.setup(960, 120, 1, 3);
        right.setup(910, 120, -1, 3);
        left.update(ufo);
        right.update(ufo);
        // After one update of each member of the pair, the shared static pairTimer reads 2398.
        assertEquals(2398, Platform.pairTimer);
        left.hit(960, 100, 10);
        left.hit(960, 100, 10);
        assertEquals(3, left.state);
    }

    @Test
    public void theChargingBossSpeedsUpToEightThenSixteenAndDrivesOnAtFour() {
        Platform boss = new Platform((byte) 2);
        boss.setup(900, 222, 4, 0);
        ufo.x = 300;
        // Starting at x 900 with the UFO at x 300, the boss reaches speed -8 by frame 100, -16 by
        // 120 and -4 by 150, and emits two objects by 160.
        frames(100, () -> boss.update(ufo));
        assertEquals(-8, boss.speed);
        frames(20, () -> boss.update(ufo));
        assertEquals(-16, boss.speed);
        frames(30, () -> boss.update(ufo));
        assertEquals(-4, boss.speed);
        frames(10, () -> boss.update(ufo));
        assertEquals(2, boss.emit(ufo).length);
    }
}
