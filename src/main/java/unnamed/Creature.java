/*
 * Models the player-controlled creature, which occupies a block of cells in GameMap.tileGrid.
 * update scrolls the map when the creature nears the view edge, then turns it, steps it or fires,
 * based on the held or pressed key. A move first turns the creature through diagonals via move and
 * only steps once it already faces that way; a step asks canPush of the objects ahead and rewrites
 * tileGrid. Firing uses phase, which update advances and render and paint read to draw and then
 * erase a muzzle flash. The stats flag the HUD through GameView.hudDirty and are saved and
 * restored with map state as a fixed byte record.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;


public class Creature extends Player
{
	public int getPoints()
	{
		return points;
	}
	
	/**
	 * Points have no upper bound, unlike energy and food.
	 */
	public void addPoints(int count)
	{
		points += count;
		
		GameView.hudDirty = true;
	}
	
	public int getEnergy()
	{
		return energy;
	}
	
	/**
	 * Only the upper end is clamped to 99; shoot spends one unit per shot through this method.
	 */
	public void addEnergy(int count)
	{
		energy += count;
		
		if (energy > 99)
		{
			energy = 99;
		}
		
		GameView.hudDirty = true;
	}
	
	public int getHealth()
	{
		return health;
	}
	
	/**
	 * Takes 5 health and arms toggle, so the next changeHealth(-1) lands at once instead of
	 * waiting its turn.
	 */
	public boolean onTouch() throws Exception
	{
		toggle = true;
		changeHealth(-5);
		
		return true;
	}
	
	/**
	 * Any amount other than -1 applies in full. The game ends once health reaches zero or less,
	 * and that check runs before the clamp. Values above 39 are then set to 40, e.g. 38 + 5 gives
	 * 43, stored as 40.
	 */
	public void changeHealth(int amount) throws Exception
	{
		GameView.hudDirty = true;
		
		if (amount == -1)
		{
			// a single point of damage only lands on every other call
			if (toggle)
			{
				health += amount;
				// wasHit makes the next render draw the hit sprite row.
				wasHit = true;
				dirty = true;
			}
			
			toggle = !toggle;
		}
		else
		{
			health += amount;
		}
		
		if (health <= 0)
		{
			GameMap.endGame(false);
		}
		
		if (health > 39)
		{
			health = 40;
		}
	}
	
	public int getFood()
	{
		return food;
	}
	
	public void addFood(int count)
	{
		food += count;
		
		if (food > 99)
		{
			food = 99;
		}
		
		GameView.hudDirty = true;
	}
	
	private int points = 0;
	private int energy = 99;
	private int health = 40;
	private int food = 0;
	
	/**
	 * Tick at which the hit sprite was last shown; render shows it at most once every two ticks.
	 */
	private int lastTurn = 0;
	/**
	 * Flips on each changeHealth(-1) call, so only every other single-point hit lands.
	 */
	private boolean toggle;
	private boolean wasHit = false;
	/**
	 * Shot stage: 0 idle, 1 set by shoot to draw the flash, 2 reached in update to erase it, after
	 * which update wraps it to 0.
	 */
	private byte phase = 0;

	/**
	 * Creates a 3-by-3 creature and flags the HUD so the starting stats get drawn.
	 */
	public Creature(byte col, byte row)
	{
		super(col, row, (byte) 3, (byte) 3);
		
		GameView.hudDirty = true;
	}
	
	/**
	 * Fires only while energy is above zero. The flame starts in the cell just outside the body on
	 * the facing side, at a corner; e.g. a 3x3 body facing right uses offset (3, 2), one column
	 * past the right edge on the bottom row.
	 */
	private void shoot() throws Exception
	{
		if (energy <= 0)
		{
			return;
		}
		
		addEnergy(-1);
		
		phase = 1;
		dirty = true;
		
		int x = 0;
		int y = 0;
		
		if (dirX > 0)
		{
			x = width;
			y = height - 1;
		}
		else if (dirX < 0)
		{
			x = -1;
			y = 0;
		}
		else if (dirY > 0)
		{
			x = 0;
			y =  height;
		}
		else if (dirY < 0)
		{
			x = width - 1;
			y = -1;
		}
		
		// col and row are view-relative (GridObject subtracts the scroll when storing), so the
		// scroll offsets are added back to give map coordinates.
		Flame bullet = new Flame((byte) (col + x + GameMap.scrollX), (byte) (row + y + GameMap.scrollY), dirX, dirY, false);
		GameMap.addEntity(bullet);
	}

	/**
	 * In phase 2 the cell where render drew the flash is redrawn from the map, and any object in
	 * it is marked dirty so it repaints over the erased flash.
	 */
	public void paint()
	{
		super.paint();
		
		if (phase == 2)
		{
			int x = 0;
			int y = 0;
			
			if (dirX > 0)
			{
				x = width;
				y = height - 1;
			}
			else if (dirX < 0)
			{
				x = -1;
				y = 0;
			}
			else if (dirY > 0)
			{
				x = 0;
				y =  height;
			}
			else if (dirY < 0)
			{
				x = width - 1;
				y = -1;
			}
			
			GameView.drawMap((byte) (col + x), (byte) (row + y), 1, 1);
						
			if (col + x >= 0 && col + x < GameMap.size && row + y > 0 && row + y < GameMap.size && GameMap.tileGrid[col + x][row + y] != null)
			{
				GameMap.tileGrid[col + x][row + y].dirty = true;
			}
		}
	}
	
	public void render()
	{
		dirty = false;
				
		// While a shot is in progress the frame index is forced to 3 or 4 (phase 1 or 2) and the
		// angle follows the facing; otherwise updateAngle sets it.
		if (phase > 0)
		{
			frames = 3 + (phase - 1);
			
			if (dirX > 0)
			{
				angle = 270;
			}
			else if (dirX < 0)
			{
				angle = 90;
			}
			else if (dirY > 0)
			{
				angle = 180;
			}
			else if (dirY < 0)
			{
				angle = 0;
			}
		}
		else
		{
			updateAngle();
		}
		
		int dframe = 0;
		
		// The hit row (3) shows only if at least two ticks passed since it was last shown, e.g.
		// last at tick 10, next no earlier than 12. dirty stays set so the normal row is drawn on
		// the next render.
		if (wasHit)
		{
			if (lastTurn + 1 < GameMap.tickCount)
			{
				lastTurn = GameMap.tickCount;
				dframe = 1;
				
				wasHit = false;
			}
			
			dirty = true;
		}
		
		GameCanvas.drawSprite(GameCanvas.frameImage, col, row, width, height, frames * width, dframe != 0 ? 3 : 0, angle);
		wasHit = false;
		
		// The flash angle is rotated against the body's (facing right gives 90 here versus 270 for
		// the body). It is drawn only when the front cell holds no object.
		if (phase == 1)
		{
			int fangle = 0;
			
			int bcol = 0;
			int brow = 0;
			
			if (dirX > 0)
			{
				fangle = 90;
				
				bcol = width;
				brow = height - 1;
			}
			else if (dirX < 0)
			{
				fangle = 270;
				
				bcol = -1;
				brow = 0;
			}
			else if (dirY > 0)
			{
				fangle = 0;
				
				bcol = 0;
				brow =  height;
			}
			else if (dirY < 0)
			{
				fangle = 180;
				
				bcol = width - 1;
				brow = -1;
			}
			
			if (GameMap.tileGrid[col+ bcol][row + brow] == null)
			{
				GameCanvas.drawSprite(GameCanvas.frameImage, col + bcol, row + brow, 1, 1, 11, 2, fangle);
			}
		}
		
		prevCol = col;
		prevRow = row;
	}
	
	public void update() throws Exception
	{
		// scroll the map when the creature gets close to the view edge
		int left = ((GameMap.border - col + 2) * 6);
		// Each distance is multiplied by 6, matching the divisor applied to viewWidth and
		// viewHeight in the scroll steps. A side triggers once its distance reaches half the view.
		int up = ((GameMap.border - row + 2) * 6);
		int right = ((2 + col + width - GameMap.border) * 6);
		int down = ((2 + row + height - GameMap.border) * 6);
		
		boolean stop = true;
		
		if (left >= GameView.viewWidth / 2)
		{
			// Later checks run only while stop is true, so at most one tryMove succeeds per
			// update. The step is viewWidth / 6 - 9 cells, e.g. 31 for a width of 240, and is
			// negated for left and up.
			stop = !GameMap.tryMove((byte) -(GameView.viewWidth / 6 - 9), 0);
		}
		
		if (stop && right >= GameView.viewWidth / 2)
		{
			stop = !GameMap.tryMove((byte) (GameView.viewWidth / 6 - 9), 0);
		}
		
		if (stop && up >= GameView.viewHeight / 2)
		{
			stop = !GameMap.tryMove(0, (byte) -(GameView.viewHeight / 6 - 9));
		}
		
		if (stop && down >= GameView.viewHeight / 2)
		{
			stop = !GameMap.tryMove(0, (byte) (GameView.viewHeight / 6 - 9));
		}
		
		// Input is read only once the facing matches the last requested move; otherwise the turn
		// toward moveX and moveY continues.
		if (moveX == dirX && moveY == dirY)
		{
			if (phase > 0)
			{
				dirty = true;
				phase++;
				
				if (phase > 2)
				{
					phase = 0;
				}
			}
			
			int key = GameView.heldKey;
			
			// A pending press overrides the held key and is consumed, so one tap acts once.
			if (GameView.pressedKey != 0)
			{
				key = GameView.pressedKey;
				GameView.pressedKey = 0;
			}
			
			switch (key)
			{
				case GameCanvas.UP:
					moveUp();
					break;
					
				case GameCanvas.LEFT:
					moveLeft();
					break;
					
				case GameCanvas.RIGHT:
					moveRight();
					break;
					
				case GameCanvas.DOWN:
					moveDown();
					break;
					
				case GameCanvas.FIRE:
					shoot();
					break;
			}
		}
		else
		{
			move(moveX, moveY);
		}
	}
	
	public boolean moveUp() throws Exception
	{
		// A true result means the creature only turned, so a step happens only when it already
		// faces up.
		if (move((byte) 0, (byte) -1))
		{
			return true;
		}
		
		// flip alternates on every attempted step, including a blocked one.
		flip ^= 1;
		dirty = true;
		
		boolean ok = true;
		
		byte start = col;
		int end = col + width;
		GridObject temp = null;
		
		// temp skips an object repeated in consecutive cells, so a wide object is asked once per
		// run; empty cells never block.
		for (int c = start; c < end; c++)
		{
			GridObject o = GameMap.tileGrid[c][row - 1];
			
			if (o != null && o != temp)
			{
				temp = o;
				
				if (!o.canPush())
				{
					ok = false;
				}
			}
		}
		
		if (!ok)
		{
			return false;
		}
		
		// With row already decremented, row + height is the old bottom row to clear and row the
		// new top to fill, e.g. rows 5-7 become 4-6.
		row--;
		
		for (int c = start; c < end; c++)
		{
			GameMap.tileGrid[c][row + height] = null;
			GameMap.tileGrid[c][row] = this;
		}
		
		return true;
	}
	
	/**
	 * Mirrors moveUp, but the grid is written before row changes: rows 5-7 become 6-8 by filling 8
	 * and clearing 5.
	 */
	public boolean moveDown() throws Exception
	{
		if (move((byte) 0, (byte) 1))
		{
			return true;
		}
				
		flip ^= 1;
		dirty = true;
		
		boolean ok = true;
		
		byte start = col;
		int end = col + width;
		GridObject temp = null;
		
		for (int c = start; c < end; c++)
		{
			GridObject o = GameMap.tileGrid[c][row+ height];
			
			if (o != null && o != temp)
			{
				temp = o;
				
				if (!o.canPush())
				{
					ok = false;
				}
			}
		}
		
		if (!ok)
		{
			return false;
		}
		
		for (int c = start; c < end; c++)
		{
			GameMap.tileGrid[c][row + height] = this;
			GameMap.tileGrid[c][row] = null;
		}
		
		row++;
		
		return true;
	}
	
	/**
	 * Mirrors moveUp along columns: col - 1 is checked across the body height, then col is
	 * decremented so col + width is the old right column to clear.
	 */
	public boolean moveLeft() throws Exception
	{
		if (move((byte) -1, (byte) 0))
		{
			return true;
		}
			
		flip ^= 1;
		dirty = true;
		
		boolean ok = true;
		
		byte start = row;
		int end = row + height;
		GridObject temp = null;
		
		for (int r = start; r < end; r++)
		{
			GridObject o = GameMap.tileGrid[col - 1][r];
			
			if (o != null && o != temp)
			{
				temp = o;
				
				if (!o.canPush())
				{
					ok = false;
				}
			}
		}
		
		if (!ok)
		{
			return false;
		}
		
		col--;
		
		for (int r = start; r < end; r++)
		{
			GameMap.tileGrid[col + width][r] = null;
			GameMap.tileGrid[col][r] = this;
		}
		
		return true;
	}
	
	/**
	 * Checks the column past the right edge, then fills it and clears the old left column before
	 * col increases.
	 */
	public boolean moveRight() throws Exception
	{
		if (move((byte) 1, (byte) 0))
		{
			return true;
		}
			
		flip ^= 1;
		dirty = true;
		
		boolean ok = true;
		
		byte start = row;
		int end = row + height;
		GridObject temp = null;
		
		for (int r = start; r < end; r++)
		{
			GridObject o = GameMap.tileGrid[col + width][r];
			
			if (o != null && o != temp)
			{
				temp = o;
				
				if (!o.canPush())
				{
					ok = false;
				}
			}
		}
		
		if (!ok)
		{
			return false;
		}
		
		for (int r = start; r < end; r++)
		{
			GameMap.tileGrid[col + width][r] = this;
			GameMap.tileGrid[col][r] = null;
		}
		
		col++;
		
		return true;
	}
	
	/**
	 * Writes a fixed 16-byte record: points as an int, then energy, food, health, position, scroll
	 * and level as bytes, then four detonator flags. Any exception is swallowed and null is
	 * returned.
	 */
	public byte[] serialize()
	{
		byte[] data = null;
		
		try
		{
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(outputStream);
	
			out.writeInt(points);
			out.writeByte(energy);
			out.writeByte(food);
			out.writeByte(health);
			out.writeByte(col);
			out.writeByte(row);
			out.writeByte(GameMap.scrollX);
			out.writeByte(GameMap.scrollY);
			out.writeByte(GameMap.levelIndex);
			out.writeBoolean(GameMap.detonators[0]);
			out.writeBoolean(GameMap.detonators[1]);
			out.writeBoolean(GameMap.detonators[2]);
			out.writeBoolean(GameMap.detonators[3]);
			out.flush();

			data = outputStream.toByteArray();
		}
		catch (Exception e)
		{
			
		}
		
		return data;
	}
	
	/**
	 * Reads the fields in exactly the order serialize writes them, so both must change together.
	 * With defaults, stats, level and detonators are kept but position and scroll come from the
	 * tables; a levelIndex outside 0-3 throws ArrayIndexOutOfBoundsException.
	 */
	public void restoreState(byte[] data, boolean defaults) throws IOException 
	{
		ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
		DataInputStream in = new DataInputStream(inputStream);
		
		points = in.readInt();
		energy = in.readByte();
		food = in.readByte();
		health = in.readByte();
		col = in.readByte();
		row = in.readByte();
		GameMap.scrollX = in.readByte();
		GameMap.scrollY = in.readByte();
		GameMap.levelIndex = in.readByte();
		GameMap.detonators[0] = in.readBoolean();
		GameMap.detonators[1] = in.readBoolean();
		GameMap.detonators[2] = in.readBoolean();
		GameMap.detonators[3] = in.readBoolean();
		
		inputStream.reset();
		inputStream.close();
		in.close();
		
		if (defaults)
		{
			// start position and scroll offset of each level
			byte[] px = new byte[] {20, 18, 20, 19};
			byte[] py = new byte[] {24, 23, 16, 23};
			
			byte[] sx = new byte[] {-10, -11, 65, -11};
			byte[] sy = new byte[] {9, 33, -11, 65};

			col = px[GameMap.levelIndex];
			row = py[GameMap.levelIndex];
			
			GameMap.scrollX = sx[GameMap.levelIndex];
			GameMap.scrollY = sy[GameMap.levelIndex];
		}
	}
	
	/**
	 * Records the request in moveX and moveY and turns dirX and dirY toward it one step at a time,
	 * flushing the screen after each. Facing right (1,0) and asked for up (0,-1), it passes (1,-1)
	 * and arrives in two steps. Left to right turns via down in four: (-1,1), (0,1), (1,1), (1,0).
	 * Returns true only if a step was taken.
	 */
	public boolean move(byte dx, byte dy)
	{
		moveX = dx;
		moveY = dy;
		
		boolean moved = false;
		
		// turn step by step towards the requested direction, repainting each step
		while (dx != dirX || dy != dirY)
		{
			if (dx == 0)
			{
				if (dirY == dy)
				{
					dirX = 0;
				}
				else if (dirX == 0)
				{
					dirX = 1;
				}
				else
				{
					dirY += dy;
				}
			}
			else
			{
				if (dirX == dx)
				{
					dirY = 0;
				}
				else if (dirY == 0)
				{
					dirY = 1;
				}
				else
				{
					dirX += dx;
				}
			}
			
			dirty = true;
			
			// The creature is exposed through GameMap.turningPlayer only while the turn steps are
			// being painted, and cleared afterwards.
			GameMap.turningPlayer = this;
			
			GameCanvas.flushScreen();
			
			moved = true;
		}
		
		// Cleared even when no turn step ran.
		GameMap.turningPlayer = null;
		
		return moved;
	}
}
