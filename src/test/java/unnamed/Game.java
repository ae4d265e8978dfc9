package unnamed;

import static unnamed.Phone.*;

import java.util.concurrent.Callable;

/** A new game on the first floor, and what a player sees of it. */
public class Game {

    public static void newGame() throws Exception {
        start();
        pressUntilScreen(FIRE, "MainMenu");
        // With no records the cursor starts on NEW GAME, so FIRE starts a game.
        press(FIRE);
        waitForScreen("GameView");
        // Returns only once the opening message is gone, so a test starts with no message on the
        // view.
        waitFor("the opening message to go", () -> get("unnamed.GameView", "message") == null);
    }

    public static Object player() throws Exception {
        return get("unnamed.GameMap", "player");
    }

    public static int stat(String getter) throws Exception {
        return (Integer) call(player(), getter);
    }

    /**
     * col is relative to the view. Adding scrollX gives the map column: at the start, col 30 with
     * scrollX -20 is map x 10.
     */
    public static int mapX() throws Exception {
        return getInt(player(), "col") + getInt("unnamed.GameMap", "scrollX");
    }

    public static int mapY() throws Exception {
        return getInt(player(), "row") + getInt("unnamed.GameMap", "scrollY");
    }

    /** Holds the key until the condition holds, then lets it go and waits for the player to stop. */
    public static void hold(int keyCode, String what, Callable<Boolean> until) throws Exception {
        display().keyPressed(keyCode);
        waitFor(what, until);
        display().keyReleased(keyCode);
        // Both key fields must clear so that the next key starts from rest.
        waitFor("the player to stop", () -> getInt("unnamed.GameView", "heldKey") == 0
                && getInt("unnamed.GameView", "pressedKey") == 0);
    }

    /** Turns the player by one key press and waits until it faces that way. */
    public static void face(int keyCode, int dirX, int dirY) throws Exception {
        press(keyCode);
        waitFor("the player to turn", () -> getInt(player(), "dirX") == dirX && getInt(player(), "dirY") == dirY);
        // Waits until the view has used the press, so a following press counts as a new one.
        waitFor("the key to be used", () -> getInt("unnamed.GameView", "pressedKey") == 0);
    }

    /** The live entity of that class (and tile kind, for a Tile) at the map cell, or null. */
    public static Object entity(String simpleName, int kind, int x, int y) throws Exception {
        Object[] entities = (Object[]) get("unnamed.GameMap", "entities");
        int count = getInt("unnamed.GameMap", "entityCount");
        // Only the first entityCount slots are read. Positions are compared in map coordinates, as
        // mapX and mapY give them.
        for (int i = 0; i < count && entities != null; i++) {
            Object e = entities[i];
            if (e != null && e.getClass().getSimpleName().equals(simpleName)
                    && getInt(e, "col") + getInt("unnamed.GameMap", "scrollX") == x
                    && getInt(e, "row") + getInt("unnamed.GameMap", "scrollY") == y
                    && (!simpleName.equals("Tile") || getInt(e, "kind") == kind)) {
                return e;
            }
        }
        return null;
    }

    public static int count(String simpleName) throws Exception {
        Object[] entities = (Object[]) get("unnamed.GameMap", "entities");
        int count = getInt("unnamed.GameMap", "entityCount"), n = 0;
        for (int i = 0; i < count; i++) {
            if (entities[i] != null && entities[i].getClass().getSimpleName().equals(simpleName)) n++;
        }
        return n;
    }

    /** From the start, walks to just below the stairs at (2,16) that lead up to the second floor. */
    public static void walkBelowTheStairs() throws Exception {
        // From the start at (10,33): up to y 31, then left to x 5.
        hold(UP, "the player to step up", () -> mapY() == 31);
        hold(LEFT, "the player to stand below the stairs", () -> mapX() == 5);
    }

    public static void climbToSecondFloor() throws Exception {
        walkBelowTheStairs();
        hold(UP, "the second floor", () -> getInt("unnamed.GameMap", "levelIndex") == 1);
    }
}
