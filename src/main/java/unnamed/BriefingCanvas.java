/*
 * Shows a vertically scrolling text page, optionally headed by an icon panel drawn from the tile
 * sheet, and links pages into a cycle of help screens. setPage wraps the text and computes its
 * total height. paint draws the page from scrollOffset. scrollForward and scrollBack move one
 * screen height at a time and record each offset in scrollHistory, so going back returns to the
 * exact earlier position. When a page has no more screens in the pressed direction, handleAction
 * switches to the neighbouring page id, and a background thread started in showNotify sends a DOWN
 * action through callSerially after a period without input.
 */
package unnamed;

import cm.EnMidlet;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrolable text screen
 */
public class BriefingCanvas extends GameCanvas implements Runnable {

	/** auto-advance timer thread */
	private Thread timerThread;

	/** text message */
	public String message;

	/** text padding */
	private int padding = 5;

	/** line spacing */
	private int lineSpacing = 5;

	/** screen dimensions */
	private int screenWidth = getWidth();
	/**
	 * Read once when the object is created; the layout in setPage uses these cached values, while
	 * paint and the scroll methods call getWidth/getHeight directly.
	 */
	private int screenHeight = getHeight();

	/** screen position indent */
	private int originX = 0;
	/**
	 * Origin added to the computed text position; both stay 0 here, so text is centered on the
	 * full screen.
	 */
	private int originY = 0;

	/** text size */
	private int textWidth;
	private int textX;
	/**
	 * Total content height in pixels: the icon band reserved for the page id plus fontHeight + 2
	 * for every wrapped line; it sets both the scroll limit and the vertical centering.
	 */
	private int textHeight;
	private int textY;

	/** scrolling */
	private int scrollOffset;

	/** number of lines, at most 9 */
	private int visibleLineCount;

	/** text lines */
	private String[] lines;

	/** pending scrolling */
	private int pendingScroll;
 
	/** center text alignment */
	private boolean centerText;

	/**
	 * Selects the icon panel and the built-in message; the negative ids form the help cycle in
	 * handleAction, and 0 keeps showNotify from starting the timer thread.
	 */
	private int pageId;

	/**
	 * Loaded only for page -100; both the reserved height and the drawing use twice its height.
	 */
	private Image headerImage;

	/**
	 * Stack of scroll offsets, one per screen moved forward, with entry 0 at the top of the page;
	 * the highest index is 99, so a page allows 99 forward scrolls.
	 */
	private int[] scrollHistory = new int[100];
 
	/**
	 * Index of the current screen in scrollHistory; 0 is the first screen, where scrollBack
	 * returns false.
	 */
	private int historyDepth;
	
	/**
	 * Wall-clock time in ms after which the timer thread sends a DOWN action; each handled key
	 * pushes it 5 s ahead.
	 */
	private long autoAdvanceTime;

	/**
	 * Get help text.
	 * 
	 * @return help text
	 */
	public static String helpText() {
		return " Europe: 1945. After years of intense fighting, the Axis of Evil's grip on the European continent is slipping away, but loyalty to the regime still remains fierce. Fanatical elements continue to fight from a wide-reaching series of isolated bunkers.\\One such bunker is the mystical Werewolf Castle, a location stepped in mystery. Your elite team of U.S. Rangers has been given the task of taking it out at all costs. Unfortunately your airdrop was a disaster, and you're the only one who managed to make it to the castle's secret entrance. Undeterred, you move on.\\You emerge into an underground hangar, behind stacks of barrels. Your adventure is about to begin...\\Up:\\upkey, or 2 \\Down:\\downkey, or 8 \\Left:\\leftkey, or 4 \\Right:\\rightkey, or 6 \\Fire:\\Send key, or 5 \\Pause:\\2nd soft key";
	}

	/**
	 * Constructor.
	 */
	public BriefingCanvas(int pageId, String message, boolean center, boolean last) {
		setPage(pageId, message, center, last);
	}

	/**
	 * Order matters: the message override must happen before wrapping, and textHeight must be
	 * final before the last-page loop, because scrollForward compares against it.
	 */
	private void setPage(int id, String message, boolean center, boolean last) {
		
		historyDepth = 0;
		scrollOffset = 0;
		pendingScroll = 0;

		scrollHistory[0] = 0;
		
		this.message = message;
		this.centerText = center;
		this.pageId = id;

		// implied size
		int newWidth = 0;
		int newHeight = 0;

		// icon size
		switch (pageId) {
		// Band heights here must equal the dy advance for the same id in paint and the shift in
		// computeScrollLimits, or lines are snapped or clipped wrongly. Example: -1 reserves 6 +
		// 18 + 12 = 36, and paint advances 6 and then 30.
		case -100:
			try {
				// A failed load is swallowed and reserves no height.
				headerImage = GameCanvas.loadResource((byte) 13);
				newHeight += headerImage.getHeight() * 2;
			} catch (IOException e) {
			}
			break;
		case -18:
		case -17:
		case -6:
		case -5:
			newHeight += 6 + 18;
			break;
		case -1:
			newHeight += 6 + 18 + 12;
			break;
		case -12:
		case -9:
		case -2:
			newHeight += 6 + 12;
			break;
		}

		// implied page text
		switch (pageId) {
		// For these ids the message argument is replaced; handleAction passes "" for them.
		case -17:
			this.message = "Food heals 10 hit points and med kit heals fully.";
			break;
		case -18:
			this.message = "Collect valuable items to get additional points.";
			break;
		case -5:
			this.message = "Shoot the box to get valuable item.";
			break;
		case -1:
			this.message = "Be carefull with explosive boxes.";
			break;
		case -6:
			this.message = "Detonators are your primary targets.";
			break;
		case -12:
			this.message = "Shoot the door to open it.";
			break;
		case -9:
			this.message = "Use key to open doors.";
			break;
		case -2:
			this.message = "Each magazine contains 15 cartridges.";
			break;
		}

		// text lines
		lines = GameView.wrapText(this.message, screenWidth);

		// Example: three wrapped lines with a 10-pixel font add 3 × 12 = 36 to page -1's 36-pixel
		// band, giving textHeight 72.
		for (int i = 0; i < lines.length; i++) {
			int lineWidth = GameView.measureText(lines[i]);
			if (newWidth < lineWidth) {
				newWidth = lineWidth;
			}
			newHeight += GameView.getFontHeight() + 2; // with line spacing
		}

		this.visibleLineCount = lines.length;
		if (this.visibleLineCount > 9) {
			this.visibleLineCount = 9;
		}

		// text size
		this.textWidth = newWidth;
		this.textX = originX + (screenWidth - this.textWidth) / 2;
		this.textHeight = newHeight;
		this.textY = originY + (screenHeight - this.textHeight) / 2;

		setMode(1);

		try {
			GameCanvas.loadTileImage(this);
		} catch (IOException e) {
		}

		// Used when stepping backwards through the cycle so the page opens at its final screen;
		// each scrollForward call pushes onto scrollHistory, so scrollBack can then step up
		// through the page.
		if (last) {
			while (scrollForward()) {
				// scroll to the last page
			}
		}

	}

	/**
	 * Adjusts the scroll offset so that no line is cut at the top of the
	 * screen.
	 */
	public void computeScrollLimits() {

		// Rebuilds each line's top position with the same layout as paint. When a line's top is
		// above 0 but its bottom is on screen, the offset shrinks by that overhang and dy restarts
		// at 0. Example: offset 100, 24-pixel band and 12-pixel lines give tops -76, -64 … -4, and
		// the line at -4 moves the offset to 96.
		int dy = -scrollOffset;

		// compute shift for icon
		switch (this.pageId) {
		case -100:
			dy += headerImage.getHeight() * 2;
			break;
		case -18:
		case -17:
		case -6:
		case -5:
			dy += 6 + 18;
			break;
		case -12:
		case -9:
		case -2:
			dy += 6 + 12;
			break;
		case -1:
			dy += 6 + 18 + 12;
			break;
		}

		final int lineHeight = GameView.getFontHeight() + 2;

		for (int i = 0; i < lines.length; i++) {
			if (((dy + lineHeight) > 0) && ((dy + lineHeight) < getHeight()) && (dy < 0)) {
				// scroll to visible line
				scrollOffset += dy;
				dy = 0;
			}
			dy += lineHeight;
		}

	}

	/**
	 * Paint canvas
	 */
	public void paint(Graphics g) {

		// GameCanvas helpers draw through the static screenGraphics, so it is set before
		// beginFrame and reset to null after endFrame.
		GameCanvas.screenGraphics = g;
		GameCanvas.beginFrame();

		// clear
		screenGraphics.setGrayScale(0);
		screenGraphics.fillRect(0, 0, getWidth(), getHeight());

		if (MainMenu.logo != null) {
			GameCanvas.screenGraphics.drawImage(MainMenu.logo, (getWidth() - MainMenu.logo.getWidth()) / 2, (getHeight() - MainMenu.logo.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		}

		// center short text vertically
		if (textHeight < getHeight()) {
			// A negative offset pushes content down: with a 200-pixel screen and textHeight 72 it
			// becomes -64, leaving equal margins. It also replaces any scrolled offset, so short
			// pages never scroll.
			scrollOffset = -(getHeight() - textHeight) / 2;
		}

		int dy = -scrollOffset;

		// icon size
		switch (pageId) {
		// The header is drawn one image height below the band top inside a band two heights tall,
		// matching setPage.
		case -100:
			dy += headerImage.getHeight();
			int dxh = (getWidth() - headerImage.getWidth()) / 2;
			GameCanvas.screenGraphics.drawImage(headerImage, dxh, dy, 0);
			dy += headerImage.getHeight();
			break;
		case -18:
			screenGraphics.setColor(0x000000);

			// Each panel fills a black box behind its sprites, then moves dy down by exactly the
			// band height reserved in setPage. Here w = 3 gives dx = (width - 48) / 2 and a
			// 60-pixel box starting 6 pixels left of dx.
			int w = 3;
			int dx = (getWidth() - 6 * ((w * 3) - 1)) / 2;
			GameCanvas.screenGraphics.fillRect(dx - 6, dy, 6 * ((3 * w) + 1), 24);
			dy += 6;

			GameCanvas.drawSprite(GameCanvas.tileSheet, dx, dy, 2, 2, 6, 0);
			dx += 18;
			GameCanvas.drawSprite(GameCanvas.tileSheet, dx, dy, 2, 2, 6, 4);
			dx += 18;
			GameCanvas.drawSprite(GameCanvas.tileSheet, dx, dy, 2, 2, 6, 6);
			dx += w * 6;
			dy += 18;
			break;
		case -17:
			screenGraphics.setColor(0x000000);

			w = 2;
			dx = (getWidth() - 6 * ((w * 3) - 1)) / 2;
			GameCanvas.screenGraphics.fillRect(dx - 6, dy, 6 * ((3 * w) + 1), 24);
			dy += 6;

			GameCanvas.drawSprite(GameCanvas.tileSheet, dx, dy, 2, 2, 4, 6);
			dx += 18;
			GameCanvas.drawSprite(GameCanvas.tileSheet, dx, dy, 2, 2, 8, 0);
			dx += 18;
			dy += 18;
			break;
		case -12:
			screenGraphics.setColor(0x000000);

			w = 1;
			dx = (getWidth() - 24) / 2;
			GameCanvas.screenGraphics.fillRect(dx - 6, dy, 36, 18);
			dy += 6;

			GameCanvas.drawSprite(GameCanvas.tileSheet, dx, dy, 4, 1, 0, 8);
			dx += 18;
			dy += 12;
			break;
		case -9:
			screenGraphics.setColor(0x000000);

			w = 2;
			dx = (getWidth() - 42) / 2;
			GameCanvas.screenGraphics.fillRect(dx - 6, dy, 54, 18);
			dy += 6;

			GameCanvas.drawSprite(GameCanvas.tileSheet, dx, dy, 2, 1, 10, 1);
			dx += 18;
			GameCanvas.drawSprite(GameCanvas.tileSheet, dx, dy, 4, 1, 0, 10);
			dx += 18;
			dy += 12;
			break;
		case -6:
			screenGraphics.setColor(0x000000);

			w = 1;
			dx = (getWidth() - 6 * ((w * 3) - 1)) / 2;
			GameCanvas.screenGraphics.fillRect(dx - 6, dy, 6 * ((3 * w) + 1), 24);
			dy += 6;

			GameCanvas.drawSprite(GameCanvas.tileSheet, dx, dy, 2, 2, 0, 6);
			dx += 18;
			dy += 18;
			break;
		case -5:
			screenGraphics.setColor(0x000000);

			w = 1;
			dx = (getWidth() - 6 * ((w * 3) - 1)) / 2;
			GameCanvas.screenGraphics.fillRect(dx - 6, dy, 6 * ((3 * w) + 1), 24);
			dy += 6;

			GameCanvas.drawSprite(GameCanvas.tileSheet, dx, dy, 2, 2, 0, 2);
			dx += 18;
			dy += 18;
			break;
		case -2:
			screenGraphics.setColor(0x000000);

			w = 1;
			dx = (getWidth() - 6 * ((w * 3) - 1)) / 2;
			GameCanvas.screenGraphics.fillRect(dx - 6, dy, 6 * ((3 * w) + 1), 18);
			dy += 6;

			GameCanvas.drawSprite(GameCanvas.tileSheet, dx, dy, 2, 1, 10, 0);
			dx += 18;
			dy += 12;
			break;
		case -1:
			screenGraphics.setColor(0x000000);

			w = 1;
			dx = (getWidth() - 6 * ((5 * w) - 1)) / 2;
			GameCanvas.screenGraphics.fillRect(dx - 6, dy, 6 * ((5 * w) + 1), 36);
			dy += 6;

			GameCanvas.drawSprite(GameCanvas.tileSheet, dx, dy, 4, 4, 12, 0);
			dx += 18;
			dy += 30;
			break;
		}

		// Lines are drawn only when their bottom edge lies on screen; skipped lines still advance
		// dy, so every line keeps its place in the layout.
		final int lineHeight = GameView.getFontHeight() + 2;

		for (int i = 0; i < lines.length; i++) {
			if (((dy + lineHeight) > 0) && ((dy + lineHeight) < getHeight())) {
				int lineWidth = GameView.measureText(lines[i]);
				int x;
				if (centerText) {
					x = originX + (screenWidth - lineWidth) / 2;
				} else {
					// Left-aligned text, used for the help page, starts 3 pixels from the edge.
					x = 3;
				}
				GameView.drawText(screenGraphics, lines[i], x, dy + 2, 0x000000);
			}
			dy += lineHeight;
		}

		GameCanvas.endFrame();
		GameCanvas.screenGraphics = null;

	}

	/**
	 * Restores the earlier screen's offset exactly as it was stored, including the snap from
	 * computeScrollLimits.
	 */
	public boolean scrollBack() {

		if (historyDepth > 0) {
			historyDepth--;
			scrollOffset = scrollHistory[historyDepth];
			return true;

		}
		// first page
		return false;
	}

	public final boolean scrollForward() {
		// Moves a full screen height, then computeScrollLimits may pull the offset back so the new
		// top line is not cut; the adjusted value is stored. Returns false without touching the
		// history once the screen already reaches the end of the text.
		if (scrollOffset + getHeight() < this.textHeight) {
			scrollOffset += getHeight();
			computeScrollLimits();
			scrollHistory[++historyDepth] = scrollOffset;
			return true;
		}
		return false;
	}
	

	/**
	 * Handle input action.
	 */
	private final void handleAction(int gameAction) {
		// UP and DOWN first scroll within the page and switch pages only when that fails. DOWN
		// runs -101, -6, -1, -5, -17, -18, -2, -9, -12 and back to -101; UP walks the same cycle
		// in reverse. Ids outside it, such as -100, stay put.
		switch (gameAction) {
		case GameCanvas.UP:
			if (!scrollBack()) {
				switch (pageId) {
				case -101:
					setPage(-12, "", true, true);
					break;
					case -18:
					setPage(-17, "", true, true);
					break;
				case -17:
					setPage(-5, "", true, true);
					break;
				case -12:
					setPage(-9, "", true, true);
					break;
				case -9:
					setPage(-2, "", true, true);
					break;
				case -6:
					setPage(-101, helpText(), false, true);
					break;
				case -5:
					setPage(-1, "", true, true);
					break;
				case -2:
					setPage(-18, "", true, true);
					break;
				case -1:
					setPage(-6, "", true, true);
					break;
				}				
			}

			// serviceRepaints makes the queued paint run before the method returns.
			repaint();
			serviceRepaints();
			break;
		case GameCanvas.DOWN:
			if (!scrollForward()) {
				switch (pageId) {
				case -101:
					setPage(-6, "", true, false);
					break;
				case -18:
					setPage(-2, "", true, false);
					break;
				case -17:
					setPage(-18, "", true, false);
					break;
				case -12:
					setPage(-101, helpText(), false, false);
					break;
				case -9:
					setPage(-12, "", true, false);
					break;
				case -6:
					setPage(-1, "", true, false);
					break;
				case -5:
					setPage(-17, "", true, false);
					break;
				case -2:
					setPage(-9, "", true, false);
					break;
				case -1:
					setPage(-5, "", true, false);
					break;
				}				
			}

			repaint();
			serviceRepaints();
			break;
		}
		
	
		// Runs for every action, even keys mapping to neither UP nor DOWN, so any key press delays
		// auto-advance by 5 s.
		autoAdvanceTime = System.currentTimeMillis() + 5000;
	}

	public void keyPressed(int keyCode) {
		// Key code -7 opens a new MainMenu and drops the shared logo; the key is still passed to
		// handleAction afterwards.
		if (keyCode == -7) {
			MainMenu.logo = null;
			Display.getDisplay(EnMidlet.midlet).setCurrent(new MainMenu());

		}
		handleAction(getGameAction(keyCode));
	}

	/**
	 * @see javax.microedition.lcdui.Displayable#showNotify()
	 */
	public void showNotify() {
		// start auto-advance timer
		if (pageId != 0) {
			// A new thread replaces any earlier one; the old loop sees it is no longer timerThread
			// and exits.
			timerThread = new Thread(this);
			timerThread.start();
		}
	}

	/**
	 * @see javax.microedition.lcdui.Displayable#hideNotify()
	 */
	public void hideNotify() {
		// stop auto-advance timer
		timerThread = null;
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	public void run() {

		// set first advance time
		autoAdvanceTime = System.currentTimeMillis() + 7000;

		// hideNotify clears timerThread and showNotify replaces it, which ends this loop within
		// about one second.
		while (timerThread == Thread.currentThread()) {
			// The first advance waits 7 s. Each posted action resets the deadline to 5 s later,
			// and the loop checks once a second, so pages then advance about every 5 to 6 s.
			// Exceptions, including those from sleep, are swallowed and the loop goes on.
			try {
				Thread.sleep(1000);
				// advance
				if (System.currentTimeMillis() > autoAdvanceTime) {
					// Handled on the UI event thread, like a key press.
					Display.getDisplay(EnMidlet.midlet).callSerially(new Runnable() {
						public void run() {
							handleAction(DOWN);
						}
					});
				}
			} catch (Exception e) {
				// do nothing
			}
		}

	}

}
