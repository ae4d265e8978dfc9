/*
 * Checks the intro splash images and then the main menu of a fresh start, including a cursor that
 * wraps at both ends of its seven entries.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import java.util.Vector;

import org.junit.Test;

public class StartTest {

    @Test
    public void introThenMainMenuWhoseCursorWraps() throws Exception {
        start();
        waitForScreen("SplashScreen");
        Object intro = display().getCurrent();
        // Image 12 fades in, holds, fades out; image 10 then fades in and stays.
        waitFor("the last intro image to finish fading in",
                () -> getInt("unnamed.SplashScreen", "index") == 2 && (Boolean) get(intro, "done"));
        // Still on the splash after its last image is in, since no key has been pressed yet.
        assertEquals("SplashScreen", screen());
        pressUntilScreen(FIRE, "MainMenu");
        Object menu = display().getCurrent();
        assertEquals("[NEW GAME, SOUND(ON), VIBRATION(ON), HELP, CREDITS, HIGH SCORE, EXIT]",
                String.valueOf((Vector<?>) get(menu, "items")));
        assertEquals(0, getInt("unnamed.MainMenu", "selected"));
        press(UP);
        // UP from the first entry wraps to index 6, the last of the seven.
        waitFor("the cursor to wrap to EXIT", () -> getInt("unnamed.MainMenu", "selected") == 6);
        press(DOWN);
        waitFor("the cursor to wrap to NEW GAME", () -> getInt("unnamed.MainMenu", "selected") == 0);
    }
}
