/*
 * Shows a sequence of full-screen images on a worker thread started when the canvas is shown. Each
 * image fades in, is held for two seconds, then fades out; the last one stays up with a key
 * prompt. paint performs one fade step per repaint and reports completion through done, which ends
 * the run loop's waits. Key presses call skip, which cuts the current image short or, on the last
 * image, opens MainMenu. frameIds, index and skipped are static, so they belong to the most
 * recently constructed screen.
 */
package unnamed;

import cm.EnMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen
    extends GameCanvas
    implements Runnable
{
    private Image image;
    public boolean done = false;
    private static byte[] frameIds;
    private static int index;
    private boolean closeOnEnd;
    private long frameDelay;
    private static boolean skipped = false;
    private Thread thread;
       
    public SplashScreen(byte[] frameIds, boolean closeOnEnd, long frameDelay)
    {
        this.frameDelay = frameDelay;
        this.closeOnEnd = closeOnEnd;
        SplashScreen.frameIds = frameIds;
        setMode(3);
    }

    public SplashScreen(byte[] frameIds, boolean closeOnEnd)
    {
        // Without an explicit delay, fade-out steps are paced at 5 ms.
        frameDelay = 5;
        this.closeOnEnd = closeOnEnd;
        SplashScreen.frameIds = frameIds;
        setMode(3);
    }

    public void run()
    {
	// Waits at most 99 sleeps of 5 ms for the canvas to appear. If it never does, every wait loop
	// below exits at once.
	int tries = 100;
        try
        {
	    while (!isShown() && --tries > 0)
		Thread.sleep(5);
	    index = 0;
            while (index < frameIds.length)
            {
                try { image = GameCanvas.loadResource(frameIds[index]); }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                    // Resource 15 stands in for a frame that fails to load. If that load also
                    // throws, the outer catch ends the thread silently.
                    image = GameCanvas.loadResource((byte) 15);
                }
                
                GameCanvas.startFade(image, frameIds[index]);
                GameCanvas.fadeStep = 60;            
                done = false;
                // Both flags are reset per image, so a skip only cuts the current image short.
                skipped = false;
                    
                while (!done && !skipped && isShown())
                {
                    repaint();
                    serviceRepaints();
                    Thread.sleep(5);
                }

                // The last image gets no hold and no fade-out, so it stays on screen until skip
                // opens the menu.
                if (index < frameIds.length - 1)
                {
                    long duration = System.currentTimeMillis() + 2000;
                    while (System.currentTimeMillis() < duration && (!skipped) && isShown())
                    {
                        Thread.sleep(100);
                    }
                    
                    // A negative step makes the same fade routine run the other way, paced by
                    // frameDelay.
                    GameCanvas.fadeStep = -60;
                    while (!done && !skipped && isShown())
                    {
                        repaint();
                        serviceRepaints();
                        Thread.sleep(frameDelay);
                    }
                }
                index++;
            }
            if (closeOnEnd)
                try { if (!isSoundPlaying()) playStartSound(); }
                catch (Exception e) { }
        
            // Cleared so the next screen does not start with a pending skip.
            skipped = false;
        }
        catch (Exception e)
        {
        }
    }

    public void paint(Graphics g)
    {
        try
        {
            screenGraphics = g;
            beginFrame();
            done = fadeInScreen(image);
            // The prompt appears only once the last image has fully faded in, and never when that
            // image's id is 11.
            if (done && index == frameIds.length - 1)
                if (frameIds[index] != 11)
                {
                    String s = "PRESS ANY KEY";
                    GameView.drawText(GameCanvas.screenGraphics, s, (getWidth() - GameView.measureText(s))/2, getHeight() - GameView.getFontHeight(), 0);
                }
            endFrame();
        }
        catch (Exception e) { }
    }

    public static void skip()
    {
        if (!skipped)
        {
            skipped = true;
            // On the last image a key opens the main menu; earlier it just ends the current image.
            if (index >= frameIds.length - 1)
                EnMidlet.showApp(new MainMenu());
        }
    }
    
    public void keyPressed(int keyCode)
    {
        skip();
    }

    public void showNotify()
    {
      // A thread still running from an earlier show goes on with the frames; only one runs.
      if (thread == null || !thread.isAlive())
        (thread = new Thread(this)).start();
    }

    public void hideNotify()
    {
        // With restoreOnHide false, one hide keeps the images and re-arms the flag, so only the
        // next hide clears them.
        if (MainMenu.restoreOnHide)
            GameCanvas.clearImages();
        else
            MainMenu.restoreOnHide = true;
    }
}
