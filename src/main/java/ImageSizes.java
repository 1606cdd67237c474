import java.io.IOException;
import java.io.InputStream;

/**
 * Size tables by image id, read by load() from /sizes.txt: one line an id, holding its width,
 * height, frame height, margin, offset and shift.
 */
public final class ImageSizes
{
    
    public static int[] widths;
    public static int[] heights;
    public static int[] frameHeights;
    public static int[] margins;
    public static int[] offsets;
    public static int[] shifts;
    
    public static final void load() {
        final int[][] tables = new int[6][95];
        try {
            final InputStream in = ImageSizes.class.getResourceAsStream("/sizes.txt");
            int count = 0;
            int value = -1;
            int c;
            do {
                c = in.read();
                if (c >= '0' && c <= '9') {
                    value = ((value < 0) ? 0 : (value * 10)) + c - '0';
                }
                else if (value >= 0) {
                    tables[count % 6][count / 6] = value;
                    value = -1;
                    ++count;
                }
            } while (c >= 0 && count < 6 * 95);
            in.close();
        }
        catch (IOException ex) {
            throw new RuntimeException("/sizes.txt: " + ex);
        }
        ImageSizes.widths = tables[0];
        ImageSizes.heights = tables[1];
        ImageSizes.frameHeights = tables[2];
        ImageSizes.margins = tables[3];
        ImageSizes.offsets = tables[4];
        ImageSizes.shifts = tables[5];
    }
    
    /**
     * Draws the given frame of image id's vertical strip of frames, frameHeights[id] tall, at
     * (x, y).
     */
    public static final void draw(final Renderer g, final int id, final int x, final int y, final int frame) {
        g.drawFrame(id, x, y, ImageSizes.widths[id], ImageSizes.frameHeights[id], 0, -frame * ImageSizes.frameHeights[id]);
    }
    
    /**
     * Each box is w wide, centred on x, and h tall from r above its foot y.
     */
    public static final boolean overlaps(final int x1, final int y1, final int w1, final int h1, final int r1, final int x2, final int y2, final int w2, final int h2, final int r2) {
        return Math.abs(x1 - x2) * 2 < w1 + w2 && y1 - r1 < y2 - r2 + h2 && y2 - r2 < y1 - r1 + h1;
    }
}
