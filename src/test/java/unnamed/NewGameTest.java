package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import org.junit.Test;

public class NewGameTest {

    static Object player() throws Exception {
        return get("unnamed.GameMap", "player");
    }

    static int mapX() throws Exception {
        return getInt(player(), "col") + getInt("unnamed.GameMap", "scrollX");
    }

    static void newGame() throws Exception {
        start();
        pressUntilScreen(FIRE, "MainMenu");
        press(FIRE);
        waitForScreen("GameView");
    }

    /** Holds the key until the condition holds, then lets it go. */
    static void hold(int keyCode, String what, java.util.concurrent.Callable<Boolean> until) throws Exception {
        display().keyPressed(keyCode);
        waitFor(what, until);
        display().keyReleased(keyCode);
        waitFor("the player to stop", () -> getInt("unnamed.GameView", "heldKey") == 0
                && getInt("unnamed.GameView", "pressedKey") == 0);
    }

    @Test
    public void newGameShowsFirstFloorWithHudAndMessage() throws Exception {
        newGame();
        waitFor("the opening message", () -> "find and activate detonators".equals(get("unnamed.GameView", "message")));
        assertEquals(0, getInt("unnamed.GameMap", "levelIndex"));
        assertEquals(10, mapX());
        assertEquals(33, getInt(player(), "row") + getInt("unnamed.GameMap", "scrollY"));
        assertEquals(99, call(player(), "getEnergy"));
        assertEquals(0, call(player(), "getFood"));
        assertEquals(40, call(player(), "getHealth"));
        assertEquals(0, call(player(), "getPoints"));
        assertEquals(-1, getInt("unnamed.MainMenu", "loadingProgress"));
    }

    @Test
    public void arrowsTurnThenMoveAndWallsBlock() throws Exception {
        newGame();
        waitFor("the opening message to go", () -> get("unnamed.GameView", "message") == null);
        press(LEFT);
        waitFor("the player to face left", () -> getInt(player(), "dirX") == -1 && getInt(player(), "dirY") == 0);
        assertEquals(10, mapX());
        press(LEFT);
        waitFor("one step left", () -> mapX() == 9);
        // The wall at x 7 stops the player at x 8.
        hold(LEFT, "the player to reach the wall", () -> mapX() == 8);
        Thread.sleep(500);
        assertEquals(8, mapX());
    }

    @Test
    public void walkingToTheViewEdgeScrollsAndKeepsTheViewDrawn() throws Exception {
        newGame();
        waitFor("the opening message to go", () -> get("unnamed.GameView", "message") == null);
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
