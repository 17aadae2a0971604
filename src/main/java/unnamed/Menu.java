/*
 * Holds the highlighted index and an enabled flag per item. GameState calls update once a frame,
 * which consumes the direction latches and fire, and calls paint, which draws one row per item,
 * charHeight apart, starting from y.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A list of items; up and down move over the enabled ones, fire takes one.
 */
public final class Menu {
    private final short[] texts;
    private final boolean[] enabled;
    private int selected;

    public Menu(short[] texts) {
        this.texts = texts;
        enabled = new boolean[texts.length];
        for (int i = 0; i < texts.length; i++) {
            enabled[i] = true;
        }
    }

    public void setItem(int index, boolean enabled) {
        this.enabled[index] = enabled;
    }

    public void select(int index) {
        selected = index;
    }

    /**
     * Returns the item taken this frame, -1 for none.
     */
    public int update() {
        if (Input.upPressed || Input.downPressed) {
            int step = Input.upPressed ? -1 : 1;
            // Searches from the next index in the step's direction for an enabled item, with no
            // wrap; if there is none before the edge, the selection stays. Example: with selected
            // 1 and item 0 disabled, up leaves the selection at 1.
            for (int i = selected + step; i >= 0 && i < texts.length; i += step) {
                if (enabled[i]) {
                    selected = i;
                    break;
                }
            }
            Input.clearKeys();
        }
        if (Input.fire) {
            Input.clear();
            return selected;
        }
        return -1;
    }

    public void paint(Graphics g, int y) {
        int color = Text.color;
        for (int i = 0; i < texts.length; i++) {
            if (i == selected) {
                g.setColor(0x4060A0);
                g.fillRect(20, y + i * Text.charHeight, GameCanvas.width - 40, Text.charHeight);
            }
            // Text.color is shared, so disabled items are drawn grey and the caller's colour is
            // put back after the loop.
            Text.color = enabled[i] ? color : 0x606060;
            Game.glyphs[texts[i]].draw(g, -199, y + i * Text.charHeight + 3);
        }
        Text.color = color;
    }
}
