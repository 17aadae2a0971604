package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames of one image: either a grid of equal cells, each drawn from its top-left corner, or frames
 * put together from rectangles of the image, each part placed from the frame's bottom-left point.
 */
public final class AnimatedSprite {
    private final Image image;
    /**
     * The image's rectangles {x, y, w, h}.
     */
    private final short[][] tileMap;
    /**
     * For each frame its parts {rectangle, dx, dy}.
     */
    private final short[][][] tileAnim;
    private short[] frames;
    private int index;
    private short x;
    private short y;
    /**
     * A MIDP Sprite transform (2 mirrors the frame).
     */
    public int transform;
    /**
     * 0: x is the frame's left edge, 2: its right edge.
     */
    public int anchor;
    /**
     * A spare value for the caller.
     */
    public short step;

    public AnimatedSprite(Image image, short frameWidth, short frameHeight) {
        this.image = image;
        int columns = image.getWidth() / frameWidth;
        int count = columns * (image.getHeight() / frameHeight);
        tileMap = new short[count][];
        tileAnim = new short[count][][];
        for (int i = 0; i < count; i++) {
            tileMap[i] = new short[]{(short) (i % columns * frameWidth), (short) (i / columns * frameHeight), frameWidth, frameHeight};
            tileAnim[i] = new short[][]{{(short) i, 0, 0}};
        }
    }

    public AnimatedSprite(Image image, short[][] tileMap, short[][][] tileAnim) {
        this.image = image;
        this.tileMap = tileMap;
        this.tileAnim = tileAnim;
    }

    public void setFrames(short[] frames) {
        this.frames = frames;
    }

    public void setFrame(int index) {
        this.index = index;
    }

    public void setPosition(short x, short y) {
        this.x = x;
        this.y = y;
    }

    public short frameWidth(int index) {
        short[][] parts = tileAnim[frames[index]];
        int right = 0;
        for (int i = 0; i < parts.length; i++) {
            right = Math.max(right, parts[i][1] + tileMap[parts[i][0]][2]);
        }
        return (short) right;
    }

    public short frameHeight(int index) {
        short[][] parts = tileAnim[frames[index]];
        int top = 0;
        int bottom = 0;
        for (int i = 0; i < parts.length; i++) {
            top = Math.min(top, parts[i][2]);
            bottom = Math.max(bottom, parts[i][2] + tileMap[parts[i][0]][3]);
        }
        return (short) (bottom - top);
    }

    public void paint(Graphics g) {
        short[][] parts = tileAnim[frames[index]];
        int left = anchor == 2 ? x - frameWidth(index) : x;
        for (int i = 0; i < parts.length; i++) {
            short[] r = tileMap[parts[i][0]];
            g.drawRegion(image, r[0], r[1], r[2], r[3], transform, left + parts[i][1], y + parts[i][2], Graphics.TOP | Graphics.LEFT);
        }
    }
}
