/*
 * Runs a screen state machine: each screen id has one slot in the scenes array, and changeScreen
 * is the single path between screens. It calls onLeave on the scene being left, frees or keeps
 * that scene according to mode, builds the next scene and calls its onEnter. Ids 0–10 and 12 get a
 * MenuScreen and id 11 a GameplayScene.
 */
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas
{
    
    private GameHost resources;
    /**
     * Menu handlers set this to 0–3 before switching screens. Mode 1 makes changeScreen keep the
     * scene being left, and mode 2 makes it reuse whatever scene already sits in the target slot.
     */
    public byte mode;
    
    public GameCanvas(final MIDlet midlet, final byte screen, short width, short height) {
        super(midlet, width, height);
        this.mode = 0;
        this.resources = new GameHost();
        this.frameDelay = 75;
        this.scenes = new Scene[13];
        // Runs before the first scene is built and painted, because MenuScreen paint code reads
        // ImageSizes.widths and heights.
        ImageSizes.load();
        this.changeScreen(screen);
    }
    
    public final synchronized void changeScreen(final byte current) {
        if (this.scenes[this.current] != null) {
            this.scenes[this.current].onLeave();
            if (this.mode == 1) {
                System.gc();
            }
        }
        // With mode 1 the old slot keeps its scene, as when Back to Title leaves the pause screen;
        // otherwise the slot is cleared so the scene can be collected.
        if (this.mode != 1) {
            this.scenes[this.current] = null;
            System.gc();
        }
        this.current = current;
        // Mode 2 builds nothing, so the target slot must already hold a scene, as slot 11 does
        // when Resume Game returns to play.
        if (this.mode != 2) {
            switch (current) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 12: {
                    this.scenes[current] = new MenuScreen(this, this.resources);
                    break;
                }
                case 11: {
                    this.scenes[current] = new GameplayScene(this, this.resources);
                    break;
                }
                default: {}
            }
        }
        this.scenes[current].onEnter();
    }
    
}
