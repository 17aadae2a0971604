package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import phone.Midlet;

/**
 * The view on the maze: x, y is the view's origin in the world, shiftX, shiftY where it stands on
 * the screen. A world point is drawn at world - x + shiftX.
 */
public final class Camera {
    public int x;
    public int y;
    public int shiftX;
    public int shiftY;
    public int width;
    public int height;
    public int columns;
    public int rows;
    /**
     * tiles[layer][row][column]; layer 0: 1 = wall, 0 = floor.
     */
    public byte[][][] tiles;
    private final int tileSize;
    private final int screenX;
    private final int screenY;
    private final boolean smooth;
    private Image image;
    private long lastFollowTime;

    public Camera(int tileSize, int screenX, int screenY, int width, int height, boolean smooth) {
        this.tileSize = tileSize;
        this.screenX = screenX;
        this.screenY = screenY;
        this.width = width;
        this.height = height;
        this.smooth = smooth;
    }

    /**
     * Reads the walls from /res/name, one byte a cell, row by row. image0 draws them.
     */
    public void loadMap(String name, Image image0, Image image1, int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
        image = image0;
        tiles = new byte[1][rows][columns];
        try {
            InputStream is = Midlet.openResource("/res/" + name);
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < columns; c++) {
                    tiles[0][r][c] = (byte) is.read();
                }
            }
            is.close();
        } catch (Exception e) {
            System.err.println("Error loading map " + name + ": " + e.getMessage());
        }
        update();
    }

    /**
     * Keeps the view inside the map; a map narrower or shorter than the view is centred.
     */
    public void update() {
        int mapWidth = columns * tileSize;
        int mapHeight = rows * tileSize;
        x = mapWidth <= width ? 0 : Math.max(0, Math.min(x, mapWidth - width));
        y = mapHeight <= height ? 0 : Math.max(0, Math.min(y, mapHeight - height));
        shiftX = screenX + Math.max(0, width - mapWidth) / 2;
        shiftY = screenY + Math.max(0, height - mapHeight) / 2;
    }

    /**
     * Moves the view by dx, dy; a smooth camera goes a part of the way, in step with the time.
     */
    public void follow(int dx, int dy) {
        if (smooth) {
            long elapsed = Math.min(Midlet.currentTime - lastFollowTime, 200L);
            dx = (int) (dx * elapsed / 200L);
            dy = (int) (dy * elapsed / 200L);
        }
        lastFollowTime = Midlet.currentTime;
        x += dx;
        y += dy;
        update();
    }

    public void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                if (tiles[0][r][c] == 1) {
                    g.drawRegion(image, tileSize, 0, tileSize, tileSize, 0, c * tileSize - x + shiftX, r * tileSize - y + shiftY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    public void shiftTimers(long delta) {
        lastFollowTime += delta;
    }
}
