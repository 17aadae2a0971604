/*
 * Tests the game-over panel, the messages after the last map and achievement display on the shared
 * headless phone. Helpers stage each situation under the canvas lock and run one frame of the
 * game's loop by hand. Keys then move on while the test waits for the screen, state or message
 * count to change. A freshly loaded Prefs class shows that a flag set at the end survives a
 * reload.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ScreensTest {
    /**
     * The player, unprotected, touched by an unscared ghost while lives is 0: game over.
     */
    private static void gameOver() {
        synchronized (Phone.canvas) {
            // One frame with ghost 1 unpowered on the player's start cell 9,9 and no lives left
            // ends the game in state 3.
            Phone.quiet();
            PacmanGame.lives = 0;
            MazeActor ghost = PacmanGame.ghosts[1];
            ghost.powered = false;
            ghost.column = 9;
            ghost.row = 9;
            Phone.frame();
            assertEquals(3, PacmanGame.state);
        }
    }

    /**
     * Leaves the game-over panel for the menu and takes Continue: the save made at the end of the
     * game resumes on the same panel.
     */
    private static void continueOnThePanel() {
        Phone.takeMenuItem(0);
        assertEquals(3, PacmanGame.state);
    }

    @Test
    public void newGameStartsMapOne() {
        Phone.newGame();
        assertEquals(0, PacmanGame.level);
        assertEquals(0, PacmanGame.score);
        assertEquals(2, PacmanGame.lives);
        assertEquals(PacmanGame.mapSizes[0][0], PacmanGame.camera.columns);
    }

    @Test
    public void gameOverPanelTakesFireForANewRunAndSelectForTheMenu() {
        Phone.newGame();
        gameOver();
        continueOnThePanel();
        synchronized (Phone.canvas) {
            // Paints the panel once into an offscreen image the size of the screen, then sets a
            // score that the next run must carry into the high score: after fire, score is 0 and
            // highScore is 500.
            Image screen = Image.createImage(GameCanvas.width, GameCanvas.height);
            GameState.paint(screen.getGraphics());
            PacmanGame.score = 500;
        }
        Phone.key(-5);
        Phone.waitFor(() -> PacmanGame.state == 1);
        assertEquals(0, PacmanGame.score);
        assertEquals(2, PacmanGame.lives);
        assertEquals(500, PacmanGame.highScore);

        gameOver();
        // Select on the panel returns to the menu and leaves no save.
        Phone.key(-7);
        Phone.waitFor(() -> GameState.screen == 6);
        assertFalse(Game.hasSave);
        // Up cannot reach the disabled Continue, so fire takes New game.
        Phone.key(-1);
        Phone.key(-5);
        Phone.waitFor(() -> GameState.screen == 10 && PacmanGame.state == 1);
        assertEquals(0, PacmanGame.score);
    }

    /**
     * Clears the last map and leaves its summary: the messages shown, each closed by a key, then
     * the game-over panel.
     */
    private static void messagesAtTheEnd(Short... expected) {
        Phone.newGame();
        synchronized (Phone.canvas) {
            Phone.quiet();
            // The last map index with every cell emptied: one frame sees the map cleared and moves
            // to state 2.
            PacmanGame.level = (byte) (PacmanGame.mapNames.length - 1);
            for (short[] row : PacmanGame.map) {
                for (int c = 0; c < row.length; c++) {
                    row[c] = 0;
                }
            }
            Phone.frame();
            assertEquals(2, PacmanGame.state);
        }
        Phone.key(-7);
        Phone.waitFor(() -> PacmanGame.state == 3);
        // The pending messages must equal the expected shorts in order. Each fire then closes one,
        // and state 3 holds until the last is gone.
        assertEquals(java.util.Arrays.asList(expected), GameState.messages);
        for (int shown = expected.length; shown > 0; shown--) {
            Phone.key(-5);
            int left = shown - 1;
            Phone.waitFor(() -> GameState.messages.size() == left);
            assertEquals(3, PacmanGame.state);
        }
    }

    @Test
    public void lastMapShowsMessage18ThenMessage173OnlyTheFirstTimeAlsoAfterARestart() throws Exception {
        messagesAtTheEnd((short) 18, (short) 173);
        messagesAtTheEnd((short) 18);
        // Flag 5 is read through a freshly loaded Prefs, so it comes from stored data rather than
        // from the static state of the class already loaded.
        assertEquals(Boolean.TRUE, Phone.restarted("unnamed.Prefs").getMethod("isSet", int.class).invoke(null, 5));
        continueOnThePanel();
    }

    @Test
    public void anAchievementIsShownOnceAndGoesAway() {
        Phone.newGame();
        Achievement achievement = new Achievement((byte) 65, (short) 47, (short) 5);
        achievement.items.addElement(new Byte((byte) 1));
        synchronized (Phone.canvas) {
            GameState.achievements.addElement(achievement);
        }
        // The loop shows the added achievement and marks shownAt, then drops it from the list,
        // while the main menu's achievement 20 remains.
        Phone.waitFor(() -> achievement.shownAt != 0);
        Phone.waitFor(() -> !GameState.achievements.contains(achievement));
        assertTrue(GameState.findAchievement((byte) 20) != null);
        assertNull(GameState.findAchievement((byte) 65));
    }
}
