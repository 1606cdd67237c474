/**
 * The player's UFO, and the game's score, quota (points still to earn this level) and time (the
 * energy bar, 100 at level start). x, y is the foot of the UFO in stage pixels.
 */
public final class Constants
{
    
    public static int score;
    public static short quota;
    public static int time;
    public int x;
    public int y;
    public int vx;
    public int vy;
    public int facing;
    public int onGround;
    /**
     * What is hanging from the beam in mode 15.
     */
    public Hazard carried;
    /**
     * 14 flying, 24 out of energy and falling, 25 down, 26 hurt and untouchable for a while.
     */
    public byte action;
    /**
     * 0 with the cupule closed, 14 with the beam open, 15 while carrying.
     */
    public byte mode;
    /**
     * The horizontal speed in tenths of a pixel a frame.
     */
    public int speedX;
    /**
     * Frames since the carried object was lifted.
     */
    public int airTime;
    private int keys;
    private int timer;
    
    /**
     * Keys 2/8/4/6 and the arrows fly while held; 5 or fire opens and closes the cupule and lets go
     * of what it carries.
     */
    public final void press(final int key) {
        if (key == -5 || key == 53) {
            if (this.action == 24 || this.action == 25) {
                return;
            }
            if (this.mode == 15) {
                this.letGo();
                return;
            }
            this.mode = (byte)((this.mode == 14) ? 0 : 14);
            return;
        }
        this.keys |= bit(key);
    }
    
    public final void release(final int key) {
        this.keys &= ~bit(key);
    }
    
    /**
     * The bit of keys that key holds: 1 up, 2 down, 4 left, 8 right; 0 for any other key.
     */
    private static int bit(final int key) {
        switch (key) {
            case -1:
            case 50: {
                return 1;
            }
            case -2:
            case 56: {
                return 2;
            }
            case -3:
            case 52: {
                return 4;
            }
            case -4:
            case 54: {
                return 8;
            }
        }
        return 0;
    }
    
    /**
     * 0 starts afresh with the cupule closed; 24 lets go of what is carried; 26 costs 10 energy and
     * vibrates when vibration is on.
     */
    public final void setAction(final byte action) {
        if (action == 0) {
            this.mode = 0;
            this.keys = 0;
            this.airTime = 0;
            this.speedX = 0;
        }
        else if (action == 24) {
            this.letGo();
            this.mode = 0;
            this.vy = 0;
        }
        else if (action == 26) {
            Constants.time -= 10;
            this.timer = 20;
            if (Options.isVibrationOn()) {
                Options.vibrate();
            }
        }
        this.action = action;
    }
    
    /**
     * The carried object falls, thrown on at the UFO's speed, and wrecks what it lands on.
     */
    private void letGo() {
        if (this.carried != null) {
            this.carried.setState((byte)23);
            this.carried.hit = 16;
            this.carried.speed = this.vx;
            this.carried = null;
            this.mode = 14;
        }
    }
    
    public final void update() {
        if (this.action == 24) {
            // out of energy: the UFO drops to the ground
            ++this.vy;
            this.y = Math.min(230, this.y + this.vy);
            if (this.y == 230) {
                this.onGround = 1;
                this.setAction((byte)25);
            }
            return;
        }
        if (this.action == 25) {
            return;
        }
        if (this.action == 26 && --this.timer <= 0) {
            this.action = 14;
        }
        final int dir = ((this.keys & 8) != 0 ? 1 : 0) - ((this.keys & 4) != 0 ? 1 : 0);
        if (dir != 0) {
            this.vx = Math.max(-6, Math.min(6, this.vx + dir));
            this.facing = dir;
        }
        else {
            this.vx = 0;
        }
        this.vy = (((this.keys & 2) != 0) ? 4 : 0) - (((this.keys & 1) != 0) ? 4 : 0);
        this.x = Math.max(0, Math.min(1920, this.x + this.vx));
        this.y = Math.max(50, Math.min(170, this.y + this.vy));
        this.speedX = this.vx * 10;
    }
    
    /**
     * With the beam open, a human under it is drawn up and devoured: score up, quota down and
     * energy up.
     */
    public final void touch(final Enemy enemy) {
        if (enemy.stage != 2 && enemy.stage != 4 && this.underBeam(enemy.x, enemy.y)) {
            final int points = 100 + enemy.kind * 50;
            Constants.score += points;
            Constants.quota -= points;
            Constants.time = Math.min(100, Constants.time + 5);
            enemy.setState((byte)2);
        }
    }
    
    /**
     * With the beam open, lifts a vehicle under it off the ground.
     */
    public final void grab(final Hazard hazard) {
        if (this.mode == 14 && hazard.kind <= 4 && hazard.hit == 0 && (hazard.type == 0 || hazard.type == 11 || hazard.type == 13 || hazard.type == 14) && this.underBeam(hazard.x, hazard.y)) {
            this.carried = hazard;
            hazard.setState((byte)5);
            this.mode = 15;
            this.airTime = 0;
        }
    }
    
    /**
     * Each frame while carrying: the object hangs under the UFO, and is let go once it is no longer
     * carried (smashed into something).
     */
    public final void carry() {
        if (this.carried.type != 5) {
            this.carried = null;
            this.mode = 14;
            return;
        }
        this.carried.x = this.x;
        this.carried.y = this.y + 12 + this.carried.height;
        ++this.airTime;
    }
    
    private boolean underBeam(final int x, final int y) {
        return this.mode == 14 && Math.abs(x - this.x) <= ImageSizes.widths[26] / 2 && y > this.y && y <= this.y + ImageSizes.heights[26];
    }
    
    /**
     * The box test of ImageSizes.overlaps against the UFO.
     */
    final boolean overlaps(final int x, final int y, final int w, final int h, final int r) {
        return ImageSizes.overlaps(x, y, w, h, r, this.x, this.y, ImageSizes.widths[25], ImageSizes.heights[25], ImageSizes.heights[25]);
    }
    
    public final void stop() {
        this.keys = 0;
        this.vx = 0;
        this.vy = 0;
    }
    
    /**
     * Blinks while hurt.
     */
    public final void draw(final Renderer g, final int sx, final int sy) {
        if (this.mode == 14) {
            g.drawImage(26, sx - ImageSizes.widths[26] / 2, sy);
        }
        if (this.action != 26 || (this.timer & 2) == 0) {
            g.drawImage(25, sx - ImageSizes.widths[25] / 2, sy - ImageSizes.heights[25]);
        }
    }
}
