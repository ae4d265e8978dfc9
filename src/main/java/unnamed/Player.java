/*
 * Tracks the player's facing direction on the grid and turns it one step at a time toward a
 * requested direction, setting dirty whenever it changes. move changes only the facing fields and
 * dirty; callers change col and row themselves. updateAngle then turns the current facing into the
 * shared angle and frames values used for drawing. paint asks GameView to redraw the map over the
 * rectangle at prevCol and prevRow.
 */
package unnamed;

public class Player extends GridObject
{
    /**
     * Facing per axis as -1, 0 or 1; the start value (0,-1) maps to angle 0 in updateAngle.
     */
    public byte dirX = 0; // delta
    public byte dirY = -1;
    public byte moveX = dirX;
    public byte moveY = dirY;
    /**
     * Random 0 or 1. Walking code toggles it each step so that straight directions alternate
     * between frames 0 and 1.
     */
    public byte flip = (byte)(GameMap.random.nextInt() & 1);
    /**
     * Static, so every Player shares one frames and angle pair, and each updateAngle call
     * overwrites it.
     */
    public static int frames = 0;
    public static int angle = 0;

    
    public Player(byte x, byte y, byte width, byte height)
    {
        super(x, y, width, height);
    }
    
    public void paint()
    {
        GameView.drawMap(prevCol, prevRow, width, height);
    }

    /**
     * Each call moves the facing one eighth-turn. For example, from (0,-1), move(1,0) gives (1,-1)
     * and a second call gives (1,0).
     */
    public boolean move(byte dx, byte dy)
    {
        moveX = dx;
        moveY = dy;
        
        // A request matching the current facing returns false and leaves dirty untouched.
        if (dx == dirX && dy == dirY)
            return false;
            
        if (dx == 0)
        {
            if (dirY == dy)
                dirX = 0;
            else
            {
                // A full reversal passes through the positive-x side. For example, (0,-1) then
                // (1,-1), (1,0), (1,1) and finally (0,1).
                if (dirX == 0)
                    dirX = 1;
                else
                    dirY += dy;
            }
        }
        else
        {
            if (dirX == dx)
                dirY = 0;
            else if (dirY == 0)
                dirY = 1;
            else
                dirX += dx;
        }

        dirty = true;
        return true;
    }
    
    public final void updateAngle()
    {
        frames = 0;
        angle = 0;
        
        // Straight directions use frames = flip. Diagonals use frame 2, and (1,1) shares 270 with
        // right. With a facing of (0,0), both values stay 0.
        if (dirX > 0)
            if (dirY > 0)
            {
                angle = 270;
                frames = 2;
            }
            else if (dirY < 0)
            {
                angle = 0;
                frames = 2;
            }
            else
            {
            angle = 270;
            frames = flip;
            }
        else if (dirX < 0)
            if (dirY > 0)
            {
                angle = 180;
                frames = 2;
            }
            else if (dirY < 0)
            {
                angle = 90;
                frames = 2;
            }
            else
            {
                angle = 90;
                frames = flip;
            }
        else if (dirY > 0)
        {
            angle = 180;
            frames = flip;
        }
        else if (dirY < 0)
        {
            angle = 0;
            frames = flip;
        }
    }
}
