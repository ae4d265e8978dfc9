/*
 * Plays the first floor with keys: firing and its energy cost, picking up items, doors and the
 * locked door, detonators, the stairs, fighting enemies and a guard, winning, dying and the high
 * score. Stats are preset through the player's fields where a test needs a known start, and
 * entities are found by class and map cell through Game.entity().
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game.*;
import static unnamed.Phone.*;

import org.junit.Test;

public class PlayTest {

    @Test
    public void fireShootsAFlameForOneEnergyAndNothingWithout() throws Exception {
        newGame();
        press(FIRE);
        waitFor("a flame", () -> count("Flame") == 1);
        // One flame costs one energy: 99 becomes 98.
        assertEquals(98, stat("getEnergy"));
        waitFor("the flame to end", () -> count("Flame") == 0);
        set(player(), "energy", 0);
        press(FIRE);
        Thread.sleep(500);
        assertEquals(0, count("Flame"));
        assertEquals(0, stat("getEnergy"));
    }

    @Test
    public void walkingUpPicksUpEachItemOnceAndAKeyOpensTheDoor() throws Exception {
        newGame();
        set(player(), "energy", 50);
        set(player(), "health", 5);
        // Ammo, med kit, food, key, then valuables of 40, 150 and 250, then the locked door.
        hold(UP, "the player to reach the locked door", () -> mapY() == 11);
        assertEquals(65, stat("getEnergy"));
        assertEquals(40, stat("getHealth"));
        // The three valuables add up to 40 + 150 + 250 = 440 points.
        assertEquals(440, stat("getPoints"));
        assertEquals(1, stat("getFood"));
        hold(UP, "the player to pass the door", () -> mapY() == 7);
        assertEquals(0, stat("getFood"));
        // Walking back over the same cells changes no stat, so every item was taken only once.
        hold(DOWN, "the player to walk back", () -> mapY() == 30);
        assertEquals(440, stat("getPoints"));
        assertEquals(40, stat("getHealth"));
        assertEquals(65, stat("getEnergy"));
    }

    @Test
    public void shootingTheDetonatorActivatesItOnceAndTheBoxOpens() throws Exception {
        newGame();
        // The player still faces up after walking, so the next FIRE shoots at the detonator.
        hold(UP, "the player to stand below the detonator", () -> mapY() == 6);
        press(FIRE);
        waitFor("the detonator message", () -> "detonator is activated\\3 detonators left".equals(get("unnamed.GameView", "message")));
        waitFor("the next message", () -> "proceed to the next floor".equals(get("unnamed.GameView", "message")));
        waitFor("the messages to go", () -> get("unnamed.GameView", "message") == null);
        // Only the first of the four flags is set by this shot.
        assertArrayEquals(new boolean[] {true, false, false, false}, (boolean[]) get("unnamed.GameMap", "detonators"));
        // A second shot shows no message, so the detonator is activated only once.
        press(FIRE);
        Thread.sleep(1000);
        assertNull(get("unnamed.GameView", "message"));
        face(LEFT, -1, 0);
        press(FIRE);
        // Either tile kind at that cell counts as the opened box.
        waitFor("the box to open", () -> entity("Tile", -42, 3, 6) != null || entity("Tile", -43, 3, 6) != null);
    }

    @Test
    public void stairsLeadUpFromTheFirstFloorAndBackDown() throws Exception {
        newGame();
        walkBelowTheStairs();
        // The key is held by hand so the message can be seen while UP is still down.
        display().keyPressed(UP);
        waitFor("the floor message", () -> "Entering\\the first floor".equals(get("unnamed.GameView", "message")));
        display().keyReleased(UP);
        waitFor("the second floor", () -> getInt("unnamed.GameMap", "levelIndex") == 1);
        // The player walks out of the stairs at (4,50), downwards.
        waitFor("the player to walk out", () -> mapX() == 7 && mapY() == 57);
        // On the second floor, holding UP walks back into the stairs and down to level 0.
        hold(UP, "the way back down", () -> getInt("unnamed.GameMap", "levelIndex") == 0);
        // Back on the first floor the player walks out of the stairs at (2,16), upwards.
        waitFor("the player to walk out", () -> mapX() == 5 && mapY() == 12);
    }

    @Test
    public void theLastDetonatorThenTheExitWinAndAKeyLeadsToTheMenu() throws Exception {
        newGame();
        // get() returns the game's own array, so setting three flags here leaves this detonator as
        // the last.
        boolean[] flags = (boolean[]) get("unnamed.GameMap", "detonators");
        flags[1] = flags[2] = flags[3] = true;
        hold(UP, "the player to stand below the detonator", () -> mapY() == 6);
        press(FIRE);
        waitFor("the last detonator message", () -> "Last detonator is activated".equals(get("unnamed.GameView", "message")));
        waitFor("the exit message", () -> "Find exit and Escape the castle".equals(get("unnamed.GameView", "message")));
        // DOWN is held until the win message shows, then let go.
        display().keyPressed(DOWN);
        waitFor("the win message", () -> "You win".equals(get("unnamed.GameView", "message")));
        display().keyReleased(DOWN);
        waitForScreen("SplashScreen");
        assertEquals(15, ((byte[]) get("unnamed.SplashScreen", "frameIds"))[0]);
        pressUntilScreen(FIRE, "MainMenu");
    }

    @Test
    public void shootingOpensTheDoorKillsEnemyAndGuardWhoFightBackAndTheExplosiveBoxKills() throws Exception {
        newGame();
        face(RIGHT, 1, 0);
        press(FIRE);
        // The door counts as open when neither tile kind remains at its cell.
        waitFor("the door at x 30 to open", () -> entity("Tile", -13, 30, 32) == null && entity("Tile", -39, 30, 32) == null);
        // Kept now so its mode can be read after it dies, when entity() would no longer find it.
        Object enemy = entity("Enemy", 0, 31, 33);
        // One step closer and the enemy chases and hits.
        press(RIGHT);
        waitFor("the enemy to hit the player", () -> stat("getHealth") < 40);
        press(FIRE);
        waitFor("the enemy to die", () -> getInt(enemy, "mode") != 0);
        // Each kill gives 5 points, so the guard brings the total to 10.
        assertEquals(5, stat("getPoints"));
        waitFor("the dead enemy to go", () -> count("Enemy") == 0);
        Object guard = entity("PatrolGuard", 0, 41, 33);
        hold(RIGHT, "the player to reach x 21", () -> mapX() == 21);
        // The health just before the guard fires, so the wait sees the shot.
        int health = stat("getHealth");
        waitFor("the guard to shoot the player", () -> stat("getHealth") < health);
        press(FIRE);
        waitFor("the guard to die", () -> getInt(guard, "mode") != 0);
        assertEquals(10, stat("getPoints"));
        waitFor("the dead guard to go", () -> count("PatrolGuard") == 0);
        hold(RIGHT, "the player to pass the door", () -> mapX() == 31);
        press(FIRE);
        waitFor("the death message", () -> "You are dead".equals(get("unnamed.GameView", "message")));
        waitForScreen("SplashScreen");
        assertEquals(11, ((byte[]) get("unnamed.SplashScreen", "frameIds"))[0]);
        // The 10 points the player died with became the high score.
        assertEquals(10, call("unnamed.GameMap", "readHighScore"));
        pressUntilScreen(FIRE, "MainMenu");
    }

    @Test
    public void healthAtZeroKillsAndALowerScoreIsNotStored() throws Exception {
        newGame();
        // A stored score of 5 against 3 points: the death must not lower it.
        call("unnamed.GameMap", "writeHighScore", 5);
        set(player(), "points", 3);
        set(player(), "health", 1);
        face(RIGHT, 1, 0);
        press(FIRE);
        waitFor("the door to open", () -> entity("Tile", -13, 30, 32) == null && entity("Tile", -39, 30, 32) == null);
        press(RIGHT);
        waitFor("the death message", () -> "You are dead".equals(get("unnamed.GameView", "message")));
        // Health stops at 0 rather than going below.
        assertEquals(0, stat("getHealth"));
        waitForScreen("SplashScreen");
        assertEquals(5, call("unnamed.GameMap", "readHighScore"));
        pressUntilScreen(FIRE, "MainMenu");
    }
}
