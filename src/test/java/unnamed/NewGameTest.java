/*
 * Checks a new game's first state, that arrows turn before they move, that walls stop the player,
 * and that scrolling the view draws the same pixels as a full redraw.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static unnamed.Game.*;
import static unnamed.Phone.*;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void newGameShowsFirstFloorWithHudAndMessage() throws Exception {
        start();
        pressUntilScreen(FIRE, "MainMenu");
        press(FIRE);
        waitForScreen("GameView");
        // Waits for the message itself, since newGame() would wait for it to go.
        waitFor("the opening message", () -> "find and activate detonators".equals(get("unnamed.GameView", "message")));
        assertEquals(0, getInt("unnamed.GameMap", "levelIndex"));
        assertEquals(10, mapX());
        assertEquals(33, mapY());
        assertEquals(99, stat("getEnergy"));
        assertEquals(0, stat("getFood"));
        assertEquals(40, stat("getHealth"));
        assertEquals(0, stat("getPoints"));
        assertEquals(-1, getInt("unnamed.MainMenu", "loadingProgress"));
    }

    @Test
    public void arrowsTurnThenMoveAndWallsBlock() throws Exception {
        newGame();
        // Turning left does not step, so x stays 10.
        face(LEFT, -1, 0);
        assertEquals(10, mapX());
        press(LEFT);
        waitFor("one step left", () -> mapX() == 9);
        // The wall at x 7 stops the player at x 8.
        hold(LEFT, "the player to reach the wall", () -> mapX() == 8);
        // The wait shows the wall still blocks after the key is let go.
        Thread.sleep(500);
        assertEquals(8, mapX());
    }

    @Test
    public void walkingToTheViewEdgeScrollsAndKeepsTheViewDrawn() throws Exception {
        newGame();
        // mapX() adds scrollX to the player's column: 10 = 30 + (-20), so the player stands at
        // column 30 of the view.
        assertEquals(-20, getInt("unnamed.GameMap", "scrollX"));
        hold(RIGHT, "the map to scroll right", () -> getInt("unnamed.GameMap", "scrollX") == 0);
        waitFor("the slide to end", () -> get("unnamed.GameCanvas", "pixelBuffer") == null);
        Thread.sleep(300);
        int[] scrolled = screenPixels();
        // A full redraw of the same view must look the same as the scrolled one.
        set("unnamed.GameView", "needsRedraw", true);
        waitFor("a full redraw", () -> !(Boolean) get("unnamed.GameView", "needsRedraw"));
        Thread.sleep(300);
        assertArrayEquals(scrolled, screenPixels());
    }
}
