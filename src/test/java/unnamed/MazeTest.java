/*
 * JUnit tests that play the game through the Phone helpers and check PacmanGame's static state:
 * steering to a wall, each pick-up, a ghost's touch, catches and traps, and a pass through every
 * map. State edits and the frames that check them sit in one synchronized (Phone.canvas) block,
 * while the waitFor calls sit outside it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import phone.Midlet;

public class MazeTest {
    /**
     * The player is ghosts[0]; the other actors are indices 1 to 4, as pickUp's loop shows.
     */
    private static final MazeActor player() {
        return PacmanGame.ghosts[0];
    }

    private static boolean wall(int column, int row) {
        return PacmanGame.camera.tiles[0][row][column] == 1;
    }

    @Test
    public void arrowsSteerThePlayerUntilAWallStopsIt() {
        Phone.newGame();
        // The player starts at column 9, row 9, and the scan stops on the last floor cell before a
        // wall. Example: a wall at column 13 gives stop 12, where the player must come to rest.
        int stop = 9;
        synchronized (Phone.canvas) {
            Phone.quiet();
            while (!wall(stop + 1, 9)) {
                stop++;
            }
            assertTrue("the maze leaves room to the right of the start", stop > 9);
        }
        Phone.key(-4);
        // Direction 0 together with a changed column means the player has moved and then stopped.
        Phone.waitFor(() -> player().column != 9 && player().direction == 0);
        assertEquals(stop, player().column);
        assertEquals(9, player().row);
    }

    /**
     * Puts the item on the player's cell and runs one frame.
     */
    private static void pickUp(int item) {
        // Ghosts 1 to 4 lose powered and slowed before each pick-up, and the cell must read 0
        // after one frame, which shows the item was taken.
        Phone.quiet();
        for (int b = 1; b < 5; b++) {
            PacmanGame.ghosts[b].powered = false;
            PacmanGame.ghosts[b].slowed = false;
        }
        PacmanGame.map[9][9] = (short) item;
        Phone.frame();
        assertEquals(0, PacmanGame.map[9][9]);
    }

    @Test
    public void eachPickupDoesWhatItSays() {
        Phone.newGame();
        synchronized (Phone.canvas) {
            int score = PacmanGame.score;
            // Item 16 pays 10 and item 19 pays 100 more, opening popup 0 at this frame's time.
            // Item 5 adds a life, 11 a charge, 14 slows ghost 3, and 8 scares ghost 2 and resets
            // the multiplier from 4 to 1.
            pickUp(16);
            assertEquals(score + 10, PacmanGame.score);
            pickUp(19);
            assertEquals(score + 110, PacmanGame.score);
            assertEquals(21, PacmanGame.popupPositions[0][0]);
            assertEquals(Midlet.currentTime, PacmanGame.popupTimes[0]);
            int lives = PacmanGame.lives;
            pickUp(5);
            assertEquals(lives + 1, PacmanGame.lives);
            int charges = PacmanGame.powerCount;
            pickUp(11);
            assertEquals(charges + 1, PacmanGame.powerCount);
            pickUp(14);
            assertTrue(PacmanGame.ghosts[3].slowed);
            PacmanGame.multiplier = 4;
            pickUp(8);
            assertTrue(PacmanGame.ghosts[2].scared);
            assertEquals(1, PacmanGame.multiplier);
        }
    }

    @Test
    public void aGhostsTouchCostsALifeAndProtectsThePlayer() {
        Phone.newGame();
        synchronized (Phone.canvas) {
            Phone.quiet();
            PacmanGame.ghosts[1].powered = false;
            // Ghost 1, unpowered and on the player's cell, costs a life in one frame and leaves
            // the player powered with state 1.
            Phone.place(PacmanGame.ghosts[1], 9, 9);
            Phone.frame();
            assertEquals(1, PacmanGame.lives);
            assertTrue(player().powered);
            assertEquals(1, PacmanGame.state);
            // Protected, the player is not hit again.
            Phone.frame();
            assertEquals(1, PacmanGame.lives);
        }
    }

    @Test
    public void catchesPayTheMultiplierAndATrappedGhostOneStepMoreFromEverySide() {
        Phone.newGame();
        synchronized (Phone.canvas) {
            Phone.quiet();
            MazeActor ghost = PacmanGame.ghosts[1];
            ghost.powered = false;
            ghost.scared = true;
            ghost.scaredStart = Midlet.currentTime;
            Phone.place(ghost, 9, 9);
            // With multiplier 2, catching a scared ghost pays 200, raises the multiplier to 3 and
            // leaves the ghost powered.
            PacmanGame.multiplier = 2;
            int score = PacmanGame.score;
            Phone.frame();
            assertEquals(score + 200, PacmanGame.score);
            assertEquals(3, PacmanGame.multiplier);
            assertTrue(ghost.powered);

            // One charge plus fire puts a trap, item 12, on the player's cell.
            PacmanGame.powerCount = 1;
            Input.fire = true;
            Phone.frame();
            assertEquals(12, PacmanGame.map[9][9]);
            assertEquals(0, PacmanGame.powerCount);

            ghost = PacmanGame.ghosts[2];
            ghost.powered = false;
            score = PacmanGame.score;
            // Ghost 2 is set on the trap from each side in turn, offset 100 toward its direction
            // and with its last move 40 ms earlier. Each time it must be eaten, the cell must turn
            // to 13, and the score must not change.
            for (int direction : new int[]{1, -1, 2, -2}) {
                PacmanGame.map[9][9] = 12;
                Phone.place(ghost, 9, 9);
                ghost.lastMoveTime -= 40;
                ghost.direction = (byte) direction;
                ghost.offsetX = (short) (direction == 1 ? 100 : direction == -1 ? -100 : 0);
                ghost.offsetY = (short) (direction == 2 ? 100 : direction == -2 ? -100 : 0);
                ghost.eaten = false;
                ghost.move(PacmanGame.camera, PacmanGame.map, true);
                assertTrue(ghost.eaten);
                assertEquals(13, PacmanGame.map[9][9]);
                assertEquals("a trap pays nothing by itself, from any side", score, PacmanGame.score);
            }

            ghost.scared = true;
            ghost.scaredStart = Midlet.currentTime;
            ghost.offsetX = 0;
            ghost.offsetY = 0;
            player().powered = false;
            // Caught on the sprung trap with the multiplier at 3, the ghost pays 400, one step
            // more than the 300 a free catch would pay, and counts one bonus.
            Phone.frame();
            assertEquals(score + 400, PacmanGame.score);
            assertEquals(1, PacmanGame.bonusCount);
            assertFalse(ghost.eaten);
            assertTrue(GameState.hadTrappedCaught);
        }
    }

    @Test
    public void theLastPelletOpensTheSummaryAndSelectGoesThroughAllTenMaps() {
        Phone.newGame();
        Set<Short> items = new HashSet<Short>();
        // For each map, the camera's size must match mapSizes, the border must be wall, and no
        // item or actor may be on a wall. The flood fill from 9, 9 must count every floor cell.
        // Then all items but one 16 are cleared, so one frame finishes the map.
        for (int level = 0; level < PacmanGame.mapNames.length; level++) {
            synchronized (Phone.canvas) {
                int columns = PacmanGame.mapSizes[level][0];
                int rows = PacmanGame.mapSizes[level][1];
                assertEquals(level, PacmanGame.level);
                assertEquals(columns, PacmanGame.camera.columns);
                assertEquals(rows, PacmanGame.camera.rows);
                int floor = 0;
                for (int r = 0; r < rows; r++) {
                    for (int c = 0; c < columns; c++) {
                        boolean border = r == 0 || c == 0 || r == rows - 1 || c == columns - 1;
                        assertTrue(!border || wall(c, r));
                        floor += wall(c, r) ? 0 : 1;
                        assertTrue(!wall(c, r) || PacmanGame.map[r][c] == 0);
                        items.add(PacmanGame.map[r][c]);
                    }
                }
                for (MazeActor actor : PacmanGame.ghosts) {
                    assertFalse(wall(actor.column, actor.row));
                }
                assertEquals("every floor cell is reachable", floor, reachable(9, 9, new boolean[rows][columns]));
                Phone.quiet();
                for (short[] row : PacmanGame.map) {
                    for (int c = 0; c < row.length; c++) {
                        row[c] = 0;
                    }
                }
                PacmanGame.map[9][9] = 16;
                Phone.frame();
                assertEquals(2, PacmanGame.state);
                assertEquals(level + 1, PacmanGame.level);
            }
            // Key -7 sets Input.selected in GameCanvas.keyPressed; the wait then needs the game
            // screen, an odd state and the expected level.
            Phone.key(-7);
            // After the last map the game-over panel keeps the last map's index.
            int next = Math.min(level + 1, PacmanGame.mapNames.length - 1);
            Phone.waitFor(() -> GameState.screen == 10 && PacmanGame.state % 2 == 1 && PacmanGame.level == next);
        }
        // After the last map the game ends in state 3. Across all maps, item 16 must appear, and
        // so must each listed item or the one after it.
        assertEquals(3, PacmanGame.state);
        assertTrue(items.contains((short) 16));
        for (int item : new int[]{2, 4, 6, 8, 10, 14, 17, 19}) {
            assertTrue("item " + item, items.contains((short) item) || items.contains((short) (item + 1)));
        }
    }

    /**
     * Depth-first flood fill that counts each floor cell once through seen. The walled border
     * keeps every index in range, and the recursion can go as deep as the number of floor cells.
     */
    private static int reachable(int column, int row, boolean[][] seen) {
        if (wall(column, row) || seen[row][column]) {
            return 0;
        }
        seen[row][column] = true;
        return 1 + reachable(column + 1, row, seen) + reachable(column - 1, row, seen) + reachable(column, row + 1, seen) + reachable(column, row - 1, seen);
    }
}
