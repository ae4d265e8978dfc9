/*
 * Tests the main menu as a player uses it: pausing and returning, saving and loading, the autosave
 * on EXIT, the sound and vibration toggles, the help, credits and high score pages, and the host
 * pausing the MIDlet. Tests that check persistence call restart(), which keeps the record stores
 * under HOME, while start() and newGame() begin from empty ones. All game state is read by
 * reflection, and each wait polls until its condition holds or fails after 20 seconds.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game.*;
import static unnamed.Phone.*;

import java.io.File;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

    /**
     * SOFT2 in the game view opens the menu; waiting for it lets the caller use menu() and
     * choose() at once.
     */
    static void pauseGame() throws Exception {
        press(SOFT2);
        waitForScreen("MainMenu");
    }

    @Test
    public void aSoftKeyPausesAndReturnToGameContinuesWhereThePlayerWas() throws Exception {
        newGame();
        // The first LEFT only turns the player, so the following step takes the player from x 10
        // to 9.
        face(LEFT, -1, 0);
        hold(LEFT, "a step left", () -> mapX() == 9);
        pauseGame();
        assertEquals("[SAVE, RETURN TO GAME, NEW GAME, SOUND(ON), VIBRATION(ON), HELP, CREDITS, HIGH SCORE, EXIT]", menu());
        choose("RETURN TO GAME");
        waitForScreen("GameView");
        // Still at 9 after returning shows the position was kept, and the next step to 8 shows the
        // game takes keys again.
        assertEquals(9, mapX());
        hold(LEFT, "the game to go on", () -> mapX() == 8);
    }

    @Test
    public void saveIsOfferedOnceAndLoadRestoresTheGameAfterARestart() throws Exception {
        newGame();
        set(player(), "energy", 50);
        hold(UP, "the player to pick up ammo, med kit, food, key and 40 points", () -> mapY() == 20);
        pauseGame();
        // A save that fails, here because its store cannot be written, keeps SAVE offered.
        File store = new File(HOME, ".microemulator/suite-null/ESave.rs");
        // Making a non-empty directory at the store's path leaves no file to write, so the first
        // save fails.
        new File(store, "in-the-way").mkdirs();
        choose("SAVE");
        // The DOWN press comes after choose()'s FIRE, so once the cursor moves the failed save has
        // been handled and the menu can be checked.
        int cursor = getInt("unnamed.MainMenu", "selected");
        press(DOWN);
        waitFor("the save to be tried", () -> getInt("unnamed.MainMenu", "selected") != cursor);
        assertTrue(menu().contains("SAVE"));
        // delete() removes the directory and its child, so the second save can write the store.
        delete(store);
        choose("SAVE");
        waitFor("SAVE to go", () -> !menu().contains("SAVE"));
        restart();
        pressUntilScreen(FIRE, "MainMenu");
        choose("LOAD");
        waitForScreen("GameView");
        // The player can be null while the loaded map is built, so it is checked before mapY()
        // reads it.
        waitFor("the saved game", () -> player() != null && mapY() == 20);
        assertEquals(10, mapX());
        assertEquals(0, getInt("unnamed.GameMap", "levelIndex"));
        assertEquals(40, stat("getPoints"));
        // A fresh game starts with energy 99, so 65 can only come from the saved game.
        assertEquals(65, stat("getEnergy"));
        assertEquals(1, stat("getFood"));
        assertEquals(40, stat("getHealth"));
        // The ammo was picked up before saving, the valuable of 150 was not.
        assertEquals(46, ((byte[][]) get("unnamed.GameMap", "tiles"))[10][31]);
        assertNotNull(entity("Tile", -14, 10, 17));
    }

    @Test
    public void exitAutosavesAndResumeGameAppearsOnceOnThatFloor() throws Exception {
        newGame();
        climbToSecondFloor();
        pauseGame();
        // The loader is kept now because once EXIT ends the MIDlet, game() would use a different
        // MIDlet's loader.
        ClassLoader game = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        choose("EXIT");
        waitFor("the program to end", () -> !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("cm.EnMidlet"));
        // The static field is read through the kept loader, and null shows EXIT cleared it.
        assertNull(Class.forName("cm.EnMidlet", true, game).getField("midlet").get(null));
        restart();
        pressUntilScreen(FIRE, "MainMenu");
        choose("RESUME GAME");
        waitForScreen("GameView");
        waitFor("the second floor", () -> getInt("unnamed.GameMap", "levelIndex") == 1 && player() != null);
        // This restart follows a resume with no EXIT, so no new autosave exists and RESUME GAME
        // must be gone.
        restart();
        pressUntilScreen(FIRE, "MainMenu");
        assertFalse(menu().contains("RESUME GAME"));
    }

    @Test
    public void soundAndVibrationToggleAndPersistAndHashTogglesSoundInTheGame() throws Exception {
        // start() wipes the records, so both labels begin as ON.
        start();
        pressUntilScreen(FIRE, "MainMenu");
        choose("SOUND(ON)");
        waitFor("the sound label", () -> menu().contains("SOUND(OFF)"));
        choose("VIBRATION(ON)");
        waitFor("the vibration label", () -> menu().contains("VIBRATION(OFF)"));
        restart();
        pressUntilScreen(FIRE, "MainMenu");
        assertTrue(menu().contains("SOUND(OFF), VIBRATION(OFF)"));
        choose("NEW GAME");
        waitForScreen("GameView");
        // The char '#' is passed as its key code; sound was switched off in the menu, so this
        // turns it back on.
        press('#');
        waitFor("the sound to be on", () -> (Boolean) get("unnamed.GameMap", "musicEnabled"));
        assertTrue((Boolean) call("unnamed.GameMap", "isMusicEnabled"));
    }

    /**
     * Reads the pageId field of whatever screen is current, here the BriefingCanvas.
     */
    static int page() throws Exception {
        return getInt(display().getCurrent(), "pageId");
    }

    @Test
    public void helpPagesRingBothWaysScrollLongTextAdvanceByThemselvesAndF2GoesBack() throws Exception {
        start();
        pressUntilScreen(FIRE, "MainMenu");
        choose("HELP");
        waitForScreen("BriefingCanvas");
        // The page ids DOWN visits in order; the first and last are equal, so the list closes the
        // ring.
        int[] down = {-6, -1, -5, -17, -18, -2, -9, -12, -101, -6};
        for (int i = 1; i < down.length; i++) {
            int next = down[i];
            // A page may take several presses, but every press must leave the previous page or
            // reach the next, never skip one.
            while (page() != next) {
                press(DOWN);
                Thread.sleep(100);
                assertTrue("page " + page() + " is on the way to " + next, page() == down[i - 1] || page() == next);
            }
        }
        // UP walks the same ring backwards; the long story text takes more than one press.
        int presses = 0;
        // Starts at the second-to-last entry because the ring's end is already the current page;
        // each step back is checked against down[i + 1].
        for (int i = down.length - 2; i >= 0; i--) {
            int next = down[i];
            while (page() != next) {
                press(UP);
                presses++;
                Thread.sleep(100);
                assertTrue("page " + page() + " is on the way to " + next, page() == down[i + 1] || page() == next);
            }
        }
        // The ring has 9 steps, so more than 9 presses means some page took extra presses.
        assertTrue(presses > 9);
        // No key is pressed here; the longer 9-second limit is passed explicitly.
        waitFor("the page to advance by itself", () -> page() == -1, 9000);
        press(SOFT2);
        waitForScreen("MainMenu");
    }

    @Test
    public void creditsShowTheHeaderAndHighScoreShowsZeroWhenNone() throws Exception {
        start();
        pressUntilScreen(FIRE, "MainMenu");
        choose("CREDITS");
        waitForScreen("BriefingCanvas");
        // CREDITS opens its own page id rather than one from the help ring.
        assertEquals(-100, page());
        assertNotNull(get(display().getCurrent(), "headerImage"));
        press(SOFT2);
        choose("HIGH SCORE");
        waitForScreen("BriefingCanvas");
        // With no records since start(), the stored high score shows as 0.
        assertEquals("HighScore                     0", get(display().getCurrent(), "message"));
    }

    @Test
    public void theHostPausingShowsReturnToGameInAGameAndNothingToResumeBeforeOne() throws Exception {
        start();
        pressUntilScreen(FIRE, "MainMenu");
        // Paused on the menu before any game: there is no game to resume.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        choose("HELP");
        waitForScreen("BriefingCanvas");
        press(SOFT2);
        assertFalse(menu().contains("RESUME GAME"));
        choose("NEW GAME");
        waitForScreen("GameView");
        waitFor("the opening message to go", () -> get("unnamed.GameView", "message") == null);
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        // The same host pause during a game brings up the menu with SAVE and RETURN TO GAME.
        assertTrue(menu().contains("SAVE, RETURN TO GAME"));
    }
}
