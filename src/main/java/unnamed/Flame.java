/*
 * A short-lived projectile drawn as a 2x2 white square at the centre of its 6-pixel cell, which
 * moves two cells per update along its direction. It turns solid once its lifetime runs out or a
 * tile it enters returns true from onTouch, and GameView's render pass then erases solid entities
 * and removes them from the entity list.
 */
package unnamed;

public class Flame extends Player {
    public int lifetime;

    public Flame(byte x, byte y, byte dx, byte dy, boolean silent) throws Exception {
		super(x, y, (byte) 1, (byte) 1);
		lifetime = 20;
		dirX = dx;
		dirY = dy;
		if(!silent) GameCanvas.playSound(1, GameCanvas.tone8, 1, 255);
		if(col >= 0 && col < GameMap.size && row >= 0 && row < GameMap.size
			&& GameMap.tileGrid[col][row] != null && GameMap.tileGrid[col][row].onTouch()) {
		    solid = true;
		    lifetime = 0;
		}
	}
    
    public void render() {
		dirty = false;
		GameCanvas.screenGraphics.setColor(16777215);
		int nX = col * 6 - GameView.cameraX + 3 - 1;
		int nY = row * 6 - GameView.cameraY + 3 - 1;
		int nW = 2;
		int nH = 2;
		GameCanvas.screenGraphics.setClip(nX, nY, nW, nH);
		GameCanvas.screenGraphics.fillRect(nX, nY, nW, nH);
		prevCol = col;
		prevRow = row;
    }
    
    private void step() throws Exception {
		lifetime--;
		if(lifetime > 0) {
		    col += dirX;
		    row += dirY;
		    if(col >= 0 && col < GameMap.size && row >= 0 && row < GameMap.size
			    && GameMap.tileGrid[col][row] != null && GameMap.tileGrid[col][row].onTouch()) {
		    	solid = true;
		    	lifetime = 0;
		    }
		} else
		    solid = true;
    }
    
    public void update() throws Exception {
		dirty = true;
		// Two steps per update move the flame two cells per tick, so a lifetime of 20 allows 19
		// moves before the twentieth step marks it solid.
		step();
		step();
    }
    
    public void placeOnBoard() {}
    
    public void removeFromBoard() {}
    
    public void paint() {
    	GameView.drawMap(prevCol, prevRow, width, height);
    }
}
