/**
 * Serves every non-gameplay screen (ids 0–10 and 12) with one class that branches on
 * screen.current in each lifecycle call. onEnter fills items for that screen, tick advances
 * frameCount and key repeat, paint dispatches to one paint method per screen, and onKeyPressed
 * dispatches to one handler per screen. The handlers move on by calling GameCanvas.changeScreen,
 * which normally builds a fresh MenuScreen, so cursor and frameCount start at zero on each screen
 * unless mode 2 reuses an instance. High-score names, levels and scores are GameHost arrays that
 * this class shares by reference.
 */
public final class MenuScreen implements Scene
{
    
    private GameCanvas screen;
    private GameHost resources;
    /**
     * Ticks spent on this screen: it counts to 21 on the splash, wraps through 0–9 on Press Any
     * Key to make the text blink, and counts upward on pause to drive the slide-in.
     */
    private int frameCount;
    /**
     * Rows for the current screen: menu labels, the two settings lines, wrapped text lines, or
     * high-score names.
     */
    private String[] items;
    private int[] scores;
    private byte[] levels;
    /**
     * Row index where the new score goes on name entry, taken from findRank.
     */
    private byte highlight;
    /**
     * Selected menu row, or the first visible line on text screens, or letter slot 0–4 on name
     * entry.
     */
    private int cursor;
    /**
     * Key to repeat while held; -9999 means no key is held.
     */
    private int pendingKey;
    private int holdTimer;
    private int panelWidth;
    private int panelHeight;
    private int visibleRows;
    /**
     * One index per letter into the 37-character alphabet string (A–Z, 0–9, space); all start at
     * 0, which is 'A'.
     */
    private int[] nameChars;
    /**
     * Set by onShow on pause so the next paint draws the gameplay scene underneath once.
     */
    private boolean renderPending;
    public static boolean firstRun;
    
    public MenuScreen(GameCanvas screen, GameHost host)
    {
        this.frameCount = 0;
        this.panelWidth = 191;
        this.panelHeight = 157;
        this.nameChars = new int[5];
        this.renderPending = false;
        this.screen = screen;
        this.resources = host;
        screen.graphics.composeImage(1, 46, 60, 0, 0, 0);
    }
    
    public final void onEnter()
    {
        this.screen.graphics.recolorImage(10, 42, new int[] { 6736998 }, new int[] { 16777214 });
        switch (this.screen.current) {
            case 2: {
                Options.playSound(0, false);
                return;
            }
            case 3: {
                // Back to Title sets mode 1 and keeps the paused game, so the title menu then
                // lists RESUME GAME first.
                if (this.screen.mode == 1) {
                    this.items = new String[] { "RESUME GAME", "NEW GAME", "CONTINUE", "HIGH SCORE", "SETTINGS", "INSTRUCTIONS", "ABOUT" };
                }
                else {
                    this.items = new String[] { "NEW GAME", "CONTINUE", "HIGH SCORE", "SETTINGS", "INSTRUCTIONS", "ABOUT" };
                }
                // The sound plays on the first title entry only; the flag is cleared here.
                if (MenuScreen.firstRun) {
                    Options.playSound(0, false);
                    MenuScreen.firstRun = false;
                    return;
                }
                break;
            }
            case 5:
            case 4: {
                // Each line ends in " On" or " Off". handleSettingsKey flips only this text and
                // writes Options when -7 leaves the screen.
                this.items = new String[2];
                this.items[0] = "Sound          ";
                if (Options.isSoundOn()) {
                    this.items[0] = this.items[0].concat(" On");
                }
                else {
                    this.items[0] = this.items[0].concat(" Off");
                }
                this.items[1] = "Vibration      ";
                if (Options.isVibrationOn()) {
                    this.items[1] = this.items[1].concat(" On");
                }
                else {
                    this.items[1] = this.items[1].concat(" Off");
                }
                return;
            }
            case 6: {
                this.frameCount = 0;
                // handlePauseKey matches these labels by exact text.
                this.items = new String[] { "Resume Game", "Settings", "Back to Title" };
                return;
            }
            case 7: {
                this.items = this.resources.names;
                return;
            }
            case 8: {
                // Integer division of the panel height by the row pitch; for example lineHeight 12
                // gives 157 / 14 = 11 rows.
                this.visibleRows = this.panelHeight / (this.resources.bodyFont.lineHeight + 2);
                // The text is split into lines no wider than panelWidth (191 px), and each line
                // becomes one scroll row.
                this.items = this.resources.bodyFont.wrap("An alien has wandered around the galaxy in his UFO. He lost his way and decided to make Earth his home planet. He decided to kill all humans and launch a large-scale destruction on The Earth!\n\nTurn giant creatures and advanced weapons into worthless rescue teams today!\n\n\nInstructions:\n\nAs a predator, your goal is to launch a large scale destruction campaign and capture The Earth.\n\nFly over the humans and devour them into your spaceship to increase the energy level of your UFO.\n\nManipulate background items such as cars to attack the rescue teams.\n\n\n\nKeypads:\n2/ Up: Move Up\n8/ Down: Move Down\n4/ Left: Move Left\n6/ Right: Move Right\n5/ Fire: Launch / Close the cupule or to release any devoured items.\n".toCharArray(), this.panelWidth);
                return;
            }
            case 9: {
                this.visibleRows = this.panelHeight / (this.resources.bodyFont.lineHeight + 2);
                this.items = this.resources.bodyFont.wrap("Examplesoft\nUFO Predator\nV.1.0.0\nProgram by Examplesoft.\n(c) Examplesoft 2006.\nAll Rights Reserved.\nhttp://corp.examplesoft.example\n".toCharArray(), this.panelWidth);
                return;
            }
            case 10: {
                this.items = this.resources.names;
                // These are the same arrays GameHost holds, not copies, so the shift below edits
                // GameHost's tables directly.
                this.scores = this.resources.scores;
                this.levels = this.resources.levels;
                this.highlight = (byte)this.resources.findRank(GameplayScene.level, Constants.score);
                // shift lower entries down to make room for the new score
                for (int k = this.items.length - 1; k > this.highlight; --k) {
                    this.items[k] = this.items[k - 1];
                    this.scores[k] = this.scores[k - 1];
                    this.levels[k] = this.levels[k - 1];
                }
                // Placeholder until handleNameKey writes the chosen letters into this row.
                this.items[this.highlight] = "AAAAA";
                this.levels[this.highlight] = GameplayScene.level;
                this.scores[this.highlight] = Constants.score;
                break;
            }
        }
    }
    
    public final void onLeave() {
        this.screen.graphics.release();
    }
    
    public final void onHide() {
    }
    
    public final void onShow() {
        // Settings opened from pause (5) stays silent, pause (6) restores the gameplay picture,
        // and every other screen plays sound 0.
        switch (this.screen.current) {
            case 5: {
                return;
            }
            case 6: {
                this.renderPending = true;
                if (this.screen.scenes[11] != null) {
                    GameplayScene.needsBackdrop = true;
                    GameplayScene.drawBackdrop(this.screen.graphics);
                }
                return;
            }
            default: {
                Options.playSound(0, false);
            }
        }
    }
    
    public final void tick() {
        switch (this.screen.current) {
            case 0: {
                return;
            }
            case 1: {
                // Ticks 1–20 only count; on tick 21 the splash gives way to Press Any Key.
                ++this.frameCount;
                if (this.frameCount <= 20) {
                    if (this.frameCount <= 10) {
                        return;
                    }
                    break;
                }
                this.screen.changeScreen((byte)2);
                return;
            }
            case 2: {
                ++this.frameCount;
                // paintPressAnyKey shows the text while frameCount is 0–6, so it is visible 7
                // ticks of every 10.
                this.frameCount %= 10;
                return;
            }
            case 6: {
                // No bound is needed: paintPause only checks whether the count has reached 5.
                ++this.frameCount;
                break;
            }
            case 7:
            case 8:
            case 9: {
                // repeat the held key once the hold timer runs out
                if (this.pendingKey == -9999) {
                    break;
                }
                if (this.holdTimer <= 0) {
                    break;
                }
                // onKeyPressed sets holdTimer back to 5, so a held key repeats every 5 ticks until
                // onKeyReleased stores -9999.
                --this.holdTimer;
                if (this.holdTimer == 0) {
                    this.onKeyPressed(this.pendingKey);
                    return;
                }
                break;
            }
        }
    }
    
    public final void paint(final Renderer graphics) {
        switch (this.screen.current) {
            case 0: {
                this.paintEnableSound(graphics);
                return;
            }
            case 1: {
                this.paintSplash(graphics);
                return;
            }
            case 2: {
                this.paintPressAnyKey(graphics);
                return;
            }
            case 3: {
                this.paintTitle(graphics);
                return;
            }
            case 5:
            case 4: {
                this.paintSettings(graphics);
                return;
            }
            case 6: {
                this.paintPause(graphics);
                return;
            }
            case 7: {
                this.paintHighScore(graphics);
                return;
            }
            case 8: {
                this.paintInstructions(graphics);
                return;
            }
            case 9: {
                this.paintAbout(graphics);
                return;
            }
            case 10: {
                this.paintNameEntry(graphics);
                break;
            }
            default: {}
        }
    }
    
    private void paintEnableSound(final Renderer g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 240);
        // Subtraction binds tighter than the shift, so y is (240 - lineHeight) / 2, which centres
        // the line vertically.
        this.resources.bodyFont.drawString(g, 120, 240 - this.resources.bodyFont.lineHeight >> 1, "Enable Sound?", (byte)1);
        paintSoftKeys(g, "YES", "NO");
    }
    
    private void paintSplash(final Renderer g) {
        g.setColor(16777215);
        g.fillRect(0, 0, 240, 240);
        g.drawImage(0, 60, 94);
    }
    
    private void paintPressAnyKey(final Renderer g) {
        g.drawImage(1, 0, 0);
        g.drawImage(5, 0, 0);
        if (this.frameCount <= 6) {
            this.resources.bodyFont.drawString(g, 120, 167, "Press Any Key", (byte)1);
        }
    }
    
    private void paintTitle(final Renderer g) {
        g.drawImage(1, 0, 0);
        g.drawImage(5, 0, 0);
        g.setColor(0);
        g.fillRect(0, 169, 240, 31);
        g.drawImage(3, 0, 172);
        // Only the selected label is drawn; the arrows at y 161 and 200 appear only when rows
        // exist above or below.
        this.resources.highlightFont.drawString(g, 120, 178, this.items[this.cursor], (byte)1);
        if (this.cursor > 0) {
            g.drawFrame(7, 113, 161, 13, 9, 0, 0);
        }
        if (this.cursor < this.items.length - 1) {
            g.drawFrame(7, 113, 200, 13, 9, -13, 0);
        }
        paintSoftKeys(g, "SELECT", "EXIT");
    }
    
    private void paintSettings(final Renderer g) {
        if (this.screen.current == 4) {
            g.drawImage(46, 0, 0);
            this.paintTitleBar(g, "SETTINGS");
            // Rows start at y 107 and advance by the list font height plus 14.
            int n = 107;
            for (int i = 0; i < this.items.length; ++i) {
                if (i != this.cursor) {
                    this.resources.listFont.drawString(g, 54, n, this.items[i]);
                }
                else {
                    g.drawImage(3, 0, n - 5);
                    g.drawFrame(6, 131, n + 1, 9, 13, 0, 0);
                    g.drawFrame(6, 183, n + 1, 9, 13, -9, 0);
                    this.resources.highlightFont.drawString(g, 54, n, this.items[i]);
                }
                n += 14 + this.resources.listFont.lineHeight;
            }
        }
        else {
            // This branch is the settings screen opened from pause: it blacks out only y 115–240,
            // leaving the gameplay picture above.
            g.setColor(0);
            g.fillRect(0, 115, 240, 125);
            this.resources.titleFont.drawString(g, 120, 120, "SETTINGS", (byte)1);
            int n2 = 157;
            for (int j = 0; j < this.items.length; ++j) {
                if (j != this.cursor) {
                    this.resources.listFont.drawString(g, 54, n2, this.items[j], (byte)0);
                }
                else {
                    g.drawFrame(3, 0, n2 - 5, ImageSizes.widths[3], ImageSizes.heights[3], 0, 0);
                    g.drawFrame(6, 131, n2 + 1, 9, 13, 0, 0);
                    g.drawFrame(6, 183, n2 + 1, 9, 13, -9, 0);
                    this.resources.highlightFont.drawString(g, 54, n2, this.items[j], (byte)0);
                }
                n2 += this.resources.listFont.lineHeight + 9;
            }
        }
        paintSoftKeys(g, "SELECT", "CONFIRM");
    }
    
    private void paintPause(final Renderer g) {
        // After onShow, the first paint redraws the gameplay scene once; later paints show the
        // menu.
        if (this.renderPending) {
            // Delegates to the gameplay scene kept in slot 11, which onShow confirmed is non-null.
            this.screen.scenes[11].paint(g);
            this.renderPending = false;
            return;
        }
        if (this.frameCount >= 5) {
            g.setColor(0);
            g.fillRect(0, 115, 240, 125);
            this.resources.titleFont.drawString(g, 120, 120, "PAUSED", (byte)1);
            int n = 149;
            for (int i = 0; i < this.items.length; ++i) {
                if (i != this.cursor) {
                    this.resources.listFont.drawString(g, 120, n, this.items[i], (byte)1);
                }
                else {
                    g.drawFrame(3, 0, n - 6, ImageSizes.widths[3], ImageSizes.heights[3], 0, 0);
                    this.resources.highlightFont.drawString(g, 120, n, this.items[i], (byte)1);
                }
                n += this.resources.listFont.lineHeight + 9;
            }
            paintSoftKeys(g, "SELECT", null);
        }
        else {
            // panel slides up during the first frames
            g.setColor(0);
            // The panel grows 25 px per tick: frame 1 gives 25 px and frame 4 gives 100 px. At
            // frame 5 the full 125-px menu branch takes over.
            final int length = 125 * this.frameCount / 5;
            g.fillRect(0, 240 - length, 240, length);
        }
    }
    
    private void paintHighScore(final Renderer g) {
        g.drawImage(46, 0, 0);
        this.paintTitleBar(g, "HIGH SCORE");
        // Levels and scores are read from GameHost, while names come from items set in onEnter.
        final byte[] levels = this.resources.levels;
        final int[] scores = this.resources.scores;
        int n = 59;
        for (int i = 0; i < this.items.length; ++i) {
            this.resources.listFont.drawString(g, 24, n, String.valueOf(i + 1) + ".", (byte)2);
            this.resources.listFont.drawString(g, 45, n, this.items[i], (byte)0);
            this.resources.listFont.drawString(g, 120, n, "LV " + levels[i], (byte)0);
            this.resources.listFont.drawString(g, 225, n, String.valueOf(scores[i]), (byte)2);
            n += 6 + this.resources.listFont.lineHeight;
        }
        paintSoftKeys(g, null, "BACK");
    }
    
    private void paintInstructions(final Renderer g) {
        g.drawImage(46, 0, 0);
        this.paintTitleBar(g, "INSTRUCTIONS");
        this.paintVisibleItems(g, 21, 53, this.panelWidth, this.panelHeight, 2);
        paintSoftKeys(g, null, "BACK");
    }
    
    private void paintAbout(final Renderer g) {
        g.drawImage(46, 0, 0);
        this.paintTitleBar(g, "ABOUT");
        this.paintVisibleItems(g, 45, 53, this.panelWidth, this.panelHeight, 2);
        paintSoftKeys(g, null, "BACK");
    }
    
    private void paintNameEntry(final Renderer g) {
        g.drawImage(46, 0, 0);
        this.paintTitleBar(g, "HIGH SCORE");
        TextFont textFont = this.resources.listFont;
        int n = 59;
        for (int i = 0; i < this.items.length; ++i) {
            if (i != this.highlight) {
                textFont = this.resources.listFont;
                textFont.drawString(g, 50, n, this.items[i], (byte)0);
            }
            else {
                textFont = this.resources.highlightFont;
                for (int j = 0; j < 5; ++j) {
                    // Letter slots sit 13 px apart from x 58, so slot 4 lands at x 110; each
                    // letter is looked up from nameChars.
                    textFont.drawString(g, 50 + j * 13 + 6 + 2, n, String.valueOf("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".charAt(this.nameChars[j])), (byte)1);
                }
            }
            // textFont is still the font chosen for this row, so the highlighted row's rank, level
            // and score also use highlightFont.
            textFont.drawString(g, 44, n, String.valueOf(i + 1) + ".", (byte)2);
            textFont.drawString(g, 130, n, "LV " + this.levels[i], (byte)0);
            textFont.drawString(g, 230, n, String.valueOf(this.scores[i]), (byte)2);
            n += 6 + textFont.lineHeight;
        }
        // Recomputes the highlighted row's y with the font left from the last row. For example,
        // lineHeight 12 and highlight 2 give 59 + 2 × 18 = 95.
        final int n2 = 59 + this.highlight * (6 + textFont.lineHeight);
        g.drawImage(3, 0, n2 - 6);
        // Arrows above and below the active letter slot; slot 0 puts them at x 51.
        g.drawFrame(7, 45 + this.cursor * 13 + 6, n2 - 2 - 9, 13, 9, 0, 0);
        g.drawFrame(7, 45 + this.cursor * 13 + 6, n2 + textFont.lineHeight + 1 - 2, 13, 9, -13, 0);
        paintSoftKeys(g, "CONFIRM", null);
    }
    
    /**
     * Draws the rows of items that fit, starting from cursor, in the panel at (x, y) of the given
     * width and height, gap pixels between rows.
     */
    private void paintVisibleItems(final Renderer g, final int x, int y, final int width, final int height, final int gap) {
        // When every line fits, the block is centred vertically. For example, 7 lines of height 12
        // with gap 2 give (157 − 98) >> 1 = 29, moving y from 53 to 82.
        if (this.visibleRows > this.items.length) {
            y += height - this.items.length * (this.resources.bodyFont.lineHeight + gap) >> 1;
        }
        for (int i = this.cursor; i < this.cursor + this.visibleRows && i < this.items.length; ++i) {
            this.resources.bodyFont.drawString(g, x, y + (i - this.cursor) * (this.resources.bodyFont.lineHeight + gap), this.items[i]);
        }
        if (this.cursor > 0) {
            g.drawFrame(7, 223, 48, 13, 9, 0, 0);
        }
        // Same limit that handleSubKey uses for scrolling down, so the down arrow shows exactly
        // while scrolling down is still possible.
        if (this.cursor < this.items.length - this.visibleRows) {
            g.drawFrame(7, 223, 211, 13, 9, -13, 0);
        }
    }
    
    public static final void paintSoftKeys(final Renderer graphics, final String left, final String right) {
        if (left != null) {
            graphics.resetClip();
            graphics.drawImage(2, 0, 240 - ImageSizes.heights[2]);
            // The label is centred within 12 px of the bar: y = 240 − bar height + 2 + ((12 −
            // lineHeight) >> 1).
            GameHost.softKeyFont.drawString(graphics, 40, 240 - ImageSizes.heights[2] + 2 + (12 - GameHost.softKeyFont.lineHeight >> 1), left, (byte)1);
        }
        if (right != null) {
            graphics.drawImageAnchored(2, 240 - ImageSizes.widths[2], 240 - ImageSizes.heights[2], 1);
            GameHost.softKeyFont.drawString(graphics, 240 - ImageSizes.widths[2] + 48, 240 - ImageSizes.heights[2] + 2 + (12 - GameHost.softKeyFont.lineHeight >> 1), right, (byte)1);
        }
    }
    
    public final void onKeyReleased(final int n) {
        // Any release clears the held key, which stops the repeat in tick; the released key code
        // is not checked.
        this.pendingKey = -9999;
    }
    
    public final void onKeyPressed(final int pendingKey) {
        this.pendingKey = pendingKey;
        // Every press, including repeats fired from tick, arms the 5-tick repeat timer again.
        this.holdTimer = 5;
        switch (this.screen.current) {
            case 0: {
                this.handleEnableSoundKey(pendingKey);
                return;
            }
            case 1: {
                return;
            }
            case 2: {
                // Any key leaves Press Any Key for the title menu.
                this.screen.changeScreen((byte)3);
                return;
            }
            case 3: {
                this.handleMainMenuKey(pendingKey);
                return;
            }
            case 4:
            case 5: {
                this.handleSettingsKey(pendingKey);
                return;
            }
            case 6: {
                this.handlePauseKey(pendingKey);
                return;
            }
            case 7:
            case 8:
            case 9: {
                this.handleSubKey(pendingKey);
                return;
            }
            case 10: {
                this.handleNameKey(pendingKey);
                return;
            }
            case 12: {
                this.handleSaveAndExitKey(pendingKey);
                break;
            }
            default: {}
        }
    }
    
    private void handlePauseKey(final int n) {
        switch (n) {
            case 50:
            case -1: {
                if (this.cursor > 0) {
                    --this.cursor;
                    return;
                }
                break;
            }
            case 56:
            case -2: {
                if (this.cursor < this.items.length - 1) {
                    ++this.cursor;
                    return;
                }
                break;
            }
            case 53:
            case -5:
            case -6: {
                final String s = this.items[this.cursor];
                if (s.equals("Resume Game")) {
                    // Mode 2 makes changeScreen reuse the gameplay scene still held in slot 11
                    // instead of building a new one.
                    this.screen.mode = 2;
                    Options.load();
                    this.screen.changeScreen((byte)11);
                    return;
                }
                if (s.equals("Settings")) {
                    this.screen.changeScreen((byte)5);
                    return;
                }
                if (s.equals("Back to Title")) {
                    // Mode 1 keeps this pause scene's slot when leaving and makes the title menu
                    // offer RESUME GAME.
                    this.screen.mode = 1;
                    this.screen.changeScreen((byte)3);
                }
            }
        }
    }
    
    private void handleSubKey(final int n) {
        switch (n) {
            case 50:
            case -1: {
                if (this.cursor > 0) {
                    --this.cursor;
                    return;
                }
                break;
            }
            case 56:
            case -2: {
                // Scrolling stops once the last line is on screen; if all lines fit, the limit is
                // zero or negative and scrolling down does nothing.
                if (this.cursor < this.items.length - this.visibleRows) {
                    ++this.cursor;
                    return;
                }
                break;
            }
            // -7 returns from the high score, instructions and about screens to the title menu.
            case -7: {
                this.screen.changeScreen((byte)3);
            }
        }
    }
    
    private void handleEnableSoundKey(final int n) {
        switch (n) {
            // -6 turns sound on, matching the YES label, and -7 turns it off; both then go to the
            // splash screen.
            case -6: {
                Options.setSoundOn(true);
                this.screen.changeScreen((byte)1);
                return;
            }
            case -7: {
                Options.setSoundOn(false);
                this.screen.changeScreen((byte)1);
                break;
            }
            default: {}
        }
    }
    
    private void handleMainMenuKey(final int n) {
        switch (n) {
            case 50:
            case -1: {
                if (this.cursor > 0) {
                    --this.cursor;
                    return;
                }
                break;
            }
            case 56:
            case -2: {
                if (this.cursor < this.items.length - 1) {
                    ++this.cursor;
                    return;
                }
                break;
            }
            case 53:
            case -5:
            case -6: {
                final String s = this.items[this.cursor];
                if (s.equals("RESUME GAME")) {
                    this.screen.mode = 2;
                    Options.load();
                    this.screen.changeScreen((byte)11);
                    return;
                }
                if (s.equals("NEW GAME")) {
                    // NEW GAME and CONTINUE differ only in the mode left on the canvas (0 or 3)
                    // before a fresh gameplay scene is built.
                    this.screen.mode = 0;
                    Options.load();
                    this.screen.changeScreen((byte)11);
                    return;
                }
                if (s.equals("CONTINUE")) {
                    this.screen.mode = 3;
                    Options.load();
                    this.screen.changeScreen((byte)11);
                    return;
                }
                if (s.equals("HIGH SCORE")) {
                    this.screen.changeScreen((byte)7);
                    return;
                }
                if (s.equals("SETTINGS")) {
                    this.screen.changeScreen((byte)4);
                    return;
                }
                if (s.equals("INSTRUCTIONS")) {
                    this.screen.changeScreen((byte)8);
                    return;
                }
                if (s.equals("ABOUT")) {
                    this.screen.changeScreen((byte)9);
                }
                break;
            }
            case -7: {
                // -7 on the title menu exits.
                this.screen.exit();
            }
        }
    }
    
    private void handleSettingsKey(final int key) {
        switch (key) {
            case 50:
            case -1: {
                if (this.cursor > 0) {
                    --this.cursor;
                    return;
                }
                break;
            }
            case 56:
            case -2: {
                if (this.cursor < this.items.length - 1) {
                    ++this.cursor;
                    return;
                }
                break;
            }
            case 53:
            case -5:
            case -6:
            case 52:
            case -4:
            case 54:
            case -3: {
                // Select and the left and right keys all toggle the selected line's text; Options
                // stays unchanged until -7, except for a vibration when vibration is turned on.
                if (this.cursor != 0) {
                    if (this.cursor != 1) {
                        return;
                    }
                    if (this.items[1].endsWith(" Off")) {
                        this.items[1] = "Vibration       On";
                        Options.vibrate();
                    }
                    else {
                        this.items[1] = "Vibration       Off";
                    }
                    return;
                }
                else {
                    if (this.items[0].endsWith(" Off")) {
                        this.items[0] = "Sound           On";
                        return;
                    }
                    this.items[0] = "Sound           Off";
                }
                return;
            }
            case -7: {
                // apply the toggled values when leaving the screen
                final boolean on = Options.isSoundOn();
                if (!on && this.items[0].endsWith(" On")) {
                    Options.setSoundOn(true);
                }
                else if (on && this.items[0].endsWith(" Off")) {
                    Options.setSoundOn(false);
                }
                final boolean on2 = Options.isVibrationOn();
                if (!on2 && this.items[1].endsWith(" On")) {
                    Options.setVibrationOn(true);
                }
                else if (on2 && this.items[1].endsWith(" Off")) {
                    Options.setVibrationOn(false);
                }
                switch (this.screen.current) {
                    case 4: {
                        // Turning sound on from the title's settings plays sound 0 before
                        // returning; the pause-menu settings (5) go back to pause instead.
                        if (!on && this.items[0].endsWith(" On")) {
                            Options.playSound(0, false);
                        }
                        this.screen.changeScreen((byte)3);
                        break;
                    }
                    case 5: {
                        this.screen.changeScreen((byte)6);
                        break;
                    }
                    default: {}
                }
            }
        }
    }
    
    private void handleNameKey(final int n) {
        switch (n) {
            case -4:
            case 54: {
                if (this.cursor < this.nameChars.length - 1) {
                    ++this.cursor;
                    return;
                }
                break;
            }
            case -3:
            case 52: {
                if (this.cursor > 0) {
                    --this.cursor;
                    return;
                }
                break;
            }
            case -2:
            case 56: {
                // Wraps through the 37 characters: index 36 (space) plus 1 gives 0 ('A').
                this.nameChars[this.cursor] = (this.nameChars[this.cursor] + 1) % "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".length();
                break;
            }
            case -1:
            case 50: {
                // Adding length − 1 keeps the value non-negative: (0 + 36) % 37 = 36, so stepping
                // back from 'A' reaches space.
                this.nameChars[this.cursor] = (this.nameChars[this.cursor] + "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".length() - 1) % "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".length();
                break;
            }
            case 53:
            case -5:
            case -6: {
                // Builds the five-letter name from nameChars, stores it in the highlighted row,
                // passes it to addScore with the level and score, and then shows the high score
                // screen.
                String str = "";
                for (int i = 0; i < 5; ++i) {
                    str += "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".charAt(this.nameChars[i]);
                }
                this.items[this.highlight] = str;
                this.resources.addScore(str, GameplayScene.level, Constants.score);
                this.screen.changeScreen((byte)7);
                break;
            }
        }
    }
    
    /**
     * Handles screen 12: -6 saves the table first, and then any key exits.
     */
    private void handleSaveAndExitKey(final int n) {
        switch (n) {
            case -6: {
                this.resources.save();
                break;
            }
        }
        this.screen.exit();
    }
    
    public final void paintTitleBar(final Renderer graphics, final String title) {
        graphics.drawImage(4, 0, 20);
        // Centres the title in the 150-px area that starts at x 20. For example, a 70-px title
        // gives x = 20 + 40 = 60.
        this.resources.titleFont.drawString(graphics, 20 + (150 - this.resources.titleFont.stringWidth(title) >> 1), 15, title);
    }
}
