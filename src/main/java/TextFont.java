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
    
    public final void drawString(final Renderer g, final int x, final int y, final String s) {
        this.drawString(g, x, y, s, (byte)0);
    }
    
    /**
     * align is 0 for left, 1 for centre and 2 for right alignment on x.
     */
    public final void drawString(final Renderer g, final int x, final int y, final String s, final byte align) {
        g.graphics.setFont(this.font);
        g.graphics.setColor(this.color);
        g.graphics.drawString(s, x, y + this.baseline, Graphics.TOP | ((align == 0) ? Graphics.LEFT : ((align == 1) ? Graphics.HCENTER : Graphics.RIGHT)));
    }
    
    public final int stringWidth(final String s) {
        return this.font.stringWidth(s);
    }
    
    /**
     * One String a screen line of at most width pixels, broken at spaces and at '\n'; blank lines
     * stay.
     */
    public final String[] wrap(final char[] text, final int width) {
        final Vector vector = new Vector();
        int start = 0;
        int space = -1;
        for (int i = 0; i <= text.length; ++i) {
            if (i == text.length || text[i] == '\n') {
                if (i < text.length || i > start) {
                    vector.addElement(new String(text, start, i - start));
                }
                start = i + 1;
                space = -1;
            }
            else {
                if (text[i] == ' ') {
                    space = i;
                }
                if (space >= start && this.font.charsWidth(text, start, i + 1 - start) > width) {
                    vector.addElement(new String(text, start, space - start));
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
