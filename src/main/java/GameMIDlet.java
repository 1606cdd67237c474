import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: builds the game canvas on screen 0 once, shows it and starts its loop.
 */
public final class GameMIDlet extends MIDlet
{
    
    private GameCanvas canvas;
    
    protected final void startApp() {
        if (this.canvas == null) {
            Options.display = Display.getDisplay(this);
            this.canvas = new GameCanvas(this, (byte)0, (short)240, (short)240);
            Options.display.setCurrent(this.canvas);
            this.canvas.start();
        }
    }
    
    protected final void pauseApp() {
    }
    
    protected final void destroyApp(final boolean b) {
        Options.stopSound();
    }
}
