/**
 * A human. Kind 0 walks and kind 1 hops on the ground between minX and maxX; kind 2 flies across
 * the stage. x, y is its foot in stage pixels, and stage its state: 0 on the ground, 1 in the air,
 * 2 drawn up by the beam, 3 running away, 4 gone.
 */
public final class Enemy
{
    
    public int kind;
    public int x;
    public int y;
    public byte stage;
    private int minX;
    private int maxX;
    private int dir;
    private int groundY;
    private int vy;
    private int timer;
    
    public Enemy(final int kind) {
        this.kind = kind;
    }
    
    /**
     * frame is the frame the walk or flight starts at.
     */
    public final void setup(final int x, final int y, final int minX, final int maxX, final int dir, final int frame) {
        this.x = x;
        this.y = y;
        this.groundY = y;
        this.minX = minX;
        this.maxX = maxX;
        this.dir = dir;
        this.timer = frame;
        this.vy = 0;
    }
    
    public final void setState(final byte stage) {
        this.stage = stage;
    }
    
    public final void update(final Constants ufo) {
        ++this.timer;
        switch (this.stage) {
            case 0: {
                this.walk(1);
                if (this.kind == 1) {
                    // hops 8 px high every 8 frames
                    final int t = this.timer & 7;
                    this.y = this.groundY - t * (8 - t) / 2;
                }
                return;
            }
            case 1: {
                if (this.kind == 2) {
                    this.x += this.dir;
                    this.y = this.groundY + ((this.timer & 16) == 0 ? (this.timer & 15) : (16 - (this.timer & 15))) / 2;
                    if (this.x < this.minX || this.x > this.maxX) {
                        this.stage = 4;
                    }
                    return;
                }
                // thrown up: falls back to the ground
                ++this.vy;
                this.y += this.vy;
                if (this.y >= this.groundY) {
                    this.y = this.groundY;
                    this.vy = 0;
                    this.stage = 0;
                }
                return;
            }
            case 2: {
                this.x += (ufo.x - this.x) / 2;
                this.y -= 6;
                if (this.y <= ufo.y) {
                    this.stage = 4;
                }
                return;
            }
            case 3: {
                this.walk(2);
                if (--this.vy <= 0) {
                    this.vy = 0;
                    this.stage = (byte)((this.kind == 2) ? 1 : 0);
                }
                return;
            }
        }
    }
    
    private void walk(final int step) {
        this.x += this.dir * step;
        if (this.x < this.minX || this.x > this.maxX) {
            this.dir = -this.dir;
            this.x = Math.max(this.minX, Math.min(this.maxX, this.x));
        }
    }
    
    /**
     * cause is 7 for a blast nearby, which throws humans within 30 px up, and 6 for a carried
     * object swung close. Either way humans within 80 px run away from it for 30 frames.
     */
    public final void react(final Hazard hazard, final byte cause, final Constants ufo) {
        final int dx = this.x - hazard.x;
        if ((this.stage != 0 && this.stage != 1) || Math.abs(dx) > 80) {
            return;
        }
        this.dir = ((dx < 0) ? -1 : 1) * Math.abs(this.dir);
        if (cause == 7 && this.kind != 2 && Math.abs(dx) <= 30) {
            this.vy = -6;
            this.stage = 1;
            return;
        }
        // while running away, vy counts the frames left
        this.vy = 30;
        this.stage = 3;
    }
    
    public final void draw(final Renderer g, final int sx, final int sy) {
        if (this.stage != 4) {
            ImageSizes.draw(g, 21 + this.kind, sx - ImageSizes.widths[21 + this.kind] / 2, sy - ImageSizes.frameHeights[21 + this.kind], this.timer >> 2 & 1);
        }
    }
}
