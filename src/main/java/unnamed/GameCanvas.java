package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import phone.Midlet;

/**
 * The full-screen canvas and the game loop: about 40 ms a frame it sets the frame clock, updates
 * and paints the current screen. Keys and pointer events go into Input.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static short width;
    public static short height;
    /**
     * The device sends pointer events.
     */
    public static boolean touched;
    /**
     * Touch steering, turned on by the app property AndroidVersion: true.
     */
    public static boolean AndroidVersion;
    private final Midlet midlet;
    private boolean paused;
    private long pausedAt;

    public GameCanvas(Midlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        touched = hasPointerEvents();
        AndroidVersion = "true".equals(midlet.getAppProperty("AndroidVersion"));
    }

    public void run() {
        while (Game.loopEnabled) {
            long start = System.currentTimeMillis();
            synchronized (this) {
                if (!paused) {
                    Midlet.currentTime = start;
                    width = (short) getWidth();
                    height = (short) getHeight();
                    GameState.update();
                }
            }
            repaint();
            serviceRepaints();
            long wait = 40 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
        midlet.exit();
    }

    protected synchronized void paint(Graphics g) {
        if (width > 0) {
            GameState.paint(g);
        }
    }

    /**
     * Stops the game's clock; showNotify hands the paused time to PacmanGame.shiftTimers, so it
     * does not count toward the game's time limits.
     */
    public synchronized void hideNotify() {
        if (!paused) {
            paused = true;
            pausedAt = System.currentTimeMillis();
        }
    }

    public synchronized void showNotify() {
        if (paused) {
            paused = false;
            PacmanGame.shiftTimers(System.currentTimeMillis() - pausedAt);
        }
    }

    protected void keyPressed(int keyCode) {
        if (keyCode == -6) {
            Input.fire = true;
        } else if (keyCode == -7) {
            Input.selected = true;
        } else {
            int action = getGameAction(keyCode);
            Input.flags[action] = true;
            if (action == UP) {
                Input.upPressed = true;
            } else if (action == DOWN) {
                Input.downPressed = true;
            } else if (action == LEFT) {
                Input.leftPressed = true;
            } else if (action == RIGHT) {
                Input.rightPressed = true;
            } else if (action == FIRE) {
                Input.fire = true;
            }
        }
    }

    protected void keyReleased(int keyCode) {
        if (keyCode != -6 && keyCode != -7) {
            Input.flags[getGameAction(keyCode)] = false;
        }
    }

    protected void pointerPressed(int x, int y) {
        Input.touch(1, x, y);
    }

    protected void pointerReleased(int x, int y) {
        Input.touch(2, x, y);
    }

    protected void pointerDragged(int x, int y) {
        Input.touch(3, x, y);
    }
}
