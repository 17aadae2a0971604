/*
 * Tests saving and resuming play, and touch input, on the one headless phone that Phone starts for
 * all tests. Each test begins a new game and stages actors and counters under the canvas lock. It
 * then drives keys or touches and waits for the screen or state to change before asserting.
 * Restart checks load the game's classes anew from target/classes, so a flag read there comes from
 * stored data and not from a static field already set.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import phone.Midlet;

public class SaveTest {
    /**
     * The map's cells: empty, pellet, or another item (whose frame toggles as it animates).
     */
    private static String layout() {
        // Each cell becomes one character: 0 is '.', 16 is 'o', any other value 'x'. A row {0, 16,
        // 33} reads ".ox", and an item whose value toggles with its frame still compares equal.
        StringBuffer cells = new StringBuffer();
        for (short[] row : PacmanGame.map) {
            for (short cell : row) {
                cells.append(cell == 0 ? '.' : cell == 16 ? 'o' : 'x');
            }
        }
        return cells.toString();
    }

    @Test
    public void selectInPlaySavesAndContinueBringsTheGameBackAlsoAfterARestart() throws Exception {
        Phone.newGame();
        String map;
        synchronized (Phone.canvas) {
            Phone.quiet();
            for (int b = 1; b < 5; b++) {
                PacmanGame.ghosts[b].eaten = true;
                PacmanGame.ghosts[b].eatenStart = Midlet.currentTime;
            }
            // Ghost 2 leaves its corner for cell 3,5, a position that only a restored save can
            // reproduce.
            Phone.place(PacmanGame.ghosts[2], 3, 5);
            PacmanGame.score = 1234;
            PacmanGame.lives = 3;
            PacmanGame.powerCount = 2;
            // An emptied cell that the restored layout must keep.
            PacmanGame.map[1][1] = 0;
            map = layout();
        }
        Phone.key(-7);
        Phone.waitFor(() -> GameState.screen == 6);
        assertTrue(Game.hasSave);
        assertEquals(Boolean.TRUE, Phone.restarted("unnamed.Game").getField("hasSave").get(null));

        synchronized (Phone.canvas) {
            // Zeroed so that 1234 after Continue can only come from the save.
            PacmanGame.score = 0;
        }
        Phone.takeMenuItem(0);
        synchronized (Phone.canvas) {
            assertEquals(1, PacmanGame.state);
            assertEquals(1234, PacmanGame.score);
            assertEquals(3, PacmanGame.lives);
            assertEquals(2, PacmanGame.powerCount);
            assertEquals(9, PacmanGame.ghosts[0].column);
            assertEquals(3, PacmanGame.ghosts[2].column);
            assertEquals(5, PacmanGame.ghosts[2].row);
            assertEquals(map, layout());
        }
    }

    @Test
    public void aPauseLeavesTheProtectionAndScareTimersWhereTheyWere() throws Exception {
        Phone.newGame();
        MazeActor ghost = PacmanGame.ghosts[1];
        synchronized (Phone.canvas) {
            Phone.quiet();
            ghost.powered = false;
            ghost.scared = true;
            // Ghost 1 is scared from now and the player has been powered since 1600 ms ago. Had
            // the 2000 ms pause counted, the checks below would see at least 2000 and 3600 ms
            // elapsed.
            ghost.scaredStart = Midlet.currentTime;
            PacmanGame.ghosts[0].powered = true;
            PacmanGame.ghosts[0].poweredStart = Midlet.currentTime - 1600;
        }
        Phone.canvas.hideNotify();
        Thread.sleep(2000);
        Phone.canvas.showNotify();
        long now = System.currentTimeMillis();
        Phone.waitFor(() -> Midlet.currentTime >= now);
        synchronized (Phone.canvas) {
            assertTrue(ghost.scared);
            assertTrue(Midlet.currentTime - ghost.scaredStart < 1000);
            assertTrue(PacmanGame.ghosts[0].powered);
            assertTrue(Midlet.currentTime - PacmanGame.ghosts[0].poweredStart < 2600);
        }
    }

    @Test
    public void aTouchSteersThePlayerWhenTouchSteeringIsOn() {
        Phone.newGame();
        int x;
        int y;
        synchronized (Phone.canvas) {
            Phone.quiet();
            // The way down from the start is open on map 1.
            assertTrue(PacmanGame.camera.tiles[0][10][9] != 1);
            // Screen position of the start cell 9,9 with cells of 12 pixels (9 * 12 = 108, less
            // the camera offset plus its shift), with y moved 40 pixels lower.
            x = 9 * 12 - PacmanGame.camera.x + PacmanGame.camera.shiftX;
            y = 9 * 12 - PacmanGame.camera.y + PacmanGame.camera.shiftY + 40;
            GameCanvas.AndroidVersion = true;
        }
        try {
            Phone.display().pointerPressed(x, y);
            Phone.handled();
            Phone.waitFor(() -> PacmanGame.ghosts[0].direction == -2);
        } finally {
            Phone.display().pointerReleased(x, y);
            GameCanvas.AndroidVersion = false;
        }
    }

    @Test
    public void aTapOnTheBottomRightSquareLeavesPlayForTheMenu() {
        Phone.newGame();
        Phone.display().pointerPressed(GameCanvas.width - 6, GameCanvas.height - 6);
        Phone.display().pointerReleased(GameCanvas.width - 6, GameCanvas.height - 6);
        Phone.waitFor(() -> GameState.screen == 6);
        assertTrue(Game.hasSave);
    }
}
