/*
 * Draws and drives the in-game screen. The constructor sizes the play area and HUD strip from the
 * canvas, fixes GameMap.size and allocates the map arrays, so it must come before run. run loads
 * assets and loops, ticking GameMap about every 80 ms and repainting. Each paint centres a camera
 * on the player, redraws map cells and changed entities, and overlays an optional message box.
 * Text comes from a bitmap font whose glyph widths are taken from an offset table, HUD numbers
 * from a digit strip, and key handlers only record actions and set GameMap flags.
 */
package unnamed;

import cm.EnMidlet;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameView extends GameCanvas implements Runnable {

    public static int tileCount;
    
    private Image hudImage;
    private Image digitImage;
    public static byte playerX, playerY;
    
    public static int heldKey, pressedKey;
    public static boolean needsRedraw;
    public static boolean hudDirty;

    public static String message;
    private static boolean messageAcked;
	
    public static boolean showBlast = false;

    /**
     * For characters 32 to 90, a character's entry is its x position in the font image and its
     * width is the next entry minus its own, so a space is 3 pixels wide (1 minus -2).
     */
    private static final short[] GLYPH_OFFSETS = new short[] {
    	-2, 1, 6, 12, 23, 30, 41, 51, 55, 61, 67, 75, 85, 90, 
			96, 101, 108, 116, 122, 130, 138, 147, 155, 163, 171, 179, 187, 192, 197, 
			206, 215, 224, 232, 245, 254, 262, 269, 278, 286, 293, 303, 312, 317, 324, 
			332, 339, 350, 359, 369, 377, 387, 395, 403, 411, 420, 429, 440, 449, 458, 465
	};

    public static int hudOffsetX; 				// Desplazamiento horizontal del HUD centrado
    public static int hudY; 					// Posicion Y del HUD (en la parte inferior de la pantalla)
    public static int hudWidth, hudHeight;

    public static int viewX, viewY, viewWidth, viewHeight, halfViewWidth, halfViewHeight;
    private Graphics hudGraphics;
    /**
     * Holds drawNumber's digits, least significant first; ten places cover any non-negative int.
     */
    private static byte[] digitBuffer = new byte[10];

    private boolean pendingRedraw = false;
    
    public static int cameraX, cameraY, minCellX, minCellY, maxCellX, maxCellY;
    
    public static void flashScreen() { GameCanvas.playSound(1, GameCanvas.tone3, 1, 255); }
    
    public boolean paused;
    
    public GameView() {
        this.paused = false;
        try {
            // The HUD image is copied onto a black image at least as wide as the screen, centred
            // by hudOffsetX, so it can later be drawn at x 0 and span the full width.
            hudImage = loadResource((byte) 9);
            hudOffsetX = (getWidth() - hudImage.getWidth()) / 2;
            int hudWidth = hudImage.getWidth();
            if(getWidth() > hudWidth) hudWidth = getWidth();
            Image hud = Image.createImage(hudWidth, hudImage.getHeight());
            hudGraphics = hud.getGraphics();
            hudGraphics.setClip(0, 0, hudWidth, hudImage.getHeight());
            hudGraphics.setColor(0);
            hudGraphics.fillRect(0, 0, hudWidth, hudImage.getHeight());
            hudGraphics.drawImage(hudImage, hudOffsetX, 0, 0);
            hudImage = hud;
            digitImage = loadResource((byte) 6);
        } catch (Exception ignored) {}
        hudY = getHeight() - hudImage.getHeight();
        hudWidth = hudImage.getWidth();
        hudHeight = hudImage.getHeight();
        viewWidth = getWidth();
        viewHeight = hudY;
        halfViewWidth = viewWidth / 2;
        halfViewHeight = viewHeight / 2;
        viewX = (getWidth() - viewWidth) / 2;
        // viewWidth is the screen width and viewHeight equals hudY, so viewX and viewY both work
        // out to 0 and the play area fills everything above the HUD.
        viewY = hudY - viewHeight;
        GameMap.size = 40;
        // The map must be at least twice as many 6-pixel cells as fit on screen in each direction;
        // a 240-pixel-wide view gives 80, raising size from 40 to 80.
        int wMin = (viewWidth / 6) * 2;
        if(GameMap.size < wMin) 
        	GameMap.size = wMin;
        int hMin = (viewHeight / 6) * 2;
        if (GameMap.size < hMin) 
        	GameMap.size = hMin;
        // border and initArrays come after both size adjustments so they see the final size.
        GameMap.border = (byte)(GameMap.size / 2);
        GameMap.initArrays();
        this.setMode(2);
    }

    public void paint(Graphics g) {
        GameCanvas.screenGraphics = g;
        GameCanvas.beginFrame();
        GameCanvas.screenGraphics.setClip(viewX, viewY, viewWidth, viewHeight);
        renderFrame(1111, 0);
        
        // The four HUD fields are blanked in black and redrawn with energy, food, health and
        // points only when hudDirty is set; the off-screen HUD image itself is drawn every frame
        // below.
        if(hudDirty) {
            hudDirty = false;
            hudGraphics.setClip(0, 0, hudImage.getWidth(), hudImage.getHeight());
            hudGraphics.setColor(0, 0, 0);
            hudGraphics.fillRect(hudOffsetX + 17, 1, 16, 6);
            hudGraphics.fillRect(hudOffsetX + 50, 1, 16, 6);
            hudGraphics.fillRect(hudOffsetX + 75, 1, 16, 6);
            hudGraphics.fillRect(hudOffsetX + 104, 1, 21, 6);
            drawNumber(hudGraphics, GameMap.player.getEnergy(), hudOffsetX + 17, 1);
            drawNumber(hudGraphics, GameMap.player.getFood(), hudOffsetX + 50, 1);
            drawNumber(hudGraphics, GameMap.player.getHealth(), hudOffsetX + 75, 1);
            drawNumber(hudGraphics, GameMap.player.getPoints(), hudOffsetX + 104, 1);
        }
        // Clip is reset to the full screen because renderFrame and the HUD pass leave narrower
        // clips.
        GameCanvas.screenGraphics.setClip(0, 0, getWidth(), getHeight());
        GameCanvas.screenGraphics.drawImage(hudImage, 0, hudY, Graphics.TOP | Graphics.LEFT);
        GameCanvas.endFrame();
        GameCanvas.screenGraphics = null;
    }
    
    public void keyPressed(int keyCode) { 
	// The two negative codes are handled before mapping to game actions: they request exit when
	// the game is stopped, or otherwise ask the loop to open the menu.
	switch(keyCode) {
	case -6:
	case -7:
	    if(GameMap.stopped) {
		GameMap.paused = true;
		GameCanvas.requestExit();
	    } else {
	    	GameMap.menuRequested = true;
	    }
	    return;
	case '#':
	    GameMap.setMusicEnabled(!GameMap.musicEnabled);
	    return;
	}
	int action = getGameAction(keyCode);
	switch(action) {
	case UP:
	case LEFT:
	case RIGHT:
	case DOWN:
		// Directions fall through into the FIRE case, which writes the same action to pressedKey
		// again, so both fields hold the direction; FIRE sets only pressedKey.
		heldKey = action;
		pressedKey = action;
	case FIRE:
	    pressedKey = action;
	}
    }
    
    public void keyReleased(int keyCode) {
	switch(keyCode) {
        default:
	    int action = getGameAction(keyCode);
	    switch(action) {
	    case UP:
	    case LEFT:
	    case RIGHT:
	    case DOWN:
		// Only the held direction is cleared, so releasing an earlier key while a newer one is
		// held keeps the newer one.
		if(heldKey == action) {
		    heldKey = 0;
		    return;
		}
	    }
	}
    }
    
    public void showNotify() {
    }
    
    public void hideNotify() {
	// When the screen is hidden during play, both key fields are cleared so no key sticks. The
	// menu is then requested for the loop to act on, or the game is paused directly when
	// GameCanvas.active is false.
	if(!GameMap.paused && !GameMap.stopped) {
	    heldKey = 0;
	    pressedKey = 0;
	    if(GameCanvas.active)
		GameMap.menuRequested = true;
	    else
	    	GameMap.pause();
	}
    }
    
    public void run() {
	flashLights(true);
	try {
	    MainMenu.loadingProgress = 0;
	    loadAssets();
	    MainMenu.loadingProgress = -1;
	    // A paused game resumes by clearing the flag; otherwise a new game is started.
	    if(GameMap.paused)
		GameMap.paused = false;
	    else
		GameMap.startGame();
	    needsRedraw = true;
	    hudDirty = true;
	    if(Display.getDisplay(EnMidlet.midlet).getCurrent() != this)
		Display.getDisplay(EnMidlet.midlet).setCurrent(this);
	    // showMessage blocks this thread until a paint has shown the message and then for 2000 ms
	    // more.
	    if(MainMenu.gameStarted) 	showMessage("find and activate detonators", 2000);
	    GameCanvas.flushFrame();
	    // gameStarted is cleared on entry, so the intro message appears only once per fresh start.
	    // The loop ends when the game stops or pauses.
	    for(MainMenu.gameStarted = false; !GameMap.stopped && !GameMap.paused;) {
		try {
		    long time = System.currentTimeMillis();
		    // A menu request pauses the game, shows the menu and leaves the loop, so resuming
		    // takes another call to run, which finds paused set and clears it.
		    if(GameMap.menuRequested) {
			GameMap.pause();
			Display.getDisplay(EnMidlet.midlet).setCurrent(new MainMenu());
			GameMap.menuRequested = false;
			break;
		    }
		    GameMap.tick();
		    repaint();
		    serviceRepaints();
		    // Sleeps for whatever remains of an 80 ms frame; if tick and repaint took 95 ms, time
		    // is -15 and there is no sleep.
		    time += 80L - System.currentTimeMillis();
		    if(time > 0L)
			Thread.sleep(time);
		} catch(Exception exception1) { }
	    }
	} catch(Exception exception) { }
    }
    
    public static void setCamera(int x, int y) {
	cameraX = x;
	cameraY = y;
	// Cell bounds add one cell of margin on each side; with viewX 0, cameraX 60 and width 240,
	// columns 9 through 51 count as visible.
	minCellX = (viewX + cameraX - 6) / 6;
	maxCellX = (viewX + viewWidth + cameraX + 6) / 6;
	minCellY = (viewY + cameraY - 6) / 6;
	maxCellY = (viewY + viewHeight + cameraY + 6) / 6;
    }
    
    // h == 1111 --> centrar la camara en el jugador
    
    public static int renderFrame(int h, int v) {
	// Centring puts the player's cell origin mid-view: playerX 20 in a 240-wide view gives cameraX
	// 120 - 120 = 0.
	if(h == 1111)
	    setCamera(playerX * 6 - (viewX + viewWidth / 2), playerY * 6 - (viewY + viewHeight / 2));
	else {
	    cameraX += h;
	    cameraY += v;
	}
	// When pixelBuffer exists, scrollScreen handles the frame and no map or entity drawing happens
	// here.
	if(pixelBuffer != null) 
		scrollScreen();
	else {
	    // The blast cell's map area is redrawn first so the previous blast frame is painted over.
	    if(showBlast) 
	    	drawMap((byte) GameMap.blastCol, (byte) GameMap.blastRow, 6, 6);
	    // A full redraw clears the screen, draws every map cell, renders dirty entities from last
	    // to first, then the player on top.
	    if(needsRedraw) {
			needsRedraw = false;
			GameCanvas.screenGraphics.setColor(0, 0, 0);
			screenGraphics.fillRect(0, 0, GameMap.screen.getWidth(), GameMap.screen.getHeight());
			drawMap(0, 0, GameMap.size, GameMap.size);
			for(int k = GameMap.entityCount - 1; k >= 0; k--) {
			    GridObject gb = GameMap.entities[k];
			    if(gb.dirty) gb.render();
			}
			GridObject g = GameMap.player;
			if(g.dirty) g.render();
	    } else if(GameMap.turningPlayer == null) {
			// Every erase (paint) runs before any render, so erasing one object's old spot cannot
			// wipe another object drawn this frame. Solid entities are erased and then removed.
			for(int k = GameMap.entityCount - 1; k >= 0; k--) {
			    GridObject gb = GameMap.entities[k];
			    if(gb.dirty || gb.solid) {
				gb.paint();
				if(gb.solid) {
				    gb.removeFromBoard();
				    GameMap.removeEntity(k);
				}
			    }
			}
			GridObject pl = GameMap.player;
			if(pl.dirty) pl.paint();
			for(int i = GameMap.entityCount - 1; i >= 0; i--) {
			    GridObject obj = GameMap.entities[i];
			    if(obj.dirty) obj.render();
			}
			GridObject player = GameMap.player;
			if(player.dirty) player.render();
	    } else {
	    	// While a player is turning, only that object is erased and redrawn.
	    	GameMap.turningPlayer.paint();
	    	GameMap.turningPlayer.render();
	    }
	    
	    // Blast frames 0 to 5 index a two-column grid of 6-pixel frames; frame 3 is taken from x
	    // 6, y 6.
	    if(showBlast && GameMap.animFrame < 6) {
			drawSprite(enemySheet, GameMap.blastCol, GameMap.blastRow,
				6, 6, 6 * (GameMap.animFrame % 2), 6 * (GameMap.animFrame / 2), 0);
	    }
        }
	
	// The box is sized to the widest wrapped line, with each line taking font height plus 2. It is
	// padded 3 pixels on each side and centred in the view.
	if(message != null) {
	    int wMax = 0;
	    int hMax = 0;
	    String lineasTexto[] = wrapText(message, viewWidth);
	    for(int iL = 0; iL < lineasTexto.length; iL++) {
		int w = measureText(lineasTexto[iL]);
		if(w > wMax) wMax = w;
		hMax += getFontHeight() + 2;
	    }
	    
	    int x
	    	= viewX + (viewWidth - wMax) / 2;
	    int y = viewY + (viewHeight - hMax) / 2;
	    
	    GameCanvas.screenGraphics.setColor(255, 0, 0);
	    GameCanvas.screenGraphics.setClip(x - 3, y - 3, wMax + 6, hMax + 6);
	    GameCanvas.screenGraphics.fillRect(x - 3, y - 3, wMax + 6, hMax + 6);
	    GameCanvas.screenGraphics.setColor(255, 255, 255);
	    GameCanvas.screenGraphics.drawRect(x - 3, y - 3, (wMax + 6) - 1, (hMax + 6) - 1);
	    
	    for(int l = 0; l < lineasTexto.length; l++) {
		int wk = measureText(lineasTexto[l]);
		int xk = viewX + (viewWidth - wk) / 2;
		int yk = y + l * (getFontHeight() + 2) + 2;
		drawText(GameCanvas.screenGraphics, lineasTexto[l], xk, yk, 0);
	    }
		// Setting messageAcked once the box is drawn releases showMessage's wait loop.
		messageAcked = true;
		GameCanvas.flushFrame();
		return 0;
	    }
	    return 0;
    }
    
    public static int screenToCellX(int x) {
	// Maps a screen x to a map column around the player-centred camera. Doubling before dividing
	// by 12 halves viewWidth exactly: with playerX 20, x 150 and width 240, (270*2 - 240) / 12 =
	// 25.
	return ((playerX * 6 + x - viewX) * 2 - viewWidth) / 12;
    }
    
    public static int screenToCellY(int y) {
	return ((playerY * 6 + y - viewY) * 2 - viewHeight) / 12;
    }
    
    public static void showMessage(String msg, int millis) {
		message = msg;
		messageAcked = false;
		// The calling thread waits in 100 ms steps until a paint has shown the message, then holds
		// it for millis. Clearing message and forcing a full redraw then removes the box.
		GameCanvas.flushScreen();
		try {
		    while(!messageAcked)
			Thread.sleep(100L);
		    Thread.sleep(millis);
		} catch(Exception exception) {}
		message = null;
		needsRedraw = true;
    }
    
    // (col0,row0): esquina de la region a dibujar, size/size2: ancho y alto de la region en celdas
    
    public static final void drawMap(int col0, int row0, int size, int size2) {
    	
    	// Restringir coordenadas segun mapa
    	
		int x0 = minCellX - col0;
		if(x0 < 0) x0 = 0;
		int x1 = maxCellX - col0;
		if(x1 > size) x1 = size;
		if(x1 <= x0) return;
		int y0 = minCellY - row0;
		if(y0 < 0) y0 = 0;
		int y1 = maxCellY - row0;
		if(y1 > size2) y1 = size2;
		if(y1 <= y0) return;
		// After clipping to visible cells and to the region, the range is also clipped to the map
		// once the scroll offset is added. With scrollX 5 and col0 -8, col is -3, so x0 rises to
		// 3.
		int col = GameMap.scrollX + col0;
		if(x0 < -col) x0 = -col;
		int col1 = GameMap.mapWidth - col;
		if(x1 > col1) x1 = col1;
		if(x1 <= x0) return;
		int row = GameMap.scrollY + row0;
		if(y0 < -row) y0 = -row;
		int row1 = GameMap.mapHeight - row;
		if(y1 > row1) y1 = row1;
		if(y1 <= y0) return;
		
		GameCanvas.screenGraphics.setColor(0);
		GameCanvas.screenGraphics.setClip((x0 + col0) * 6 - cameraX, (y0 + row0) * 6 - cameraY,
			6 * (x1 - x0), 6 * (y1 - y0));
		// Fondo aplicat a la matriu del mapa
		for(int x = x0; x < x1; x += 8)
		    for(int y = y0; y < y1; y += 8)
				GameCanvas.screenGraphics.drawImage(GameCanvas.patternImage, (x + col0) * 6 - cameraX,
					(y + row0) * 6 - cameraY, Graphics.TOP | Graphics.LEFT);
		
		for(int x = x0; x < x1; x++) {
		    for(int y = y0; y < y1; y++) {
				byte tile = GameMap.tiles[x + col][y + row];
				// Negative tile values are treated like 46, which is not drawn, so only the
				// background pattern shows there.
				if(tile < 0) tile = 46;
				if(tile != 46) {
				    GameCanvas.screenGraphics.setClip((x + col0) * 6 - cameraX,
				    	(y + row0) * 6 - cameraY, 6, 6);
				    // Tiles
				    int tileIndex = tileCount - tile - 1;
				    // Tile indices count down from the end of the sheet. The high bits pick the
				    // 6-pixel column and the low 4 bits the row, so tileCount 160 and tile 10 give
				    // index 149, column 9, row 5.
				    int srcX = tileIndex >> 4;
				    int srcY = tileIndex & 15;	// 4 bits bajos: fila dentro de la hoja de tiles
				    // The whole sheet is drawn offset so the 6x6 clip set above reveals only this
				    // tile.
				    GameCanvas.screenGraphics.drawImage(
				    	GameCanvas.tileSheet, 
				    		(x + col0) * 6 - cameraX - srcX * 6, 
				    		(y + row0) * 6 - cameraY - srcY * 6, 
				    		Graphics.TOP | Graphics.LEFT);
				}
				// An object on this region cell is marked dirty so it is drawn again over the
				// freshly painted map.
				if(GameMap.tileGrid[col0 + x][row0 + y] != null)
				    GameMap.tileGrid[col0 + x][row0 + y].dirty = true;
			}
		}
    }
    
    // Carga la hoja de tiles si aun no esta cargada
    
    public static void loadAssets() throws IOException {
		// The work runs only while no tile sheet is loaded; later calls return at once.
		if(GameCanvas.tileSheet == null) {
		    GameCanvas current = null;
		    try {
			// If the current screen is not a GameCanvas the cast fails and current stays null, so
			// no progress repaints happen.
			current = (GameCanvas) Display.getDisplay(EnMidlet.midlet).getCurrent();
		    } catch (Exception ignored) {}
		    if(current != null) {
			MainMenu.loadingProgress = 0;
			current.repaint();
			current.serviceRepaints();
		    }
		    
		    GameCanvas.tileSheet = loadResource((byte) 5);
		    // Each 6-pixel column of the sheet holds 16 tiles, so a 60-pixel-wide sheet gives
		    // tileCount 160.
		    tileCount = GameCanvas.tileSheet.getWidth() / 6;
		    tileCount *= 16;
		    
		    if(current != null) {
			MainMenu.loadingProgress = 20;
			current.repaint();
			current.serviceRepaints();
		    }
		    
		    loadImages(current);
		}
    }

    public static int getFontHeight() {
		if(GameCanvas.fontImage == null) {
		    try {
			GameCanvas.fontImage = loadResource((byte) 3);
		    } catch(Exception ignored) {}
		}
		// The font image holds glyphs in two rows, so a glyph's height is half the image; the
		// image is loaded on first use.
		return GameCanvas.fontImage.getHeight() / 2;
    }
    
    public static int measureText(String text) {
		text = text.toUpperCase();
		int width = 0;
		for(int nI = 0; nI < text.length(); nI++) {
		    if(text.charAt(nI) >= 32 && text.charAt(nI) <= 90)
			width += GLYPH_OFFSETS[text.charAt(nI) - 32 + 1] - GLYPH_OFFSETS[text.charAt(nI) - 32];
		}
		// Characters outside 32 to 90 after uppercasing add no width, and one pixel is taken off
		// the summed widths.
		width--;
		return width;
    }
    
    public static String[] wrapText(String text, int maxWidth) {
		text = text.toUpperCase();
		int width = 0;
		int lineCount = 1;
		int lineStart = 0;
		for(int nI = 0; nI < text.length(); nI++) {
		    if(text.charAt(nI) >= 32 && text.charAt(nI) <= 90)
				width += GLYPH_OFFSETS[text.charAt(nI) - 32 + 1] - GLYPH_OFFSETS[text.charAt(nI) - 32];
		    
		    // A line breaks when the width exceeds maxWidth or at a backslash. On overflow nI
		    // steps back one and then back to the last space after lineStart, so the break falls
		    // at that space, which trim then drops.
		    if(nI > lineStart && (width > maxWidth || text.charAt(nI) == '\\')) {
				nI--;
				if(text.charAt(nI + 1) != '\\') {
				    for(int nJ = nI - 1; nJ > lineStart; nJ--) {
				    	if(text.charAt(nJ) == ' ') {
				    		nI = nJ;
				    		break;
				    	}
				    }
				}
				lineStart = nI + 1;
				lineCount++;
				width = 0;
		    }
		}
	
		// This second pass must scan exactly like the first, or the array sized by the first pass
		// will not match the lines it is filled with.
		String tokens[] = new String[lineCount];
		lineStart = 0;
		lineCount = 0;
		width = 0;
		
		for(int nI = 0; nI < text.length(); nI++) {
		    if(text.charAt(nI) >= 32 && text.charAt(nI) <= 90)
				width += GLYPH_OFFSETS[text.charAt(nI) - 32 + 1] - GLYPH_OFFSETS[text.charAt(nI) - 32];
		    if(nI > lineStart && (width > maxWidth || text.charAt(nI) == '\\')) {
				nI--;
				if(text.charAt(nI + 1) != '\\') {
				    for(int nJ = nI - 1; nJ > lineStart; nJ--) {
				    	if(text.charAt(nJ) == ' ') {
				    		nI = nJ;
				    		break;
				    	}
				    }
				}
				tokens[lineCount] = text.substring(lineStart, nI + 1).trim();
				lineStart = nI + 1;
				lineCount++;
				width = 0;
		    }
		}
	
		// Whatever follows the last break becomes the final line, even when it is empty.
		tokens[lineCount] = text.substring(lineStart, text.length()).trim();
		return tokens;
    }
    
    public static void drawText(Graphics g, String string, int x, int y, int anchor) { 
	string = string.toUpperCase();
	int nI = getFontHeight();
	// Bit 8 of anchor shifts the text left by its full width and bit 2 by half, right-aligning or
	// centring it on x.
	if((anchor & 8) != 0)
	    x -= measureText(string);
	else if((anchor & 2) != 0)
	    x -= measureText(string) / 2;
	for(int iC = 0; iC < string.length(); iC++) {
	    if(string.charAt(iC) >= 32 && string.charAt(iC) <= 90) {
		int xOff = GLYPH_OFFSETS[string.charAt(iC) - 32];
		int yOff = 0;
		// Glyphs from offset 245 on sit on the font image's second row, 12 pixels down, with x
		// counted from 245.
		if(xOff >= 245) {
		    xOff -= 245;
		    yOff = 12;
		}
		int width = GLYPH_OFFSETS[string.charAt(iC) - 32 + 1] - GLYPH_OFFSETS[string.charAt(iC) - 32];
		// Clipping to one glyph cell and drawing the whole font image shifted by the glyph's
		// offset shows only that glyph.
		g.setClip(x, y, width, GameCanvas.fontImage.getHeight() / 2);
		g.drawImage(GameCanvas.fontImage, x - xOff, y - yOff, 0);
		x += width;
	    }
	}
    }
    
    public void drawNumber(Graphics g, int n, int x, int y) {
		int d = 0;
		do {
		    // Digits are collected lowest first and drawn from the end of the buffer so they read
		    // left to right. An n of 0 still yields one digit, and each digit is 5 pixels wide, so
		    // a 7 is drawn from x - 35.
		    digitBuffer[d++] = (byte) (n % 10);
		    n /= 10;
		} while(n > 0);
		while(d > 0) {
		    g.setClip(x, y, 5, 6);
		    g.drawImage(digitImage, x - 5 * digitBuffer[--d], y, Graphics.TOP | Graphics.LEFT);
		    x += 5;
		}
    }
}
