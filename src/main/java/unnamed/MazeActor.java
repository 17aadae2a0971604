/*
 * Moves, turns, animates, saves and draws one maze actor: kind 0 is steered by input, kinds 1 and
 * 2 pick random directions. Position is a cell (column, row) plus a sub-cell offset in hundredths
 * of a pixel from that cell's centre. move advances the offset by the time since lastMoveTime
 * times a speed, and calls chooseDirection when the actor is stopped or reaches a cell centre.
 * chooseDirection sets direction and calls updateFrame, which picks the sprite frame from kind,
 * direction and the powered and scared flags; draw projects cell plus offset through the Camera.
 * save and load use the same field order and store each timer as time elapsed so it resumes
 * against the current clock.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import phone.Midlet;

public final class MazeActor
{
    // directions: 0 - none, 1 - left, -1 - right, 2 - up, -2 - down
    public byte direction;
    // current sprite position
    public byte column;
    /**
     * Cell row; like column it is clamped by move to stay one cell inside the tile grid.
     */
    public byte row;
    public boolean powered;
    /**
     * Offset from the cell centre in hundredths of a pixel; a cell is 12 pixels, so move keeps it
     * roughly between -600 and 600 and shifts the cell once it passes half a cell.
     */
    public short offsetX;
    public short offsetY;
    // type of the actor: 0 - pacman, 1 and 2 - ghosts
    public byte kind;
    public AnimatedSprite sprite = null;
    public boolean scared;
    public long lastBlinkTime;
    /**
     * Distance per elapsed millisecond, scaled so that ms * speed / 100 gives hundredths of a
     * pixel; 300 moves 3000 hundredths, i.e. 30 pixels, per second.
     */
    public short speed;
    public boolean eaten;
    public long eatenStart;
    public long scaredStart;
    public long poweredStart;
    public boolean slowed;
    public long slowedStart;

    /**
     * Mutable statics shared by every actor; a new actor reads them in its constructor, so changes
     * only affect actors built afterwards.
     */
    public static short baseSpeed = 300;
    public static short startSpeed = 504;

    /**
     * Clock value from which move measures elapsed time; each move step that changes an offset
     * resets it.
     */
    public long lastMoveTime;
    public long lastFrameTime;


    public MazeActor(byte kind, byte column, byte row)
    {
        direction = 0;
        this.kind = kind;
        if (this.kind == 0)
        {
            this.speed = MazeActor.startSpeed;
        }
        else
            this.speed = (short) (MazeActor.baseSpeed + MazeActor.baseSpeed * PacmanGame.level / PacmanGame.mapNames.length);

        Image image = ResourceLoader.loadImage("pacman_units");
        // Frames are 12x12 pixels, the same size as one maze cell used by move and draw.
        this.sprite = new AnimatedSprite(image, (short) 12, (short) 12);
        this.sprite.setFrames(new short[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26});
        this.column = column;
        this.row = row;
        this.offsetX = 0;
        this.offsetY = 0;
        this.direction = 0;
        this.powered = false;
        this.scared = false;
        this.slowed = false;

        // Starts the movement clock at creation so the first move does not see the whole time
        // since startup as elapsed.
        lastMoveTime = Midlet.currentTime;
    }

    /**
     * column_transit allows a turn decision at a cell centre; the recursive call after a turn
     * passes false so one call makes at most one decision.
     */
    public final void move(Camera camera, short map[][], boolean column_transit)
    {
        int factor = 0;
        short effectiveSpeed = speed;
        if (slowed || scared)
        {
            if (!powered)
            {
                // Halving by subtracting the shifted value rounds up: 301 becomes 301 - 150 = 151;
                // a powered actor skips this.
                effectiveSpeed -= effectiveSpeed >> 1;
            }
        }
        if (powered)
        {
            // Powered adds a quarter: 504 becomes 504 + 126 = 630.
            effectiveSpeed += effectiveSpeed >> 2;
        }
        switch (direction)
        {
            // A stopped actor only tries to pick a direction; resetting the clock keeps the idle
            // time from being turned into distance on the next call.
            case 0:
                chooseDirection(camera);
                lastMoveTime = Midlet.currentTime;
                return;
            case 1:
                // Example: 40 ms at speed 300 gives 40 * 300 / 100 = 120 hundredths, 1.2 pixels.
                factor = (short) ((Midlet.currentTime - lastMoveTime) * effectiveSpeed / 100L);
                // Capping at half a cell (600 of 1200) means one call can cross at most one cell
                // centre.
                if (factor >= 600) factor = 600;
                short newPosition = (short) (offsetX - factor);
                // A product of zero or below means the old and new offsets lie on opposite sides
                // of the centre or one is exactly on it, so this step reaches the centre.
                if (offsetX * newPosition <= 0 && column_transit) // reached the cell centre
                {
                    // A ghost that is not powered, on a cell whose map value is 12, is marked
                    // eaten; rewriting the cell to 13 stops the same cell from triggering again.
                    if ((map[row][column] == 12) && (kind == 2 || kind == 1) && !powered)
                    {
                        eaten = true;
                        eatenStart = Midlet.currentTime;
                        map[row][column] = 13;
                        updateFrame();
                        return;
                    }

                    // After a turn the recursive call moves in the new direction using the same
                    // lastMoveTime, so the elapsed time is spent once, now along the new axis; if
                    // no turn is taken and the next cell ahead is a wall (tile 1) the actor stops
                    // at the centre with both offsets zeroed.
                    if (chooseDirection(camera))
                    {
                        move(camera, map, false);
                        return;
                    }
                    else if (camera.tiles[0][row][column - 1] == 1)
                    {
                        offsetY = 0;
                        offsetX = 0;
                        direction = 0;
                        return;
                    }
                }
                offsetX = newPosition;
                lastMoveTime = Midlet.currentTime;
                // Passing six whole pixels left of centre moves into the next cell; adding 1200
                // re-expresses the offset from that cell's centre, e.g. -650 becomes 550.
                if (offsetX / 100 <= -6)
                {
                    column--;
                    // Keeps column within 1..columns-2, so lookups at column-1 and column+1
                    // stay inside tiles.
                    if (column < 1) column = 1;
                    offsetX += 1200;
                }
                break;
            case -1:
                factor = (short) ((Midlet.currentTime - lastMoveTime) * effectiveSpeed / 100L);
                if (factor >= 600) factor = 600;
                newPosition = (short) (offsetX + factor);
                if (offsetX * newPosition <= 0 && column_transit)
                {
                    if ((map[row][column] == 12) && (kind == 2 || kind == 1) && !powered)
                    {
                        eaten = true;
                        eatenStart = Midlet.currentTime;
                        map[row][column] = 13;
                        updateFrame();
                        return;
                    }

                    if (chooseDirection(camera))
                    {
                        move(camera, map, false);
                        return;
                    }
                    else if (camera.tiles[0][row][column + 1] == 1)
                    {
                        offsetY = 0;
                        offsetX = 0;
                        direction = 0;
                        return;
                    }
                }
                offsetX = newPosition;
                lastMoveTime = Midlet.currentTime;
                if (offsetX / 100 >= 6)
                {
                    column++;
                    // Same clamp on the right side, keeping column + 1 inside the tile row.
                    if (column > camera.columns - 2) column = (byte) (camera.columns - 2);
                    offsetX -= 1200;
                }
                break;
            case 2:
                factor = (short) ((Midlet.currentTime - lastMoveTime) * effectiveSpeed / 100L);
                if (factor >= 600) factor = 600;
                newPosition = (short) (offsetY - factor);
                if (offsetY * newPosition <= 0 && column_transit)
                {
                    if ((map[row][column] == 12) && (kind == 2 || kind == 1) && !powered)
                    {
                        eaten = true;
                        eatenStart = Midlet.currentTime;
                        map[row][column] = 13;
                        updateFrame();
                        return;
                    }

                    if (chooseDirection(camera))
                    {
                        move(camera, map, false);
                        return;
                    }
                    else if (camera.tiles[0][row - 1][column] == 1)
                    {
                        offsetY = 0;
                        offsetX = 0;
                        direction = 0;
                        return;
                    }
                }
                offsetY = newPosition;
                lastMoveTime = Midlet.currentTime;
                if (offsetY / 100 <= -6)
                {
                    row--;
                    // Row is clamped the same way as column so row - 1 and row + 1 stay inside the
                    // tiles.
                    if (row < 1) row = 1;
                    offsetY += 1200;
                }
                break;
            case -2:
                factor = (short) ((Midlet.currentTime - lastMoveTime) * effectiveSpeed / 100L);
                if (factor >= 600) factor = 600;
                newPosition = (short) (offsetY + factor);
                if (offsetY * newPosition <= 0 && column_transit)
                {
                    if ((map[row][column] == 12) && (kind == 2 || kind == 1) && !powered)
                    {
                        eaten = true;
                        eatenStart = Midlet.currentTime;
                        map[row][column] = 13;
                        updateFrame();
                        return;
                    }

                    if (chooseDirection(camera))
                    {
                        move(camera, map, false);
                        return;
                    }
                    else if (camera.tiles[0][row + 1][column] == 1)
                    {
                        offsetY = 0;
                        offsetX = 0;
                        direction = 0;
                        return;
                    }
                }
                offsetY = newPosition;
                lastMoveTime = Midlet.currentTime;
                if (offsetY / 100 >= 6)
                {
                    row++;
                    // Keeps row + 1 inside the grid for the wall checks.
                    if (row > camera.rows - 2) row = (byte) (camera.rows - 2);
                    offsetY -= 1200;
                }
                break;
        }
    }

    /**
     * Returns true when a direction was set (for ghosts, even if it equals the current one) and
     * false when nothing applies; move relies on this to decide whether to recurse or stop at a
     * wall.
     */
    private boolean chooseDirection(Camera camera)
    {
        if (kind == 0)
        {   // pacman controls redirection
            // On touch, the press is turned into a virtual key pointing from the actor's pixel
            // position toward the touch point in map coordinates.
            if (GameCanvas.AndroidVersion && (Input.state == 3 || Input.state == 1))
            {
                int dx = camera.x - camera.shiftX + Input.touchX - column * 12 - offsetX / 100;
                int dy = camera.y - camera.shiftY + Input.touchY - row * 12 - offsetY / 100;
                // The larger axis wins; on a tie the vertical branch is taken.
                if (Math.abs(dx) > Math.abs(dy))
                {
                    if (dx > 0)
                    {
                        Input.rightPressed = true;
                    }
                    else
                    {
                        Input.leftPressed = true;
                    }
                }
                else
                {
                    if (dy > 0)
                    {
                        Input.downPressed = true;
                    }
                    else
                    {
                        Input.upPressed = true;
                    }
                }
            }
            // Keys are tested in the order right, left, up, down and the first one whose target
            // cell is not a wall is taken; a key for the current direction is skipped, so holding
            // it returns false and keeps the actor moving.
            if (direction != -1 && Input.rightPressed && camera.tiles[0][row][column + 1] != 1)
            {
                Input.clearKeys();
                // Zeroing the offset on the other axis snaps the actor onto the new line of
                // travel.
                offsetY = 0;
                direction = -1;
                updateFrame();
            }
            else if (direction != 1 && Input.leftPressed && (camera.tiles[0][row][column - 1] != 1))
            {
                Input.clearKeys();
                offsetY = 0;
                direction = 1;
                updateFrame();
            }
            else if (direction != 2 && Input.upPressed && camera.tiles[0][row - 1][column] != 1)
            {
                Input.clearKeys();
                offsetX = 0;
                direction = 2;
                updateFrame();
            }
            else if (direction != -2 && Input.downPressed && camera.tiles[0][row + 1][column] != 1)
            {
                Input.clearKeys();
                offsetX = 0;
                direction = -2;
                updateFrame();
            }
            else
            {
                // Nothing new pressed or the way is blocked; move then stops the actor only if the
                // cell ahead is a wall.
                return false;
            }
        }
        else if (kind == 1 || kind == 2)
        {
            // the current direction is added twice so ghosts prefer to keep going
            byte new_direction = 10;
            // Candidates exclude the exact reverse of the current direction; example: moving left
            // with left and up open gives [1, 1, 2], so left is kept two times in three.
            Vector v = new Vector();
            if (direction != 1 && camera.tiles[0][row][column + 1] != 1)
            {
                v.addElement(new Integer(-1));
                if (direction == -1) v.addElement(new Integer(-1));
            }
            if (direction != -1 && camera.tiles[0][row][column - 1] != 1)
            {
                v.addElement(new Integer(1));
                if (direction == 1) v.addElement(new Integer(1));
            }
            if (direction != -2 && camera.tiles[0][row - 1][column] != 1)
            {
                v.addElement(new Integer(2));
                if (direction == 2) v.addElement(new Integer(2));
            }
            if (direction != 2 && camera.tiles[0][row + 1][column] != 1)
            {
                v.addElement(new Integer(-2));
                if (direction == -2) v.addElement(new Integer(-2));
            }
            // dead end: turn back
            if (v.size() == 0 && (((direction == -1) && (camera.tiles[0][row][column + 1] == 1))
                    || ((direction == 1) && (camera.tiles[0][row][column - 1] == 1))
                    || ((direction == 2) && (camera.tiles[0][row - 1][column] == 1))
                    || ((direction == -2) && (camera.tiles[0][row + 1][column] == 1))))
                v.addElement(new Integer(-direction));
            // Math.abs is needed because the remainder of a negative random int is negative; the
            // index stays below v.size().
            if (v.size() != 0) new_direction = ((Integer) v.elementAt(Math.abs(GameState.random.nextInt() % v.size()))).byteValue();
            else
            {
                return false;
            }
            // Only a real change of direction refreshes the sprite frame.
            if (direction != new_direction)
            {
                direction = new_direction;
                updateFrame();
            }
            // Snap onto the new axis as the player branch does, so the actor travels along a cell
            // line.
            if (direction == 1 || direction == -1)
            {
                offsetY = 0;
            }
            if (direction == 2 || direction == -2)
            {
                offsetX = 0;
            }
        }
        else
        {
            return false;
        }

        return true;
    }

    /**
     * Frames are only set for known kinds and non-zero directions; a stopped actor keeps its
     * current frame.
     */
    public final void updateFrame()
    {
        // picks the sprite frame for the current kind, direction and state
        if (kind == 0)
        {
            if (direction == 1)
            {
                sprite.setFrame(0);
            }
            else if (direction == -1)
            {
                sprite.setFrame(0);
                // Rightward movement reuses frame 0 with transform value 2 and returns early so
                // the shared tail below cannot reset the transform to 0.
                sprite.transform = 2;
                lastFrameTime = Midlet.currentTime;
                return;
            }
            else if (direction == 2)
            {
                sprite.setFrame(2);
            }
            else if (direction == -2)
            {
                sprite.setFrame(1);
            }
            else
            {
                return;
            }
        }
        else if (kind == 1)
        {
            // A powered ghost shows frame 18 whatever its direction and falls through to the
            // shared tail, which clears the transform.
            if (powered)
            {
                sprite.setFrame(18);
            }
            else
            {
                if (direction == 1)
                {
                    sprite.setFrame(scared ? 12 : 6);
                    sprite.transform = 0;
                    lastFrameTime = Midlet.currentTime;
                    return;
                }
                else if (direction == -1)
                {
                    sprite.setFrame(scared ? 12 : 6);
                    sprite.transform = 2;
                    lastFrameTime = Midlet.currentTime;
                    return;
                }
                else if (direction == 2)
                {
                    sprite.setFrame(scared ? 14 : 8);
                    sprite.transform = 0;
                    lastFrameTime = Midlet.currentTime;
                    return;
                }
                else if (direction == -2)
                {
                    sprite.setFrame(scared ? 13 : 7);
                    sprite.transform = 0;
                    lastFrameTime = Midlet.currentTime;
                    return;
                }
                else
                {
                    return;
                }
            }
        }
        else if (kind == 2)
        {
            if (powered)
            {
                sprite.setFrame(18);
            }
            else
            {
                if (direction == 1)
                {
                    sprite.setFrame(scared ? 15 : 9);
                    sprite.transform = 0;
                    lastFrameTime = Midlet.currentTime;
                    return;
                }
                else if (direction == -1)
                {
                    sprite.setFrame(scared ? 15 : 9);
                    sprite.transform = 2;
                    lastFrameTime = Midlet.currentTime;
                    return;
                }
                else if (direction == 2)
                {
                    sprite.setFrame(scared ? 17 : 11);
                    sprite.transform = 0;
                    lastFrameTime = Midlet.currentTime;
                    return;
                }
                else if (direction == -2)
                {
                    sprite.setFrame(scared ? 16 : 10);
                    sprite.transform = 0;
                    lastFrameTime = Midlet.currentTime;
                    return;
                }
                else
                {
                    return;
                }
            }
        }
        else
        {
            return;
        }

        // Reached only by branches that did not return early: kind 0 moving left, up or down, and
        // powered ghosts.
        sprite.transform = 0;
        lastFrameTime = Midlet.currentTime;

    }

    /**
     * Field order must match load exactly; speed, lastMoveTime, lastBlinkTime and the sprite are
     * not written.
     */
    public final void save(DataOutputStream out) throws IOException
    {
        //save state
        out.writeByte(kind);
        out.writeByte(direction);
        out.writeByte(column);
        out.writeByte(row);
        out.writeShort(offsetX);
        out.writeShort(offsetY);

        out.writeBoolean(powered);
        // Elapsed time rather than the start time is stored, so a timer that ran 1000 ms before
        // saving still counts 1000 ms after loading.
        out.writeLong(Midlet.currentTime - poweredStart);

        out.writeBoolean(scared);
        out.writeLong(Midlet.currentTime - scaredStart);

        out.writeBoolean(eaten);
        out.writeLong(Midlet.currentTime - eatenStart);

        out.writeBoolean(slowed);
        out.writeLong(Midlet.currentTime - slowedStart);
    }

    /**
     * Reads fields in the order save wrote them.
     */
    public final void load(DataInputStream in) throws IOException
    {
        //load state
        kind = in.readByte();
        direction = in.readByte();

        column = in.readByte();
        row = in.readByte();
        offsetX = in.readShort();
        offsetY = in.readShort();

        powered = in.readBoolean();
        // Rebuilds the start relative to the current clock: 1000 ms saved with the clock at 5000
        // gives poweredStart 4000.
        poweredStart = Midlet.currentTime - in.readLong();

        scared = in.readBoolean();
        scaredStart = Midlet.currentTime - in.readLong();

        eaten = in.readBoolean();
        eatenStart = Midlet.currentTime - in.readLong();

        slowed = in.readBoolean();
        slowedStart = Midlet.currentTime - in.readLong();


        // Refreshes the sprite so it matches the restored kind, direction and flags.
        updateFrame();
    }

    /**
     * Computes the screen position from cell and offset and paints the sprite unless it lies
     * outside a margin around the screen.
     */
    public final void draw(Graphics g, Camera c)
    {
        boolean visibility = true;

        // Cell times 12 pixels plus the offset in whole pixels, moved into screen space by the
        // camera position and shift.
        short drawOffsetX = (short) (column * 12 + offsetX / 100 - c.x + c.shiftX);
        short drawOffsetY = (short) (row * 12 + offsetY / 100 - c.y + c.shiftY);

        // Allows 12 extra pixels horizontally and 16 vertically past the right and bottom edges;
        // anything left of or above the screen is skipped.
        if (drawOffsetX < 0 || drawOffsetX > GameCanvas.width + 12 || drawOffsetY < 0 || drawOffsetY > GameCanvas.height + 16)
        {
            visibility = false;
        }


        // A powered kind 0 actor blinks: it is painted only during the first 350 ms of each cycle,
        // hidden after that, and the cycle restarts once more than 550 ms have passed.
        if (kind == 0 && powered)// draw blinking effects instead of sprite
        {
            if (Midlet.currentTime - lastBlinkTime < 350)
            {
                if (visibility)
                {
                    sprite.setPosition(drawOffsetX, drawOffsetY);
                    sprite.paint(g);
                }
            }
            else if (Midlet.currentTime - lastBlinkTime > 550)
            {
                // Restarting here hides the sprite for this call; it reappears on the next call
                // within 350 ms.
                lastBlinkTime = Midlet.currentTime;
            }

        }
        else
        {
            if (visibility)
            {
                sprite.setPosition(drawOffsetX, drawOffsetY);
                sprite.paint(g);
            }
        }
    }
}
