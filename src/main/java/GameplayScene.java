/**
 * Runs one gameplay session as a byte-coded state machine: tick advances whichever GS_ state is
 * current, paint draws that same state, and the key handlers forward input to the player only in
 * the states where it acts. A level is built at tick 12 of GS_LEVEL_START, which fills the
 * enemies, hazards, debris and platforms arrays that stepWorld, the draw helpers and the respawn
 * methods then share every frame. Meeting the quota either moves straight on to the next level
 * (levels 1, 11, 21 and so on) or opens the boss sequence GS_BOSS_INTRO, GS_BOSS_OUTRO, GS_BOSS
 * and GS_BOSS_DOWN. After the boss a curtain fade leads to the next level, or to GS_WIN after a
 * level that is a multiple of 10. Running out of time leads through GS_DEATH and GS_ARRESTED to
 * finishGame. stateTimer and the camera are shared by all states, and transitions reset stateTimer
 * before the next state reads it.
 */
public final class GameplayScene implements Scene {
    /**
     * Ceiling edge rows for the curtain: drawCeiling ends its tiles at the value and drawFloor
     * starts at 240 minus it. Each caller reads a fixed slice: GS_FADE_IN reads 0..5, GS_FADE_OUT
     * and GS_FINAL_FADE read 6..13, GS_WIN reads 13 down to 6, and GS_LEVEL_START reads 14..25, so
     * the 26 entries must keep that layout.
     */
    public static final byte[] CURTAIN_ROWS = {
        98, 97, 68, 68, 22, 22, 16, 16, 27, 28,
        62, 63, 85, 120, 100, 110, 120, 114, 118, 120,
        120, 120, 120, 116, 106, 100
    };

    /**
     * Values of state. tick and paint each switch on these, and a value handled by neither switch
     * makes the scene update and draw nothing.
     */
    private static final byte GS_LEVEL_START        = 0;
    private static final byte GS_FADE_IN            = 1;
    private static final byte GS_PLAYING            = 2;
    private static final byte GS_BOSS_INTRO         = 3;
    private static final byte GS_BOSS               = 4;
    private static final byte GS_FADE_OUT           = 5;
    private static final byte GS_DEATH              = 6;
    private static final byte GS_GAME_OVER          = 7;
    private static final byte GS_WIN                = 8;
    private static final byte GS_ARRESTED           = 9;
    private static final byte GS_BOSS_OUTRO         = 10;
    private static final byte GS_FINAL_FADE         = 11;
    private static final byte GS_BOSS_DOWN          = 12;

    /**
     * Player action values read by this class: ST_FALLING starts the death sequence, ST_DOWN ends
     * it, and ST_HURT blocks the hurt calls of hazards, debris and platforms in stepWorld for that
     * frame.
     */
    private static final byte ST_FALLING            = 24;
    private static final byte ST_DOWN               = 25;
    private static final byte ST_HURT               = 26;

    /**
     * Capacity of the debris array. Platform emission copies only as many pieces as fit, and
     * hazards emit only while at least two slots are free.
     */
    private static final int  MAX_DEBRIS            = 50;

    /**
     * Largest cameraX: the stage width of 1920 minus the 240-pixel view, so the view never runs
     * past the stage's right end.
     */
    private static final int  CAM_X_CLAMP           = 1680;
    /**
     * CAM_Y_TOP and CAM_Y_BOTTOM bound the band of player heights, measured from cameraY, that
     * centerCamera tolerates before it moves cameraY.
     */
    private static final int  CAM_Y_BOTTOM          = 160;
    private static final int  CAM_Y_TOP             = 80;
    /**
     * Distance centerCamera keeps between the player and the view's left edge. It is half of the
     * 240-pixel view, so the player stays centered except near the stage ends.
     */
    private static final int  CAM_X_DEAD_ZONE       = 120;
    /**
     * Respawns reject any x inside the view widened by this margin on both sides, that is the band
     * from cameraX - 150 to cameraX + 390.
     */
    private static final int  SPAWN_MARGIN          = 150;
    /**
     * Used as both the screen width and the screen height: drawFloor stops tiling at it, and the
     * death flash fills a 240 by 240 square.
     */
    private static final int  SCREEN_RIGHT_EDGE     = 240;
    private static final int  STAGE_WIDTH           = 1920;
    /**
     * Ground line. Ground units are placed a few pixels above it, and drawSky places the floor
     * strip so that its bottom rests on it.
     */
    private static final int  FLOOR_Y               = 240;
    private static final int  BOMBER_Y              = 50;

    /**
     * Level cycle length. (level - 1) % 10 picks the stage and the boss type and marks the
     * boss-free levels 1, 11, 21 and so on, while level % 10 == 0 marks the levels whose boss
     * leads to GS_WIN.
     */
    private static final byte EXTRA_LEVEL_PERIOD    = 10;
    /**
     * Height of the warning banner drawn by drawWarning(): a 7 px strip, 27 px of black, then
     * another 7 px strip.
     */
    private static final int  WARN_BANNER_HEIGHT    = 41;
    /**
     * Tick of GS_LEVEL_START at which the fade-in begins, 30 ticks after the backdrop redraw at
     * tick 42.
     */
    private static final int  LEVEL_INTRO_FRAMES    = 72;
    /**
     * Upper bound for the quota 2500 + 500 * level. The formula reaches it at level 15, and the
     * bound keeps the cast to short in startLevel within range.
     */
    private static final short QUOTA_CAP            = 10000;
    /**
     * Highest level. Each level increment is capped here, so the byte never wraps.
     */
    private static final byte MAX_LEVEL             = 99;

    /**
     * Frame counter of the boss intro and outro, which paint uses to blink the platform tiles and
     * the WARNING text; it is reset when GS_BOSS starts.
     */
    private int             levelFrame = 0;
    private GameCanvas   context;
    private GameHost        host;
    /**
     * The player object. Every state routes key input, updates and hurt calls through it.
     */
    private Constants       player;

    /**
     * Arrays rebuilt by startLevel for each level and shared by stepWorld, updateDeath, the draw
     * helpers and the respawn methods. Respawns reuse the existing slots through setup instead of
     * replacing them, so the lengths of enemies and hazards stay fixed for the whole level.
     */
    private Enemy[]         enemies;
    private Hazard[]        hazards;
    private Debris[]        debris;
    private Platform[]      platforms;

    /**
     * Current GS_ value. It starts at GS_LEVEL_START, but onEnter sends a new or resumed game
     * through GS_FADE_OUT first.
     */
    private byte            state = GS_LEVEL_START;
    /**
     * False from startLevel until the boss intro begins. While it is false, platforms are not
     * updated, cannot hurt the player or emit debris, and are left out of drawWorld's tile pass,
     * and hazards of kinds 3, 4, 6, 8 and 9 can still respawn; once it is true those kinds stay
     * out.
     */
    private boolean         spawned = true;
    /**
     * Top-left corner of the view in stage pixels. Every draw helper subtracts it from world
     * positions.
     */
    private int             cameraX = 0, cameraY = 0;
    /**
     * Tick counter of the current state, reset on state changes. GS_BOSS_DOWN also parks it at -1
     * so that key input reaches the player.
     */
    private int             stateTimer;

    /**
     * Backdrop set, 0..3, chosen in startLevel from the level. drawBackdrop and drawSky pick their
     * images from it.
     */
    public static byte      stage = 0;
    /**
     * Level number shown in the banner and saved to host.savedLevel. It is static, so it outlives
     * the scene object.
     */
    public static byte      level = 1;

    /**
     * Number of leading debris slots in use. The compaction loops remove null and dead entries
     * from slots 0..debrisCount-1 and null the freed tail slot.
     */
    private byte            debrisCount;
    /**
     * Spawn odds out of 5000 passed to rollChance, set per level in startLevel. hazardSpawnRate
     * paces debris emission by off-screen hazards, and enemySpawnRate paces the activation of
     * off-screen hazards.
     */
    private short           hazardSpawnRate = 50;
    private short           enemySpawnRate = 50;
    /**
     * Extra odds added to each roll. stepWorld grows them while a spawn is held back and resets
     * them to 0 on success, so a long wait raises the chance.
     */
    private short           hazardCooldown = 0;
    private short           enemyCooldown = 0;
    /**
     * Index of the first member of the bomber group and of the chaser group, or -1 for none. They
     * are bytes, so the index must stay below 128.
     */
    private byte            bomberGroupStart;
    private byte            chaserGroupStart;
    /**
     * Frames left before the bomber leader can drop the next bomb; it is set to 50 after each
     * drop.
     */
    private byte            dropCooldown;
    /**
     * Frames until Constants.time drops by one. stepWorld reloads it with a level-dependent
     * period, and startLevel does not reset it.
     */
    private short           levelTimer;

    /**
     * While true, the next drawBackdrop recomposes image 13 and then clears the flag. onEnter sets
     * it again, and so does the end of the final fade.
     */
    public static boolean   needsBackdrop = true;
    /**
     * Read by centerCamera, which turns scrollPhase % 3 into a cameraY offset of 0, -4 or +4;
     * startLevel sets it to 0.
     */
    public static byte      scrollPhase;
    /**
     * -1 while Constants.time is at least 30. Below that it counts 0..7 once per frame, and
     * drawHud blinks the time bar from it.
     */
    private byte            heartWarning = -1;

    /**
     * Builds a fresh player. The level arrays stay null until startLevel runs at tick 12 of
     * GS_LEVEL_START, and until then paint draws only the banner and the curtain.
     */
    public GameplayScene(GameCanvas canvas, GameHost host) {
        this.context = canvas;
        this.host = host;
        player = new Constants();
    }

    /**
     * Prepares the scene according to context.mode. Mode 0 starts a new game at level 1, and mode
     * 3 resumes at host.savedLevel; both zero the score and enter GS_FADE_OUT, so the curtain
     * closes before the level is built. Mode 2 only redraws the backdrop and sets the mode back to
     * 0. Any other mode, such as the 1 that onHide sets, leaves the state and the arrays as they
     * are, so play goes on where it stopped.
     */
    public final void onEnter() {
        switch (this.context.mode) {
            case 0:
                level = 1;
                Constants.score = 0;
                state = GS_FADE_OUT;
                stateTimer = 0;
                needsBackdrop = true;
                MenuScreen.firstRun = true;
                return;
            case 2:
                needsBackdrop = true;
                drawBackdrop(context.graphics);
                context.mode = 0;
                MenuScreen.firstRun = true;
                return;
            case 3:
                level = host.savedLevel;
                state = GS_FADE_OUT;
                stateTimer = 0;
                Constants.score = 0;
                needsBackdrop = true;
                MenuScreen.firstRun = true;
                break;
            default:
                break;
        }
    }

    /**
     * Frees the scene's graphics and stops the sound and the player when the scene is left.
     */
    public final void onLeave() {
        this.context.graphics.release();
        Options.stopSound();
        player.stop();
    }

    /**
     * Pauses the game. It sets mode 1 before switching to screen 6, and onEnter keeps the running
     * state for that mode.
     */
    public final void onHide() {
        Options.stopSound();
        context.mode = 1;
        context.changeScreen((byte) 6);
        player.stop();
    }

    public final void onShow() {
    }

    /**
     * Advances one frame of the current state. Only GS_BOSS, and GS_PLAYING frames that did not
     * change state, fall through the switch to stepWorld; every other case returns after its own
     * update.
     */
    public final void tick() {
        switch (state) {
            case GS_LEVEL_START:
                updateLevelIntro();
                return;

            case GS_FADE_IN:
                updateFadeIn();
                return;

            case GS_PLAYING:
                if (Constants.quota <= 0) {
                    // Example: level 11 gives (11 - 1) % 10 = 0, so meeting its quota saves and
                    // moves on to level 12 with no boss, while level 12 gives 1 and takes the boss
                    // path below.
                    if ((level - 1) % EXTRA_LEVEL_PERIOD == 0) {
                        stateTimer = 0;
                        state = GS_FADE_OUT;
                        level = (byte) Math.min(level + 1, MAX_LEVEL);
                        host.savedLevel = level;
                        host.save();
                        return;
                    }
                    int pi;
                    // Finds the first hazard of type 8. The boss intro starts only when no hazard
                    // has that type; otherwise the frame continues into stepWorld, and the check
                    // repeats on the next tick.
                    for (pi = 0; pi < hazards.length && hazards[pi].type != 8; pi++) {
                    }
                    if (pi == hazards.length) {
                        stateTimer = 0;
                        state = GS_BOSS_INTRO;
                        levelFrame = 0;
                        // Turns on platform updates, boss tile drawing and boss hits in stepWorld,
                        // and stops the respawn of several hazard kinds.
                        spawned = true;
                        return;
                    }
                }
                break;

            case GS_BOSS_INTRO:
                // pan the camera from the player towards the boss
                centerCamera(player.x + (platforms[0].x - player.x) * Math.min(stateTimer, 10) / 10,
                    player.y + (platforms[0].y - player.y) * Math.min(stateTimer, 10) / 10);
                // Trace: at stateTimer 5 the view centers halfway between the player and
                // platforms[0], and from 10 on it stays on the boss. The intro ends once the timer
                // passes 30, after 31 ticks in all. platforms[0] always exists because
                // spawnPlatforms makes at least one platform.
                stateTimer++;
                levelFrame++;
                if (stateTimer > 30) {
                    state = GS_BOSS_OUTRO;
                    stateTimer = 0;
                    return;
                }
                return;

            case GS_BOSS:
                break;

            case GS_FADE_OUT:
                updateFadeOut();
                return;

            case GS_DEATH:
                updateDeath();
                return;

            case GS_GAME_OVER:
                updateGameOver();
                return;

            case GS_WIN:
                // Waits until the timer reaches 88 and then starts the curtain towards the next
                // level. Key -7 jumps the timer to 80, which leaves only 8 more ticks.
                if (stateTimer >= 88) {
                    stateTimer = 0;
                    state = GS_FADE_OUT;
                    return;
                }
                stateTimer++;
                return;

            case GS_ARRESTED:
                // After 80 ticks, or on the next tick once key -7 has set the timer to 80, queues
                // sound 2 and hands over to finishGame.
                if (stateTimer >= 80) {
                    Options.queueSound(2);
                    finishGame(Constants.score);
                    return;
                }
                stateTimer++;
                return;

            case GS_BOSS_OUTRO:
                // pan the camera back from the boss to the player
                centerCamera(
                    platforms[0].x + (player.x - platforms[0].x) * Math.min(stateTimer, 10) / 10,
                    platforms[0].y + (player.y - platforms[0].y) * Math.min(stateTimer, 10) / 10);
                // Pans back over 10 ticks, then enters GS_BOSS once the timer passes 10, after 11
                // ticks, with levelFrame reset for the fight.
                stateTimer++;
                levelFrame++;
                if (stateTimer > 10) {
                    state = GS_BOSS;
                    stateTimer = 0;
                    levelFrame = 0;
                    return;
                }
                return;

            case GS_FINAL_FADE:
                updateFinalFade();
                return;

            case GS_BOSS_DOWN:
                updateBossDown();
                return;

            default:
                return;
        }
        // Reached only by GS_BOSS and by GS_PLAYING frames that did not leave their state.
        stepWorld();
    }

    /**
     * Chooses the screen that follows a finished run: screen 10 when host.qualifies accepts the
     * level and Constants.score, otherwise screen 3 through showGameOver.
     */
    private void finishGame(int score) {
        if (host.qualifies(level, Constants.score)) {
            context.changeScreen((byte) 10);
            return;
        }
        showGameOver();
    }

    private void showGameOver() {
        context.changeScreen((byte) 3);
    }

    /**
     * Draws the current state. The boss intro and outro reuse the drawing order of drawWorld, but
     * they blink the platform tiles and add the sliding WARNING banner.
     */
    public final void paint(Renderer g) {
        switch (state) {
            case GS_LEVEL_START:
                drawLevelStart(g);
                return;

            case GS_FADE_IN:
                drawFadeIn(g);
                return;

            case GS_PLAYING:
            case GS_BOSS:
                drawWorld(g);
                return;

            case GS_BOSS_INTRO:
            case GS_BOSS_OUTRO:
                drawSky(g);
                // Bit 2 of levelFrame toggles every 4 frames, so the boss tiles show for 4 frames
                // and then hide for 4.
                if ((levelFrame >> 2 & 1) == 0) {
                    drawPlatforms(g);
                }
                drawHazards(g);
                drawPlayer(g);
                drawEnemies(g);
                drawDebris(g);
                drawHud(g);
                if (state == GS_BOSS_INTRO) {
                    // Slides the banner down from y = -41 to 0 over 10 ticks; at stateTimer 5 it
                    // sits at -41 + 205 / 10 = -21. The outro call below moves it from 0 back up
                    // to -41.
                    drawWarning(g, 0, -WARN_BANNER_HEIGHT + Math.min(10, stateTimer) * WARN_BANNER_HEIGHT / 10, levelFrame);
                    return;
                }
                drawWarning(g, 0, -Math.min(10, stateTimer) * WARN_BANNER_HEIGHT / 10, levelFrame);
                return;

            case GS_FADE_OUT:
            case GS_FINAL_FADE:
                drawFadeOut(g);
                return;

            case GS_DEATH:
                drawDeath(g);
                return;

            // Nothing is drawn during the 7 ticks of this state.
            case GS_GAME_OVER:
                return;

            case GS_WIN:
                g.setColor(0);
                g.fillRect(0, 0, 240, 240);
                // Subtraction binds tighter than >>, so x is (240 - width) / 2, which centers the
                // image.
                g.drawImage(40, 240 - ImageSizes.widths[40] >> 1, 13);

                host.bodyFont.drawString(g, 240 - host.bodyFont.stringWidth("The Earth is mine!") >> 1,
                    13 + ImageSizes.heights[40] + 10, "The Earth is mine!");

                MenuScreen.paintSoftKeys(g, null, "NEXT");

                // For the first 8 ticks the curtain reopens: index 6 + (7 - stateTimer) runs from
                // 13 at tick 0 down to 6 at tick 7.
                if (stateTimer >= 0 && stateTimer < 8) {
                    drawCeiling(g, CURTAIN_ROWS[6 + (8 - stateTimer - 1)]);
                    drawFloor(g, 240 - CURTAIN_ROWS[6 + (8 - stateTimer - 1)]);
                    return;
                }
                break;

            case GS_ARRESTED:
                g.setColor(0);
                g.fillRect(0, 0, 240, 240);
                g.drawImage(39, 240 - ImageSizes.widths[39] >> 1, 13);

                host.bodyFont.drawString(g, 240 - host.bodyFont.stringWidth("You are under arrest!") >> 1,
                    13 + ImageSizes.heights[39] + 10, "You are under arrest!");

                MenuScreen.paintSoftKeys(g, null, "NEXT");
                break;

            case GS_BOSS_DOWN:
                drawBossDown(g);
                return;

            default:
                break;
        }
    }

    /**
     * Soft keys come first. In the five states listed, -7 skips the win or arrest timer or pauses
     * play the way onHide does, and -6 leaves play for showGameOver. During play the key still
     * reaches the second switch, which forwards it to the player in GS_PLAYING and GS_BOSS, and in
     * GS_BOSS_DOWN only while stateTimer is negative.
     */
    public final void onKeyPressed(int key) {

        if (state == GS_WIN || state == GS_ARRESTED || state == GS_BOSS || state == GS_PLAYING
            || state == GS_BOSS_DOWN) {
            switch (key) {
                case -7:
                    if (state == GS_WIN || state == GS_ARRESTED) {
                        stateTimer = 80;
                        return;
                    }
                    {
                        Options.stopSound();
                        context.mode = 1;
                        context.changeScreen((byte) 6);
                    }
                    break;
                case -6:
                    if (state == GS_WIN || state == GS_ARRESTED) {
                        return;
                    } else {
                        context.mode = 1;
                        showGameOver();
                    }
                    break;
                default:
                    break;
            }
        }

        switch (state) {
            case GS_FADE_IN:
                return;

            case GS_PLAYING:
            case GS_BOSS:
                player.press(key);
                break;

            case GS_DEATH:
            case GS_GAME_OVER:
                return;
            case GS_BOSS_DOWN:
                // Keys reach the player here only while updateBossDown holds the timer at -1.
                if (stateTimer < 0) {
                    player.press(key);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Soft keys -6 and -7 are kept from the player, and every other release is forwarded whatever
     * the state.
     */
    public final void onKeyReleased(int key) {
        if (key != -6 && key != -7) {
            player.release(key);
            return;
        }
    }

    /**
     * Ticks 1..11 let the curtain close. Tick 12 builds the level, tick 42 redraws the backdrop,
     * and from tick 72 the fade-in starts. The curtain index reaches 25 at tick 11, just before the
     * level is built.
     */
    public final void updateLevelIntro() {
        stateTimer++;
        if (stateTimer < 12) {
            return;
        }

        if (stateTimer == 12) {
            Options.playSound(1, false);
            // The level is built only after the curtain has closed. paint in this state draws only
            // the banner and the curtain, so the arrays are never drawn while they are being
            // rebuilt.
            startLevel();
        }
        else if (stateTimer == 42) {
            drawBackdrop(context.graphics);
        }
        else if (stateTimer >= LEVEL_INTRO_FRAMES) {

            // Restores image 14 before the fade-in, which draws the world arrays built at tick 12.
            context.graphics.restoreImage(14);
            state = GS_FADE_IN;
            stateTimer = 0;
        }
    }

    /**
     * Composes image 13 once while needsBackdrop is set, then prepares image 16, the tile that
     * drawSky repeats, for the current stage. Stage 0 restores it, stages 1..3 compose it with
     * different parameters, and any other stage value leaves it alone.
     */
    public static final void drawBackdrop(Renderer g) {
        if (needsBackdrop) {
            g.composeImage(13, 41, 70, 252, 200, 102);
            needsBackdrop = false;
        }
        if (stage == 0) {
            g.restoreImage(16);
            return;
        }
        if (stage == 1) {
            g.composeImage(16, 16, 70, 16, 0, 0);
            return;
        }
        if (stage == 2) {
            g.composeImage(16, 16, 60, 31, 0, 10);
            return;
        }
        if (stage == 3) {
            g.composeImage(16, 16, 75, 31, 0, 10);
        }
    }

    /**
     * Builds a level in a fixed order: counters and stage, the enemy and hazard arrays, the boss
     * platforms, and then the player, whose position centerCamera needs. For level 1 this gives
     * stage 0, a quota of min(10000, 3000) = 3000, hazardSpawnRate 25 + 20 = 45 and enemySpawnRate
     * 50. enemySpawnRate reaches its cap of 700 at level 14, and hazardSpawnRate reaches 725 from
     * level 35.
     */
    private void startLevel() {
        final int QUOTA_BASE = 2500;
        final int QUOTA_PER_LEVEL = 500;
        final int SPAWN_RATE_INIT = 25;
        final int SPAWN_RATE_RAMP = 20;
        final int SPAWN_RATE_MAX = 700;

        // Keeps the boss away until the quota is met and tick starts the intro.
        spawned = false;
        // Time starts full; drawHud turns 100 into the full 140-pixel bar.
        Constants.time = 100;
        // Maps the cycle offsets 0..9 to the stages 0,0,0,1,1,2,2,2,3,3; level 6 gives 5 * 4 / 10
        // = 2.
        stage = (byte) ((level - 1) % 10 * 4 / 10);

        int baseQuota = QUOTA_BASE + level * QUOTA_PER_LEVEL;
        Constants.quota = (short) Math.min(QUOTA_CAP, baseQuota);

        scrollPhase = 0;
        // Reset here because spawnChasers writes it only when the level has chasers.
        chaserGroupStart = -1;
        initSpawns(level);

        spawnPlatforms(level);

        resetPlayer();

        centerCamera(player.x, player.y);

        hazardSpawnRate = (short) (SPAWN_RATE_INIT + Math.min(SPAWN_RATE_MAX, level * SPAWN_RATE_RAMP));
        enemySpawnRate = (short) Math.min(SPAWN_RATE_MAX, level * 50);
    }

    /**
     * Sizes and fills the enemy and hazard arrays. Each spawn method fills the slots from its
     * first argument up to its second and returns the second, so the groups lie back to back. In
     * enemies the order is walkers, hoppers, fliers. In hazards the bombers come first, so
     * bomberGroupStart is 0 whenever a bomber exists. Level 1 gets only the three car kinds.
     */
    private void initSpawns(byte level) {
        bomberGroupStart = -1;

        int[] enemyCounts = new int[4];
        enemyCounts[0] = countWalkers(level);
        enemyCounts[1] = countHoppers(level);
        enemyCounts[2] = countFliers(level);
        enemies = new Enemy[enemyCounts[0] + enemyCounts[1] + enemyCounts[2]];
        // enemyCounts[3] is the running write index here, as hazardCounts[10] is for hazards.
        enemyCounts[3] = spawnWalkers(0, enemyCounts[0]);
        enemyCounts[3] = spawnHoppers(enemyCounts[3], enemyCounts[3] + enemyCounts[1]);
        enemyCounts[3] = spawnFliers(enemyCounts[3], enemyCounts[3] + enemyCounts[2]);

        int[] hazardCounts = new int[11];
        hazardCounts[0] = countSlowCars(level);
        hazardCounts[1] = countCarsA(level);
        hazardCounts[2] = countCarsB(level);
        if (level != 1) {
            hazardCounts[3] = countTeams(level);
            hazardCounts[4] = countTanks(level);
            hazardCounts[5] = countChasers(level);
            hazardCounts[6] = countHelicopters(level);
            hazardCounts[7] = countBombers(level);
            hazardCounts[8] = countBombsA(level);
            hazardCounts[9] = countBombsB(level);
        }
        // The array is sized from all ten counts, and the ten spawn calls below fill each count
        // exactly once. hazardCounts[10] is the running write index, and hazardCounts[k] counts
        // the hazards of kind k.
        hazards = new Hazard[hazardCounts[0] + hazardCounts[1] + hazardCounts[2] + hazardCounts[3] + hazardCounts[4]
            + hazardCounts[5] + hazardCounts[6] + hazardCounts[7] + hazardCounts[8] + hazardCounts[9]];

        hazardCounts[10] = spawnBombers(0, hazardCounts[7]);
        // Chasers have to occupy three consecutive slots, because stepWorld treats
        // chaserGroupStart, +1 and +2 as one group; countChasers returns either 0 or 3.
        hazardCounts[10] = spawnChasers(hazardCounts[10], hazardCounts[10] + hazardCounts[5]);
        hazardCounts[10] = spawnHelicopters(hazardCounts[10], hazardCounts[10] + hazardCounts[6]);
        hazardCounts[10] = spawnBombsB(hazardCounts[10], hazardCounts[10] + hazardCounts[9]);
        hazardCounts[10] = spawnTanks(hazardCounts[10], hazardCounts[10] + hazardCounts[4]);
        hazardCounts[10] = spawnSlowCars(hazardCounts[10], hazardCounts[10] + hazardCounts[0]);
        hazardCounts[10] = spawnTeams(hazardCounts[10], hazardCounts[10] + hazardCounts[3]);
        hazardCounts[10] = spawnBombsA(hazardCounts[10], hazardCounts[10] + hazardCounts[8]);
        hazardCounts[10] = spawnCarsA(hazardCounts[10], hazardCounts[10] + hazardCounts[1]);
        hazardCounts[10] = spawnCarsB(hazardCounts[10], hazardCounts[10] + hazardCounts[2]);

        // A fresh, empty debris array per level, so no debris carries over from the previous one.
        debris = new Debris[MAX_DEBRIS];
        debrisCount = 0;
    }

    /**
     * minX is half the patrol width, and startX is drawn from minX up to STAGE_WIDTH - minX so
     * that the range startX ± minX stays inside the stage. With minX 100, startX lies in 100..1819
     * and the range never leaves 0..1919.
     */
    private int spawnWalkers(int i, int to) {
        for (; i < to; i++) {
            int minX = 30 + Rand.nextInt(100);
            int dir = Rand.nextInt(2) == 0 ? 1 : -1;
            int startX = minX + Rand.nextInt(STAGE_WIDTH - minX * 2);
            int baseY = 0;

            enemies[i] = new Enemy(0);
            // Ground units stand 2 px above FLOOR_Y, at y 238.
            enemies[i].setup(startX, FLOOR_Y - 2, startX - minX, startX + minX, dir, baseY);
            enemies[i].setState((byte) 0);
        }
        return to;
    }

    /**
     * Same layout as spawnWalkers, but with a half-width of 20..119.
     */
    private int spawnHoppers(int i, int to) {
        for (; i < to; i++) {
            int minX = 20 + Rand.nextInt(100);
            int startX = minX + Rand.nextInt(STAGE_WIDTH - minX * 2);
            int baseY = 0;
            int dir = Rand.nextInt(2) == 0 ? 1 : -1;
            enemies[i] = new Enemy(1);
            enemies[i].setup(startX, FLOOR_Y - 2, startX - minX, startX + minX, dir, baseY);
            enemies[i].setState((byte) 0);
        }
        return to;
    }

    /**
     * Fliers start anywhere at heights 66..168, with a range from -28 to 28 px past the stage's
     * right end and a speed of 5 either way, and they start in state 1 instead of 0.
     */
    private int spawnFliers(int i, int to) {
        for (; i < to; i++) {
            int startX = Rand.nextInt(STAGE_WIDTH);
            int baseY = 66 + Rand.nextInt(103);
            enemies[i] = new Enemy(2);
            int dir = Rand.nextInt(2) == 0 ? 5 : -5;
            enemies[i].setup(startX, baseY, -28,
                    STAGE_WIDTH + 28, dir, 0);
            enemies[i].setState((byte) 1);
        }
        return to;
    }

    /**
     * Kind 1 takes speed 3 or 4 in a random direction, and its range extends past both stage ends
     * by margins entry 17.
     */
    private int spawnCarsA(int i, int to) {
        for (; i < to; i++) {
            int startX = Rand.nextInt(STAGE_WIDTH);
            int speed = 3 + Rand.nextInt(2);
            if (Rand.nextInt(2) != 0) {
                speed = -speed;
            }
            hazards[i] = new Hazard((byte) 1);
            hazards[i].setup(startX, FLOOR_Y - 6, 0 - ImageSizes.margins[17],
                    STAGE_WIDTH + ImageSizes.margins[17],
                    (byte) speed, (byte) 0);
            hazards[i].setState((byte) 0);
        }
        return to;
    }

    /**
     * Same as spawnCarsA, with kind 2 and margins entry 18.
     */
    private int spawnCarsB(int i, int to) {
        for (; i < to; i++) {
            int startX = Rand.nextInt(STAGE_WIDTH);
            int speed = 3 + Rand.nextInt(2);
            if (Rand.nextInt(2) != 0) {
                speed = -speed;
            }
            hazards[i] = new Hazard((byte) 2);
            hazards[i].setup(startX, FLOOR_Y - 6, 0 - ImageSizes.margins[18],
                    STAGE_WIDTH + ImageSizes.margins[18],
                    (byte) speed, (byte) 0);
            hazards[i].setState((byte) 0);
        }
        return to;
    }

    /**
     * Kind 0 moves at speed 2 either way and sits lower, at FLOOR_Y - 9.
     */
    private int spawnSlowCars(int i, int to) {
        for (; i < to; i++) {
            int startX = Rand.nextInt(STAGE_WIDTH);
            int speed = Rand.nextInt(2) == 0 ? 2 : -2;
            hazards[i] = new Hazard((byte) 0);
            hazards[i].setup(startX, FLOOR_Y - 9, 0 - ImageSizes.margins[16],
                    STAGE_WIDTH + ImageSizes.margins[16],
                    (byte) speed, (byte) 0);
            hazards[i].setState((byte) 0);
        }
        return to;
    }

    /**
     * Kind 3 is given state 0 and then state 14, and its range covers the whole stage, unlike its
     * respawn; minX here only keeps startX 50..99 px away from each end.
     */
    private int spawnTeams(int i, int to) {
        for (; i < to; i++) {
            int minX = 50 + Rand.nextInt(50);
            int startX = minX + Rand.nextInt(STAGE_WIDTH - minX * 2);
            int dir = Rand.nextInt(2) == 0 ? 3 : -3;
            hazards[i] = new Hazard((byte) 3);
            hazards[i].setup(startX, FLOOR_Y - 6, 0,
                    STAGE_WIDTH, (byte) dir, (byte) 0);
            hazards[i].setState((byte) 0);
            hazards[i].setState((byte) 14);
        }
        return to;
    }

    /**
     * Kind 4 moves at speed 2 at FLOOR_Y - 11 with the whole stage as its range; startX keeps
     * 75..124 px away from each end.
     */
    private int spawnTanks(int i, int to) {
        for (; i < to; i++) {
            int minX = 75 + Rand.nextInt(50);
            int startX = minX + Rand.nextInt(STAGE_WIDTH - minX * 2);
            int dir = Rand.nextInt(2) == 0 ? 2 : -2;
            hazards[i] = new Hazard((byte) 4);
            hazards[i].setup(startX, FLOOR_Y - 11, 0,
                    STAGE_WIDTH, (byte) dir, (byte) 0);
            hazards[i].setState((byte) 0);
        }
        return to;
    }

    // spawns one group of chasers flying in formation, 25 pixels apart
    private int spawnChasers(int i, int to) {
        int startX;
        int groupSpeed;
        int spacing = 25;
        // With no slots, chaserGroupStart keeps the -1 that startLevel gave it, and stepWorld
        // treats no index as a group.
        if (i < to) {
            // baseY, from 43 to 124, is the top member's height; the members below it sit at +25
            // and +50.
            int baseY = 43 + Rand.nextInt(82);
            if (Rand.nextInt(2) == 0) {
                // Starts outside the left or right end, by the margins entry whose index is stored
                // in margins[30], and moves inward at speed 2.
                startX = 0 - ImageSizes.margins[ImageSizes.margins[30]];
                groupSpeed = 2;
            } else {
                startX = STAGE_WIDTH + ImageSizes.margins[ImageSizes.margins[30]];
                groupSpeed = -2;
            }
            chaserGroupStart = (byte) i;
            do {
                hazards[i] = new Hazard((byte) 5);
                hazards[i].setup(startX, baseY + (i - chaserGroupStart) * spacing,
                        0 - ImageSizes.margins[30],
                        STAGE_WIDTH + ImageSizes.margins[30],
                        (byte) groupSpeed, (byte) 0);
                hazards[i].setState((byte) 0);
            } while (++i < to);
        }
        return to;
    }

    /**
     * Each helicopter picks its own side and a height of 42..168, and flies inward at speed 3.
     */
    private int spawnHelicopters(int i, int to) {
        int startY;
        int startX;
        int dir;
        for (; i < to; i++) {
            startY = 42 + Rand.nextInt(127);
            hazards[i] = new Hazard((byte) 6);
            if (Rand.nextInt(2) == 0) {
                startX = -ImageSizes.margins[ImageSizes.margins[89]];
                dir = 3;
            } else {
                startX = STAGE_WIDTH + ImageSizes.margins[ImageSizes.margins[89]];
                dir = -3;
            }
            hazards[i].setup(startX, startY, 0 - ImageSizes.margins[89],
                    STAGE_WIDTH + ImageSizes.margins[89],
                    (byte) dir, (byte) 0);
            hazards[i].setState((byte) 0);
        }
        return to;
    }

    /**
     * Records the first bomber as the leader that the bomb drop in stepWorld follows. Every bomber
     * flies at BOMBER_Y with speed 4, starting outside one of the two ends.
     */
    private int spawnBombers(int i, int to) {
        int startX;
        int startY;
        int dir;
        if (i < to) {
            bomberGroupStart = (byte) i;
        }
        for (; i < to; i++) {
            hazards[i] = new Hazard((byte) 7);
            if (Rand.nextInt(2) == 0) {
                startX = -ImageSizes.margins[ImageSizes.margins[89]];
                dir = 4;
            } else {
                startX = STAGE_WIDTH + ImageSizes.margins[ImageSizes.margins[89]];
                dir = -4;
            }
            startY = BOMBER_Y;
            hazards[i].setup(startX, startY, 0 - ImageSizes.margins[57],
                    STAGE_WIDTH + ImageSizes.margins[57],
                    (byte) dir, (byte) 0);
            hazards[i].setState((byte) 0);
        }
        return to;
    }

    /**
     * Bombs start at a random x, at y 0 with a zero range, in state 22; stepWorld moves a type-22
     * hazard to the bomber leader when it drops one.
     */
    private int spawnBombsA(int i, int to) {
        int startX;
        for (; i < to; i++) {
            startX = Rand.nextInt(STAGE_WIDTH);
            hazards[i] = new Hazard((byte) 8);
            hazards[i].setup(startX, 0, 0, 0, (byte) 0, (byte) 0);
            hazards[i].setState((byte) 22);
        }
        return to;
    }

    private int spawnBombsB(int i, int to) {
        int startX;
        for (; i < to; i++) {
            startX = Rand.nextInt(STAGE_WIDTH);
            hazards[i] = new Hazard((byte) 9);
            hazards[i].setup(startX, 0, 0, 0, (byte) 0, (byte) 0);
            hazards[i].setState((byte) 22);
        }
        return to;
    }

    /**
     * 15 at levels 1..3, then one fewer every 4 levels down to 10 from level 20 on; level 8 gives
     * 10 + (5 - 2) = 13.
     */
    private int countWalkers(int level) {
        return 10 + Math.max(0, 5 - (level >> 2));
    }

    private int countHoppers(int level) {
        return 10 + Math.max(0, 5 - (level >> 2));
    }

    /**
     * 3 fliers up to level 10, 2 up to level 20, then 1.
     */
    private int countFliers(int level) {
        if (level <= 10) {
            return 3;
        }
        if (level <= 20) {
            return 2;
        }
        return 1;
    }

    /**
     * The bound passed to Rand.nextInt is 3 for levels 1..3, 2 for levels 4..7 and 1 from level 8
     * on, so the spread above 2 narrows as levels rise.
     */
    private int countSlowCars(int level) {
        return 2 + Rand.nextInt(Math.max(1, 3 - (level >> 2)));
    }

    private int countCarsA(int level) {
        return 2 + Rand.nextInt(Math.max(1, 3 - (level >> 2)));
    }

    private int countCarsB(int level) {
        return 2 + Rand.nextInt(Math.max(1, 3 - (level >> 2)));
    }

    /**
     * 0 at level 1, 1 at levels 2 and 3, then 2; initSpawns skips it for level 1 in any case.
     */
    private int countTeams(int level) {
        return Math.min(2, level >> 1);
    }

    private int countTanks(int level) {
        return Math.min(2, level >> 1);
    }

    private int countChasers(int level) {
        if (level < 6) {
            return 0;
        }
        return 3;
    }

    private int countHelicopters(int level) {
        if (level < 8) {
            return 0;
        }
        return 1;
    }

    private int countBombers(int level) {
        return (level > 2) ? 1 : 0;
    }

    /**
     * 1 at levels 3 and 4, then 2 from level 5 on, since (5 - 1) >> 1 = 2.
     */
    private int countBombsA(int level) {
        if (level < 3) {
            return 0;
        }
        return Math.min(2, (level - 1) >> 1);
    }

    /**
     * 1 at levels 5 and 6, then 2 from level 7 on.
     */
    private int countBombsB(int level) {
        if (level < 5) {
            return 0;
        }
        return Math.min(2, (level - 3) >> 1);
    }

    /**
     * Picks the boss type from (level - 1) % 10. Offsets 0, 1 and 5 give typeOffset (0 through the
     * default), 2 and 6 give typePiston, 3, 7 and 9 give typeConveyor, and 4 and 8 give typeTruck.
     * Offset 0 never reaches a boss, because its quota leads straight to the next level. Each type
     * except typePiston uses one platform at the stage center.
     */
    private void spawnPlatforms(int level) {
        int type = 0;
        final int typeOffset = 0;
        final int typePiston = 1;
        final int typeConveyor = 2;
        final int typeTruck = 3;
        final int PLATFORM_SIZE = 50;
        final int PLATFORM_Y_LEFT = 224;
        final int PLATFORM_Y_RIGHT = 222;
        final int PLATFORM_Y_BELOW = 120;
        int offset = (level - 1) % EXTRA_LEVEL_PERIOD;
        switch (offset) {
            case 1:
            case 5:
                type = typeOffset;
                break;
            case 2:
            case 6:
                type = typePiston;
                break;
            case 3:
            case 7:
            case 9:
                type = typeConveyor;
                break;
            case 4:
            case 8:
                type = typeTruck;
                break;
            default:
                break;
        }
        if (type == typePiston) {
            platforms = new Platform[2];
        } else {
            platforms = new Platform[1];
        }
        for (int pi = 0; pi < platforms.length; pi++) {
            platforms[pi] = new Platform((byte) type);
            int speedX = 0;
            int speedY = 0;
            int spawnY = PLATFORM_Y_BELOW;
            boolean dirFloor = (Rand.nextInt(2) & 1) == 0;
            int spawnX = STAGE_WIDTH / 2;
            switch (type) {
                case typeOffset:
                    speedX = dirFloor ? -3 : 3;
                    spawnY = PLATFORM_Y_LEFT;
                    break;
                case typePiston:
                    // the piston boss comes as a pair moving in opposite directions
                    speedX = dirFloor ? -1 : 1;
                    speedY = 3;
                    // Trace with dirFloor true: speedX is -1, so platform 0 starts at x 960 moving
                    // at +1, and platform 1 starts 50 px to the left at 910 moving at -1, so the
                    // two move apart. pi is advanced here, so the loop's own pi++ ends it after a
                    // single pass.
                    platforms[pi].setup(STAGE_WIDTH / 2, PLATFORM_Y_BELOW, -speedX, 3);
                    if (-speedX < 0) {
                        spawnX += PLATFORM_SIZE;
                    } else {
                        spawnX -= PLATFORM_SIZE;
                    }
                    pi++;
                    platforms[pi] = new Platform((byte) type);
                    break;
                case typeConveyor:
                    speedX = dirFloor ? 4 : -4;
                    spawnY = PLATFORM_Y_RIGHT;
                    break;
                case typeTruck:
                    // typeTruck keeps y 120 and always moves at speed +5.
                    speedX = 5;
                    break;
                default:
                    break;
            }
            platforms[pi].setup(spawnX, spawnY, speedX, speedY);
        }
    }

    /**
     * Puts the player at the stage center, x 960 and y 70, at rest and carrying nothing.
     */
    private void resetPlayer() {
        player.x = STAGE_WIDTH / 2;
        player.y = 70;
        player.vx = 0;
        player.vy = 0;
        player.setAction((byte) 0);
        player.facing = 0;
        player.onGround = 0;
        player.setAction((byte) 14);
        player.carried = null;
    }

    /**
     * Closes the curtain over ticks 0..11 through rows 14..25, then holds it at 25 while the
     * banner shows.
     */
    private void drawLevelStart(Renderer g) {
        drawBanner(g);
        drawCeiling(g, CURTAIN_ROWS[14 + Math.min(stateTimer, 11)]);
        drawFloor(g, 240 - CURTAIN_ROWS[14 + Math.min(stateTimer, 11)]);
    }

    /**
     * Draws frame 12 so that its bottom meets y, then stacks tile 11 upward until a tile would lie
     * wholly above the screen.
     */
    private void drawCeiling(Renderer g, int y) {
        final int TILE_OFFSET = 0;
        y -= ImageSizes.frameHeights[12];
        ImageSizes.draw(g, 12, TILE_OFFSET, y, 2);
        for (y -= ImageSizes.frameHeights[11]; y > -ImageSizes.frameHeights[11]; y -= ImageSizes.frameHeights[11]) {
            ImageSizes.draw(g, 11, TILE_OFFSET, y, 2);
        }
    }

    /**
     * Mirror of drawCeiling: frame 12 starts at y, and tile 11 repeats downward while its top is
     * still above 240.
     */
    private void drawFloor(Renderer g, int y) {
        final int TILE_OFFSET = 0;
        ImageSizes.draw(g, 12, TILE_OFFSET, y, 0);
        for (y += ImageSizes.frameHeights[12]; y < SCREEN_RIGHT_EDGE; y += ImageSizes.frameHeights[11]) {
            ImageSizes.draw(g, 11, TILE_OFFSET, y, 0);
        }
    }

    /**
     * Centers "LEVEL n" and a blinking "LOADING......" in a black band from y 100 to 140. The text
     * block is the titleFont line plus 5 plus the bodyFont line high, and half of the leftover
     * band height goes above it, plus 4.
     */
    private void drawBanner(Renderer g) {
        final int BANNER_BG_COLOR = 0x000000;
        final int BANNER_TOP = 100;
        final int BANNER_HEIGHT = 40;

        g.resetClip();
        g.setColor(BANNER_BG_COLOR);
        g.fillRect(0, BANNER_TOP, SCREEN_RIGHT_EDGE, BANNER_HEIGHT);

        int yLevelText = BANNER_TOP + (BANNER_HEIGHT - (host.titleFont.lineHeight + host.bodyFont.lineHeight + 5) >> 1) + 4;
        host.titleFont.drawString(g,
            SCREEN_RIGHT_EDGE - host.titleFont.stringWidth("LEVEL " + level) >> 1,
            yLevelText,
            "LEVEL " + level);

        // The loading text shows for 5 ticks, then hides for 5.
        if ((stateTimer % 10) < 5) {
            int yLoadingText = yLevelText + host.titleFont.lineHeight + 5 - 4;
            host.bodyFont.drawString(g,
                SCREEN_RIGHT_EDGE - host.bodyFont.stringWidth("LOADING......") >> 1,
                yLoadingText,
                "LOADING......");
        }
    }

    /**
     * Six ticks of fade-in; paint sees timer values 0..5, which match rows 0..5 in drawFadeIn.
     */
    private void updateFadeIn() {
        stateTimer++;
        if (stateTimer >= 6) {
            state = GS_PLAYING;
            stateTimer = 0;
        }
    }

    /**
     * Draws the world without any platforms, under the opening curtain.
     */
    private void drawFadeIn(Renderer g) {
        drawSky(g);
        drawHazards(g);
        drawPlayer(g);
        drawEnemies(g);
        drawDebris(g);
        drawHud(g);
        drawCeiling(g, CURTAIN_ROWS[0 + Math.min(stateTimer, 5)]);
        drawFloor(g, 240 - CURTAIN_ROWS[0 + Math.min(stateTimer, 5)]);
    }

    public final void updateFadeOut() {
        stateTimer++;
        // The bound of 8 matches the 6..13 slice read by drawFadeOut. The timer is reset in the
        // same tick it reaches 8, so paint never sees index 14.
        if (stateTimer >= 8) {
            state = GS_LEVEL_START;
            stateTimer = 0;
        }
    }

    /**
     * Also used for GS_FINAL_FADE, whose timer likewise stays within 0..7.
     */
    private void drawFadeOut(Renderer g) {
        drawCeiling(g, CURTAIN_ROWS[6 + stateTimer]);
        drawFloor(g, 240 - CURTAIN_ROWS[6 + stateTimer]);
    }

    /**
     * Same 8-tick curtain as updateFadeOut, but it ends on the win screen, frees the graphics and
     * marks the backdrop for recomposition.
     */
    public final void updateFinalFade() {
        stateTimer++;
        if (stateTimer >= 8) {
            state = GS_WIN;
            stateTimer = 0;
            context.graphics.release();
            needsBackdrop = true;
        }
    }

    /**
     * Runs in GS_DEATH. Enemies, hazards and debris keep moving, but the player only updates while
     * in ST_FALLING. Once the player is in ST_DOWN, it waits 10 ticks and then switches to the
     * arrest screen.
     */
    private void updateDeath() {
        for (int i = 0; i < enemies.length; i++) {
            enemies[i].update(player);
        }
        for (int i = 0; i < hazards.length; i++) {
            if (hazards[i].type != 10 && hazards[i].type != 9) {
                hazards[i].update();
            }
        }
        // Compacts while iterating: a null or dead entry is removed by shifting the tail left and
        // shrinking debrisCount, and i is not advanced, so the entry moved into slot i is checked
        // next.
        for (int i = 0; i < debrisCount; ) {
            if (debris[i] != null) {
                if (debris[i].alive != 0) {
                    debris[i].moveTo(debris[i].x - cameraX, debris[i].y - cameraY);
                    debris[i].update();
                    i++;
                } else {
                    for (int j = i; j < debrisCount - 1; j++) {
                        debris[j] = debris[j + 1];
                    }
                    debris[debrisCount - 1] = null;
                    debrisCount--;
                }
            } else {
                for (int j = i; j < debrisCount - 1; j++) {
                    debris[j] = debris[j + 1];
                }
                debris[debrisCount - 1] = null;
                debrisCount--;
            }
        }
        if (player.action == ST_FALLING) {
            player.update();
            centerCamera(player.x, player.y);
            return;
        }
        // In ST_DOWN the timer counts up to 10 over 10 ticks, and the switch happens on the 11th.
        if (player.action == ST_DOWN) {
            if (stateTimer < 10) {
                stateTimer++;
                return;
            }
            state = GS_ARRESTED;
            stateTimer = 0;
            Options.playSound(2, false);
            context.graphics.release();
        }
    }

    private void drawDeath(Renderer g) {
        // Flashes the screen white from tick 5 of ST_DOWN, until the switch at tick 10.
        if (player.action == ST_DOWN && stateTimer >= 5) {
            g.setColor(16777215);
            g.fillRect(0, 0, SCREEN_RIGHT_EDGE, SCREEN_RIGHT_EDGE);
            return;
        }
        drawWorld(g);
    }

    /**
     * Seven ticks with nothing drawn, then the state is set to GS_LEVEL_START before finishGame
     * switches screens.
     */
    private void updateGameOver() {
        stateTimer++;
        if (stateTimer >= 7) {
            state = GS_LEVEL_START;
            stateTimer = 0;
            finishGame(Constants.score);
        }
    }

    /**
     * Waits until every platform is in state 6 or 19, a narrower test than the one in stepWorld
     * that entered this state; until then the world keeps running. It then advances and saves the
     * level, restores images and asks the runtime to collect garbage. A finished level 10 goes to
     * GS_FINAL_FADE and the win screen, while level 12 goes to GS_FADE_OUT and on to level 13.
     */
    private void updateBossDown() {
        int i;

        for (i = 0; i < platforms.length &&
            (platforms[i].state == 6 ||
             platforms[i].state == 19); i++) { }
        if (i == platforms.length)
        {
            if (level % EXTRA_LEVEL_PERIOD != 0) {
                state       = GS_FADE_OUT;
            } else {
                state       = GS_FINAL_FADE;
            }
            stateTimer  = 0;
            level = (byte) Math.min(level + 1, MAX_LEVEL);

            host.savedLevel = level;
            host.save();

            context.graphics.restoreImage(17 + stage);
            context.graphics.restoreImage(33);
            context.graphics.restoreImage(34);
            context.graphics.restoreImage(35);
            context.graphics.restoreImage(36);

            Runtime.getRuntime().gc();
        }
        else {
            stepWorld();
            // Leaves stateTimer at -1. onKeyPressed forwards keys to the player in GS_BOSS_DOWN
            // only while the timer is negative.
            stateTimer = -1;
        }
    }

    private void drawBossDown(Renderer g) {
        drawWorld(g);
    }

    /**
     * One frame of play in a fixed order: movement and platform throws, debris compaction, boss
     * update, damage and boss hits, hazard collisions, debris damage and emission, hazard
     * activation, steering, grabbing, bomb drops, enemy reactions, respawns, the time limit and
     * the boss-beaten check. Later steps read positions that earlier steps moved in the same
     * frame, so moving a step changes what it sees. The frame ends early only on a time-out.
     */
    private void stepWorld() {
        player.update();
        centerCamera(player.x, player.y);

        for (int i = 0; i < enemies.length; i++) {
            enemies[i].update(player);
            for (int j = 0; j < platforms.length; j++) {
                // Kind-2 platforms moving at speed 8 or 16 throw ground enemies (kind 0 or 1)
                // within 4 or 8 px of them up by 15 or 20 px into state 1. Example: a platform at
                // x 500 with speed -16 lifts a walker at x 507 by 20.
                if (platforms[j].kind == 2) {
                    if (Math.abs(platforms[j].speed) == 8) {
                        if ((enemies[i].kind == 0 || enemies[i].kind == 1) &&
                            enemies[i].x >= platforms[j].x - 4 && enemies[i].x <= platforms[j].x + 4) {
                            enemies[i].y -= 15;
                            enemies[i].setState((byte) 1);
                        }
                    } else if (Math.abs(platforms[j].speed) == 16) {
                        if ((enemies[i].kind == 0 || enemies[i].kind == 1) &&
                            enemies[i].x >= platforms[j].x - 8 && enemies[i].x <= platforms[j].x + 8) {
                            enemies[i].y -= 20;
                            enemies[i].setState((byte) 1);
                        }
                    }
                }
            }
        }

        for (int i = 0; i < hazards.length; i++) {
            if (hazards[i].type != 10 && hazards[i].type != 9) {
                hazards[i].update();
                for (int j = 0; j < platforms.length; j++) {
                    // The same throw applies to hazards of kinds 0..4 and 8 that are not type 23,
                    // and marks them with hit = 1.
                    if (platforms[j].kind == 2) {
                        if (Math.abs(platforms[j].speed) == 8) {
                            if ((hazards[i].kind == 1 ||
                                hazards[i].kind == 2 ||
                                hazards[i].kind == 3 ||
                                hazards[i].kind == 4 ||
                                hazards[i].kind == 8 ||
                                hazards[i].kind == 0)
                                && hazards[i].type != 23
                                && hazards[i].x >= platforms[j].x - 4 && hazards[i].x <= platforms[j].x + 4) {
                                hazards[i].y -= 15;
                                hazards[i].hit = 1;
                            }
                        } else if (Math.abs(platforms[j].speed) == 16) {
                            if ((hazards[i].kind == 1 ||
                                hazards[i].kind == 2 ||
                                hazards[i].kind == 3 ||
                                hazards[i].kind == 4 ||
                                hazards[i].kind == 8 ||
                                hazards[i].kind == 0)
                                && hazards[i].type != 23
                                && hazards[i].x >= platforms[j].x - 8 && hazards[i].x <= platforms[j].x + 8) {
                                hazards[i].y -= 20;
                                hazards[i].hit = 1;
                            }
                        }
                    }
                }
            }
        }
        // Same compaction as in updateDeath.
        for (int i = 0; i < debrisCount; ) {
            if (debris[i] != null) {
                if (debris[i].alive != 0) {
                    debris[i].moveTo(debris[i].x - cameraX, debris[i].y - cameraY);
                    debris[i].update();
                    i++;
                } else {
                    for (int j = i; j < debrisCount - 1; j++) {
                        debris[j] = debris[j + 1];
                    }
                    debris[debrisCount - 1] = null;
                    debrisCount--;
                }
            } else {
                for (int j = i; j < debrisCount - 1; j++) {
                    debris[j] = debris[j + 1];
                }
                debris[debrisCount - 1] = null;
                debrisCount--;
            }
        }
        if (spawned) {
            for (int i = 0; i < platforms.length; i++) {
                platforms[i].update(player);
            }
        }
        // Hazards of types 8, 9 and 10 never hurt the player, and no hazard does while the player
        // is in ST_HURT.
        for (int i = 0; i < hazards.length; i++) {
            if (hazards[i].type != 8 && hazards[i].type != 9 &&
                hazards[i].type != 10 && player.action != ST_HURT) {
                hazards[i].hurt(player);
            }
            if (spawned) {
                for (int j = 0; j < platforms.length; j++) {
                    // A hazard other than type 5 uses hitBoss. A type-5 hazard damages a boss
                    // platform by 10 only when the player is in mode 15 with |speedX| above 45 and
                    // airTime of at least 60, the platform is not in state 19, 6, 3 or 36, and the
                    // two boxes overlap; the hazard then goes to state 8.
                    if (hazards[i].type != 5) {
                        hazards[i].hitBoss(platforms[j]);
                    } else if (
                        platforms[j].state != 19 &&
                        platforms[j].state != 6 &&
                        platforms[j].state != 3 &&
                        platforms[j].state != 36 &&
                        player.mode == 15 &&
                        Math.abs(player.speedX) > 45 && player.airTime >= 60 &&
                        ImageSizes.overlaps(hazards[i].x, hazards[i].y,
                            hazards[i].width, hazards[i].height, hazards[i].range, platforms[j].x, platforms[j].y,
                            platforms[j].w, platforms[j].h, platforms[j].h)) {
                        platforms[j].hit(hazards[i].x, hazards[i].y, 10);
                        hazards[i].setState((byte) 8);
                    }
                }
            }
        }

        for (int i = 0; i < hazards.length; i++) {
            // Checks every ordered pair, with i rising and j falling, and skips types 10 and 9.
            // Because && binds tighter than ||, the type-5 exclusion applies only to the type-8
            // part, so a type-23 hazard with hit above 15 is tested against any partner. After a
            // collision, j is moved back to the end of the array.
            for (int j = hazards.length - 1; j >= 0; j--) {
                if (i != j && hazards[i].type != 10 && hazards[j].type != 10 &&
                    hazards[i].type != 9 && hazards[j].type != 9) {
                    if (hazards[i].type == 23 && hazards[i].hit > 15 ||
                        hazards[j].type == 23 && hazards[j].hit > 15 ||
                        (hazards[i].type == 8 && hazards[i].hits < 2 && hazards[j].type != 8 ||
                         hazards[j].type == 8 && hazards[j].hits < 2 && hazards[i].type != 8)
                        && hazards[i].type != 5 && hazards[j].type != 5) {
                        if (hazards[i].collide(hazards[j])) {
                            j = hazards.length - 1;
                        }
                    } else if ((hazards[i].type == 5 || hazards[j].type == 5) &&
                        player.mode == 15 && Math.abs(player.speedX) > 45 &&
                        player.airTime >= 60 &&
                        ImageSizes.overlaps(hazards[i].x, hazards[i].y,
                            hazards[i].width, hazards[i].height, hazards[i].range, hazards[j].x, hazards[j].y,
                            hazards[j].width, hazards[j].height, hazards[j].range)) {
                        hazards[i].setState((byte) 8);
                        hazards[j].setState((byte) 8);
                        j = hazards.length - 1;
                    }
                }
            }
        }

        // Debris hurts the player only when seen is set and alive is neither 0 nor 3.
        for (int i = 0; i < debrisCount; i++) {
            if (debris[i] != null && debris[i].seen && debris[i].alive != 0 &&
                debris[i].alive != 3 && player.action != ST_HURT) {
                debris[i].hurt(player);
            }
        }

        if (spawned) {
            for (int i = 0; i < platforms.length; i++) {
                if (player.action != ST_HURT) {
                    platforms[i].hurt(player);
                }
                Debris[] emitted;
                // Copies only as many emitted pieces as there are free slots: with debrisCount 48
                // and 5 emitted, 2 are copied and the count becomes 50.
                if (debrisCount < debris.length && (emitted = platforms[i].emit(player)) != null) {
                    for (int j = 0; j < Math.min(emitted.length, debris.length - debrisCount); j++) {
                        debris[debrisCount + j] = emitted[j];
                    }
                    debrisCount += Math.min(emitted.length, debris.length - debrisCount);
                }
            }
        }
        // Activates off-screen hazards. The chaser group is activated as three at once and then
        // skipped past. Any other off-screen hazard is activated when rollChance succeeds with
        // enemyCooldown and enemySpawnRate, and each failed roll raises enemyCooldown by one. An
        // on-screen type-11 hazard is set to state 13.
        for (int i = 0; i < hazards.length; i++) {
            if (!Debris.onScreen(hazards[i].x - cameraX, hazards[i].y - cameraY)) {
                if (i == chaserGroupStart) {
                    hazards[i].activate(player);
                    hazards[i + 1].activate(player);
                    hazards[i + 2].activate(player);
                    i += 2;
                } else if (rollChance(enemyCooldown, enemySpawnRate)) {
                    hazards[i].activate(player);
                    enemyCooldown = 0;
                } else {
                    enemyCooldown++;
                }
            } else if (hazards[i].type == 11) {
                hazards[i].setState((byte) 13);
            }
        }

        // Off-screen hazards may emit debris while at least two slots are free and rollChance
        // succeeds with hazardCooldown and hazardSpawnRate. hazardCooldown grows only while the
        // array is too full, and it is zeroed after a successful roll.
        for (int i = 0; i < hazards.length; i++) {
            if (!Debris.onScreen(hazards[i].x - cameraX, hazards[i].y - cameraY)) {
                if (debrisCount < debris.length - 1) {
                    if (rollChance(hazardCooldown, hazardSpawnRate)) {
                        Debris[] emitted = hazards[i].emit(player);
                        if (emitted != null) {
                            for (int j = 0; j < emitted.length; j++) {
                                debris[debrisCount + j] = emitted[j];
                            }
                            debrisCount += emitted.length;
                        }
                        hazardCooldown = 0;
                    }
                } else {
                    hazardCooldown++;
                }
            }
        }
        // Every non-null slot, alive or not, steers toward the player, and enemyCooldown is zeroed
        // whenever any slot is filled.
        for (int i = 0; i < debris.length; i++) {
            if (debris[i] != null) {
                rollChance(enemyCooldown, enemySpawnRate);
                debris[i].steerAt(player);
                enemyCooldown = 0;
            }
        }

        // Contact with enemies is checked only while player.mode is 14.
        for (int i = 0; i < enemies.length; i++) {
            if (player.mode == 14) {
                player.touch(enemies[i]);
            }
        }

        // Only the first grabbable hazard is taken. While carrying, carry runs every frame
        // instead of a new search.
        if (player.carried == null) {
            for (int i = 0; i < hazards.length; i++) {
                player.grab(hazards[i]);
                if (player.carried != null) {
                    break;
                }
            }
        } else {
            player.carry();
        }
        // While the bomber group's leader is well inside the stage (offsets[94] + 100 from either
        // edge), one type-22 hazard is dropped at its position every 50 frames.
        if (bomberGroupStart != -1 &&
            hazards[bomberGroupStart].x > ImageSizes.offsets[94] + 100 &&
            hazards[bomberGroupStart].x < STAGE_WIDTH - ImageSizes.offsets[94] - 100) {
            if (dropCooldown == 0) {
                // Only the first type-22 hazard after the leader is used. Its x is the leader's x
                // minus shifts[94], plus offsets[94] when the leader's facing is negative, and it
                // takes the leader's y and state 23. If no hazard there is type 22, dropCooldown
                // stays 0 and the search repeats on the next frame.
                for (int i = bomberGroupStart + 1; i < hazards.length; i++) {
                    if (hazards[i].type == 22) {
                        if (hazards[bomberGroupStart].facing < 0) {
                            hazards[i].x = hazards[bomberGroupStart].x - ImageSizes.shifts[94] +
                                           ImageSizes.offsets[94];
                        } else {
                            hazards[i].x = hazards[bomberGroupStart].x - ImageSizes.shifts[94];
                        }
                        hazards[i].y = hazards[bomberGroupStart].y;
                        hazards[i].setState((byte) 23);
                        dropCooldown = 50;
                        break;
                    }
                }
            } else {
                dropCooldown--;
            }
        }

        // Enemies react with code 7 to each type-8 hazard that has fewer than 2 hits, and with
        // code 6 to type-5 hazards while the player is in mode 15 with |speedX| above 20.
        for (int i = 0; i < hazards.length; i++) {
            if (hazards[i].type == 8 && hazards[i].hits < 2) {
                for (int j = 0; j < enemies.length; j++) {
                    enemies[j].react(hazards[i], (byte) 7, player);
                }
            } else if (hazards[i].type == 5 && player.mode == 15 &&
                       Math.abs(player.speedX) > 20) {
                for (int j = 0; j < enemies.length; j++) {
                    enemies[j].react(hazards[i], (byte) 6, player);
                }
            }
        }
        // respawnEnemy ignores enemies that are not at stage 4.
        for (int i = 0; i < enemies.length; i++) {
            respawnEnemy(enemies[i]);
        }

        for (int i = 0; i < hazards.length; i++) {
            if (i == chaserGroupStart) {
                // the chaser group comes back only once all three are gone
                if (hazards[i].type == 10 &&
                    hazards[i + 1].type == 10 &&
                    hazards[i + 2].type == 10) {
                    int j = 0;
                    int baseY = 43 + Rand.nextInt(82);
                    int startX;
                    int dir;
                    if (Rand.nextInt(2) == 0) {
                        startX = 0 - ImageSizes.margins[ImageSizes.margins[30]];
                        dir = 2;
                    } else {
                        startX = STAGE_WIDTH + ImageSizes.margins[ImageSizes.margins[30]];
                        dir = -2;
                    }
                    do {
                        // Rebuilds all three in their own slots with the layout spawnChasers uses:
                        // a new height, side and speed, 25 px apart.
                        hazards[i + j].setup(startX, baseY + j * 25,
                                0 - ImageSizes.margins[30],
                                STAGE_WIDTH + ImageSizes.margins[30],
                                (byte) dir, (byte) 0);
                        hazards[i + j].setState((byte) 0);
                    } while (++j < 3);
                }
                // The group is skipped as one, so its slots never reach respawnHazard or the
                // type-9 check.
                i += 2;
            } else if (hazards[i].type == 9) {
                // Wrecks more than 200 px beyond either side of the view are set to state 10.
                if (hazards[i].x < cameraX - 200 || hazards[i].x > cameraX + SCREEN_RIGHT_EDGE + 200) {
                    hazards[i].setState((byte) 10);
                }
            } else {
                // respawnHazard acts only on type 10.
                respawnHazard(hazards[i]);
            }
        }
        // The period is max((15 - level) * 5, 50) frames: 70 at level 1, 55 at level 4 and 50 from
        // level 5 on, so a full time of 100 lasts about 7000 frames at level 1.
        if (--levelTimer <= 0) {
            Constants.time--;
            int loseLifeTime = 5;
            int minLoseLifeTime = 50;

            levelTimer = (short) Math.max((15 - level) * loseLifeTime, minLoseLifeTime);
        }
        // Running out of time stops the frame here and hands over to updateDeath in GS_DEATH.
        if (Constants.time <= 0) {
            state = GS_DEATH;
            stateTimer = 0;
            player.setAction(ST_FALLING);
            return;
        }

        final int HEART_BLINK_FRAMES = 8;
        final int HEART_BLINK_THRESHOLD = 30;

        // heartWarning cycles through 0..7 while time is under 30 and drives drawHud's blink. At
        // 30 or above it rests at -1, so the next low-time phase starts at 0.
        if (Constants.time < HEART_BLINK_THRESHOLD) {
            if (heartWarning == -1) {
                heartWarning = 0;
            } else {
                heartWarning = (byte) ((heartWarning + 1) % HEART_BLINK_FRAMES);
            }
        } else {
            heartWarning = -1;
        }
        if (spawned && state == GS_BOSS) {
            if (state == GS_BOSS && platforms[0].kind == 1 &&
                Platform.pairTimer <= 0) {
                platforms[0].setState((byte) 3);
                platforms[1].setState((byte) 3);
            }
            int i;
            // The boss is beaten when every platform is in state 6, 19, 36 or 3. The piston pair
            // is forced into state 3 once Platform.pairTimer runs out.
            for (i = 0; i < platforms.length &&
                (platforms[i].state == 6 ||
                 platforms[i].state == 19 ||
                 platforms[i].state == 36 ||
                 platforms[i].state == 3); i++) { }

            if (i == platforms.length) {
                state = GS_BOSS_DOWN;
                stateTimer = 0;
            }
        }
    }

    /**
     * Keeps the player 120 px from the view's left edge, with cameraX clamped to 0..1680. x 60
     * gives cameraX 0 with the player drawn at 60, and x 1900 gives 1680 with the player drawn at
     * 220. cameraY is recomputed only when the player leaves the band from 80 to 160 px below it,
     * and then the scrollPhase offset is added on top.
     */
    private void centerCamera(int x, int y) {
        int phase;

        if (x - cameraX < CAM_X_DEAD_ZONE) {
            cameraX = Math.max(0, x - CAM_X_DEAD_ZONE);
        }
        else if (x - cameraX > CAM_X_DEAD_ZONE) {
            cameraX = Math.min(CAM_X_CLAMP, x - CAM_X_DEAD_ZONE);
        }

        if (y - cameraY < CAM_Y_TOP) {
            cameraY = Math.max(0, y - CAM_Y_TOP);
        }
        else if (y - cameraY > CAM_Y_BOTTOM) {
            cameraY = Math.min(0, y - CAM_Y_BOTTOM);
        }

        phase = scrollPhase % 3;
        cameraY += phase == 1 ? -4 : (phase == 2 ? 4 : 0);
    }

    /**
     * Drawing order sets the layering: sky, boss tiles (only while spawned), hazards, player,
     * enemies and debris, then each platform's own draw on top of all of them, which runs even
     * before the boss appears, and last the HUD.
     */
    private void drawWorld(Renderer g) {
        drawSky(g);
        if (this.spawned) {
            drawPlatforms(g);
        }
        drawHazards(g);
        drawPlayer(g);
        drawEnemies(g);
        drawDebris(g);
        for (int i = 0; i < platforms.length; i++) {
            platforms[i].draw(g, platforms[i].x - cameraX, platforms[i].y - cameraY);
        }
        drawHud(g);
    }

    /**
     * Tiles image 16 across the view starting at -(cameraX % 176), so cameraX 300 starts at -124,
     * and stops a column once a row reaches y 112 in stage terms. The stage's floor strip, image
     * 17 + stage, is drawn with its bottom on FLOOR_Y in stage terms whenever cameraY + 240
     * exceeds 62.
     */
    private void drawSky(Renderer g) {
        final int backdropWidth = 176;
        final int backdropHeight = 112;
        int startX = -(cameraX % backdropWidth);
        int startY = -(ImageSizes.heights[16] - ((backdropHeight - cameraY) % ImageSizes.heights[16]));
        for (int x = startX; x < SCREEN_RIGHT_EDGE; x += ImageSizes.widths[16]) {
            for (int y = startY; y < FLOOR_Y && cameraY + y < backdropHeight; y += ImageSizes.heights[16]) {
                g.drawImage(16, x, y);
            }
        }
        final int floorScrollStart = 62;
        int floorY = FLOOR_Y - ImageSizes.heights[17 + stage];
        if (cameraY + FLOOR_Y > floorScrollStart) {
            int y = floorY - cameraY;
            for (int x = startX; x < SCREEN_RIGHT_EDGE; x += ImageSizes.widths[17 + stage]) {
                g.drawImage(17 + stage, x, y);
            }
        }
    }

    /**
     * Zero-pads the score to 6 digits, so 1234 becomes 001234, and centers it in a 52 px box
     * starting at x 178. The time bar is time * 140 / 100 px wide, 70 at time 50. From 30 up the
     * bar always shows. Between 11 and 29 the bar and sprite 8 show while heartWarning is below 4,
     * 4 frames in every 8. At 10 or less they show while heartWarning % 4 is below 2, a faster
     * blink. In GS_DEATH only sprite 8 is drawn.
     */
    private void drawHud(Renderer g) {
        final int barMaxWidth = 140;
        final int heartTime = 30;
        final int blinkLow = 10;
        final int blinkHigh = 4;
        String scoreText = Constants.score + "";
        while (scoreText.length() < 6) {
            scoreText = "0" + scoreText;
        }
        final int barWidth = Constants.time * barMaxWidth / 100;

        ImageSizes.draw(g, 10, 0, 0, 0);
        if (state != GS_DEATH) {
            if (Constants.time >= heartTime) {
                g.drawFrame(15, 10, 5, 10 + barWidth, 13, -10, -26);
                g.drawFrame(15, 20 + barWidth, 7, 7, 9, -160, -28);
            } else if (Constants.time > blinkLow) {
                if (heartWarning < blinkHigh) {
                    ImageSizes.draw(g, 8, 38, 6, 0);
                    g.drawFrame(15, 10, 5, 10 + barWidth, 13, -10, -26);
                    g.drawFrame(15, 20 + barWidth, 7, 7, 9, -160, -28);
                }
            } else if (heartWarning % blinkHigh < 2) {
                ImageSizes.draw(g, 8, 38, 6, 0);
                g.drawFrame(15, 10, 5, 10 + barWidth, 13, -10, -26);
                g.drawFrame(15, 20 + barWidth, 7, 7, 9, -160, -28);
            }
        } else {
            ImageSizes.draw(g, 8, 38, 6, 0);
        }
        int offset = 52;
        int scoreX = offset - host.digitFont.stringWidth(scoreText) >> 1;
        host.digitFont.drawString(g, 178 + scoreX, 9, scoreText);
    }

    /**
     * Draws the boss tiles from host.tiles. drawWorld calls it only while spawned, and the intro
     * and outro call it every other 4 frames; it checks spawned again itself.
     */
    private void drawPlatforms(Renderer g) {
        if (this.spawned) {
            for (int i = 0; i < platforms.length; i++) {
                platforms[i].drawTiles(g, platforms[i].x - cameraX, platforms[i].y - cameraY, host.tiles);
            }
        }
    }

    private void drawPlayer(Renderer g) {
        player.draw(g, player.x - cameraX, player.y - cameraY);
    }

    private void drawEnemies(Renderer g) {
        for (int i = 0; i < enemies.length; i++) {
            enemies[i].draw(g, enemies[i].x - cameraX, enemies[i].y - cameraY);
        }
    }

    private void drawHazards(Renderer g) {
        for (int i = 0; i < hazards.length; i++) {
            if (hazards[i].type != 10) {
                hazards[i].draw(g, hazards[i].x - cameraX, hazards[i].y - cameraY, host.titleFont);
            }
        }
    }

    /**
     * Skips a null array and dead entries; dead entries keep their slots until the next
     * compaction.
     */
    private void drawDebris(Renderer g) {
        if (debris != null) {
            for (int i = 0; i < debris.length; i++) {
                if (debris[i] != null && debris[i].alive != 0) {
                    debris[i].draw(g, debris[i].x - cameraX, debris[i].y - cameraY, host.titleFont);
                }
            }
        }
    }

    /**
     * True with odds (rate + cooldown) in 5000, and always true once that reaches 5000.
     */
    private boolean rollChance(int cooldown, int rate) {
        int chance = Rand.nextInt(5000);
        // Example: rate 45 plus cooldown 55 gives odds of 100 in 5000, that is 2%.
        if (chance < rate + cooldown) {
            return true;
        }
        return false;
    }

    // places a finished enemy somewhere off screen again
    private void respawnEnemy(Enemy enemy) {
        if (enemy.stage != 4) {
            return;
        }
        int minX = 0;
        int spawnX = 0;
        int spawnY = 0;
        int dx = 0;
        int minRange = 0;
        int maxRange = 0;
        switch (enemy.kind) {
            case 0:
                minX = 30 + Rand.nextInt(100);
                do {
                    spawnX = minX + Rand.nextInt(STAGE_WIDTH - minX * 2);
                } while (spawnX > cameraX - SPAWN_MARGIN && spawnX < cameraX + SCREEN_RIGHT_EDGE + SPAWN_MARGIN);
                spawnY = FLOOR_Y - 2;
                dx = Rand.nextInt(2) == 0 ? 1 : -1;
                minRange = spawnX - minX;
                maxRange = spawnX + minX;
                enemy.setState((byte) 0);
                break;
            case 1:
                minX = 20 + Rand.nextInt(100);
                do {
                    spawnX = minX + Rand.nextInt(STAGE_WIDTH - minX * 2);
                } while (spawnX > cameraX - SPAWN_MARGIN && spawnX < cameraX + SCREEN_RIGHT_EDGE + SPAWN_MARGIN);
                spawnY = FLOOR_Y - 2;
                dx = Rand.nextInt(2) == 0 ? 1 : -1;
                minRange = spawnX - minX;
                maxRange = spawnX + minX;
                enemy.setState((byte) 0);
                break;
            case 2:
                do {
                    spawnX = Rand.nextInt(STAGE_WIDTH);
                } while (spawnX > cameraX - SPAWN_MARGIN && spawnX < cameraX + SCREEN_RIGHT_EDGE + SPAWN_MARGIN);
                spawnY = 66 + Rand.nextInt(103);
                dx = Rand.nextInt(2) == 0 ? 5 : -5;
                minRange = -28;
                maxRange = STAGE_WIDTH + 28;
                enemy.setState((byte) 1);
                break;
            default:
                break;
        }
        enemy.setup(spawnX, spawnY, minRange, maxRange, dx, 0);
    }

    // places an inactive hazard somewhere off screen again
    private void respawnHazard(Hazard hazard) {
        if (hazard.type != 10) {
            return;
        }
        int minX;
        int spawnX;
        int spawnY;
        int minRange;
        int maxRange;
        int dx;

        switch (hazard.kind) {
            case 0:
                do {
                    spawnX = Rand.nextInt(STAGE_WIDTH);
                } while (spawnX > cameraX - SPAWN_MARGIN &&
                    spawnX < cameraX + SCREEN_RIGHT_EDGE + SPAWN_MARGIN);
                dx = Rand.nextInt(2) == 0 ? 2 : -2;
                minRange = 0 - ImageSizes.margins[16];
                maxRange = STAGE_WIDTH + ImageSizes.margins[16];
                spawnY = FLOOR_Y - 6;
                hazard.setup(spawnX, spawnY, minRange, maxRange, (byte) dx, (byte) 0);
                hazard.setState((byte) 0);
                return;
            case 1:
                do {
                    spawnX = Rand.nextInt(STAGE_WIDTH);
                } while (spawnX > cameraX - SPAWN_MARGIN &&
                    spawnX < cameraX + SCREEN_RIGHT_EDGE + SPAWN_MARGIN);
                dx = 3 + Rand.nextInt(2);
                dx = Rand.nextInt(2) == 0 ? dx : -dx;
                minRange = 0 - ImageSizes.margins[17];
                maxRange = STAGE_WIDTH + ImageSizes.margins[17];
                spawnY = FLOOR_Y - 6;
                hazard.setup(spawnX, spawnY, minRange, maxRange, (byte) dx, (byte) 0);
                hazard.setState((byte) 0);
                return;
            case 2:
                do {
                    spawnX = Rand.nextInt(STAGE_WIDTH);
                } while (spawnX > cameraX - SPAWN_MARGIN &&
                    spawnX < cameraX + SCREEN_RIGHT_EDGE + SPAWN_MARGIN);
                dx = 3 + Rand.nextInt(2);
                dx = Rand.nextInt(2) == 0 ? dx : -dx;
                minRange = 0 - ImageSizes.margins[18];
                maxRange = STAGE_WIDTH + ImageSizes.margins[18];
                spawnY = FLOOR_Y - 6;
                hazard.setup(spawnX, spawnY, minRange, maxRange, (byte) dx, (byte) 0);
                hazard.setState((byte) 0);
                return;
            case 3:
                if (spawned) {
                    return;
                }
                minX = 50 + Rand.nextInt(50);
                do {
                    spawnX = minX + Rand.nextInt(STAGE_WIDTH - minX * 2);
                } while (spawnX > cameraX - SPAWN_MARGIN &&
                    spawnX < cameraX + SCREEN_RIGHT_EDGE + SPAWN_MARGIN);
                dx = Rand.nextInt(2) == 0 ? 3 : -3;
                // Unlike spawnTeams, the respawned range is spawnX ± minX rather than the whole
                // stage.
                minRange = spawnX - minX;
                maxRange = spawnX + minX;
                spawnY = FLOOR_Y - 6;
                hazard.setup(spawnX, spawnY, minRange, maxRange, (byte) dx, (byte) 0);
                hazard.setState((byte) 0);
                hazard.setState((byte) 14);
                return;
            case 4:
                if (spawned) {
                    return;
                }
                minX = 75 + Rand.nextInt(50);
                do {
                    spawnX = minX + Rand.nextInt(STAGE_WIDTH - minX * 2);
                } while (spawnX > cameraX - SPAWN_MARGIN &&
                    spawnX < cameraX + SCREEN_RIGHT_EDGE + SPAWN_MARGIN);
                dx = Rand.nextInt(2) == 0 ? 2 : -2;
                minRange = spawnX - minX;
                maxRange = spawnX + minX;
                spawnY = FLOOR_Y - 11;
                hazard.setup(spawnX, spawnY, minRange, maxRange, (byte) dx, (byte) 0);
                hazard.setState((byte) 0);
                return;
            case 5:
                if (spawned) {
                    return;
                }
                break;
            case 6:
                if (spawned) {
                    return;
                }
                spawnY = 42 + Rand.nextInt(127);
                if (Rand.nextInt(2) == 0) {
                    spawnX = -ImageSizes.margins[ImageSizes.margins[89]];
                    dx = 3;
                } else {
                    spawnX = STAGE_WIDTH + ImageSizes.margins[ImageSizes.margins[89]];
                    dx = -3;
                }
                minRange = 0 - ImageSizes.margins[89];
                maxRange = STAGE_WIDTH + ImageSizes.margins[89];
                hazard.setup(spawnX, spawnY, minRange, maxRange, (byte) dx, (byte) 0);
                hazard.setState((byte) 0);
                return;
            case 7:
                spawnY = BOMBER_Y;
                if (Rand.nextInt(2) == 0) {
                    spawnX = -ImageSizes.margins[ImageSizes.margins[89]];
                    dx = 4;
                } else {
                    spawnX = STAGE_WIDTH + ImageSizes.margins[ImageSizes.margins[89]];
                    dx = -4;
                }
                minRange = 0 - ImageSizes.margins[57];
                maxRange = STAGE_WIDTH + ImageSizes.margins[57];
                hazard.setup(spawnX, spawnY, minRange, maxRange, (byte) dx, (byte) 0);
                hazard.setState((byte) 0);
                return;
            case 8:
                if (spawned) {
                    return;
                }
                hazard.setup(0, 0, 0, 0, (byte) 0, (byte) 0);
                hazard.setState((byte) 22);
                return;
            case 9:
                if (spawned) {
                    return;
                }
                hazard.setup(0, 0, 0, 0, (byte) 0, (byte) 0);
                hazard.setState((byte) 22);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the strip, the black band and the second strip downward from y. WARNING is drawn at x
     * 120 with flag 1 and blinks 3 ticks on, 3 off. titleFont.baseline is set to -2 for that
     * string and then set to 0.
     */
    public final void drawWarning(Renderer g, int x, int y, int tick) {
        g.drawFrame(14, x, y, SCREEN_RIGHT_EDGE, 7, 0, 0);
        g.resetClip();
        g.setColor(0);
        g.fillRect(x + 0, y + 7, SCREEN_RIGHT_EDGE, 27);
        g.drawFrame(14, x, y + 27 + 7, SCREEN_RIGHT_EDGE, 7, 0, 0);
        if ((tick / 3 & 1) == 0) {
            host.titleFont.baseline = -2;
            host.titleFont.drawString(g, 120, y + 12, "WARNING", (byte) 1);
            host.titleFont.baseline = 0;
        }
    }
}
