package unnamed;

import java.util.Vector;

/**
 * A window shown over the screens: the main menu (id 20), or an achievement the game added (id 65,
 * its number 0-4 in items), shown once as a panel.
 */
public final class Achievement {
    public byte id;
    public Vector items = new Vector();
    public Menu menu = null;
    /**
     * When the panel was first shown, 0 before that.
     */
    long shownAt;

    /**
     * The two shorts that the game passes are not used by this program.
     */
    public Achievement(byte id, short x, short y) {
        this.id = id;
    }
}
