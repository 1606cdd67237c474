/**
 * One screen of the game. GameCanvas keeps one per screen id and hands the current one its frames,
 * paints and keys.
 */
public interface Scene
{
    
    /**
     * Called right after changeScreen sets current, so the scene sees the screen being entered.
     */
    void onEnter();
    
    /**
     * Called on the outgoing scene when the screen changes.
     */
    void onLeave();
    
    /**
     * Called when the phone hides the canvas.
     */
    void onHide();
    
    /**
     * Called when the canvas is shown again.
     */
    void onShow();
    
    void tick();
    
    void paint(Renderer g);
    
    void onKeyPressed(int key);
    
    void onKeyReleased(int key);
}
