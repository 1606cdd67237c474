import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text in one colour over an lcdui Font.
 */
public final class TextFont
{
    
    public int lineHeight;
    /**
     * Added to y when drawing.
     */
    public int baseline;
    private Font font;
    private int color;
    
    public TextFont(final int style, final int size, final int color) {
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, style, size);
        this.lineHeight = this.font.getHeight();
        this.color = color;
    }
    
    public final void drawString(final Renderer g, final int n, final int n2, final String s) {
        this.drawString(g, n, n2, s, (byte)0);
    }
    
    /**
     * b is 0 for left, 1 for centre and 2 for right alignment on x.
     */
    public final void drawString(final Renderer g, final int n, final int n2, final String s, final byte b) {
        g.graphics.setFont(this.font);
        g.graphics.setColor(this.color);
        g.graphics.drawString(s, n, n2 + this.baseline, Graphics.TOP | ((b == 0) ? Graphics.LEFT : ((b == 1) ? Graphics.HCENTER : Graphics.RIGHT)));
    }
    
    public final int stringWidth(final String s) {
        return this.font.stringWidth(s);
    }
    
    /**
     * One String a screen line of at most n pixels, broken at spaces and at '\n'; blank lines stay.
     */
    public final String[] wrap(final char[] array, final int n) {
        final Vector vector = new Vector();
        int start = 0;
        int space = -1;
        for (int i = 0; i <= array.length; ++i) {
            if (i == array.length || array[i] == '\n') {
                if (i < array.length || i > start) {
                    vector.addElement(new String(array, start, i - start));
                }
                start = i + 1;
                space = -1;
            }
            else {
                if (array[i] == ' ') {
                    space = i;
                }
                if (space >= start && this.font.charsWidth(array, start, i + 1 - start) > n) {
                    vector.addElement(new String(array, start, space - start));
                    start = space + 1;
                    space = -1;
                }
            }
        }
        final String[] lines = new String[vector.size()];
        vector.copyInto(lines);
        return lines;
    }
}
