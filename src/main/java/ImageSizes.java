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
            int n = 0;
            int value = -1;
            int c;
            do {
                c = in.read();
                if (c >= '0' && c <= '9') {
                    value = ((value < 0) ? 0 : (value * 10)) + c - '0';
                }
                else if (value >= 0) {
                    tables[n % 6][n / 6] = value;
                    value = -1;
                    ++n;
                }
            } while (c >= 0 && n < 6 * 95);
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
     * Draws frame n4 of image n's vertical strip of frames, frameHeights[n] tall, at (n2, n3).
     */
    public static final void draw(final Renderer g, final int n, final int n2, final int n3, final int n4) {
        g.drawFrame(n, n2, n3, ImageSizes.widths[n], ImageSizes.frameHeights[n], 0, -n4 * ImageSizes.frameHeights[n]);
    }
    
    /**
     * Each box is w wide, centred on x, and h tall from r above its foot y.
     */
    public static final boolean overlaps(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8, final int n9, final int n10) {
        return Math.abs(n - n6) * 2 < n3 + n8 && n2 - n5 < n7 - n10 + n9 && n7 - n10 < n2 - n5 + n4;
    }
}
