/**
 * A vehicle, a rescue team or a bomb. Kinds 0 to 2 are cars on the ground (0 the slow ones), 3
 * rescue teams and 4 tanks on the ground, 5 the jets that fly in a group of three, 6 the
 * helicopter, 7 the bomber and 8 and 9 its bombs. x, y is its foot in stage pixels. type is its
 * state: 0 moving, 5 carried by the UFO, 8 wrecked and exploding, 9 a wreck left lying, 10 gone,
 * 11 called into play, 13 attacking in view, 14 waiting to be called, 22 a bomb waiting, 23
 * falling.
 */
public final class Hazard
{
    
    /**
     * Points for wrecking each kind.
     */
    private static final short[] POINTS = { 100, 150, 150, 200, 300, 250, 300, 500, 0, 0 };
    public byte kind;
    public byte type;
    public int x;
    public int y;
    public int width;
    public int height;
    /**
     * How high the hit box reaches above the foot.
     */
    public int range;
    public int facing;
    public int speed;
    /**
     * Frames in the air; a falling object hurts what it meets from 16 on.
     */
    public int hit;
    /**
     * Counts the explosion; the blast hurts while it is under 2.
     */
    public int hits;
    private int minX;
    private int maxX;
    private int groundY;
    private int timer;
    
    public Hazard(final byte kind) {
        this.kind = kind;
        this.width = ImageSizes.widths[50 + kind];
        this.height = ImageSizes.frameHeights[50 + kind];
        this.range = this.height;
    }
    
    /**
     * frame is the frame the object starts at.
     */
    public final void setup(final int x, final int y, final int minX, final int maxX, final byte speed, final byte frame) {
        this.x = x;
        this.y = y;
        this.groundY = y;
        this.minX = minX;
        this.maxX = maxX;
        this.speed = speed;
        this.facing = speed;
        this.timer = frame;
        this.hit = 0;
    }
    
    /**
     * 8 counts the wreck's points into the score and the quota.
     */
    public final void setState(final byte type) {
        if (type == 8) {
            Constants.score += Hazard.POINTS[this.kind];
            Constants.quota -= Hazard.POINTS[this.kind];
        }
        if (type == 8 || type == 22 || type == 23) {
            this.hits = 0;
            this.hit = 0;
        }
        if (type == 23) {
            // a bomb, set up at y 0, comes to rest on the ground too
            this.groundY = 234;
        }
        this.type = type;
        this.timer = 0;
    }
    
    public final void update() {
        ++this.timer;
        if (this.hit > 0 && this.type != 5 && this.type != 23) {
            // thrown up from the ground: falls back
            ++this.hit;
            this.y = Math.min(this.groundY, this.y + this.hit / 2);
            if (this.y == this.groundY) {
                this.hit = 0;
            }
            return;
        }
        switch (this.type) {
            case 0:
            case 11:
            case 13: {
                this.x += this.speed;
                if (this.x < this.minX || this.x > this.maxX) {
                    if (this.kind >= 5) {
                        // flown off the stage
                        this.setState((byte)10);
                        return;
                    }
                    this.speed = -this.speed;
                    this.facing = this.speed;
                    this.x = Math.max(this.minX, Math.min(this.maxX, this.x));
                }
                return;
            }
            case 8: {
                if ((this.timer & 3) == 0 && ++this.hits >= 6) {
                    this.setState((byte)((this.kind <= 4) ? 9 : 10));
                }
                return;
            }
            case 23: {
                ++this.hit;
                this.x += this.speed;
                this.y += Math.min(12, this.hit / 2);
                if (this.y >= 234) {
                    this.y = 234;
                    this.setState((byte)8);
                }
                return;
            }
        }
    }
    
    /**
     * A flying unit that runs into the UFO hurts it.
     */
    public final void hurt(final Constants ufo) {
        if (this.kind >= 5 && this.kind <= 7 && ufo.overlaps(this.x, this.y, this.width, this.height, this.range)) {
            ufo.setAction((byte)26);
        }
    }
    
    /**
     * An object falling on the boss hurts it and explodes.
     */
    public final void hitBoss(final Platform platform) {
        if (this.type == 23 && this.hit > 15 && platform.state == 0 && ImageSizes.overlaps(this.x, this.y, this.width, this.height, this.range, platform.x, platform.y, platform.w, platform.h, platform.h)) {
            platform.hit(this.x, this.y, 10);
            this.setState((byte)8);
        }
    }
    
    /**
     * When the two meet, the one falling or blasting wrecks the other, and a falling one explodes
     * too. True when the other was wrecked.
     */
    public final boolean collide(final Hazard hazard) {
        if (hazard.type == 8 || hazard.type == 22 || !ImageSizes.overlaps(this.x, this.y, this.width, this.height, this.range, hazard.x, hazard.y, hazard.width, hazard.height, hazard.range)) {
            return false;
        }
        if (this.type == 23) {
            this.setState((byte)8);
        }
        hazard.setState((byte)8);
        return true;
    }
    
    /**
     * Calls an off-screen rescue team or jet into play: it turns towards the UFO.
     */
    public final void activate(final Constants ufo) {
        if (this.kind >= 3 && this.kind <= 6 && (this.type == 0 || this.type == 14)) {
            this.speed = ((ufo.x < this.x) ? -1 : 1) * Math.max(1, Math.abs(this.speed));
            this.facing = this.speed;
            this.setState((byte)11);
        }
    }
    
    /**
     * A rescue team in play fires at the UFO when it is within 360 px: one shot, or two from a
     * tank. Null otherwise.
     */
    public final Debris[] emit(final Constants ufo) {
        if (this.kind < 3 || this.kind > 6 || (this.type != 0 && this.type != 11 && this.type != 13) || Math.abs(ufo.x - this.x) > 360) {
            return null;
        }
        final Debris[] shots = new Debris[(this.kind == 4) ? 2 : 1];
        for (int i = 0; i < shots.length; ++i) {
            shots[i] = new Debris(this.x, this.y - this.height + i * 6, ufo, this.kind == 4);
        }
        return shots;
    }
    
    /**
     * A fresh wreck shows its points above the explosion.
     */
    public final void draw(final Renderer g, final int sx, final int sy, final TextFont textFont) {
        if (this.type == 22) {
            return;
        }
        if (this.type == 8) {
            ImageSizes.draw(g, 27, sx - ImageSizes.widths[27] / 2, sy - ImageSizes.frameHeights[27], this.hits & 1);
            if (Hazard.POINTS[this.kind] > 0) {
                textFont.drawString(g, sx, sy - ImageSizes.frameHeights[27] - textFont.lineHeight - this.hits * 2, String.valueOf(Hazard.POINTS[this.kind]), (byte)1);
            }
            return;
        }
        ImageSizes.draw(g, 50 + this.kind, sx - this.width / 2, sy - this.height, (this.type == 9) ? 1 : 0);
    }
}
