package unnamed;

import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import phone.Midlet;

/**
 * The MIDlet running in MicroEmulator's headless phone, started once for all tests, and ways to
 * press its keys and touch its screen.
 */
final class Phone {
    static GameCanvas canvas;

    static synchronized GameCanvas start() {
        if (canvas == null) {
            Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "phone.Midlet"});
            waitFor(() -> GameState.screen == 6);
            canvas = (GameCanvas) display().getCurrent();
        }
        return canvas;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /**
     * Presses and releases the key, and returns once the phone has handled both events.
     */
    static void key(int keyCode) {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        handled();
    }

    static void handled() {
        boolean[] done = new boolean[1];
        display().getDisplay().callSerially(() -> done[0] = true);
        waitFor(() -> done[0]);
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * From wherever the phone is, takes New game in the main menu and waits for play on map 1.
     */
    static void newGame() {
        takeMenuItem(1);
        waitFor(() -> PacmanGame.state == 1);
    }

    /**
     * From wherever the phone is, takes the main menu's item (0 Continue, 1 New game) and waits
     * until the game is loaded.
     */
    static void takeMenuItem(int item) {
        start();
        synchronized (canvas) {
            ResourceLoader.delay = 0;
            GameState.messages.removeAllElements();
            if (GameState.screen != 6) {
                GameState.goTo((byte) 6);
            }
        }
        waitFor(() -> GameState.screen == 6);
        synchronized (canvas) {
            GameState.findAchievement((byte) 20).menu.select(item);
        }
        key(-5);
        // Under the lock, so that the game is loaded in full: reset and loadGame set the state
        // before they load the level.
        waitFor(() -> {
            synchronized (canvas) {
                return GameState.screen == 10 && PacmanGame.state != 0;
            }
        });
    }

    /**
     * Puts the player on its start cell, still and unprotected, and keeps the ghosts powered
     * (harmless) in the corners, so that a test decides what touches what. Call with the lock held.
     */
    static void quiet() {
        Midlet.currentTime = System.currentTimeMillis();
        Input.clear();
        Input.clearKeys();
        for (int b = 0; b < PacmanGame.ghosts.length; b++) {
            MazeActor actor = PacmanGame.ghosts[b];
            actor.powered = b > 0;
            actor.poweredStart = Midlet.currentTime + 60000;
            actor.scared = false;
            actor.eaten = false;
            actor.direction = 0;
            actor.offsetX = 0;
            actor.offsetY = 0;
        }
        PacmanGame.ghosts[0].column = 9;
        PacmanGame.ghosts[0].row = 9;
        PacmanGame.map[9][9] = 0;
        int right = PacmanGame.camera.columns - 2;
        int bottom = PacmanGame.camera.rows - 2;
        place(PacmanGame.ghosts[1], 1, 1);
        place(PacmanGame.ghosts[2], 1, bottom);
        place(PacmanGame.ghosts[3], right, 1);
        place(PacmanGame.ghosts[4], right, bottom);
    }

    static void place(MazeActor actor, int column, int row) {
        actor.column = (byte) column;
        actor.row = (byte) row;
        actor.lastMoveTime = Midlet.currentTime;
    }

    /**
     * One more frame of the program's own loop body, with the lock held.
     */
    static void frame() {
        Midlet.currentTime = System.currentTimeMillis();
        GameState.update();
    }

    /**
     * The game's classes loaded anew beside the same phone: the program as it is after a restart.
     */
    static Class<?> restarted(String name) throws Exception {
        URL classes = new File("target/classes").toURI().toURL();
        ClassLoader loader = new URLClassLoader(new URL[]{classes}, Phone.class.getClassLoader()) {
            protected Class<?> loadClass(String n, boolean resolve) throws ClassNotFoundException {
                if (!n.startsWith("unnamed.")) {
                    return super.loadClass(n, resolve);
                }
                Class<?> c = findLoadedClass(n);
                return c != null ? c : findClass(n);
            }
        };
        return Class.forName(name, true, loader);
    }
}
