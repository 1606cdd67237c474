/*
 * Runs the game loop on its own thread. Each frame ticks the current scene, asks for a repaint,
 * waits for it to finish, then sleeps frameDelay milliseconds. Ticks, paints, key events and
 * show/hide calls all take this canvas's lock, so none of them overlaps a tick. scenes and current
 * must be set before start().
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The full-screen canvas that runs the game loop. Every frame ticks the current scene, repaints and
 * sleeps frameDelay milliseconds; frames, paints and keys are synchronized with changeScreen.
 */
public abstract class Canvas extends javax.microedition.lcdui.Canvas implements Runnable
{
    
    /**
     * Indexed by current. An empty slot there throws on the first tick.
     */
    public Scene[] scenes;
    public byte current;
    public int frameDelay;
    public Renderer graphics;
    private MIDlet midlet;
    private boolean running;
    /**
     * Picture height. paint blacks out the rows below it.
     */
    private short height;
    
    public Canvas(final MIDlet midlet, short width, short height) {
        this.midlet = midlet;
        this.height = height;
        this.setFullScreenMode(true);
        this.graphics = new Renderer(width, height);
    }
    
    public final void start() {
        this.running = true;
        new Thread(this).start();
    }
    
    public final void run() {
        while (this.running) {
            synchronized (this) {
                this.scenes[this.current].tick();
            }
            // Called outside the lock because paint needs that same lock, and serviceRepaints
            // waits for paint to finish.
            this.repaint();
            this.serviceRepaints();
            try {
                Thread.sleep(this.frameDelay);
            }
            catch (InterruptedException ex) {}
        }
    }
    
    protected final synchronized void paint(final Graphics g) {
        this.graphics.graphics = g;
        this.graphics.resetClip();
        this.scenes[this.current].paint(this.graphics);
        // the screen below the picture stays black
        g.setClip(0, 0, this.getWidth(), this.getHeight());
        g.setColor(0);
        // With height 240 on a 320-row screen, this fills 80 rows from y 240. When the two are
        // equal, the fill is zero rows high.
        g.fillRect(0, this.height, this.getWidth(), this.getHeight() - this.height);
    }
    
    protected final synchronized void keyPressed(final int key) {
        this.scenes[this.current].onKeyPressed(key);
    }
    
    protected final synchronized void keyReleased(final int key) {
        this.scenes[this.current].onKeyReleased(key);
    }
    
    protected final synchronized void hideNotify() {
        this.scenes[this.current].onHide();
    }
    
    protected final synchronized void showNotify() {
        this.scenes[this.current].onShow();
    }
    
    /**
     * Ends the MIDlet: the title's EXIT and screen 12.
     */
    public final void exit() {
        // The loop ends after the current frame's sleep.
        this.running = false;
        this.midlet.notifyDestroyed();
    }
}
