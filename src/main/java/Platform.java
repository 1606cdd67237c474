/**
 * The boss. Kind 0 drives along the ground, kind 1 is a pair of pistons that leave when
 * pairTimer runs out, kind 2 drives along the ground and charges the UFO at speed 8 then 16,
 * and kind 3 flies. x, y is its foot in stage pixels. state: 0 fighting, 3 beaten and leaving,
 * then 19 gone (kinds 0 and 1); 36 beaten and falling, then 6 a wreck (kinds 2 and 3).
 */
public final class Platform
{
    
    /**
     * The pair's time in frames; each of the two counts it down.
     */
    public static int pairTimer;
    public byte kind;
    public byte state;
    public int x;
    public int y;
    public int w;
    public int h;
    public int speed;
    private int speedY;
    private int baseY;
    private int health;
    private int timer;
    private int flash;
    
    public Platform(final byte kind) {
        this.kind = kind;
        this.w = ImageSizes.widths[33 + kind];
        this.h = ImageSizes.frameHeights[33 + kind];
        this.health = (kind == 1) ? 20 : 40;
    }
    
    public final void setup(final int x, final int y, final int speed, final int speedY) {
        this.x = x;
        this.y = y;
        this.baseY = y;
        this.speed = speed;
        this.speedY = speedY;
        this.state = 0;
        Platform.pairTimer = 2400;
    }
    
    public final void setState(final byte state) {
        this.state = state;
        this.timer = 0;
    }
    
    public final void update(final Constants ufo) {
        ++this.timer;
        if (this.flash > 0) {
            --this.flash;
        }
        switch (this.state) {
            case 0: {
                this.move(ufo);
                return;
            }
            case 3: {
                this.y -= 4;
                if (this.timer >= 30) {
                    this.setState((byte)19);
                }
                return;
            }
            case 36: {
                this.y = Math.min(this.kind == 3 ? 236 : this.baseY + 8, this.y + 4);
                if (this.timer >= 30) {
                    this.setState((byte)6);
                }
                return;
            }
        }
    }
    
    private void move(final Constants ufo) {
        if (this.kind == 1) {
            --Platform.pairTimer;
            // the piston rises and falls by 40 px
            this.y += this.speedY;
            if (this.y < this.baseY - 40 || this.y > this.baseY) {
                this.speedY = -this.speedY;
            }
        }
        else if (this.kind == 3) {
            this.y = this.baseY + ((this.timer & 64) == 0 ? (this.timer & 63) : (64 - (this.timer & 63))) - 32;
        }
        else if (this.kind == 2) {
            // every 100 frames it charges towards the UFO at 8, speeds up to 16, then drives on at 4
            switch (this.timer % 100) {
                case 0: {
                    this.speed = ((ufo.x < this.x) ? -8 : 8);
                    break;
                }
                case 20: {
                    this.speed *= 2;
                    break;
                }
                case 50: {
                    this.speed = ((this.speed < 0) ? -4 : 4);
                    break;
                }
            }
        }
        this.x += this.speed;
        if (this.x < 100 || this.x > 1820) {
            this.speed = -this.speed;
            this.x = Math.max(100, Math.min(1820, this.x));
        }
    }
    
    public final void hurt(final Constants ufo) {
        if (this.state == 0 && ufo.overlaps(this.x, this.y, this.w, this.h, this.h)) {
            ufo.setAction((byte)26);
        }
    }
    
    /**
     * Every 40 frames while fighting: one shot at the UFO, or two from kinds 2 and 3, whose shots
     * are steered.
     */
    public final Debris[] emit(final Constants ufo) {
        if (this.state != 0 || this.timer % 40 != 0) {
            return null;
        }
        final Debris[] shots = new Debris[1 + this.kind / 2];
        for (int i = 0; i < shots.length; ++i) {
            shots[i] = new Debris(this.x, this.y - this.h + i * 10, ufo, this.kind >= 2);
        }
        return shots;
    }
    
    /**
     * At no health left the boss is beaten.
     */
    public final void hit(final int x, final int y, final int damage) {
        if (this.state != 0) {
            return;
        }
        this.health -= damage;
        this.flash = 6;
        if (this.health <= 0) {
            this.setState((byte)((this.kind < 2) ? 3 : 36));
        }
    }
    
    /**
     * The beaten boss, which blinks while its last hit shows; nothing is left to draw once gone.
     * The fighting one is drawn by drawTiles.
     */
    public final void draw(final Renderer g, final int sx, final int sy) {
        if (this.state != 0 && this.state != 19 && (this.flash & 2) == 0) {
            ImageSizes.draw(g, 33 + this.kind, sx - this.w / 2, sy - this.h, (this.state == 6) ? 1 : 0);
        }
    }
    
    /**
     * The fighting boss, blinking when hit, and the column of tile image tiles that holds a boss
     * on the ground up from the floor.
     */
    public final void drawTiles(final Renderer g, final int sx, int sy, final int tiles) {
        if (this.state == 0 && (this.flash & 2) == 0) {
            ImageSizes.draw(g, 33 + this.kind, sx - this.w / 2, sy - this.h, 0);
        }
        if (this.kind != 3 && this.state != 19) {
            for (; sy < 240; sy += ImageSizes.heights[tiles]) {
                g.drawImage(tiles, sx - ImageSizes.widths[tiles] / 2, sy);
            }
        }
    }
}
