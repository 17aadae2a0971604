package phone;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Game;
import unnamed.GameCanvas;

/**
 * The program's start: shows the full-screen game canvas and runs its loop.
 */
public class Midlet extends MIDlet {
    /**
     * The frame clock in ms, set once a frame by the loop.
     */
    public static long currentTime = System.currentTimeMillis();
    private GameCanvas canvas = null;

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
            new Thread(canvas).start();
        } else {
            canvas.showNotify();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
        canvas.hideNotify();
    }

    protected void destroyApp(boolean unconditional) {
        Game.loopEnabled = false;
    }

    /**
     * Called by the loop once it has ended.
     */
    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    public static InputStream openResource(String name) {
        return Midlet.class.getResourceAsStream(name);
    }
}
