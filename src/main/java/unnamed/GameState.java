/*
 * Runs the screen flow once a frame. update lets a queued message take one key press and holds
 * everything else back, removes the achievement panel 2000 ms after its first draw, then either
 * waits out a pending switch or runs the game or the menu. goTo only schedules a switch, and enter
 * applies it. paint draws the screen, then at most one panel on top, showing the oldest message
 * before any achievement.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import phone.Midlet;

/**
 * The screens: 6 is the main menu, 10 the game. Over them come the windows in achievements and
 * the messages, each a panel.
 */
public final class GameState {
    public static Random random = new Random();
    public static boolean hadTrappedCaught;
    public static boolean hadAllCaught;
    public static boolean hadNinety;
    public static boolean hadLevelsDone;
    public static boolean hadThreeLives;
    /**
     * The windows shown over the screens: the menu window (id 20) and the achievements the game
     * added (id 65), each shown once.
     */
    public static Vector achievements = new Vector();
    /**
     * screen starts at -1 with next at 6 and switchTime at 0, so the first update after the clock
     * is set enters the main menu at once, with no loading delay.
     */
    public static byte screen = -1;
    public static PacmanGame game = null;
    private static byte next = 6;
    private static long switchTime;
    /**
     * The text ids of the messages still to be shown, first one first.
     */
    static Vector messages = new Vector();

    static {
        Achievement menuWindow = new Achievement((byte) 20, (short) 0, (short) 0);
        menuWindow.menu = new Menu(new short[]{2, 3, 4});
        achievements.addElement(menuWindow);
    }

    /**
     * Returns the first window with the id in the order added, or null when none has it.
     */
    public static Achievement findAchievement(byte id) {
        for (int i = 0; i < achievements.size(); i++) {
            Achievement achievement = (Achievement) achievements.elementAt(i);
            if (achievement.id == id) {
                return achievement;
            }
        }
        return null;
    }

    /**
     * Switches to the screen after ResourceLoader.delay ms of a loading screen.
     */
    public static void goTo(byte screen) {
        // Example: goTo(10) at clock 1000 with delay 500 gives switchTime 1500; until then paint
        // shows text 7 and update does nothing else.
        next = screen;
        switchTime = Midlet.currentTime + ResourceLoader.delay;
    }

    /**
     * Shows the text as a panel until a key closes it.
     */
    public static void showMessage(short textId) {
        // The direction latches are cleared so a press made before the message cannot close it;
        // fire and selected are left as they are.
        messages.addElement(new Short(textId));
        Input.clearKeys();
    }

    public static void update() {
        // While a message waits, update returns early, so the screen, a pending switch and the
        // achievement's removal all wait; one press removes only the oldest message.
        if (messages.size() > 0) {
            if (Input.fire || Input.selected || Input.upPressed || Input.downPressed || Input.leftPressed || Input.rightPressed) {
                messages.removeElementAt(0);
                Input.clear();
                Input.clearKeys();
            }
            return;
        }
        Achievement shown = findAchievement((byte) 65);
        if (shown != null && shown.shownAt != 0 && Midlet.currentTime - shown.shownAt > 2000L) {
            achievements.removeElement(shown);
        }
        if (next != -1) {
            if (Midlet.currentTime >= switchTime) {
                enter();
            }
            return;
        }
        if (screen == 10) {
            game.update();
        } else {
            Menu menu = findAchievement((byte) 20).menu;
            int item = menu.update();
            // Items 0 and 1 both start the game, item 1 after clearing hasSave; item 2 clears
            // loopEnabled, which ends GameCanvas.run's loop and exits the program.
            if (item == 0 || item == 1) {
                if (item == 1) {
                    Game.hasSave = false;
                }
                goTo((byte) 10);
            } else if (item == 2) {
                Game.loopEnabled = false;
            }
        }
    }

    private static void enter() {
        screen = next;
        next = -1;
        // Clearing input here keeps the press that chose a menu item from acting on the new
        // screen.
        Input.clear();
        Input.clearKeys();
        if (screen == 10) {
            game = new PacmanGame();
        } else {
            Menu menu = findAchievement((byte) 20).menu;
            // Item 0 is enabled only when there is a save; without one the highlight moves to item
            // 1, and with one it stays where it was.
            menu.setItem(0, Game.hasSave);
            if (!Game.hasSave) {
                menu.select(1);
            }
        }
    }

    public static void paint(Graphics g) {
        if (next == -1 && screen == 10) {
            game.paint(g);
        } else {
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
            if (next != -1) {
                Game.glyphs[7].draw(g, -199, GameCanvas.height / 2);
            } else {
                Game.glyphs[8].draw(g, -199, 40);
                findAchievement((byte) 20).menu.paint(g, 100);
                Text text = new Text("");
                text.append(Game.glyphs[5]);
                text.append(new Text(" " + PacmanGame.highScore));
                text.draw(g, -199, GameCanvas.height - 40);
            }
        }
        // A message, else an achievement, as a panel with one line of text.
        int title = -1;
        int textId = -1;
        Achievement shown = findAchievement((byte) 65);
        if (messages.size() > 0) {
            textId = ((Short) messages.elementAt(0)).shortValue();
        } else if (shown != null) {
            // Stamping the first draw here starts the 2000 ms that update waits before it removes
            // the achievement.
            if (shown.shownAt == 0) {
                shown.shownAt = Midlet.currentTime;
            }
            title = 199;
            // Example: achievement number 3 shows text 203 under title 199.
            textId = 200 + ((Byte) shown.items.elementAt(0)).byteValue();
        }
        if (textId != -1) {
            // Centres a panel of panelHeight plus three text lines. With height 320, panelHeight
            // 40 and charHeight 20, panelY is 110 and the text sits at 170, the middle of the
            // three lines.
            int panelY = (GameCanvas.height - Game.panelHeight - Text.charHeight * 3) / 2;
            Game.drawPanel(g, panelY, title);
            Game.glyphs[textId].draw(g, -199, Game.panelHeight + panelY + Text.charHeight);
        }
    }
}
