package unnamed;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {
    /**
     * How long in ms GameState.goTo shows the loading screen before it switches.
     */
    public static int delay = 500;

    public static Image loadImage(String name) {
        try {
            return Image.createImage("/res/" + name + ".png");
        } catch (Exception e) {
            System.err.println("Error loading image " + name + ": " + e.getMessage());
            return null;
        }
    }
}
