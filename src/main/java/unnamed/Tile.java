/*
 * Models one map object whose negative kind code picks both its sprite and its behaviour, while
 * stage counts animation steps. onTouch and canPush apply the effects of contact, mostly on
 * GameMap.player. update advances animations that contact started, and render draws the current
 * sprite. onTurn and onHit write state back into GameMap.tiles at the cell offset by the scroll
 * position. Contact often turns a tile into another kind: for example, -4 becomes -44 and then
 * -35, whose animation runs until solid is set. Once solid is set, update and onTouch do nothing
 * and canPush returns true at once.
 */
package unnamed;

public class Tile extends GridObject
{
    /**
     * Changed in place by contact and by finished animations, so render and every switch read the
     * current value.
     */
    public byte kind; // ID    
    /**
     * In render, stage times width (or times height for 90-degree sprites) picks the sheet column
     * of the current frame.
     */
    private byte stage = 0;
    /**
     * Number of random explosions drawn when a -1 tile is touched.
     */
    public int count = 5; // if exploded
    
    public Tile(byte col, byte row, byte width, byte height, byte type)
    {
        super(col, row, width, height);
        kind = type;
    }

    
    public void render()
    {
        // Cleared first, so kinds with no case below draw nothing yet still count as drawn.
        dirty = false;
        
        switch (kind)
        {
            case -16:
            case -15:
                // For example, with width 2 at stage 2 the frame is read from x 4, row 11. -15
                // shows the same frames rotated 180 degrees.
                GameCanvas.drawSprite(GameCanvas.tileSheet, col, row, width, height, 0 + stage * width, 11, (kind == -16)?0:180);
                break;
                
            case -41:
            case -40:
                // The opened forms that -16 and -15 turn into; they draw one fixed frame, so stage
                // no longer matters.
                GameCanvas.drawSprite(GameCanvas.tileSheet, col, row, width, height, 12, 11, (kind == -40)?0:180);
                break;
                
            case -12:
                GameCanvas.drawSprite(GameCanvas.tileSheet, col, row, width, height, 0 + stage * width, 8, 0);
                break;
            case -13:
                // With a 90-degree rotation the frame step uses height. For example, height 3 at
                // stage 1 reads from x 3.
                GameCanvas.drawSprite(GameCanvas.tileSheet, col, row, width, height, 0 + stage * height, 8, 90);
                break;

            case -7:
                GameCanvas.drawSprite(GameCanvas.tileSheet, col, row, width, height, 0 + stage * width, 10, 0);
                break;
            case -8:
                GameCanvas.drawSprite(GameCanvas.tileSheet, col, row, width, height, 0 + stage * height, 10, 90);
                break;

            // enemy
            case -39:
                // Enemy sheet, stepped the same way: by height for the 90-degree kind and by width
                // for the upright one.
                GameCanvas.drawSprite(GameCanvas.enemySheet, col, row, width, height, 0 + stage * height, 3, 90);
                break;
            case -38:
                GameCanvas.drawSprite(GameCanvas.enemySheet, col, row, width, height, 0 + stage * width, 3, 0);
                break;

            case -37:
                GameCanvas.drawSprite(GameCanvas.enemySheet, col, row, width, height, 0 + stage * width, 2, 0);
                break;
            case -36:
                GameCanvas.drawSprite(GameCanvas.enemySheet, col, row, width, height, 0 + stage * height, 2, 90);
                break;

            case -35:
                GameCanvas.drawSprite(GameCanvas.enemySheet, col, row, width, height, 0 + stage * width, 0, 0);
                break;
                
            case -31:
                // Four kinds share one frame, distinguished only by rotation.
                GameCanvas.drawSprite(GameCanvas.tileSheet, col, row, width, height, 4, 8, 90); break;
            case -30:
                GameCanvas.drawSprite(GameCanvas.tileSheet, col, row, width, height, 4, 8, 270); break;
            case -29:
                GameCanvas.drawSprite(GameCanvas.tileSheet, col, row, width, height, 4, 8, 0); break;
            case -28:
                GameCanvas.drawSprite(GameCanvas.tileSheet, col, row, width, height, 4, 8, 180); break;

            case -26:
                GameCanvas.drawSprite(GameCanvas.tileSheet, col, row, width, height, 8, 4, 0); break;

            case -9: 
                GameCanvas.drawSprite(GameCanvas.tileSheet, col, row, width, height, 10, 1, 0); break;
            case -19: 
                GameCanvas.drawSprite(GameCanvas.tileSheet, col, row, width, height, 4, 0, 0); break;
            case -18: 
                GameCanvas.drawSprite(GameCanvas.tileSheet, col, row, width, height, 6, 0, 0); break;
            case -17: 
                GameCanvas.drawSprite(GameCanvas.tileSheet, col, row, width, height, 4, 6, 0); break;
            case -14: 
                GameCanvas.drawSprite(GameCanvas.tileSheet, col, row, width, height, 6, 6, 0); break;
            case -4: 
                GameCanvas.drawSprite(GameCanvas.tileSheet, col, row, width, height, 0, 0, 0); break;
            case -2: 
                GameCanvas.drawSprite(GameCanvas.tileSheet, col, row, width, height, 10, 0, 0); break;
            case -3:
                GameCanvas.drawSprite(GameCanvas.tileSheet, col, row, width, height, 8, 0, 0); break;
            case -1: 
                GameCanvas.drawSprite(GameCanvas.tileSheet, col, row, width, height, 12, 0, 0); break;

            case -22:
                GameCanvas.drawSprite(GameCanvas.tileSheet, col, row, width, height, 0, 9, 0); break;
            case -23:
                GameCanvas.drawSprite(GameCanvas.tileSheet, col, row, width, height, 0, 9, 180); break;

            case -45:
                // Draws a fixed 6-by-2 sprite centred across the tile's width. For example, width
                // 10 places it at col + 2.
                GameCanvas.drawSprite(GameCanvas.tileSheet, col + (width - 6)/2, row, 6, 2, 0, 4, 0);
                break;
                
            case -43:
                GameCanvas.drawSprite(GameCanvas.tileSheet, col, row, width, height, 8, 2, 0);
                break;

            case -44:
                GameCanvas.drawSprite(GameCanvas.tileSheet, col, row, width, height, 2, 0, 0);
                break;

            case -42:
                GameCanvas.drawSprite(GameCanvas.tileSheet, col, row, width, height, 6, 2, 0);
                break;

            case -5:
                // The frame advances with stage from 1 to 3 while update animates it.
                GameCanvas.drawSprite(GameCanvas.tileSheet, col, row, width, height, 0 + stage * width, 2, 0);
                break;

            case -6:
                // The sprite switches two columns to the right once this level's detonator is set,
                // and stays that way.
                GameCanvas.drawSprite(GameCanvas.tileSheet, col, row, width, height, 0 + ((GameMap.detonators[GameMap.levelIndex])?2:0), 6, 0);
                break;
    }
        
    }
    
    public void onHit()
    {
        switch (kind)
        {
            case -39: case -38:
            case -37: case -36:
            case -35:
                break;
            default:
                // col and row are relative to the scroll position, hence the added scroll offsets.
                // Enemy kinds leave their cell unchanged.
                GameMap.tiles[col + GameMap.scrollX][row+GameMap.scrollY] = 46; 
            break;
        }
    }
    
    public void onTurn()
    {
        switch (kind)
        {
            case -39: case -38:
            case -37: case -36:
            case -35:
                break;

            case -16: case -15:
                    // Only an unstarted -16 or -15 is written back; a started animation is not
                    // saved to the map.
                    if (stage == 0 && !solid)
                        GameMap.tiles[col + GameMap.scrollX][row+GameMap.scrollY] = kind;
                break;

            case -5:
                if (stage != 0)
                {
                    if (!solid)
                        GameMap.tiles[col + GameMap.scrollX][row+GameMap.scrollY] = ((GameMap.random.nextInt() % 2 == 0)?(byte)-42:(byte)-43);
                }
                else
                {
                    if (!solid)
                        GameMap.tiles[col + GameMap.scrollX][row+GameMap.scrollY] = kind;
                }
                break;
                
            default:
                // Any other non-solid tile stores its current kind, so changes from contact
                // persist in the map.
                if (!solid)
                    GameMap.tiles[col + GameMap.scrollX][row+GameMap.scrollY] = kind;
                break;
        }   

    }

    public boolean canPush() throws Exception
    {
        // Solid tiles return true with no effect, so each pickup below pays out only once.
        if (solid) return true;
        
        switch (kind)
        {
            case -45:
                {
                    boolean flag = true;
                    // The end is reached only when every detonator is set; an empty array would
                    // count as all set.
                    for (int i = 0; i < GameMap.detonators.length; i++)
                        flag &= GameMap.detonators[i];                    
                    // Returns false whether or not the game ended.
                    if (flag) GameMap.endGame(true);
                }
                return false;

            case -43:
                GameMap.player.addPoints(400);
                GameMap.screen.flashScreen();
                // Becoming -42 makes the 400 points a one-time reward, since -42 falls to the
                // default case.
                kind = -42;
                dirty = true;
                return false;

            case -8:
            case -7:
                // Needs at least one food item and only fires at stage 0; update then advances
                // the stage and sets solid.
                if (stage == 0 && GameMap.player.getFood() > 0)
                {
                    GameMap.player.addFood(-1);
                    GameCanvas.playSound(1, GameCanvas.tone6, 1, 255);
                    stage++;
                    dirty = true;
                }
                return false;

            // Pickups apply their effect, flash the screen, become solid and return true.
            case -14:
                GameMap.player.addPoints(150);
                GameMap.screen.flashScreen();
                solid = true;
                return true;
            case -2:
                GameMap.player.addEnergy(15);
                GameMap.screen.flashScreen();
                solid = true;
                return true;
            case -3:
                GameMap.player.changeHealth(30);
                GameMap.screen.flashScreen();
                solid = true;
                return true;
            case -17:
                GameMap.player.changeHealth(10);
                GameMap.screen.flashScreen();
                solid = true;
                return true;
                
            case -18:
                GameMap.player.addPoints(250);
                GameMap.screen.flashScreen();
                solid = true;
                return true;

            case -19:
                GameMap.player.addPoints(40);
                GameMap.screen.flashScreen();
                solid = true;
                return true;
                
            case -9: 
                GameMap.player.addFood(1);
                GameCanvas.playSound(1, GameCanvas.tone1, 1, 255);
                solid = true;
                return true;
                
            case -39: case -38:
            case -37: case -36:
            case -35:
                // Enemy kinds only become solid and marked for redraw.
                dirty = true;
                solid = true;
                return true;

            case -26:
                // The player must lie wholly within the door's columns. For example, a door at col
                // 10 with width 6 and a player of width 2 accepts player col 10 to 14.
                if (GameMap.player.col >= col && GameMap.player.col <= col + width - GameMap.player.width)
                {
                    int win = 0;
                    GameCanvas.playSound(1, GameCanvas.tone2, 1, 255);
                    // walk the player to the centre of the door
                    while (win == 0)
                    {
                        // Toggling flip alternates the walking frame; move turns the facing while
                        // col or row changes by one cell.
                        GameMap.player.flip = (byte)(~ (GameMap.player.flip) & 1);
                        // Columns are matched before rows. The target is col + width/2 - 1; for
                        // example, 10 + 3 - 1 = 12.
                        if (GameMap.player.col < col + width/2 - 1)
                        {
                            GameMap.player.move((byte) 1, (byte) 0);
                            GameMap.player.col++;
                        }
                        else if (GameMap.player.col > col + width/2 - 1)
                        {
                            GameMap.player.move((byte) -1, (byte) 0);
                            GameMap.player.col--;
                        }
                        else if (GameMap.player.row < row + height/2 - 1)
                        {
                            GameMap.player.row++;
                            GameMap.player.move((byte) 0, (byte) 1);
                        }
                        else if (GameMap.player.row > row + height/2 - 1)
                        {
                            GameMap.player.move((byte) 0, (byte) -1);
                            GameMap.player.row--;
                        }
                        else
                            win = 1;
                        
                        // Each step is drawn at once and paced by an 80 ms sleep.
                        GameMap.player.dirty = true;
                        GameCanvas.flushScreen();
                        try { Thread.sleep(80); }
                        catch (Exception e) { }
                    }
                  
                    String msg;
                    
                    int teleport = 1;
                    // teleport 1 means the level index rises. It is 1 when the door's absolute
                    // column is above 48, and reversed on even levels. For example, a door at
                    // column 30 on level 0 gives 0, flipped to 1, leading to level 1.
                    if (GameMap.scrollX + col > 48)
                        teleport = 1;
                    else
                        teleport = 0;
                        
                    if (GameMap.levelIndex % 2 == 0)
                        teleport = (teleport == 0)?1:0;

                    int levelIndex = GameMap.levelIndex;
                    
                    msg = "Entering\\";
                    if (teleport != 0)
                        levelIndex++;
                    else
                        levelIndex--;
                        
                    // A level index outside 0 to 3 gets no name in the message.
                    switch (levelIndex)
                    {
                        case 0:
                            msg += "the ground\\floor";
                            break;
                        case 1:
                            msg += "the first floor";
                            break;
                        case 2:
                            msg += "the second\\floor";
                            break;
                        case 3:
                            msg += "the third floor";
                            break;     
                    }
                    
                    GameView.showMessage(msg, 2000);

                    int upcomingDown = 0;
                    try { 
                        // The door leaves the board before the jump. Any exception in this block
                        // is dropped, and the method still returns false.
                        removeFromBoard();
                        byte x = col, y = row;
                        
                        // Each level and direction has its own arrival cell and exit direction. An
                        // unmatched index keeps the door's own col and row.
                        switch (levelIndex)
                        {
                            case 0:
                                x = 2;
                                y = 16;
                                upcomingDown = 1;
                                break;
                            case 1:
                                if (teleport != 0)
                                {  x = 4; y = 50; upcomingDown = 0; }
                                else
                                { x = 78; y = 4; upcomingDown = 0; }
                                break;
                            case 2:
                                if (teleport != 0)
                                 { x = 84; y = 82; upcomingDown = 1; }
                                else
                                 { x = 9; y = 6; upcomingDown = 0; }
                                break;
                            case 3:
                                x = 4; y = 82; upcomingDown = 0;
                                break;
                        }
                        
                        // Scrolls so the arrival point sits near the border and puts the player on
                        // screen cell border - 1.
                        GameMap.scrollX = x - GameMap.border + width/2;
                        GameMap.scrollY = y - GameMap.border + height/2;
                        GameMap.player.col = (byte)(GameMap.border-1);
                        GameMap.player.row = (byte)(GameMap.border-1);                        
                        
                        // Maps are 96 by 96, except level 0 at 56 by 40 and level 1 at 96 by 64.
                        int w = 96, h = 96;
                        switch (levelIndex)
                        {
                            case 0:
                                w = 56;
                                h = 40;
                                break;
                            case 1:
                                h = 64;
                                break;
                                
                        }
                        GameMap.updateBounds(w, h);
                        
                        if (GameMap.maxScrollX < GameMap.scrollX)
                        {
                            // Scroll and player shift by the same amount, so scroll plus player
                            // col is unchanged. For example, scroll 60 with max 50 gives p 10:
                            // scroll 50 and player col +10.
                            int p = GameMap.scrollX - GameMap.maxScrollX;
                            GameMap.scrollX -= p;
                            GameMap.player.col += p;
                        }
                        
                        if (GameMap.minScrollX > GameMap.scrollX)
                        {
                            // Here p is negative. For example, scroll 2 with min 5 gives p -3:
                            // scroll 5 and player col -3.
                            int p = GameMap.scrollX - GameMap.minScrollX;
                            GameMap.scrollX -= p;
                            GameMap.player.col += p;
                        }
                        
                        if (GameMap.maxScrollY < GameMap.scrollY)
                        {
                            int p = GameMap.scrollY - GameMap.maxScrollY;
                            GameMap.scrollY -= p;
                            GameMap.player.row += p;
                        }
                        
                        if (GameMap.minScrollY > GameMap.scrollY)
                        {
                            int p = GameMap.scrollY - GameMap.minScrollY;
                            GameMap.scrollY -= p;
                            GameMap.player.row += p;
                        }
                        
                        // Loaded only after scroll and bounds are settled for the new level.
                        GameMap.loadLevel(levelIndex);
                        
                        byte dest = GameMap.player.row;
                        // Walks until the row leaves the open range dest - 6 to dest + 5: six
                        // steps up or five down. For example, dest 9 stops at row 3 going up or at
                        // row 14 going down.
                        while (GameMap.player.row > dest - 6 && GameMap.player.row < dest + 5)
                        {
                            GameMap.player.flip = (byte)(~ (GameMap.player.flip) & 1);

                            if (upcomingDown != 0)
                            {
                                GameMap.player.move((byte) 0, (byte) -1);
                                GameMap.player.row--;
                            }
                            else
                            {
                                GameMap.player.move((byte) 0, (byte) 1);
                                GameMap.player.row++;
                            }
                            
                            GameMap.player.dirty = true;
                            GameCanvas.flushScreen();
                            try { Thread.sleep(80); }
                            catch (Exception e) { }
                        }

                        // Registers the player at its final cell.
                        GameMap.player.placeOnBoard();
                    }
                    catch (Exception e) { }
                    return false;
                    
                }
                // A player outside the door's columns triggers nothing.
                return false;            

            default:
                return false;
        }
    }

    public void update()
    {
        // Solid tiles are frozen; every animation below ends by setting solid or changing kind.
        if (solid) return;

        switch (kind)
        {
            case -39: case -38:
                // From stage 0, two calls reach stage 2 and the third sets solid. -37/-36 stop at
                // 4 and -35 at 5 the same way.
                if (stage < 2)
                {
                    stage++;
                    dirty = true;
                    break;
                }
                solid = true;
                break;

            case -37: case -36:
                if (stage < 4)
                {
                    stage++;
                    dirty = true;
                    break;
                }
                solid = true;
                break;

            case -35:
                if (stage < 5)
                {
                    stage++;
                    dirty = true;
                    break;
                }
                solid = true;
                break;

            case -16:
                // Waits at stage 0 until onTouch sets stage 1, then steps through 2 and 3 before
                // becoming -40 (or -41 for -15). The new kind falls to the default case, so the
                // animation stops.
                if (stage > 0)
                {
                    if (stage < 3)
                    {
                        stage++;
                        dirty = true;
                        break;
                    }
                    kind = -40;
                    dirty = true;
                }
                break;

            case -15:
                if (stage > 0)
                {
                    if (stage < 3)
                    {
                        stage++;
                        dirty = true;
                        break;
                    }
                    kind = -41;
                    dirty = true;
                }
                break;

            case -13: case -12:
                // Once stage has left 0, a single update raises it again and sets solid.
                if (stage > 0)
                {
                    stage++;
                    dirty = true;
                    if (stage >= 1)
                        solid = true;
                }
                break;

            case -8: case -7:
                if (stage > 0)
                {
                    stage++;
                    dirty = true;
                    if (stage >= 1)
                        solid = true;
                }
                break;

            case -5:
                // Started at 1 by onTouch, the stage runs 2, 3, 4. At 4 the tile becomes -42 or
                // -43 (even draw gives -42) at stage 0, which update no longer animates.
                if (stage > 0 && stage < 4)
                {
                    stage++;
                    dirty = true;
                    if (stage >= 4)
                    {
                        kind = ((GameMap.random.nextInt() % 2 == 0)?(byte)-42:(byte)-43);
                        stage = 0;
                    }
                }
                break;

            default:
                break;
        }
    }

    public boolean onTouch() throws Exception
    {
        // Returns false for solid tiles, -45 and enemy kinds; every other kind, including those
        // with no case, returns true.
        if (solid) return false;

        switch (kind)
        {
            case -45:
            case -39: case -38:
            case -37: case -36:
            case -35:
                return false;

            case -44:
                GameMap.player.addPoints(2);
                // The second touch of a former -4 tile turns it into -35 and restarts its stage,
                // giving 2 more points.
                kind = -35;
                stage = 0;
                dirty = true;
                break;

            case -4:
                GameMap.player.addPoints(2);
                dirty = true;
                kind = -44;
                break;

            case -6:
                // Each level's detonator can be set only once; render switches its sprite from the
                // flag, not from stage.
                if (!GameMap.detonators[GameMap.levelIndex])
                {
                    stage++;
                    dirty = true;
                    GameCanvas.playSound(1, GameCanvas.tone7, 1, 255);
                    GameMap.detonators[GameMap.levelIndex] = true;

                    String msg;
                    // remain counts unset detonators. For example, with four entries and three now
                    // set, remain is 1 and the singular message is shown.
                    int remain = GameMap.detonators.length;
                    for (int i = 0; i < GameMap.detonators.length; i++)
                        if (GameMap.detonators[i])
                            remain--;

                    if (remain == 0)
                    {
                        msg = "Last detonator is activated";
                        GameView.showMessage(msg, 2000);
                        msg = "Find exit and Escape the castle";
                        GameView.showMessage(msg, 2000);
                    }
                    else if (remain == 1)
                    {
                        msg = "detonator is activated\\" + 
                        remain + " detonator left";
                        GameView.showMessage(msg, 2000);

                        msg = "proceed to the next floor";
                        GameView.showMessage(msg, 2000);
                    }
                    else 
                    {
                        msg = "detonator is activated\\" + 
                        remain + " detonators left";
                        GameView.showMessage(msg, 2000);
                        
                        msg = "proceed to the next floor";
                        GameView.showMessage(msg, 2000);
                                            
                    }                   

                }
                break;
                
            case -19: case -18:
            case -17: case -14:

            case -3:
                // The pickup kinds above fall through to here: each becomes -35 at stage 0, which
                // update plays out to stage 5 before setting solid.
                kind = -35;
                stage = 0;
                dirty = true;
                break;
        
            case -16: case -15:
            case -5: 
                // Starts the animation at stage 1; touching again after that changes nothing.
                if (stage == 0)
                {
                    stage++;
                    dirty = true;
                }
            break;

            case -13:
                // The tile is taken off the board before its kind changes and placed back after.
                removeFromBoard();
                kind = -39;
                dirty = true;
                placeOnBoard();
                break;

            case -12: 
                removeFromBoard();
                kind = -38; 
                dirty = true;
                placeOnBoard();
                break;

            case -2:
            case -9: 
                // No reward here; canPush pays for these kinds when they are pushed.
                kind = -37;
                stage = 0;
                dirty = true;
                break;
                
            case -1:
                {
                    // Offset from the player to the tile. For example, dx 3 and dy -1 keep (3,0);
                    // when both axes are equal, dy is kept.
                    int dx = col - GameMap.player.col;
                    int dy = row - GameMap.player.row;
                    // keep only the dominant axis
                    if (((dx < 0)?-dx:dx) > ((dy < 0)?-dy:dy)) 
                        dy = 0;
                    else 
                        dx = 0;
                    GameMap.tryMove((byte) dx, (byte) dy);
                
                    Tile[] area = new Tile[20];

                    int head = 0, tail = 0;
                    area[tail++] = this;
                    // Marked solid before exploding, so the scan below, which only takes non-solid
                    // -1 tiles, skips this one.
                    solid = true;
                    // The first explosion is offset by one cell in each direction from the tile's
                    // position.
                    GameMap.explode(col+1, row+1);

                    while (head != tail)
                    {
                        Tile tile = area[head++];                    
                        if (head >= area.length)
                            head = 0;
                    }
                    
                    // Half the screen size in 6-pixel cells; for example, 240 pixels wide gives
                    // 20.
                    int mw = GameMap.screen.getWidth()/6/2;
                    int mh = GameMap.screen.getHeight()/6/2;

                    Tile tile;
                    for (int i = 0; i < GameMap.entities.length; i++)
                    {
                        try
                        {
                            // Entries that are not Tiles throw on the cast; those and null entries
                            // are caught and skipped.
                            tile = (Tile) GameMap.entities[i];
                            if (tile.kind == -1 && (!tile.solid)) 
                                if (tile.col * 6  - GameView.cameraX > -tile.width * 6  && tile.col * 6 - GameView.cameraX < GameMap.screen.getWidth() &&
                                    tile.row * 6 - GameView.cameraY > -tile.height* 6 && tile.row * 6- GameView.cameraY < GameMap.screen.getHeight())
                                {
                                    // Marked solid first, so no tile explodes twice.
                                    tile.solid = true;
                                    GameMap.explode(tile.col, tile.row);
                                }
                        }
                        catch (Exception e) { }
                    }
                            
                    for (int i = 0; i < count; i++)
                        GameMap.explode(GameMap.border + GameMap.random.nextInt() % mw, GameMap.border + GameMap.random.nextInt() % mh);
                    GameCanvas.flushScreen();
                    // Drawn explosions are flushed before the game ends with false.
                    GameMap.endGame(false);
                }
                
            break;
            
            default:
                    break;
        }   
        
        // Every kind that reaches this point, including kinds handled by the default case, reports
        // true.
        return true;
    }
}
