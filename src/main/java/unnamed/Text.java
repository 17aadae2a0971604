package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A line of text, drawn with the device font.
 */
public final class Text {
    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * The height of one text line in a panel.
     */
    public static short charHeight = (short) (font.getHeight() + 6);
    public static short lineHeight = (short) font.getHeight();
    /**
     * The space kept after a text in a row of texts and icons.
     */
    public static short gap = 4;
    /**
     * The colour texts are drawn in.
     */
    public static int color = 0xFF8000;
    public int width;
    private String string;

    public Text(String string) {
        this.string = string;
        width = font.stringWidth(string);
    }

    public void append(Text text) {
        string = string + text.string;
        width = font.stringWidth(string);
    }

    /**
     * Draws the text with its top-left corner at x, y; x = -199 centres it on the screen.
     */
    public void draw(Graphics g, int x, int y) {
        g.setFont(font);
        g.setColor(color);
        g.drawString(string, x == -199 ? (GameCanvas.width - width) / 2 : x, y, Graphics.TOP | Graphics.LEFT);
    }
}
