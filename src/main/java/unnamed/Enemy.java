/*
 * Drives one chasing enemy on the tile grid. update is called per game tick; on every other call
 * it moves toward the hero and hurts the hero when close, and render draws the matching sprite
 * frame. Touches through onTouch spend delay; when it runs out the enemy awards points and starts
 * one of three finishing animations held in mode, which update advances until solid is set, after
 * which render draws nothing. Grid steps write the enemy into the tileGrid cells it enters and
 * clear the ones it leaves, while onHit and onTurn write marker values into GameMap.tiles at the
 * enemy's scrolled position.
 */
package unnamed;

public class Enemy extends Player {
	
	// Fields
	
	private static byte toggleSeed = 0; public boolean phase = (toggleSeed++ & 1)==0;
	/**
	 * Touches still needed before defeat: one on difficulty 0, two otherwise.
	 */
	public byte delay = (byte) ((GameMap.difficulty == 0) ? 1:2);
	public byte mode = 0; // Zero while chasing the hero, non-zero selects a finishing animation
	public int dx = 0, dy = 0;
	public static int tickCount, totalCount, step = 1;
	/**
	 * onHit only tries to place its -34 marker when tickCount equals tickLimit; with the default 0
	 * a blocked attempt leaves tickCount at 0, so every later call tries again.
	 */
	public static int tickLimit = 0;
	
	// Public methods
	
	public Enemy(byte col, byte row) {
        super(col, row, (byte) 3, (byte) 3); 
    }

	/**
	 * Clears dirty, then skips solid enemies entirely, so prevCol and prevRow keep their last
	 * drawn values.
	 */
	public void render() {

		// First get state
		
		dirty = false;
		if (solid) return;
		updateAngle();
		int column = 0;
		// Frame and sheet column come from mode: mode 3 draws frame 2 of column 3, mode -2 draws
		// frame 1 of column 6, and mode -10 always draws frame 3 of column 0; the facing then
		// snaps to the current direction.
		if (mode != 0) {
			if (mode>0) {
				frames = mode-1;
				column = 3;
			} else if (mode == -10) {
				frames = 3;
				column = 0;
			} else {
				frames = -mode-1;
				column = 6;
			}
			if (dirX>0) angle = 270;
			else if (dirX<0) angle = 90;
			else if (dirY>0) angle = 180;
			else if (dirY<0) angle = 0;
		}
		
		// Draw animation
				
		GameCanvas.drawSprite(GameCanvas.enemySheet, col, row, width, height, frames*width, column, angle);
		prevCol = col;
		prevRow = row;
	}
	
	// Measure distance to hero
	
	public void measureToPlayer() {
		dx = GameMap.player.col - col;
		dy = GameMap.player.row - row;
	}

	// Attack routine
	
	public void attack() throws Exception {
		GameMap.player.changeHealth(-1);
	}	

	// Logic
	
	public void update() throws Exception {
		// Animation steps advance only when phase is true, so each frame lasts two updates:
		// positive mode runs 1 to 6 and turns solid, negative runs -1 to -4 and turns solid, and
		// -10 turns solid on its first step.
		if (mode > 0) {
			if (phase) {
				mode++;
				dirty = true;
				if (mode>5) solid = true;
			} phase = !phase; return;
		} else if (mode < 0) {
			if (phase) {
				dirty = true;
				if (mode == -10) solid = true; else { mode--; if (mode < -3) solid = true;
			}
			} phase = !phase; return;
		}
		// Check if it's time for moving
		GameMap.updating = false;
		if (phase) {
			// Find the direction to hero
			measureToPlayer();
			// An attack needs both absolute distances within width and height. A pending move that
			// differs from the heading is made first; only otherwise does the enemy chase, and
			// only within 20 cells on both axes.
			final int sdx = (dx<0) ? -dx:dx, sdy = (dy<0) ? -dy:dy;
			// Attack if possible
			if (sdx <= width && sdy <= height) 
				attack();
			// Actual moving
			if (moveX != dirX || moveY != dirY) { move(moveX, moveY); } else {
				if (sdx <= 20 && sdy <= 20) {
					boolean flag = false;
					// The sign test keeps the current heading while it still reduces the distance.
					if (dx*dirX>0 || dy*dirY>0) {
						// Try to keep moving in the facing direction
						if (dirX>0) { flag = moveRight(); } else if (dirX<0) { flag = moveLeft(); }
							else if (dirY>0) { flag = moveDown(); } else { flag = moveUp(); }
					}
					// If the heading could not be kept, the free direction on the axis with the
					// larger distance wins, because each check needs its distance to exceed sd:
					// with dx=5 and dy=-8, right sets sd=5 and up then replaces it. On a tie the
					// horizontal direction, checked first, stays.
					if (!flag) {
						// Try to advance to single direction
						int f = 0;	int sd = 0;
						if (dx>0 && sd<sdx && canMoveRight()) { f = GameCanvas.RIGHT; sd = sdx; }
						if (dx<0 && sd<sdx && canMoveLeft()) { f = GameCanvas.LEFT; sd = sdx; }
						if (dy>0 && sd<sdy && canMoveDown()) { f = GameCanvas.DOWN; sd = sdy; }
						if (dy<0 && sd<sdy && canMoveUp()) { f = GameCanvas.UP; sd = sdy; }
						switch (f) { case GameCanvas.UP: moveUp(); break;	case GameCanvas.LEFT: moveLeft(); break;
							case GameCanvas.RIGHT: moveRight(); break; case GameCanvas.DOWN: moveDown(); break;	}
                    }
                }
            }
		} phase = !phase;
	}
	
	// Marks the enemy's position in the tile map
	
	public void onHit() {
		// Writes -34 only when tickCount has reached tickLimit and no other -34 lies in the 3-by-3
		// window starting at the enemy's tile, ignoring cells in the window's first column or
		// first row; otherwise it writes 46. A placement resets tickCount, and calls before the
		// limit increment it.
		if (tickCount == tickLimit) {
			boolean flag = true;
			for (int x = col + GameMap.scrollX; x < col + GameMap.scrollX + 3; x++) {
				for (int y = row + GameMap.scrollY; y < row + GameMap.scrollY + 3; y++) {
					if (GameMap.tiles[x][y] == -34 && x != col + GameMap.scrollX && y != row + GameMap.scrollY) flag = false;
				}
			}
			if (flag) { GameMap.tiles[col + GameMap.scrollX][row + GameMap.scrollY] = -34; tickCount = 0; } else {
				GameMap.tiles[col + GameMap.scrollX][row + GameMap.scrollY] = 46;
			}
	    } else { GameMap.tiles[col + GameMap.scrollX][row + GameMap.scrollY] = 46; tickCount++; }
	}
	
	// Marks the tile while the delay has not run out
	
	public void onTurn() {
		if (delay>0) GameMap.tiles[col + GameMap.scrollX][row + GameMap.scrollY] = -32;
	}
	
	// Move routines
	
	public final boolean moveUp() {
		// Falls back to a grid step only when move fails; the new top row must be free across the
		// full width before the bottom row is released.
		if (move((byte) 0, (byte) -1)) return true;
		if (row <= 0 || col < 0 
				|| col + width > GameMap.size 
				|| row + height > GameMap.size) return false;
		final byte c = col; final int e = col + width;
		for (int a = c; a < e; a++) if (GameMap.tileGrid[a][row - 1] != null) return false;
		// flip alternates between 0 and 1 on every grid step, and dirty requests a redraw.
		flip ^= 1; dirty = true; row--;
		for (int a = c; a < e; a++) { GameMap.tileGrid[a][row + height] = null; GameMap.tileGrid[a][row] = this; }
		return true;
	}
	
	/**
	 * The grid step needs the row below the footprint inside the map and empty across the full
	 * width; it claims that row and frees the top row before row is incremented. For example, row
	 * 4 with height 3 claims row 7, frees row 4 and ends at row 5.
	 */
	public final boolean moveDown() {
		if (move((byte) 0, (byte) 1)) return true;
		if (row < 0 || col < 0 
				|| col + width > GameMap.size 
				|| row + height >= GameMap.size) return false;
		final byte c = col; final int e = col + width;
		for (int a = c; a < e; a++) if (GameMap.tileGrid[a][row + height] != null) return false;
		flip ^= 1; dirty = true;
		for (int a = c; a < e; a++) { GameMap.tileGrid[a][row + height] = this; GameMap.tileGrid[a][row] = null; }
		row++;
		return true;
	}
	
	/**
	 * col is decremented before the cells are updated, so col + width then names the old right
	 * column, which is cleared.
	 */
	public final boolean moveLeft() {
		if (move((byte) -1, (byte) 0)) return true;
		if (row < 0 || col <= 0 
				|| col + width > GameMap.size 
				|| row + height > GameMap.size) return false;
		final byte r = row; final int e = row + height;
		for (int b = r; b < e; b++) if (GameMap.tileGrid[col - 1][b] != null) return false;
		flip ^= 1; dirty = true; col--;
		for (int b = r; b < e; b++) { GameMap.tileGrid[col + width][b] = null; GameMap.tileGrid[col][b] = this; }
		return true;
	}
	
	/**
	 * col + width must stay below GameMap.size, so col 4 with width 3 needs a map wider than 7
	 * before column 7 is claimed and column 4 freed.
	 */
	public final boolean moveRight() {
		if (move((byte) 1, (byte) 0)) return true;
		if (row < 0 || col < 0 
				|| col + width >= GameMap.size 
				|| row + height > GameMap.size) return false;
		final byte r = row; final int e = row + height;
		for (int b = r; b < e; b++) if (GameMap.tileGrid[col + width][b] != null) return false;
		flip ^= 1; dirty = true;
		for (int b = r; b < e; b++) { GameMap.tileGrid[col + width][b] = this; GameMap.tileGrid[col][b] = null; }
		col++;
		return true;
	}
	
	/**
	 * The canMove checks repeat the grid tests of the matching move methods without calling move
	 * or changing state; update uses them to choose a direction.
	 */
	public final boolean canMoveUp() {
		if (row <= 0 || col < 0 
				|| col + width > GameMap.size 
				|| row + height > GameMap.size) return false;
		final byte c = col; final int e = col + width;
		for (int a = c; a < e; a++) if (GameMap.tileGrid[a][row - 1] != null) return false;
		return true;
	}
	
	public final boolean canMoveDown() {
		if (row < 0 || col < 0 
				|| col + width > GameMap.size 
				|| row + height >= GameMap.size) return false;
		final byte c = col; final int e = col + width;
		for (int a = c; a < e; a++) if (GameMap.tileGrid[a][row + height] != null) return false;
		return true;
	}
	
	public final boolean canMoveLeft() {
		if (row < 0 || col <= 0 
				|| col + width > GameMap.size 
				|| row + height > GameMap.size) return false;
		final byte r = row; final int e = row + height;
		for (int b = r; b < e; b++) if (GameMap.tileGrid[col - 1][b] != null) return false;
		return true;
	}
	
	public final boolean canMoveRight() {
		if (row < 0 || col < 0 
				|| col + width >= GameMap.size 
				|| row + height > GameMap.size) return false;
		final byte r = row; final int e = row + height;
		for (int b = r; b < e; b++) if (GameMap.tileGrid[col + width][b] != null) return false;
		return true;
	}
	
	/**
	 * Returns whether the enemy was still chasing when touched. Once delay reaches zero while mode
	 * is 0, the hero scores 5 and a finishing animation starts.
	 */
	public boolean onTouch() {
		delay--;
		final boolean flag = (mode == 0);
		if (delay > 0 || mode != 0) return flag;
		GameMap.player.addPoints(5);
		dirty = true;
		// nextInt() & 3 gives 0 to 3, and % 3 folds 3 onto 0, so mode 1 is chosen half the time
		// and modes -1 and -10 a quarter each.
		switch ((GameMap.random.nextInt() & 3) % 3) {
			case 0:
				mode = 1; break;
			case 1:
				mode = -1; break;
			case 2:
				mode = -10; break;
		}
		// Clearing phase makes the next update skip, so the first animation frame also lasts two
		// updates.
		phase = false;
		return flag;
	}
	
	/**
	 * Only a positive finishing animation can be pushed, and pushing ends it at once by making the
	 * enemy solid.
	 */
	public boolean canPush() throws Exception {
		if (mode>0) {
			dirty = true;
			solid = true;
			return true;
		}
		return false;
	}

}
