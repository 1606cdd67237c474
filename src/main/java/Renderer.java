import java.io.IOException;
import java.util.Hashtable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The drawing surface: the lcdui Graphics of the paint in progress and a cache of images by id,
 * each loaded from /<id>.png the first time it is drawn.
 */
public final class Renderer
{
    
    public Graphics graphics;
    private Hashtable images;
    private int width;
    private int height;
    
    public Renderer(final int width, final int height) {
        this.images = new Hashtable();
        this.width = width;
        this.height = height;
    }
    
    private static Image load(final int id) {
        try {
            return Image.createImage("/" + id + ".png");
        }
        catch (IOException ex) {
            throw new RuntimeException("/" + id + ".png: " + ex);
        }
    }
    
    private Image image(final int id) {
        Image image = (Image)this.images.get(new Integer(id));
        if (image == null) {
            image = load(id);
            this.images.put(new Integer(id), image);
        }
        return image;
    }
    
    public final void drawImage(final int id, final int x, final int y) {
        this.graphics.drawImage(this.image(id), x, y, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Clips to (x, y, w, h) and draws the image at (x + dx, y + dy), so one frame of a strip shows.
     */
    public final void drawFrame(final int id, final int x, final int y, final int w, final int h, final int dx, final int dy) {
        this.graphics.setClip(x, y, w, h);
        this.graphics.drawImage(this.image(id), x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
        this.resetClip();
    }
    
    /**
     * Transform 1 draws the image mirrored, as the right soft key is.
     */
    public final void drawImageAnchored(final int id, final int x, final int y, final int transform) {
        final Image image = this.image(id);
        this.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), (transform == 1) ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }
    
    public final void setColor(final int color) {
        this.graphics.setColor(color);
    }
    
    public final void fillRect(final int x, final int y, final int w, final int h) {
        this.graphics.fillRect(x, y, w, h);
    }
    
    public final void resetClip() {
        this.graphics.setClip(0, 0, this.width, this.height);
    }
    
    /**
     * Builds image id from image source's file, each pixel percent of it and the rest of colour
     * (r, g, b). Reading the file keeps repeated calls from compounding.
     */
    public final void composeImage(final int id, final int source, final int percent, final int r, final int g, final int b) {
        final Image image = load(source);
        final int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < rgb.length; ++i) {
            final int c = rgb[i];
            rgb[i] = (c & 0xFF000000) | ((c >> 16 & 0xFF) * percent + r * (100 - percent)) / 100 << 16 | ((c >> 8 & 0xFF) * percent + g * (100 - percent)) / 100 << 8 | ((c & 0xFF) * percent + b * (100 - percent)) / 100;
        }
        this.images.put(new Integer(id), Image.createRGBImage(rgb, image.getWidth(), image.getHeight(), true));
    }
    
    /**
     * Builds image id from image source's file with each colour of from replaced by the same index
     * of to.
     */
    public final void recolorImage(final int id, final int source, final int[] from, final int[] to) {
        final Image image = load(source);
        final int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < rgb.length; ++i) {
            for (int j = 0; j < from.length; ++j) {
                if ((rgb[i] & 0xFFFFFF) == from[j]) {
                    rgb[i] = (rgb[i] & 0xFF000000) | to[j];
                    break;
                }
            }
        }
        this.images.put(new Integer(id), Image.createRGBImage(rgb, image.getWidth(), image.getHeight(), true));
    }
    
    /**
     * Drops image id, so that it is loaded again from its file.
     */
    public final void restoreImage(final int id) {
        this.images.remove(new Integer(id));
    }
    
    /**
     * Drops every cached image; each loads again when it is drawn.
     */
    public final void release() {
        this.images.clear();
    }
}
