/**
 * A shot fired at the UFO. x, y is its centre in stage pixels. alive is 1 while it flies, 3 once
 * it has hit the ground and no longer hurts, and 0 when it is gone.
 */
public final class Debris
{
    
    public int x;
    public int y;
    public byte alive;
    /**
     * True once the shot has come into view; it hurts only then.
     */
    public boolean seen;
    private int vx;
    private int vy;
    private boolean steer;
    private int sx;
    private int sy;
    private int timer;
    
    /**
     * Aims at the UFO at 4 px a frame; a steered shot keeps turning towards it.
     */
    public Debris(final int x, final int y, final Constants ufo, final boolean steer) {
        this.x = x;
        this.y = y;
        this.alive = 1;
        this.seen = false;
        this.steer = steer;
        final int dx = ufo.x - x;
        final int dy = ufo.y - ImageSizes.heights[25] / 2 - y;
        final int steps = Math.max(1, Math.max(Math.abs(dx), Math.abs(dy)));
        this.vx = dx * 4 / steps;
        this.vy = dy * 4 / steps;
    }
    
    /**
     * The 240x240 view test on screen coordinates.
     */
    public static final boolean onScreen(final int sx, final int sy) {
        return sx >= 0 && sx < 240 && sy >= 0 && sy < 240;
    }
    
    public final void moveTo(final int sx, final int sy) {
        this.sx = sx;
        this.sy = sy;
    }
    
    public final void update() {
        ++this.timer;
        if (this.alive == 3) {
            if (this.timer > 4) {
                this.alive = 0;
            }
            return;
        }
        this.x += this.vx;
        this.y += this.vy;
        if (onScreen(this.sx, this.sy)) {
            this.seen = true;
        }
        else if (this.seen || this.timer > 200) {
            // left the view, or never reached it
            this.alive = 0;
            return;
        }
        if (this.y >= 238) {
            this.alive = 3;
            this.timer = 0;
        }
    }
    
    public final void hurt(final Constants ufo) {
        if (ufo.overlaps(this.x, this.y + 3, 6, 6, 6)) {
            ufo.setAction((byte)26);
            this.alive = 0;
        }
    }
    
    /**
     * A steered shot turns a little towards the UFO every fourth frame.
     */
    public final void steerAt(final Constants ufo) {
        if (this.steer && this.alive == 1 && (this.timer & 3) == 0) {
            this.vx = Math.max(-4, Math.min(4, this.vx + ((ufo.x > this.x) ? 1 : -1)));
            this.vy = Math.max(-4, Math.min(4, this.vy + ((ufo.y - ImageSizes.heights[25] / 2 > this.y) ? 1 : -1)));
        }
    }
    
    public final void draw(final Renderer g, final int sx, final int sy, final TextFont textFont) {
        ImageSizes.draw(g, 28, sx - 3, sy - 3, (this.alive == 3) ? 1 : 0);
    }
}
