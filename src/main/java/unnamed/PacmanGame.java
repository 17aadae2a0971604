/*
 * Runs a maze game in four states: 0 loads a saved or new game, 1 plays a level, 2 shows the
 * level-complete panel, and 3 shows the game-over or all-levels-done panel. update advances that
 * state machine each frame and paint draws the matching screen; both read the shared static
 * fields. Actor 0 moves over the map grid and collects cells, and actors 1 to 4 chase it. Each
 * cell is 12 pixels and each actor offset is in hundredths of a pixel. loadLevel rebuilds the grid
 * and actors for the current level, and saveGame and loadGame write and read the whole state as
 * one record, in matching field order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import phone.Midlet;

public final class PacmanGame {
    public static final String[] mapNames = new String[]{"pacman_map5", "pacman_map6", "pacman_map8", "pacman_map3", "pacman_map4", "pacman_map0", "pacman_map1", "pacman_map7", "pacman_map2", "pacman_map9"};
    public static final byte[][] mapSizes = new byte[][]{{13, 21}, {17, 17}, {21, 15}, {21, 15}, {19, 19}, {19, 19}, {15, 25}, {15, 21}, {15, 19}, {19, 19}};
    /**
     * Current screen, 0 to 3 as listed in the class overview. saveGame stores it, and loadGame
     * turns a stored 2 into 1.
     */
    public static byte state;
    /**
     * Zero-based index into mapNames and mapSizes. It is raised as soon as a map is cleared, so
     * during state 2 it already names the next map.
     */
    public static byte level;
    /**
     * Holds the map and the scroll position. update and paint use camera.x and camera.y as the
     * top-left pixel of the view.
     */
    public static Camera camera = null;
    /**
     * Cell codes indexed [row][column], sized camera.rows by camera.columns. loadLevel reads it
     * from a resource and saveGame stores it. Many codes come in pairs n and n+1 whose value flips
     * every 166 ms to animate, so every check accepts both values of a pair.
     */
    public static short[][] map = null;
    /**
     * Sprites are made once, on the first loadLevel, and kept for later levels.
     */
    public static AnimatedSprite tiles = null;
    public static AnimatedSprite units = null;
    public static AnimatedSprite gui = null;
    // The gui image's rectangles {x, y, w, h}, and for each of the 9 frames its parts {rectangle,
    // dx, dy} from the frame's bottom-left point: 0-1 corners, 2 top edge, 3 side, 4 bottom edge,
    // 5-6 marker off/on, 7-8 touch square.
    public static short[][] guiTileMap = {{0, 0, 6, 6}, {0, 0, 12, 2}, {0, 0, 2, 12}, {0, 0, 12, 12}, {0, 0, 4, 4}, {0, 0, 8, 8}, {0, 0, 10, 10}};
    public static short[][][] guiTileAnim = {{{0, 0, -6}}, {{0, 0, -6}}, {{1, 0, -2}}, {{2, 0, -12}}, {{3, 0, -12}}, {{4, 2, -6}}, {{5, 0, -8}}, {{6, 0, -10}}, {{6, 0, -10}}};
    /**
     * Five actors built by loadLevel. Index 0 collects cells and loses lives on contact; indexes 1
     * to 4 chase it and can be caught while scared.
     */
    public static MazeActor[] ghosts = null;
    public static int score;
    public static int highScore;
    public static byte lives;
    /**
     * Counts of caught chasers by kind 1 and kind 2. Both are cleared per level and shown on the
     * level-complete panel.
     */
    public static byte type1Eaten;
    public static byte type2Eaten;
    /**
     * Scared chasers caught while eaten was set, cleared per level.
     */
    public static byte bonusCount;
    /**
     * First of the code pairs 2, 6, 17 or 19 that loadLevel finds in the map, or -1 if none.
     * countA is how many of its cells the map started with.
     */
    public static byte tileTypeA;
    public static byte countA;
    public static byte countACurrent;
    /**
     * Second, different pair found after tileTypeA, or -1. A third such pair in a map is neither A
     * nor B, so it is not counted.
     */
    public static byte tileTypeB;
    public static byte countB;
    public static byte countBCurrent;
    /**
     * Number of 10 or 11 cells in the map at load. It is used only in the progress divisor.
     */
    public static byte powerTotal;
    /**
     * Score factor for catching scared chasers. It is reset to 1 when an 8 or 9 cell is taken and
     * rises by one with each catch.
     */
    public static byte multiplier;
    /**
     * Ten popup slots, each {units frame, x pixel, y pixel}. A slot is live for 1600 ms from its
     * entry in popupTimes.
     */
    public static short[][] popupPositions;
    public static long[] popupTimes;
    /**
     * Pickups from 10 or 11 cells still held. Each press of fire spends one to write code 12 under
     * actor 0.
     */
    public static byte powerCount;
    /**
     * Percentage computed when a map is cleared. It drives the three markers on the level-complete
     * panel and an achievement.
     */
    public static short progress;
    /**
     * Time of the last flip of paired cells, checked against a 166 ms interval.
     */
    public static long lastWallTime;
    /**
     * Time the level-complete panel began. paint grows its background over introDuration
     * milliseconds from this point.
     */
    public static long startTime;
    public static long introDuration = 666;

    /**
     * Only builds the camera; state 0 makes the first update load the saved game or start a new
     * one.
     */
    public PacmanGame() {
        camera = new Camera(12, 0, 0, GameCanvas.width, GameCanvas.height - 12, true);
        state = 0;
    }

    /**
     * Starts a fresh game on the first map and puts play in state 1. loadLevel builds that map and
     * clears the per-level counters.
     */
    private void reset() {
        state = 1;
        level = 0;
        score = 0;
        lives = 2;
        multiplier = 1;
        powerCount = 0;
        loadLevel();
    }

    /**
     * Advances one frame of the current state. All timing compares Midlet.currentTime with stored
     * start times, so results depend on elapsed milliseconds, not on how many frames have run.
     */
    public final void update() {
        switch (state) {
            case 0:
                // loadGame may leave state at 1, 2 or 3. This branch also centres the view on
                // actor 0 before the first play frame.
                loadGame();
                camera.x = ghosts[0].column * 12 - (camera.width >> 1);
                camera.y = ghosts[0].row * 12 - (camera.height >> 1);
                camera.update();

                break;
            case 1:
                // Per-chaser timers all last 10 s. powered is checked before scared, so a chaser
                // that is both only leaves powered on this frame. An eaten chaser skips move until
                // its timer ends or it is caught.
                for (byte b = 1; b < ghosts.length; b++) {
                    if ((ghosts[b].slowed) && (Midlet.currentTime - ghosts[b].slowedStart > 10000L)) {
                        ghosts[b].slowed = false;
                    }
                    if ((ghosts[b].powered) && (Midlet.currentTime - ghosts[b].poweredStart > 10000L)) {
                        ghosts[b].powered = false;
                        ghosts[b].poweredStart = Midlet.currentTime;
                        ghosts[b].updateFrame();
                    } else if ((ghosts[b].scared) && (Midlet.currentTime - ghosts[b].scaredStart > 10000L)) {
                        ghosts[b].scared = false;
                        ghosts[b].scaredStart = Midlet.currentTime;
                        ghosts[b].updateFrame();
                    }
                    if ((ghosts[b].eaten) && (Midlet.currentTime - ghosts[b].eatenStart > 10000L)) {
                        ghosts[b].eaten = false;
                        // Releasing an eaten chaser writes 0 to the cell it stands on.
                        // lastMoveTime is reset so its next step is timed from now, not from
                        // before it was held.
                        map[ghosts[b].row][ghosts[b].column] = 0;
                        ghosts[b].lastMoveTime = Midlet.currentTime;
                    }
                    if (!ghosts[b].eaten) {
                        ghosts[b].move(camera, map, true);
                    }
                }
                // For the first 1600 ms after actor 0 is hit it stays frozen and centred on its
                // cell. loadLevel backdates poweredStart by 1600 ms, so a new level skips the
                // freeze but keeps the remaining 4400 ms of powered time.
                if ((ghosts[0].powered) && (Midlet.currentTime - ghosts[0].poweredStart < 1600L)) {
                    ghosts[0].lastMoveTime = Midlet.currentTime;
                    ghosts[0].direction = 0;
                    ghosts[0].offsetY = 0;
                    ghosts[0].offsetX = 0;
                } else {
                    ghosts[0].move(camera, map, true);
                }
                // Actor 0's powered phase ends 6000 ms after poweredStart. Until then it neither
                // picks up cells nor takes further hits.
                if ((ghosts[0].powered) && (Midlet.currentTime - ghosts[0].poweredStart > 6000L)) {
                    ghosts[0].powered = false;
                    ghosts[0].updateFrame();
                }
                if (!ghosts[0].powered) {
                    // Code 16 gives 10 points. The level ends on the frame when no 16 is left
                    // anywhere.
                    if (map[ghosts[0].row][ghosts[0].column] == 16) {
                        score += 10;
                        map[ghosts[0].row][ghosts[0].column] = 0;
                    } else if ((map[ghosts[0].row][ghosts[0].column] == 8) || (map[ghosts[0].row][ghosts[0].column] == 9)) {
                        // An 8 or 9 cell only works if no unpowered chaser is already scared.
                        // Otherwise the cell stays on the map for later.
                        boolean hasScared = false;
                        for (byte b = 1; b < ghosts.length; b++) {
                            if ((!ghosts[b].powered) && (ghosts[b].scared)) {
                                hasScared = true;
                            }
                        }
                        if (!hasScared) {
                            for (byte b = 1; b < ghosts.length; b++) {
                                if (!ghosts[b].powered) {
                                    ghosts[b].scared = true;
                                    ghosts[b].scaredStart = Midlet.currentTime;
                                    ghosts[b].updateFrame();
                                }
                            }
                            multiplier = 1;
                            map[ghosts[0].row][ghosts[0].column] = 0;
                            Game.sound.play(15, 1);
                        }
                    } else if ((map[ghosts[0].row][ghosts[0].column] == 10) || (map[ghosts[0].row][ghosts[0].column] == 11)) {
                        // Takes a 10 or 11 cell into powerCount.
                        powerCount++;
                        map[ghosts[0].row][ghosts[0].column] = 0;
                        Game.sound.play(15, 1);
                    } else if ((map[ghosts[0].row][ghosts[0].column] == 14) || (map[ghosts[0].row][ghosts[0].column] == 15)) {
                        // A 14 or 15 cell slows every unpowered chaser for 10 s.
                        for (byte b = 1; b < ghosts.length; b++) {
                            if (!ghosts[b].powered) {
                                ghosts[b].slowed = true;
                                ghosts[b].slowedStart = Midlet.currentTime;
                            }
                        }
                        map[ghosts[0].row][ghosts[0].column] = 0;
                        Game.sound.play(15, 1);
                    } else if ((map[ghosts[0].row][ghosts[0].column] == 4) || (map[ghosts[0].row][ghosts[0].column] == 5)) {
                        lives++;
                        map[ghosts[0].row][ghosts[0].column] = 0;
                        Game.sound.play(15, 1);
                    } else if ((map[ghosts[0].row][ghosts[0].column] == 2) || (map[ghosts[0].row][ghosts[0].column] == 3) || (map[ghosts[0].row][ghosts[0].column] == 6) || (map[ghosts[0].row][ghosts[0].column] == 7) || (map[ghosts[0].row][ghosts[0].column] == 17) || (map[ghosts[0].row][ghosts[0].column] == 18) || (map[ghosts[0].row][ghosts[0].column] == 19) || (map[ghosts[0].row][ghosts[0].column] == 20)) {
                        addPopup((short) 21, (short) (ghosts[0].column * 12), (short) (ghosts[0].row * 12));
                        score += 100;
                        map[ghosts[0].row][ghosts[0].column] = 0;
                        Game.sound.play(15, 1);
                    }
                }
                // Contact is tested on pixel positions, cell times 12 plus offset over 100. For
                // example, column 5 with offset 300 gives 63 and column 5 with offset -100 gives
                // 59, so dx is 4. Both axes must be under 8 pixels.
                for (byte b = 1; b < ghosts.length; b++) {
                    int dx = ghosts[b].column * 12 + ghosts[b].offsetX / 100 - (ghosts[0].column * 12 + ghosts[0].offsetX / 100);
                    int dy = ghosts[b].row * 12 + ghosts[b].offsetY / 100 - (ghosts[0].row * 12 + ghosts[0].offsetY / 100);

                    if ((Math.abs(dx) < 8) && (Math.abs(dy) < 8)) {
                        // Any contact with an unscared or powered chaser, or while actor 0 is
                        // powered, goes to this branch. Only contact with neither side powered
                        // costs a life, so a just-caught chaser, which is powered for 10 s, passes
                        // through harmlessly.
                        if ((ghosts[0].powered) || (ghosts[b].powered) || (!ghosts[b].scared)) {
                            if ((!ghosts[b].powered) && (!ghosts[0].powered)) {
                                // Powering actor 0 starts the 1600 ms freeze and 6000 ms
                                // protection timed above. That way one contact costs one life, not
                                // one per frame.
                                ghosts[0].powered = true;
                                ghosts[0].poweredStart = Midlet.currentTime;
                                ghosts[0].lastBlinkTime = Midlet.currentTime;
                                // The save happens after the game-over check. Starting from 2,
                                // lives allows three contacts, and the game ends when it drops
                                // below zero.
                                lives--;
                                if (lives < 0) {
                                    state = 3;
                                    Game.sound.play(17, 1);
                                } else {
                                    addPopup((short) 4, (short) (ghosts[0].column * 12), (short) (ghosts[0].row * 12));
                                    ghosts[0].updateFrame();
                                    Game.sound.play(14, 1);
                                }
                                // Saving right after a hit stores state 3 when the game is over,
                                // so resuming returns to the game-over panel.
                                saveGame();
                            }
                        } else {
                            short unit;
                            // Catching a scared chaser that is also held in place pays one
                            // multiplier step extra. With multiplier 2, an eaten chaser gives 300
                            // points and popup frame 23, and a normal one gives 200 and frame 22.
                            if (ghosts[b].eaten) {
                                if (!GameState.hadTrappedCaught) {
                                    GameState.hadTrappedCaught = true;
                                    Achievement achievement = new Achievement((byte) 65, (short) 48, (short) 6);
                                    achievement.items.addElement(new Byte((byte) 4));
                                    GameState.achievements.addElement(achievement);
                                }
                                bonusCount++;
                                ghosts[b].eaten = false;
                                map[ghosts[b].row][ghosts[b].column] = 0;
                                ghosts[b].lastMoveTime = Midlet.currentTime;
                                score += 100 * (multiplier + 1);
                                unit = (short) (21 + multiplier);
                            } else {
                                score += 100 * multiplier;
                                unit = (short) (21 + (multiplier - 1));
                            }
                            if (ghosts[b].kind == 2) {
                                type2Eaten++;
                            } else if (ghosts[b].kind == 1) {
                                type1Eaten++;
                            }
                            ghosts[b].scared = false;
                            // The caught chaser becomes powered for 10 s. This keeps it out of
                            // later scare and slow effects and stops contact with it doing
                            // anything.
                            ghosts[b].powered = true;
                            ghosts[b].poweredStart = Midlet.currentTime;
                            ghosts[b].updateFrame();
                            multiplier++;
                            addPopup(unit, (short) (ghosts[b].column * 12 + ghosts[b].offsetX / 100), (short) (ghosts[b].row * 12 + ghosts[b].offsetY / 100));
                            Game.sound.play(13, 1);
                        }
                    }
                }
                // Animate tiles by toggling between their paired frames.
                if (Midlet.currentTime - lastWallTime > 166L) {
                    for (byte b1 = 0; b1 < map.length; b1++) {
                        for (byte b2 = 0; b2 < map[b1].length; b2++) {
                            // Each pair flips between its two codes, so the pickup checks above
                            // must accept either value.
                            if ((map[b1][b2] == 2) || (map[b1][b2] == 6) || (map[b1][b2] == 4) || (map[b1][b2] == 8) || (map[b1][b2] == 14) || (map[b1][b2] == 10) || (map[b1][b2] == 17) || (map[b1][b2] == 19)) {
                                map[b1][b2] += 1;
                            } else if ((map[b1][b2] == 3) || (map[b1][b2] == 7) || (map[b1][b2] == 5) || (map[b1][b2] == 9) || (map[b1][b2] == 15) || (map[b1][b2] == 11) || (map[b1][b2] == 18) || (map[b1][b2] == 20)) {
                                map[b1][b2] -= 1;
                            }
                        }
                    }
                    lastWallTime = Midlet.currentTime;
                }
                if (!ghosts[0].powered) {
                    // Fire spends one held pickup to write code 12 on actor 0's cell, and only
                    // outside its powered phase. Input.clear consumes the press, so holding fire
                    // places one per press.
                    if ((powerCount > 0) && (Input.fire)) {
                        Input.clear();
                        map[ghosts[0].row][ghosts[0].column] = 12;
                        powerCount--;
                    }
                }
                // Passes the distance from the current view origin to the origin that would centre
                // actor 0. Camera.follow decides how far to move toward it.
                camera.follow(ghosts[0].column * 12 + ghosts[0].offsetX / 100 - (GameCanvas.width >> 1) - camera.x, ghosts[0].row * 12 + ghosts[0].offsetY / 100 - (GameCanvas.height >> 1) - camera.y);
                boolean isEmpty = true;
                for (byte b = 0; b < map.length; b++) {
                    for (byte b1 = 0; b1 < map[b].length; b1++) {
                        if (map[b][b1] == 16) {
                            isEmpty = false;
                        }
                    }
                }
                if (isEmpty) {
                    Input.flags[2] = false;
                    // level is raised here, before the panel, and drawHud shows level rather than
                    // level+1 while in state 2, so the number stays that of the cleared map.
                    level++;
                    countBCurrent = 0;
                    countACurrent = 0;
                    for (int i = 0; i < map.length; i++) {
                        for (int j = 0; j < map[i].length; j++) {
                            // Counts score items still on the map; the taken count is the total
                            // minus what is left. countACurrent holds the remaining tileTypeA cells.
                            if ((map[i][j] == tileTypeA) || (map[i][j] == tileTypeA + 1)) {
                                countACurrent++;
                            }
                            if ((map[i][j] == tileTypeB) || (map[i][j] == tileTypeB + 1)) {
                                countBCurrent++;
                            }
                        }
                    }
                    // Integer percentage of everything collectable that was taken, truncated.
                    // Example: 10 actors caught, countA 6 with 2 left, countB 5 with 1 left,
                    // bonusCount 2 and powerTotal 3 give (10+4+4+2)*100/(16+6+5+3) = 2000/30 =
                    // 66. The 16 matches the catch total that earns the achievement below.
                    progress = (short) ((type2Eaten + type1Eaten + (countA - countACurrent) + (countB - countBCurrent) + bonusCount) * 100 / (16 + countA + countB + powerTotal));
                    startTime = Midlet.currentTime;
                    // Two kinds of chasers, eight shown as the per-kind total on the panel, give
                    // 16 catches for this achievement.
                    if ((type2Eaten + type1Eaten == 16) && (!GameState.hadAllCaught)) {
                        GameState.hadAllCaught = true;
                        Achievement achievement = new Achievement((byte) 65, (short) 48, (short) 5);
                        achievement.items.addElement(new Byte((byte) 2));
                        GameState.achievements.addElement(achievement);
                    }
                    if ((progress > 90) && (!GameState.hadNinety)) {
                        GameState.hadNinety = true;
                        Achievement achievement = new Achievement((byte) 65, (short) 47, (short) 5);
                        achievement.items.addElement(new Byte((byte) 1));
                        GameState.achievements.addElement(achievement);
                    }
                    state = 2;
                    Game.sound.play(16, 1);
                } else {
                    // A release inside the 12-pixel square at the bottom-right corner acts like a
                    // select press. The strict comparisons leave out the square's first pixel row
                    // and column.
                    if (GameCanvas.touched) {
                        if (Input.state == 2) {
                            if ((Input.touchX > GameCanvas.width - 12) && (Input.touchX < GameCanvas.width) && (Input.touchY > GameCanvas.height - 12) && (Input.touchY < GameCanvas.height)) {
                                Input.selected = true;
                                Input.state = 0;
                            }
                        }
                    }
                    // Selecting during play leaves the game. It records the high score and saves
                    // first, so the level can be resumed.
                    if (Input.selected) {
                        Input.clear();
                        if (score > highScore) {
                            highScore = score;
                        }
                        saveGame();
                        ResourceLoader.delay = 0;
                        GameState.goTo((byte) 6);
                    }
                }
                break;
            // Waits on the level-complete panel until select or a tap on the corner square.
            case 2:
                if (GameCanvas.touched) {
                    if (Input.state == 2) {
                        if ((Input.touchX > GameCanvas.width - 12) && (Input.touchX < GameCanvas.width) && (Input.touchY > GameCanvas.height - 12) && (Input.touchY < GameCanvas.height)) {
                            Input.selected = true;
                            Input.state = 0;
                        }
                    }
                }
                if (Input.selected) {
                    Input.clear();
                    // level equals the map count only after the last map is cleared.
                    if (level == mapNames.length) {
                        if (!GameState.hadLevelsDone) {
                            GameState.hadLevelsDone = true;
                            Achievement achievement = new Achievement((byte) 65, (short) 47, (short) 6);
                            achievement.items.addElement(new Byte((byte) 3));
                            GameState.achievements.addElement(achievement);
                        }
                        // lives starts at 2, so three or more at the end means at least one extra
                        // life was collected and kept.
                        if ((lives >= 3) && (!GameState.hadThreeLives)) {
                            GameState.hadThreeLives = true;
                            Achievement achievement = new Achievement((byte) 65, (short) 47, (short) 7);
                            achievement.items.addElement(new Byte((byte) 0));
                            GameState.achievements.addElement(achievement);
                        }
                        GameState.showMessage((short) 18);
                        if (!Prefs.isSet(5)) {
                            Prefs.set(5, true);
                            GameState.showMessage((short) 173);
                        }
                        // Back on the last map's index, the save resumes on this panel.
                        level = (byte) (mapNames.length - 1);
                        state = 3;
                        saveGame();
                    } else {
                        // Builds the next map, centres the view and saves with state still 2.
                        // loadGame turns that 2 into 1, so a resume starts play on the new map.
                        loadLevel();
                        camera.x = ghosts[0].column * 12 - (camera.width >> 1);
                        camera.y = ghosts[0].row * 12 - (camera.height >> 1);
                        camera.update();
                        if (score > highScore) {
                            highScore = score;
                        }
                        saveGame();
                        // After the first map, with the loop flag set, control goes to game state
                        // 10 instead of continuing play.
                        if ((level == 1) && (Game.loopEnabled)) {
                            ResourceLoader.delay = 0;
                            GameState.goTo((byte) 10);
                        } else {
                            state = 1;
                        }
                    }
                }
                break;
            // Fire saves and starts a new game at once. Select clears hasSave and disables the
            // first item of the menu found under id 20 before returning to game state 6.
            case 3:
                if (Input.fire) {
                    Input.clear();
                    if (score > highScore) {
                        highScore = score;
                    }
                    saveGame();
                    reset();
                } else if (Input.selected) {
                    Input.clear();
                    Game.hasSave = false;
                    Achievement menuScreen = GameState.findAchievement((byte) 20);
                    menuScreen.menu.setItem(0, false);
                    menuScreen.menu.select(1);
                    ResourceLoader.delay = 0;
                    GameState.goTo((byte) 6);
                }
                break;
        }
    }

    /**
     * Reuses the first slot whose popup is more than 1600 ms old. If all ten are live, the popup
     * is dropped. A fresh level has all times at 0, so every slot is free.
     */
    private static void addPopup(short unit, short x, short y) {
        for (byte b = 0; b < popupPositions.length; b++) {
            if (Midlet.currentTime - popupTimes[b] > 1600L) {
                popupPositions[b][0] = unit;
                popupPositions[b][1] = x;
                popupPositions[b][2] = y;
                popupTimes[b] = Midlet.currentTime;
                return;
            }
        }
    }

    /**
     * Adds delta to every actor timestamp and to the camera's timers. Each "current time minus
     * start" test then gives the same result as before the shift.
     */
    public static void shiftTimers(long delta) {
        if (camera != null) {
            camera.shiftTimers(delta);
        }
        if (ghosts != null) {
            for (byte b = 0; b < ghosts.length; b++) {
                ghosts[b].scaredStart += delta;
                ghosts[b].lastBlinkTime += delta;
                ghosts[b].poweredStart += delta;
                ghosts[b].lastFrameTime += delta;
                ghosts[b].lastMoveTime += delta;
                ghosts[b].eatenStart += delta;
                ghosts[b].slowedStart += delta;
            }
        }
    }

    /**
     * Loads the tiles for the level, rebuilds the actors and counters, then reads the cell codes.
     * It needs level set first, and camera.loadMap must run before rows and columns are used.
     */
    private static void loadLevel() {
        Image image = ResourceLoader.loadImage("pacman_ts");
        camera.loadMap(mapNames[level], image, image, mapSizes[level][0], mapSizes[level][1]);
        if (tiles == null) {
            tiles = new AnimatedSprite(image, (short) 12, (short) 12);
            tiles.setFrames(new short[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20});
        }
        if (gui == null) {
            Image image2 = ResourceLoader.loadImage("pacman_gui");
            gui = new AnimatedSprite(image2, guiTileMap, guiTileAnim);
            gui.setFrames(new short[]{0, 1, 2, 3, 4, 5, 6, 7, 8});
        }
        ghosts = new MazeActor[5];
        // Each actor is given kind, column and row. Actor 0 starts at cell (9, 9), and kinds 1 and
        // 2 start one cell in from each corner.
        ghosts[0] = new MazeActor((byte) 0, (byte) 9, (byte) 9);
        ghosts[1] = new MazeActor((byte) 1, (byte) 1, (byte) 1);
        ghosts[2] = new MazeActor((byte) 1, (byte) 1, (byte) (camera.rows - 2));
        ghosts[3] = new MazeActor((byte) 2, (byte) (camera.columns - 2), (byte) 1);
        ghosts[4] = new MazeActor((byte) 2, (byte) (camera.columns - 2), (byte) (camera.rows - 2));
        if (units == null) {
            Image image3 = ResourceLoader.loadImage("pacman_units");
            units = new AnimatedSprite(image3, (short) 12, (short) 12);
            units.setFrames(new short[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26});
        }
        type1Eaten = 0;
        type2Eaten = 0;
        bonusCount = 0;
        countA = 0;
        countB = 0;
        powerTotal = 0;
        powerCount = 0;
        popupPositions = new short[10][3];
        popupTimes = new long[10];
        // Starts actor 0 already 1600 ms into its powered phase. It moves at once but cannot be
        // hit for the remaining 4400 ms.
        ghosts[0].powered = true;
        ghosts[0].poweredStart = Midlet.currentTime - 1600L;
        ghosts[0].updateFrame();
        InputStream is = null;
        tileTypeB = tileTypeA = -1;
        try {
            map = new short[camera.rows][camera.columns];
            is = Midlet.openResource("/res/" + mapNames[level] + "_b");
            for (byte b = 0; b < map.length; b++) {
                for (byte b1 = 0; b1 < map[b].length; b1++) {
                    map[b][b1] = (short) (is.read() & 0xFF);
                    // Each paired code randomly starts on either of its two frames, so animated
                    // cells do not all flip in step.
                    if ((map[b][b1] == 2) || (map[b][b1] == 4) || (map[b][b1] == 8) || (map[b][b1] == 14) || (map[b][b1] == 10) || (map[b][b1] == 6) || (map[b][b1] == 17) || (map[b][b1] == 19)) {
                        if (Math.abs(GameState.random.nextInt()) % 2 == 0) {
                            map[b][b1] = (short) (map[b][b1] + 1);
                        }
                    } else if ((map[b][b1] == 3) || (map[b][b1] == 5) || (map[b][b1] == 9) || (map[b][b1] == 15) || (map[b][b1] == 11) || (map[b][b1] == 7) || (map[b][b1] == 18) || (map[b][b1] == 20)) {
                        if (Math.abs(GameState.random.nextInt()) % 2 == 0) {
                            map[b][b1] = (short) (map[b][b1] - 1);
                        }
                    }
                    // tileTypeA takes the first of the pairs 2, 6, 17 or 19 met in row-major
                    // order. The same cell is counted in countA just below.
                    if (tileTypeA == -1) {
                        if ((map[b][b1] == 2) || (map[b][b1] == 3)) {
                            tileTypeA = 2;
                        } else if ((map[b][b1] == 6) || (map[b][b1] == 7)) {
                            tileTypeA = 6;
                        } else if ((map[b][b1] == 17) || (map[b][b1] == 18)) {
                            tileTypeA = 17;
                        } else if ((map[b][b1] == 19) || (map[b][b1] == 20)) {
                            tileTypeA = 19;
                        }
                    }
                    // Once A is known, the first cell of a different one of these four pairs sets
                    // tileTypeB. For example, if A is 6 and a 2 or 3 cell appears, B becomes 2. No
                    // B cell can come before A is set, so countB misses none.
                    if ((tileTypeA != -1) && (tileTypeB == -1)) {
                        if (((map[b][b1] != 2) && (map[b][b1] != 3)) || (tileTypeA == 2)) {
                            if (((map[b][b1] == 6) || (map[b][b1] == 7)) && (tileTypeA != 6)) {
                                tileTypeB = 6;
                            } else if (((map[b][b1] != 17) && (map[b][b1] != 18)) || (tileTypeA == 17)) {
                                if (((map[b][b1] == 19) || (map[b][b1] == 20)) && (tileTypeA != 19)) {
                                    tileTypeB = 19;
                                }
                            } else {
                                tileTypeB = 17;
                            }
                        } else {
                            tileTypeB = 2;
                        }
                    }
                    if (tileTypeA != -1) {
                        if ((map[b][b1] == tileTypeA) || (map[b][b1] == tileTypeA + 1)) {
                            countA++;
                        }
                    }
                    if (tileTypeB != -1) {
                        if ((map[b][b1] == tileTypeB) || (map[b][b1] == tileTypeB + 1)) {
                            countB++;
                        }
                    }
                    if ((map[b][b1] == 10) || (map[b][b1] == 11)) {
                        powerTotal++;
                    }
                }
            }
        } catch (Exception e) {
            // On a read failure, the cells already read stay and the rest stay 0. Play goes on
            // with that grid.
            System.err.println("Error loading packman map: " + e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                    System.gc();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * The read order must mirror saveGame field for field. level is read first because loadLevel
     * needs it. loadLevel also allocates map, ghosts and the popup arrays that the rest of the
     * record then overwrites.
     */
    private void loadGame() {
        RecordStore store = null;
        DataInputStream dis = null;
        ByteArrayInputStream bis = null;
        try {
            // Without a save flag, or if the store cannot be opened without creating it, a new
            // game starts instead.
            if (!Game.hasSave) {
                reset();
            } else {
                try {
                    store = RecordStore.openRecordStore("pacman_from_hell", false);
                } catch (Exception e) {
                    reset();
                }
                if (store != null) {
                    byte[] buf = store.getRecord(1);
                    try {
                        bis = new ByteArrayInputStream(buf);
                        dis = new DataInputStream(bis);
                        level = dis.readByte();
                        loadLevel();
                        state = dis.readByte();
                        // A game saved on the level-complete panel resumes in play. The panel's
                        // advance already loaded and saved the next map.
                        if (state == 2) {
                            state = 1;
                        }
                        lives = dis.readByte();
                        score = dis.readInt();
                        multiplier = dis.readByte();
                        powerCount = dis.readByte();
                        type1Eaten = dis.readByte();
                        type2Eaten = dis.readByte();
                        bonusCount = dis.readByte();
                        for (byte b = 0; b < ghosts.length; b++) {
                            ghosts[b].load(dis);
                        }
                        for (byte b1 = 0; b1 < map.length; b1++) {
                            for (byte b2 = 0; b2 < map[b1].length; b2++) {
                                map[b1][b2] = dis.readShort();
                            }
                        }
                        tileTypeA = dis.readByte();
                        countA = dis.readByte();
                        countACurrent = dis.readByte();
                        tileTypeB = dis.readByte();
                        countB = dis.readByte();
                        countBCurrent = dis.readByte();
                        for (byte b = 0; b < popupPositions.length; b++) {
                            for (byte b1 = 0; b1 < popupPositions[b].length; b1++) {
                                popupPositions[b][b1] = dis.readShort();
                            }
                        }
                        for (byte b = 0; b < popupPositions.length; b++) {
                            // popupTimes are stored as ages, so subtracting them from the current
                            // time puts each popup back at the same point in its 1600 ms life.
                            popupTimes[b] = Midlet.currentTime - dis.readLong();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                }
            }
            if (dis != null) {
                try {
                    dis.close();
                } catch (Exception e) {
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                }
            }
            System.gc();
        }
    }

    // The record layout must stay in step with loadGame.
    public static void saveGame() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(os);
        RecordStore store = null;
        byte[] array = null;
        try {
            dos.writeByte(level);
            dos.writeByte(state);
            dos.writeByte(lives);
            dos.writeInt(score);
            dos.writeByte(multiplier);
            dos.writeByte(powerCount);
            dos.writeByte(type1Eaten);
            dos.writeByte(type2Eaten);
            dos.writeByte(bonusCount);
            for (byte b = 0; b < ghosts.length; b++) {
                ghosts[b].save(dos);
            }
            for (byte b1 = 0; b1 < map.length; b1++) {
                for (byte b2 = 0; b2 < map[b1].length; b2++) {
                    dos.writeShort(map[b1][b2]);
                }
            }
            dos.writeByte(tileTypeA);
            dos.writeByte(countA);
            dos.writeByte(countACurrent);
            dos.writeByte(tileTypeB);
            dos.writeByte(countB);
            dos.writeByte(countBCurrent);
            for (byte b = 0; b < popupPositions.length; b++) {
                for (byte b1 = 0; b1 < popupPositions[b].length; b1++) {
                    dos.writeShort(popupPositions[b][b1]);
                }
            }
            for (byte b = 0; b < popupPositions.length; b++) {
                dos.writeLong(Midlet.currentTime - popupTimes[b]);
            }
            array = os.toByteArray();
            store = RecordStore.openRecordStore("pacman_from_hell", true);
            try {
                // setRecord fails when record 1 does not exist yet. addRecord then makes the first
                // record in a new store, which gets id 1.
                store.setRecord(1, array, 0, array.length);
                Game.hasSave = true;
            } catch (Exception e2) {
                try {
                    store.addRecord(array, 0, array.length);
                    Game.hasSave = true;
                } catch (Exception e3) {
                }
            }
        } catch (Exception e) {
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                }
            }
            try {
                dos.close();
            } catch (Exception e) {
            }
            try {
                os.close();
            } catch (Exception e) {
            }
            System.gc();
        }
    }

    /**
     * Draws the screen for the current state. State 0 is a black fill, 1 and 3 draw the maze and
     * actors, and 2 draws the level-complete panel.
     */
    public final void paint(Graphics g) {
        switch (state) {
            case 0:
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                break;
            case 1:
            case 3:
                camera.paint(g);
                for (byte b = 0; b < map.length; b++) {
                    for (byte b2 = 0; b2 < map[b].length; b2++) {
                        // Codes 0, 1 and anything from 21 up are not drawn over the camera's map.
                        // Every other code listed indexes the tile frame directly.
                        if ((map[b][b2] == 16) || (map[b][b2] == 2) || (map[b][b2] == 3) || (map[b][b2] == 4) || (map[b][b2] == 5) || (map[b][b2] == 6) || (map[b][b2] == 7) || (map[b][b2] == 8) || (map[b][b2] == 9) || (map[b][b2] == 10) || (map[b][b2] == 11) || (map[b][b2] == 12) || (map[b][b2] == 13) || (map[b][b2] == 14) || (map[b][b2] == 15) || (map[b][b2] == 17) || (map[b][b2] == 18) || (map[b][b2] == 19) || (map[b][b2] == 20)) {
                            short x = (short) (b2 * 12 - camera.x + camera.shiftX);
                            short y = (short) (b * 12 - camera.y + camera.shiftY);
                            // Only cells whose top-left corner lies inside the screen bounds plus
                            // a small margin are drawn. Cells hanging off the left or top edge are
                            // skipped.
                            if ((x >= 0) && (x <= GameCanvas.width + 12) && (y >= 0) && (y <= GameCanvas.height + 16)) {
                                tiles.setFrame(map[b][b2]);
                                tiles.setPosition(x, y);
                                tiles.paint(g);
                            }
                        }
                    }
                }
                // Actor 0 is hidden during its 1600 ms freeze after a hit and shown again for the
                // rest of its powered time.
                if ((!ghosts[0].powered) || ((ghosts[0].powered) && (Midlet.currentTime - ghosts[0].poweredStart > 1600L))) {
                    ghosts[0].draw(g, camera);
                }
                for (byte b = 1; b < ghosts.length; b++) {
                    ghosts[b].draw(g, camera);
                }
                for (byte b = 0; b < popupPositions.length; b++) {
                    if (Midlet.currentTime - popupTimes[b] < 1600L) {
                        // Popups rise 24 pixels over their 1600 ms life. For example, 800 ms in,
                        // 800 × 24 / 1600 moves one up 12 pixels.
                        int y = (int) (popupPositions[b][2] - camera.y + camera.shiftY - (Midlet.currentTime - popupTimes[b]) * 12L * 2L / 1600L);
                        units.setFrame(popupPositions[b][0]);
                        units.setPosition((short) (popupPositions[b][1] - camera.x + camera.shiftX), (short) y);
                        units.paint(g);
                        // The life-loss popup, frame 4, also shows frame 3 fixed at the hit point
                        // for the first 800 ms of actor 0's powered phase.
                        if ((popupPositions[b][0] == 4) && (ghosts[0].powered) && (Midlet.currentTime - ghosts[0].poweredStart < 800L)) {
                            units.setFrame(3);
                            units.setPosition((short) (popupPositions[b][1] - camera.x + camera.shiftX), (short) (popupPositions[b][2] - camera.y + camera.shiftY));
                            units.paint(g);
                        }
                    }
                }
                drawHud(g);
                if (state == 3) {
                    // Centres a panel of panelHeight plus soft keys and three text lines. The
                    // shift halves the whole difference, because subtraction binds tighter than
                    // >>.
                    short panelY = (short) (GameCanvas.height - Game.panelHeight - Game.softKeyHeight - Text.charHeight * 3 >> 1);
                    Game.drawPanel(g, panelY, -1);
                    Game.glyphs[245].draw(g, -199, Game.panelHeight + panelY + Text.charHeight);
                    Game.drawSoftKeys(g, 1, 6);
                }
                break;
            case 2:
                g.setColor(15857149);
                int rx;
                int ry;
                // The fill grows from the screen centre to full size over introDuration. For
                // example, with a 240-pixel width, 333 ms into 666 gives rx = 120 × 333 / 666 =
                // 60, a rectangle 120 pixels wide.
                if (Midlet.currentTime - startTime < introDuration) {
                    rx = (int) ((GameCanvas.width >> 1) * (Midlet.currentTime - startTime) / introDuration);
                    ry = (int) ((GameCanvas.height >> 1) * (Midlet.currentTime - startTime) / introDuration);
                    g.fillRect((GameCanvas.width >> 1) - rx, (GameCanvas.height >> 1) - ry, rx * 2, ry * 2);
                } else {
                    g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                }
                drawHud(g);
                // The figures appear only once the background fully covers the screen.
                if (Midlet.currentTime - startTime < introDuration) {
                    break;
                }
                Game.glyphs[128].draw(g, -199, 15);
                units.setFrame(7);
                units.setPosition((short) 24, (short) 30);
                units.paint(g);
                Text text = new Text("");
                text.append(Game.glyphs[129]);
                text.append(new Text(" " + type1Eaten + " "));
                text.append(Game.glyphs[130]);
                text.append(new Text(" 8"));
                text.draw(g, 36, 30);
                units.setFrame(10);
                units.setPosition((short) 24, (short) 45);
                units.paint(g);
                text = new Text("");
                text.append(Game.glyphs[129]);
                text.append(new Text(" " + type2Eaten + " "));
                text.append(Game.glyphs[130]);
                text.append(new Text(" 8"));
                text.draw(g, 36, 45);
                tiles.setFrame(tileTypeA);
                tiles.setPosition((short) 24, (short) 60);
                tiles.paint(g);
                // Taken cells are the count at load minus those left when the map was cleared, at
                // 100 points each, matching the score given on pickup.
                text = new Text(" \u0445 " + (countA - countACurrent) + " = " + (countA - countACurrent) * 100);
                text.draw(g, 36, 60);
                tiles.setFrame(tileTypeB);
                tiles.setPosition((short) 24, (short) 75);
                tiles.paint(g);
                text = new Text(" \u0445 " + (countB - countBCurrent) + " = " + (countB - countBCurrent) * 100);
                text.draw(g, 36, 75);
                tiles.setFrame(12);
                tiles.setPosition((short) 24, (short) 90);
                tiles.paint(g);
                text = new Text(" \u0445 " + bonusCount + " = " + bonusCount * 100);
                text.draw(g, 36, 90);
                // Three markers light at progress above 30, 60 and 90. For example, progress 66
                // lights the first two.
                gui.setFrame(progress > 30 ? 6 : 5);
                gui.setPosition((short) (GameCanvas.width >> 2), (short) (GameCanvas.height - 24));
                gui.paint(g);
                gui.setFrame(progress > 60 ? 6 : 5);
                gui.setPosition((short) (GameCanvas.width >> 1), (short) (GameCanvas.height - 24));
                gui.paint(g);
                gui.setFrame(progress > 90 ? 6 : 5);
                gui.setPosition((short) ((GameCanvas.width >> 1) + (GameCanvas.width >> 2)), (short) (GameCanvas.height - 24));
                gui.paint(g);
                break;
        }
    }

    /**
     * Tiles the frame border around the screen, then, outside state 3, the status line and the
     * corner touch square. Pieces are placed by their bottom-left point, so each y is the bottom
     * edge. Anchor 2 is used for pieces set at the right edge, x = width.
     */
    private static void drawHud(Graphics g) {
        // Integer division, so only whole border pieces are drawn and a leftover strip narrower
        // than one piece stays empty.
        byte tilesX = (byte) (GameCanvas.width / gui.frameWidth(2));
        byte tilesY = (byte) (GameCanvas.height / gui.frameHeight(3));
        gui.setFrame(3);
        gui.step = gui.frameHeight(3);
        for (byte b = 0; b < tilesY; b++) {
            gui.anchor = 0;
            gui.setPosition((short) 0, (short) (gui.step * (b + 1)));
            gui.paint(g);
            gui.anchor = 2;
            gui.setPosition(GameCanvas.width, (short) (gui.step * (b + 1)));
            gui.paint(g);
        }
        for (byte b = 0; b < tilesX; b++) {
            gui.setFrame(2);
            gui.anchor = 0;
            gui.setPosition((short) (gui.frameWidth(2) * b), gui.frameHeight(2));
            gui.paint(g);
            gui.setFrame(4);
            gui.anchor = 0;
            gui.setPosition((short) (gui.frameWidth(4) * b), GameCanvas.height);
            gui.paint(g);
        }
        gui.setFrame(0);
        gui.setPosition((short) 0, gui.frameHeight(0));
        gui.anchor = 0;
        gui.paint(g);
        gui.setPosition(GameCanvas.width, gui.frameHeight(0));
        gui.anchor = 2;
        gui.paint(g);
        gui.setFrame(1);
        gui.setPosition((short) 0, GameCanvas.height);
        gui.anchor = 0;
        gui.paint(g);
        gui.setPosition(GameCanvas.width, GameCanvas.height);
        gui.anchor = 2;
        gui.paint(g);
        // The game-over panel hides the status line and the touch square.
        if (state == 3) {
            return;
        }
        units.setFrame(26);
        units.setPosition((short) 0, (short) (GameCanvas.height - 12 + 2));
        units.paint(g);
        // During state 2, level has already been raised, so showing it unchanged gives the number
        // of the cleared map.
        Text text = new Text(String.valueOf(state == 2 ? level : level + 1));
        text.draw(g, 12, GameCanvas.height - Text.lineHeight);
        units.setFrame(19);
        // Each status item is a 12-pixel icon followed by its text, and x moves past the text plus
        // Text.gap before the next icon.
        int x = 12 + text.width + Text.gap;
        units.setPosition((short) x, (short) (GameCanvas.height - 12 + 2));
        units.paint(g);
        text = new Text(String.valueOf(score));
        text.draw(g, x += 12, GameCanvas.height - Text.lineHeight);
        units.setFrame(20);
        x += text.width + Text.gap;
        units.setPosition((short) x, (short) (GameCanvas.height - 12 + 2));
        units.paint(g);
        text = new Text(String.valueOf(lives));
        text.draw(g, x += 12, GameCanvas.height - Text.lineHeight);
        units.setFrame(5);
        x = x + text.width + Text.gap;
        units.setPosition((short) x, (short) (GameCanvas.height - 12 + 2));
        units.paint(g);
        text = new Text(String.valueOf(powerCount));
        text.draw(g, x + 12, GameCanvas.height - Text.lineHeight);
        // The corner square at the right sits 2 pixels in from the edge. Frame 7 is used on the
        // level-complete panel and frame 8 during play.
        if (state == 2) {
            gui.setFrame(7);
            gui.setPosition((short) (GameCanvas.width - gui.frameWidth(7) - 2), GameCanvas.height);
        } else {
            gui.setFrame(8);
            gui.setPosition((short) (GameCanvas.width - gui.frameWidth(8) - 2), GameCanvas.height);
        }
        gui.anchor = 0;
        gui.paint(g);
    }
}
