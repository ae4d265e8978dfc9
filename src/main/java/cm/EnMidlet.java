/*
 * Runs the MIDlet lifecycle: the constructor keeps the single instance in a static and loads the
 * resource index. On first start startApp shows a splash, and when the game view is current it
 * swaps it for the main menu. Pause and destroy hand off to GameMap. Static helpers let other
 * classes switch screens, quit and read little-endian integers.
 */
package cm;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameMap;
import unnamed.GameView;
import unnamed.MainMenu;
import unnamed.SplashScreen;

public class EnMidlet extends MIDlet {
    public static EnMidlet midlet;

    public EnMidlet() throws Exception {
        midlet = this;
        GameCanvas.loadResourceIndex("/g.pak");
    }
    
    public void startApp() {
        Displayable current = Display.getDisplay(this).getCurrent();
        if (current == null) {
            byte[] frames = new byte[] {12, 10};
            Display.getDisplay(midlet).setCurrent(new SplashScreen(frames, true));
        } else if (current instanceof GameView){
			try {
				Display.getDisplay(this).setCurrent(new MainMenu());
			} catch (Exception e) {
			}
        }
    }

    public void pauseApp() {
        try {
	    GameMap.pause();
        } catch (Exception e) {
        }
    }

    public void destroyApp(boolean unconditional) {
		// Only a running game is saved, and running is cleared after the save so a second destroy
		// does not save again.
		if(GameMap.running == true) {
			try {
				GameMap.saveGame(true);
				GameMap.running = false;
			}
			catch(Exception e) {}
		}
    }
    
    /**
     * Saves through destroyApp before notifying, then clears the static, so showApp must not be
     * called afterwards.
     */
    public static void quit() {
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
        midlet = null;
    }
    
    public static void showApp(Displayable displayable) {
        Display.getDisplay(midlet).setCurrent(displayable);
    }

	public static int readIntLE(InputStream in, int bytes) throws IOException {
		int value = 0;
		for(int i = 0; i < bytes; i++) {
			int x = in.read();
			if(x == -1) throw new EOFException();
			// Byte i fills bits 8*i upward, so with bytes 2 and input bytes 0x34 then 0x12 the
			// result is 0x1234.
			value += x << (8 * i);
		}
		return value;
	}
}
