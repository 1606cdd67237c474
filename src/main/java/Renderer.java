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
    
    private static Image load(final int n) {
        try {
            return Image.createImage("/" + n + ".png");
        }
        catch (IOException ex) {
            throw new RuntimeException("/" + n + ".png: " + ex);
        }
    }
    
    private Image image(final int n) {
        Image image = (Image)this.images.get(new Integer(n));
        if (image == null) {
            image = load(n);
            this.images.put(new Integer(n), image);
        }
        return image;
    }
    
    public final void drawImage(final int n, final int n2, final int n3) {
        this.graphics.drawImage(this.image(n), n2, n3, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Clips to (x, y, w, h) and draws the image at (x + dx, y + dy), so one frame of a strip shows.
     */
    public final void drawFrame(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7) {
        this.graphics.setClip(n2, n3, n4, n5);
        this.graphics.drawImage(this.image(n), n2 + n6, n3 + n7, Graphics.TOP | Graphics.LEFT);
        this.resetClip();
    }
    
    /**
     * Transform 1 draws the image mirrored, as the right soft key is.
     */
    public final void drawImageAnchored(final int n, final int n2, final int n3, final int n4) {
        final Image image = this.image(n);
        this.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), (n4 == 1) ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, n2, n3, Graphics.TOP | Graphics.LEFT);
    }
    
    public final void setColor(final int color) {
        this.graphics.setColor(color);
    }
    
    public final void fillRect(final int n, final int n2, final int n3, final int n4) {
        this.graphics.fillRect(n, n2, n3, n4);
    }
    
    public final void resetClip() {
        this.graphics.setClip(0, 0, this.width, this.height);
    }
    
    /**
     * Builds image n from image n2's file, each pixel n3 percent of it and the rest of colour
     * (r, g, b). Reading the file keeps repeated calls from compounding.
     */
    public final void composeImage(final int n, final int n2, final int n3, final int r, final int g, final int b) {
        final Image image = load(n2);
        final int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < rgb.length; ++i) {
            final int c = rgb[i];
            rgb[i] = (c & 0xFF000000) | ((c >> 16 & 0xFF) * n3 + r * (100 - n3)) / 100 << 16 | ((c >> 8 & 0xFF) * n3 + g * (100 - n3)) / 100 << 8 | ((c & 0xFF) * n3 + b * (100 - n3)) / 100;
        }
        this.images.put(new Integer(n), Image.createRGBImage(rgb, image.getWidth(), image.getHeight(), true));
    }
    
    /**
     * Builds image n from image n2's file with each colour of from replaced by the same index of to.
     */
    public final void recolorImage(final int n, final int n2, final int[] from, final int[] to) {
        final Image image = load(n2);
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
        this.images.put(new Integer(n), Image.createRGBImage(rgb, image.getWidth(), image.getHeight(), true));
    }
    
    /**
     * Drops image n, so that it is loaded again from its file.
     */
    public final void restoreImage(final int n) {
        this.images.remove(new Integer(n));
    }
    
    /**
     * Drops every cached image; each loads again when it is drawn.
     */
    public final void release() {
        this.images.clear();
    }
}
