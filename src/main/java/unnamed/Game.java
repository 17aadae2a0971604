package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import phone.Midlet;

/**
 * What the screens share: the texts, the sound, the save flag, the loop flag, panels and soft keys.
 */
public final class Game {
    /**
     * The texts by id, from the string table /res/strings.txt (lines "id text").
     */
    public static Text[] glyphs = new Text[256];
    public static Sound sound = new Sound();
    /**
     * The save's record store holds a saved game.
     */
    public static boolean hasSave;
    /**
     * The main loop's running flag: true while the program runs.
     */
    public static boolean loopEnabled = true;
    public static short panelHeight = 40;
    public static short softKeyHeight = 20;

    static {
        try {
            InputStreamReader reader = new InputStreamReader(Midlet.openResource("/res/strings.txt"), "UTF-8");
            StringBuffer line = new StringBuffer();
            for (int c = reader.read(); c != -1; c = reader.read()) {
                if (c != '\n') {
                    line.append((char) c);
                } else if (line.length() > 0) {
                    String s = line.toString();
                    int space = s.indexOf(' ');
                    glyphs[Integer.parseInt(s.substring(0, space))] = new Text(s.substring(space + 1));
                    line.setLength(0);
                }
            }
            reader.close();
        } catch (Exception e) {
            System.err.println("Error loading strings: " + e.getMessage());
        }
        try {
            RecordStore store = RecordStore.openRecordStore("pacman_from_hell", false);
            hasSave = store.getNumRecords() > 0;
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * A box from y: a header of panelHeight with the text title (-1: none), then three text lines.
     */
    public static void drawPanel(Graphics g, int y, int title) {
        g.setColor(0x101030);
        g.fillRect(8, y, GameCanvas.width - 16, panelHeight + Text.charHeight * 3);
        g.setColor(0x4060A0);
        g.fillRect(8, y, GameCanvas.width - 16, panelHeight);
        if (title != -1) {
            glyphs[title].draw(g, -199, y + (panelHeight - Text.lineHeight) / 2);
        }
    }

    /**
     * The labels of the left and right soft keys in a strip at the bottom of the screen.
     */
    public static void drawSoftKeys(Graphics g, int left, int right) {
        int y = GameCanvas.height - softKeyHeight;
        g.setColor(0x101030);
        g.fillRect(0, y, GameCanvas.width, softKeyHeight);
        y += (softKeyHeight - Text.lineHeight) / 2;
        glyphs[left].draw(g, 2, y);
        glyphs[right].draw(g, GameCanvas.width - glyphs[right].width - 2, y);
    }
}
