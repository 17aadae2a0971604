package unnamed;

/**
 * What the player pressed or touched, written by the canvas's key and pointer handlers.
 */
public final class Input {
    public static boolean leftPressed;
    public static boolean rightPressed;
    public static boolean upPressed;
    public static boolean downPressed;
    /**
     * FIRE / select key or the left soft key.
     */
    public static boolean fire;
    /**
     * The right soft key.
     */
    public static boolean selected;
    /**
     * Keys held down, by game action (Canvas.UP, LEFT, RIGHT, DOWN, FIRE ...).
     */
    public static boolean[] flags = new boolean[9];
    public static int touchX;
    public static int touchY;
    /**
     * The last pointer event: 1 pressed, 2 released, 3 dragged, 0 none.
     */
    public static int state;

    static void touch(int event, int x, int y) {
        state = event;
        touchX = x;
        touchY = y;
    }

    public static void clear() {
        fire = false;
        selected = false;
        state = 0;
    }

    public static void clearKeys() {
        leftPressed = false;
        rightPressed = false;
        upPressed = false;
        downPressed = false;
    }
}
