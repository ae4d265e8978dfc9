/*
 * Base object on the cell grid: it stores a view-relative position and size and stamps itself into
 * every GameMap.tileGrid cell its footprint covers, clipped to the grid. The default methods
 * redraw the map under it, accept a touch and refuse pushing.
 */
package unnamed;

public class GridObject
{
	public byte col;
	public byte row;
	
	public byte prevCol;
	public byte prevRow;
	
	public byte width = 1;
	public byte height = 1;
	
	public boolean dirty = true;
	public boolean solid = false;
	
	/**
	 * Map coordinates are stored minus the scroll offsets, e.g. column 30 with scrollX 20 stores
	 * 10.
	 */
	public GridObject(byte col, byte row, byte width, byte height)
	{
		this.col = (byte) (col - GameMap.scrollX);
		this.row = (byte) (row - GameMap.scrollY);
		
		this.width = width;
		this.height = height;
		
		placeOnBoard();
	}
	
	public void placeOnBoard()
	{
		byte st = col < 0 ? (byte) 0 : col;
		int end = col + width;
		int en = end > GameMap.size ? GameMap.size : end;
		
		byte sm = row < 0 ? (byte) 0 : row;
		int e = row + height;
		int em = e > GameMap.size ? GameMap.size : e;
		
		for (int i = st; i < en; i++)
		{
			for (int j = sm; j < em; j++)
			{
				GameMap.tileGrid[i][j] = this;
			}
		}
	}

	/**
	 * Clears only cells still pointing at this object, leaving anything placed over it since.
	 */
	public void removeFromBoard()
	{
		byte st = col < 0 ? (byte) 0 : col;
		int end = col + width;
		int en = end > GameMap.size ? GameMap.size : end;
		
		byte sm = row < 0 ? (byte) 0 : row;
		int e = row + height;
		int em = e > GameMap.size ? GameMap.size : e;
		
		for (int i = st; i < en; i++)
		{
			for (int j = sm; j < em; j++)
			{
				if (GameMap.tileGrid[i][j] == this)
				{
					GameMap.tileGrid[i][j] = null;
				}
			}
		}
	}
	
	public void onHit()
	{
		
	}
	
	public void onTurn()
	{
		
	}
	
	public void render()
	{
		GameView.drawMap(col, row, width, height);
	}
	
	public void paint()
	{
		GameView.drawMap(col, row, width, height);
	}
	
	public boolean onTouch() throws Exception
	{
		return true;
	}
	
	public void update() throws Exception
	{
	}
	
	/**
	 * False makes the creature's step checks treat this object as blocking.
	 */
	public boolean canPush() throws Exception
	{
		return false;
	}
}
