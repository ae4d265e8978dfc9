/*
 * Shows the title menu. The constructor builds the item list from save and game state and centres
 * it. paint draws the logo, items, cursor and an optional status box, or a loading bar while
 * loadingProgress is not -1, and keyPressed moves the cursor or runs the chosen action. The
 * selection index is static, so it carries over to the next menu instance, and within this class
 * the busy flag is cleared again only after saving.
 */
package unnamed;

import cm.EnMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenu extends GameCanvas {
	
	/**
	 * x where item text starts; the cursor is drawn right-aligned just left of it.
	 */
	private int menuX;
	private int padding = 3, menuTop = padding;
	
	public static Image logo, cursor;
	public static boolean canResume = false;
	/**
	 * -1 selects the menu view; any other value is drawn as a progress percentage.
	 */
	public static int loadingProgress = -1;
	private boolean visible;
	private String statusMessage = null;
	private boolean hasSave;
	private Vector items;
	private static int selected;
	private int margin = 7;
	public static boolean gameStarted = false;
	public static boolean restoreOnHide = true;
	private boolean busy = false;
	
	public MainMenu() {
		
		// Init
		
		if (GameMap.screen != null) GameMap.screen.paused = false;
		// canResume is refreshed only while no game is paused or stopped; otherwise it keeps its
		// earlier value.
		clearImages();
		
		// Check for save game
		
		if (!GameMap.paused && !GameMap.stopped)
			canResume = GameMap.hasAutoSavedGame();
		hasSave = GameMap.hasSavedGame();
		
		// Get title
		
		try {
			cursor = loadResource((byte) 0);
			loadLogoImage(); logo = logoImage;
		} catch (Exception e) { };
		
		// Build list
		
		items = new Vector();
		
		// Optional entries come first, shifting the fixed items down by up to three rows; the
		// resume entry reads RESUME GAME when no game screen exists and RETURN TO GAME when one
		// does.
		if (hasSave) items.addElement("LOAD");
		if (GameMap.inputEnabled) items.addElement("SAVE");
		if ((canResume || GameMap.paused) && !GameMap.stopped) 
			items.addElement(GameMap.screen == null ? "RESUME GAME":"RETURN TO GAME");
			
		items.addElement("NEW GAME");
        items.addElement("SOUND" + (GameMap.isMusicEnabled() ? "(ON)" : "(OFF)"));
        items.addElement("VIBRATION" + (GameMap.isSoundEnabled() ? "(ON)" : "(OFF)"));
        items.addElement("HELP");
        items.addElement("CREDITS");
        items.addElement("HIGH SCORE");
        items.addElement("EXIT");
        
		// Find menu bounds
		
        int width = GameView.measureText("VIBRATION(OFF)");
		// The widest label plus cursor and padding forms a block that is centred, and menuX then
		// moves right past the cursor: a 176 pixel screen, text 100, cursor 10 and padding 3 give
		// a 113 wide block starting at 31, so menuX becomes 44.
		menuX = width + cursor.getWidth() + padding;
		menuX = (this.getWidth() - menuX) / 2;
		menuX += cursor.getWidth() + padding;		
		menuTop = (this.getHeight() - items.size() * GameView.getFontHeight()) / 2;
	    
	    setMode(0);
	    // Wraps a remembered selection that no longer fits, e.g. 9 with 8 items becomes 1.
	    if (selected >= items.size()) selected %= items.size();
        
	}

	public void showNotify() { visible = true; applyAudio(); }

	public void paint(Graphics g) {
		
		// Set up graphics context
		
		GameCanvas.screenGraphics = g;
		GameCanvas.beginFrame();
		
		if (loadingProgress == -1) {
			
			GameCanvas.screenGraphics.setColor(0);
			GameCanvas.screenGraphics.fillRect(0, 0, this.getWidth(), this.getHeight());
			if (logo != null) GameCanvas.screenGraphics.drawImage(logo, (this.getWidth() - logo.getWidth()) / 2, (this.getHeight() - logo.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			
			// Draw menu
			
			int y = menuTop;
			for (int i = 0; i < items.size(); i++) {
				GameView.drawText(screenGraphics, (String) items.elementAt(i), menuX, y, 0);
				y += GameView.getFontHeight();
			}
				
			// Draw menu cursor
			
			screenGraphics.setClip(0, 0, menuX, this.getHeight());
			// The clip keeps drawing to the strip left of menuX, so the cursor cannot cover item
			// text.
			screenGraphics.drawImage(cursor, (menuX - padding), 
    	            menuTop + selected * GameView.getFontHeight(), Graphics.TOP | Graphics.RIGHT);
			
			// Draw status message
			
			if (statusMessage != null) {
	    		// A white box shifted by the shadow offset is drawn first and a red box over it,
	    		// leaving a white edge; the clip is widened to cover border and shadow.
	    		final int height = GameView.getFontHeight();
	    		final int width = GameView.measureText(statusMessage);
	    		final int border = 5, shadow = 2;
	    		screenGraphics.setClip((this.getWidth() - width) / 2 - border - shadow, (this.getHeight() - height) / 2 - border - shadow, width + border * 2 + shadow, height + border * 2 + shadow);
	            screenGraphics.setColor(0x00FFFFFF);
	            screenGraphics.fillRect((this.getWidth() - width) / 2 - border - shadow + 1, (this.getHeight() - height) / 2 - border - shadow + 1, width + border * 2 + shadow - 1, height + border * 2 + shadow - 1);
	            screenGraphics.setColor(0x00FF0000);
	            screenGraphics.fillRect((this.getWidth() - width) / 2 - border, (this.getHeight() - height) / 2 - border, width + border * 2 - 1, height + border * 2 - 1);
	            GameView.drawText(screenGraphics, statusMessage, (this.getWidth() - width) / 2, (this.getHeight() - height) / 2, 0);
	    		
	    	}
			
		} else {
			final int height = 8;
			// 50 percent on a 176 pixel screen gives position 88 and fills 81 pixels across two
			// stripes.
			final int position = loadingProgress * getWidth() / 100;
			screenGraphics.setColor(0, 0, 0);
			screenGraphics.fillRect(2, getHeight() - height - 2, getWidth() - 4, height);
			screenGraphics.setColor(255, 255, 255);
			screenGraphics.drawRect(2, getHeight() - height - 2, getWidth() - 4, height);
			screenGraphics.fillRect(4, getHeight() - 8, position - 7, 3);
			screenGraphics.setColor(0xDDFCFE);
			screenGraphics.fillRect(4, getHeight() - 5, position - 7, 2);
		}
		
		GameCanvas.endFrame();
		GameCanvas.screenGraphics = null;
	}
	
	public void keyPressed(int keyCode) {

		int gameAction = getGameAction(keyCode);
		
		switch (gameAction) {
		
			case Canvas.UP:
		
				// Adding size - 1 keeps the modulo non-negative: from 0 with 10 items it wraps to
				// 9. Only the cursor strip is repainted.
				selected = (selected + items.size() - 1) % items.size();
				this.repaint(0, 0, menuX, this.getHeight());
				
				break;
				
			case Canvas.DOWN:
				
				selected = (selected + 1) % items.size();
				this.repaint(0, 0, menuX, this.getHeight());

				break;

		}
		
		// Labels added as literals are matched with ==, which holds because Java interns string
		// literals; the SOUND and VIBRATION labels are built at runtime, so they are matched with
		// equals.
		if (gameAction == Canvas.FIRE || keyCode == -6) {
					
			// Menu actions
			
			String item = (String) items.elementAt(selected);
			
			// Resume game
	    	
	    	if (item == "RETURN TO GAME" || item == "RESUME GAME") {
	    		
	    		// Rechecks the conditions that added the entry, since they are static and may have
	    		// changed.
	    		if (!(canResume || GameMap.paused) || GameMap.stopped) return;
				if (busy) return; busy = true;
				
	    		logo = null;
	    		
	    		try {
	    			
	        		GameMap.loadFromSave = true;
	        		GameMap.resume();
	        		stopMusic();
	    			
	    		} catch (Exception e) { }
	    		
	    		
	    	// New game
	    	
	    	} else if (item == "NEW GAME") {

	    		logo = null;
	    		
	    		if (busy) return; busy = true;
	    		
        		try {
        			
            		GameMap.loadFromSave = false;
            		gameStarted = true;
            		GameMap.launch(GameMap.difficulty, false);
            		stopMusic();
        			
        		} catch (Exception e) { }
	    		
	    	// Load game
	    		
	    	} else if (item == "LOAD") {
    		
	    		logo = null;
	    		
	    		if (busy) return; busy = true;
	    		
        		try {
        			
            		// Same launch as NEW GAME but with loadFromSave set and gameStarted left
            		// unchanged.
            		GameMap.loadFromSave = true;
            		GameMap.launch(GameMap.difficulty, false);
            		stopMusic();
        			
        		} catch (Exception e) { }
	    		
	    	// Game help
	    		
	    	} else if (item == "HELP") {
	    		
	    		if (busy) return; busy = true;
	    		EnMidlet.showApp(new BriefingCanvas(-6, "", true, false));
	    		
	    	// Show credits
	    		
	    	} else if (item == "CREDITS") {

	    		if (busy) return; busy = true;
	    		// The credits text separates entries with backslash characters, doubled between
	    		// groups.
	    		EnMidlet.showApp(new BriefingCanvas(-100, 
	    				"Copyright 2003" +
	    				"\\" + 
	    				"\\" +
	    				"Producer" +
	    				"\\" + 
	    				"Paul Sample" +
	    				"\\" + 
	    				"\\" +
	    				"\\" + 
	    				"Lead programmer" +
	    				"\\" + 
	    				"John Doe" +
	    				"\\" + 
	    				"\\" +
	    				"Programming" +
	    				"\\" + 
	    				"Mark Example" +
	    				"\\" + 
	    				"\\" +
	    				"Music & Sound" +
	    				"\\" + 
	    				"Sam Tester" +
	    				"\\" + 
	    				"\\" +
	    				"Art director" +
	    				"\\" + 
	    				"Jane Roe" +
	    				"\\" + 
	    				"\\" +
	    				"Graphic design" +
	    				"\\" + 
	    				"Jane Roe" +
	    				"\\" + 
	    				"Tom Placeholder" +
	    				"\\" + 
	    				"Mary Major" +
	    				"\\" + 
	    				"Rick Minor" +
	    				"\\" + 
	    				"\\" +
	    				"Concept Art" +
	    				"\\" + 
	    				"Jane Roe", true, false));
	    	
	    	// Show high score
	    		
	    	} else if (item == "HIGH SCORE") {

	    		if (busy) return; busy = true;
	    		// The high score follows the label after a run of spaces.
	    		EnMidlet.showApp(new BriefingCanvas(0, "HighScore                     " + GameMap.readHighScore(), true, false));
	    	
	    	// Sound option
	    	
	    	} else if (item.equals("SOUND(ON)") || item.equals("SOUND(OFF)")) {
	    		
	    		// The label is replaced at its current index, so the entry keeps its place; the
	    		// repaint covers five rows starting one row below menuTop.
	    		GameMap.setMusicEnabled(!GameMap.musicEnabled);	    		
	    		applyAudio();
	    		int index = items.indexOf(item);
	    		items.setElementAt("SOUND" + (GameMap.isMusicEnabled() ? "(ON)" : "(OFF)"), index);
	    		repaint(0, menuTop + 1 * GameView.getFontHeight(), getWidth(), 5 * GameView.getFontHeight());
	    		
	    	// Vibration option
	    		
	    	} else if (item.equals("VIBRATION(ON)") || item.equals("VIBRATION(OFF)")) {
	    		
	    		// This entry reads and toggles the sound flag, and audio is not reapplied here.
	    		GameMap.setSoundEnabled(!GameMap.isSoundEnabled());	    		
	    		int index = items.indexOf(item);
	    		items.setElementAt("VIBRATION" + (GameMap.isSoundEnabled() ? "(ON)" : "(OFF)"), index);
	    		repaint(0, menuTop + 2 * GameView.getFontHeight(), getWidth(), 5 * GameView.getFontHeight());
	    		
	    	// Saving
	    		
	    	} else if (item == "SAVE") {

	    		if (busy) return; busy = true; 
	    		// serviceRepaints makes the status box appear before the save runs; afterwards
	    		// busy is cleared so the menu stays usable.
	    		statusMessage = "Saving... ";
	    		repaint(); serviceRepaints();
	    		try {
	    			GameMap.saveGame(false);
	    			// After saving, input is turned off and SAVE is removed, so it is offered only
	    			// once until input is enabled again; a failed save keeps SAVE offered.
	    			GameMap.inputEnabled = false;
	    			items.removeElement("SAVE");
	    		} catch (Exception e) { }
	    		busy = false; statusMessage = null; repaint(); serviceRepaints();
	    		
	    	// Exit program
	    	
	    	} else if (item == "EXIT" || keyCode == -7) {
	    		
	    		if (busy) return; busy = true; 
	    		EnMidlet.quit();

	    	}
		
		}
		
	}
	
	public void hideNotify() {
		// Clearing restoreOnHide lets one hide pass without stopping the music; the flag is then
		// set again for the next hide.
		if (restoreOnHide) stopMusic(); else restoreOnHide = true;
	}
	
	public static void applyAudio() {
		if (GameMap.isMusicEnabled())
            playStartSound();
        else
        	stopMusic();
	}

}
