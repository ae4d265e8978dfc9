/*
 * Holds the shared static drawing, image and sound state for the game's full-screen Nokia canvas,
 * plus helpers that other game classes call. Images come from one packed resource file:
 * loadResourceIndex reads its size-prefixed entries into offset and size tables, and loadResource
 * reopens the file to decode one entry as an image. Drawing goes through screenGraphics, and
 * beginFrame wraps it in a DirectGraphics that the rotated drawSprite, fadeInScreen and
 * scrollScreen use, while endFrame drops that wrapper. Tone sounds pass through playSound under
 * one priority value, so a lower-priority sound cannot cut off a higher one.
 */
package unnamed;

import cm.EnMidlet;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameCanvas extends FullCanvas {

    /**
     * Priority of the last sound started by playSound or playStartSound; playSound refuses any
     * request below it, and stopMusic or a failed play resets it to 0.
     */
    public static int soundPriority = 0;
    // Nokia tone sequences
    public static final byte tone1DataBlip[] = {
        2, 74, 58, 64, 4, 0, 7, 28,
        -125, 52, 0
    };
    public static final Sound tone1 = new Sound(tone1DataBlip, Sound.FORMAT_TONE);
    public static final byte tone2DataDoubleBeep[] = {
        2, 74, 58, 64, 4, 0, 19, 28,
        -94, 48, 65, 24, 36, -116, 16, 70
    };
    public static final Sound tone2 = new Sound(tone2DataDoubleBeep, Sound.FORMAT_TONE);
    public static final byte tone3DataPowerUp[] = {
        2, 74, 58, 64, 4, 0, 41, 20,
        -126, 48, 48, -126, -112, 33, 2, 20,
        35, 3, 45, 33, 2, -48, 33, 2,
        20, 39, 3, -115, 33, 3, 13, 33,
        4, -111, 64
    };
    public static final Sound tone3 = new Sound(tone3DataPowerUp, Sound.FORMAT_TONE);
    public static final byte tone4DataWah[] = {
        2, 74, 58, 64, 4, 0, 81, 30,
        70, 36, 24, 66, -120, 49, 2, 12,
        73, 26, -104, 97, 6, 40, -117, 8,
        49, 38, -30, 65, -124, 40, 106, 36,
        32, 66, -123, -86, 97, 42, 35, 2,
        16, 73, -74, 16, 97, -88, -112, -127,
        10, 22, -127, -122, 16, 97, 104, 21,
        -127, 24, 19, 33, -124, -128
    };
    public static final Sound tone4 = new Sound(tone4DataWah, Sound.FORMAT_TONE);
    public static final byte tone5DataFanfare[] = {
        2, 74, 58, 64, 4, 0, 115, 28,
        70, 4, 32, 66, -124, 96, 70, 4,
        96, 78, 5, 32, 66, 4, 40, 78,
        5, 32, 66, 4, 40, 70, 4, -32,
        66, 4, 40, 78, 4, -32, 82, 5,
        -96, -125, 108, 32, -126, 20, 55, 4,
        -108, -127, 8, 16, -95, 72, 20, -127,
        72, 22, -127, -120, 16, -127, 10, 22,
        -127, -120, 16, -127, 10, 20, -127, 104,
        16, -127, 10, 22, -127, 104, 24, -127,
        -104, 24, 66, 12, 64, -124, 8, 80,
        -60, 0, 0
    };
    public static final Sound tone5 = new Sound(tone5DataFanfare, Sound.FORMAT_TONE);
    public static final byte tone6DataShortBlip[] = {
        2, 74, 58, 64, 4, 0, 13, 28,
        -125, 85, 35, 2, 49, 35, 64, 0
    };
    public static final Sound tone6 = new Sound(tone6DataShortBlip, Sound.FORMAT_TONE);
    public static final byte tone7DataIntro[] = {
        2, 74, 58, 64, 4, 0, 39, 32,
        -126, 48, 37, 82, 117, 41, 66, -75,
        41, 82, 116, 37, 66, 53, 37, 66,
        117, 41, 66, -75, 41, 82, 116, 37,
        66, 52, 0
    };
    public static final Sound tone7 = new Sound(tone7DataIntro, Sound.FORMAT_TONE);
    public static final byte tone8DataFast[] = {
        2, 74, 58, 64, 4, 0, 21, 32,
        -125, 80, 33, 68, -110, -87, 56, 16,
        -95, 120, 26, -128, 0
    };
    public static final Sound tone8 = new Sound(tone8DataFast, Sound.FORMAT_TONE);
    public static final byte tone9DataWhoosh[] = {
        2, 74, 58, 64, 4, 0, 11, 32,
        -125, 81, 73, 40, 0, 0
    };
    public static final Sound tone9 = new Sound(tone9DataWhoosh, Sound.FORMAT_TONE);
    public static final byte tone10DataSilence[] = null;
    /**
     * The one Sound that stopMusic and pauseGame stop; playSound and playStartSound replace it
     * when they start a new sound.
     */
    private static Sound currentSound = null;
    
    
    public static Image logoImage,
            frameImage,
            enemySheet,
            tileSheet,
            fontImage,
            menuImage,
            patternImage,
            splashImage;
    /**
     * Subtracted from fadeAlpha on each fadeInScreen call; its sign also picks which end of the
     * alpha range ends the fade.
     */
    public static int fadeStep = 60;
    private static int fadeColor;
    /**
     * Opacity of the fade overlay: values of 256 or more are drawn as 0xFF, and values below 10
     * draw no overlay at all.
     */
    private static int fadeAlpha;
    /**
     * Byte position of each entry's data in the resource file, indexed by resource id and parallel
     * to resourceSizes; both arrays double as they grow, so they can be longer than the number of
     * entries.
     */
    private static int[] resourceOffsets;
    private static int[] resourceSizes;
    private static String resourceFileName;
    public static Graphics screenGraphics;
    public static DirectGraphics directGraphics;
    public static boolean paused = false;
    /**
     * Scratch pixels for scrollScreen, one short per pixel, which is why scrollScreen only runs
     * for native formats of 16 bits or fewer.
     */
    public static short[] pixelBuffer;
    /**
     * Pixel distances scrollScreen shifts the view by: a negative offsetX moves the contents left
     * and opens a strip on the right, and a positive one does the reverse; offsetY works the same
     * way vertically.
     */
    public static int offsetX;
    public static int offsetY;
    public static boolean active = true;

    private void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Must run after screenGraphics is set and before the rotated drawSprite or scrollScreen,
     * since both draw through directGraphics.
     */
    public static void beginFrame() {
        directGraphics = DirectUtils.getDirectGraphics(screenGraphics);
        
    }

    public static void endFrame() {
        directGraphics = null;
    }

    /**
     * Resetting the priority to 0 lets the next playSound request of any priority through.
     */
    public static void stopMusic() {
        if (currentSound != null) {
            currentSound.stop();
        }
        soundPriority = 0;
    }

    public void pauseGame() {
        // Unlike stopMusic, this keeps soundPriority, so after resuming lower-priority sounds are
        // still refused.
        setPaused(true);
        if (currentSound != null) {
            currentSound.stop();
        }
        com.nokia.mid.ui.DeviceControl.stopVibra();
    }

    /**
     * Clears the shared paused flag, so playSound starts playing sounds again.
     */
    public void prepare() {
        setPaused(false);
        
    }

    public static final void playSound(
            int soundPriority,
            Sound sound,
            int loopCount,
            int volumeGain) {
        // A refused request leaves both the current sound and the stored priority untouched.
        if (paused || !GameMap.musicEnabled) {
            return;
        }
        try {
            // An equal priority replaces the current sound, a lower one is dropped. Only
            // stopMusic, a failed play or playStartSound change the stored priority, so it stays
            // set after a sound ends by itself.
            if (soundPriority >= GameCanvas.soundPriority) {
                if (currentSound != null) {
                    currentSound.stop();
                }
                currentSound = sound;
                currentSound.setGain(volumeGain);
                currentSound.play(loopCount);
                GameCanvas.soundPriority = soundPriority;
            }
        } catch (Exception e) {
            // Dropping the priority to 0 keeps a sound that failed to start from blocking later
            // requests.
            GameCanvas.soundPriority = 0;
        }
    }

    public final void vibrate() {
        // Gated by the sound setting, not the music setting that playSound checks; startVibra
        // takes a strength of 100 and a duration of 300 milliseconds, and any failure is ignored.
        if (GameMap.isSoundEnabled()) {
            
            try {
                com.nokia.mid.ui.DeviceControl.startVibra(100, 300);
            } catch (Exception ex) {
            }
        }
    }

    public void setMode(int mode) {
    }

    public static final boolean isSoundPlaying() {
        // False when nothing has been played yet, and also once the current sound has finished or
        // been stopped.
        if (currentSound != null && currentSound.getState() == Sound.SOUND_PLAYING) {
            return true;
        }
        return false;
    }

    public void flashLights(boolean enable) {
        if (enable) {
            try {
                // Only turning the lights on is handled; passing false does nothing.
                com.nokia.mid.ui.DeviceControl.setLights(0, 100);
            } catch (Exception ex) {
                
            }
        }
    }

    // Map cells are 6 pixels square
    public static final void drawSprite(Image sourceImg, int destX, int destY, int tileW, int tileH, int srcTileX, int srcTileY, int rotationDegrees) {
        // Destination and source are given in 6-pixel cells; for example destX 3 with cameraX 10
        // gives destPixelX 3*6-10 = 8.
        int destPixelX = (destX) * 6 - GameView.cameraX;
        int destPixelY = (destY) * 6 - GameView.cameraY;
        int srcPixelX = (srcTileX) * 6;
        int srcPixelY = (srcTileY) * 6;
        int regionWidth = (tileW) * 6;
        int regionHeight = (tileH) * 6;
        // The clip limits the draw to one tileW by tileH cell region, so drawing the whole sheet
        // at an offset shows only the chosen tile.
        screenGraphics.setClip(destPixelX, destPixelY, regionWidth, regionHeight);
        // DirectGraphics rotates the whole source image, so the tile's source corner is remapped
        // into the rotated image's coordinates; for 180 on a 60-pixel-wide sheet, a 1-cell tile at
        // srcPixelX 12 moves to 60-12-6 = 42.
        if (rotationDegrees != 0) {
            switch (rotationDegrees) {
                case 90:
                    int temp;
                    temp = srcPixelX;
                    srcPixelX = srcPixelY;
                    srcPixelY = sourceImg.getWidth() - temp - regionHeight;
                    break;
                case 180:
                    srcPixelX = sourceImg.getWidth() - srcPixelX - regionWidth;
                    srcPixelY = sourceImg.getHeight() - srcPixelY - regionHeight;
                    break;
                case 270:
                    temp = srcPixelX;
                    srcPixelX = sourceImg.getHeight() - srcPixelY - regionWidth;
                    srcPixelY = temp;
                    break;
            }
            
            // Any rotation other than 90, 180 or 270 keeps the unrotated source corner but is
            // still passed to drawImage as the manipulation value.
            directGraphics.drawImage(sourceImg, destPixelX - srcPixelX, destPixelY - srcPixelY, Graphics.TOP | Graphics.LEFT, rotationDegrees);
        } else {
            screenGraphics.drawImage(sourceImg, destPixelX - srcPixelX, destPixelY - srcPixelY, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static void allocPixelBuffer(int width, int height) {
        GameCanvas.pixelBuffer = new short[GameView.viewWidth * GameView.viewHeight];
    }

    public static void freePixelBuffer() {
        pixelBuffer = null;
    }

    /**
     * Drops the frame drawn so far, so the next paint redraws the whole view. Safe inside paint.
     */
    public static void flushFrame() {
        GameView.needsRedraw = true;
    }

    /**
     * Paints the game screen now; for the game thread only, never from paint.
     */
    public static void flushScreen() {
        GameMap.screen.repaint();
        GameMap.screen.serviceRepaints();
    }

    /**
     * Leaves a finished game for the main menu.
     */
    public static void requestExit() {
        EnMidlet.showApp(new MainMenu());
    }

    /**
     * Scrolls the view by moving the pixels already on screen by offsetX and offsetY, then redraws
     * only the map cells in the strips this uncovers, instead of redrawing the whole map.
     */
    public static void scrollScreen() {
        // Sum the digits of the pixel format to get its bits per pixel
        int pixelFormat = directGraphics.getNativePixelFormat();
        int bitsPerPixel = 0;
        for (; pixelFormat != 0; pixelFormat /= 10) {
            bitsPerPixel += pixelFormat % 10;
        }
        if (bitsPerPixel > 16) {
            return;
        } else {
            // Example: offsetX = -12 copies the strip starting 12 pixels right of viewX, draws it
            // back at viewX, then redraws -(-12)/6+1 = 3 columns at the right edge. The extra
            // column and the rows from one above to viewHeight/6+2 cover cells that are only
            // partly visible.
            if (offsetX < 0) {
                directGraphics.getPixels(
                        pixelBuffer,
                        0,
                        GameMap.screen.getWidth(),
                        GameView.viewX - offsetX,
                        GameView.viewY,
                        (GameView.viewWidth) + offsetX,
                        GameView.viewHeight,
                        directGraphics.getNativePixelFormat());
                directGraphics.drawPixels(
                        pixelBuffer,
                        false,
                        0,
                        GameMap.screen.getWidth(),
                        (GameView.viewX),
                        GameView.viewY,
                        (GameView.viewWidth) + offsetX,
                        GameView.viewHeight,
                        0,
                        directGraphics.getNativePixelFormat());
                GameView.drawMap(
                        GameView.screenToCellX((GameView.viewX) + (GameView.viewWidth) + offsetX),
                        (GameView.screenToCellY(GameView.viewY)) - 1,
                        ((-offsetX) / 6) + 1,
                        (GameView.viewHeight) / 6 + 2);
            } else if (offsetX > 0) {
                // Mirror of the case above: the strip starting at viewX is read and drawn offsetX
                // pixels to the right, and the uncovered columns are redrawn from the left edge,
                // with screenToCellX(0) as the first column.
                directGraphics.getPixels(
                        pixelBuffer,
                        0,
                        GameMap.screen.getWidth(),
                        GameView.viewX, GameView.viewY,
                        GameView.viewWidth - offsetX,
                        GameView.viewHeight,
                        directGraphics.getNativePixelFormat());
                directGraphics.drawPixels(
                        pixelBuffer,
                        false,
                        0,
                        GameMap.screen.getWidth(),
                        (GameView.viewX) + offsetX,
                        GameView.viewY, (GameView.viewWidth) - offsetX,
                        (GameView.viewHeight),
                        0,
                        directGraphics.getNativePixelFormat());
                GameView.drawMap(
                        GameView.screenToCellX(0),
                        (GameView.screenToCellY(GameView.viewY)) - 1,
                        (offsetX / 6) + 1,
                        (GameView.viewHeight) / 6 + 2);
            }
            // Vertical pass on the result of the horizontal one: it moves the contents up by
            // -offsetY and redraws the rows uncovered at the bottom, with one extra column on each
            // side of the view.
            if (offsetY < 0) {
                directGraphics.getPixels(
                        pixelBuffer,
                        0,
                        GameMap.screen.getWidth(),
                        GameView.viewX, GameView.viewY - offsetY,
                        GameView.viewWidth,
                        GameView.viewHeight + offsetY,
                        directGraphics.getNativePixelFormat());
                directGraphics.drawPixels(
                        pixelBuffer,
                        false,
                        0,
                        GameMap.screen.getWidth(),
                        GameView.viewX, (GameView.viewY),
                        GameView.viewWidth,
                        (GameView.viewHeight) + offsetY,
                        0,
                        directGraphics.getNativePixelFormat());
                GameView.drawMap(
                        (GameView.screenToCellX(GameView.viewX)) - 1,
                        GameView.screenToCellY((GameView.viewY) + (GameView.viewHeight) + offsetY),
                        (GameView.viewWidth) / 6 + 2,
                        ((-offsetY) / 6) + 1);
            } else if (offsetY > 0) {
                // Moves the contents down by offsetY and redraws the rows uncovered at the top,
                // starting from screenToCellY(0).
                directGraphics.getPixels(
                        pixelBuffer,
                        0,
                        GameMap.screen.getWidth(),
                        GameView.viewX, GameView.viewY,
                        GameView.viewWidth,
                        GameView.viewHeight - offsetY,
                        directGraphics.getNativePixelFormat());
                directGraphics.drawPixels(
                        pixelBuffer,
                        false, 0,
                        GameMap.screen.getWidth(),
                        GameView.viewX,
                        (GameView.viewY) + offsetY,
                        GameView.viewWidth,
                        (GameView.viewHeight) - offsetY,
                        0,
                        directGraphics.getNativePixelFormat());
                GameView.drawMap(
                        (GameView.screenToCellX(GameView.viewX)) - 1,
                        GameView.screenToCellY(0),
                        (GameView.viewWidth) / 6 + 2,
                        (offsetY) / 6 + 1);
            }
            // Moved pixels take sprites along with the background, so every entity and the player
            // flagged dirty is drawn again on top of the scrolled map.
            for (int i = 0; i < GameMap.entityCount; i++) {
                if (GameMap.entities[i].dirty) {
                    GameMap.entities[i].render();
                }
            }
            if (GameMap.player.dirty) {
                GameMap.player.render();
            }
        }
    }

    /**
     * Each call draws one step of the fade: a black screen, fadeImage centred, then an overlay of
     * fadeColor at fadeAlpha. After startFade with fadeStep 60, calls draw overlays of alpha 240,
     * 180, 120 and 60, and the fifth call, at alpha 0, draws no overlay and returns true.
     */
    public boolean fadeInScreen(Image fadeImage) {
        int dx1,
                dy1;
        
        beginFrame();
        // Centring offsets, which are negative when the image is larger than the canvas.
        dx1 = (getWidth() - fadeImage.getWidth()) / 2;
        dy1 = (getHeight() - fadeImage.getHeight()) / 2;
        screenGraphics.setColor(0);
        screenGraphics.fillRect(0, 0, getWidth(), getHeight());
        directGraphics.drawImage(fadeImage, dx1, dy1, Graphics.TOP | Graphics.LEFT, 0);
        if (fadeAlpha >= 10) {
            directGraphics.setARGBColor(((((fadeAlpha >= 256 ? 0xFF : fadeAlpha))) << 24) | (fadeColor));
            // Filled through screenGraphics, which beginFrame wrapped, using the ARGB
            // colour just set through directGraphics.
            screenGraphics.fillRect(0, 0, getWidth(), getHeight());
        }
        
        // The fade ends when alpha reaches the end its step heads toward, at 0 or below for a
        // positive step and at 0xFF or above for a negative one; fadeAlpha is left unchanged on
        // that call.
        if ((fadeAlpha <= 0 && fadeStep > 0) || (fadeAlpha >= 0xFF && fadeStep < 0)) {
            return true;
        }
        // A negative fadeStep raises alpha instead, fading toward a solid overlay.
        fadeAlpha -= fadeStep;
        return false;
    }

    public final static byte toneData1GameStart[] = {
        2, 74, 58, 64, 4, 0, 11, 28,
        -126, 53, 43, 83, 52, 0
    };
    public final static Sound tone1GameStart = new Sound(toneData1GameStart, Sound.FORMAT_TONE);
    
    
    /**
     * Starts tone5 at full gain, playing it once, unless it is already playing, so a repeated call
     * does not restart it. Unlike playSound, it ignores the paused flag and the stored priority,
     * and it sets the priority to 5 so that playSound requests below 5 are refused until
     * stopMusic.
     */
    public static void playStartSound() {
        try {
            if (!GameMap.isMusicEnabled()) {
                return;
            }
            // The current sound is replaced without stop being called on it.
            if (currentSound != tone5 || !isSoundPlaying()) {
                currentSound = tone5;
                currentSound.setGain(255);
                currentSound.play(0);
                soundPriority = 5;
            }
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Type 11 selects a black overlay, and any other value selects white; alpha starts at 0xF0, so
     * the first fadeInScreen frame is almost fully covered.
     */
    public static void startFade(Image fadeImage, int targetMode) {
        fadeColor = targetMode == 11 ? 0x000000 : 0xFFFFFF;
        fadeAlpha = 0xF0;
    }

    public static void clearMenuImage() {
        menuImage = null;
    }

    /**
     * Loads only while the image is null, so a repeated call reuses the decoded image until
     * clearLogoImage drops it.
     */
    public static void loadLogoImage() throws IOException {
        if (logoImage == null) {
            logoImage = loadResource((byte) 1);
        }
    }

    public static void clearLogoImage() {
        logoImage = null;
    }

    /**
     * Releases six of the shared images; menuImage and patternImage are left as they are.
     */
    public static void clearImages() {
        frameImage = enemySheet = splashImage = tileSheet = fontImage = logoImage = null;
    }

    public static void loadTileImage(GameCanvas gameCanvas) throws IOException {
        if (tileSheet == null) {
            tileSheet = loadResource((byte) 7);
        }
    }

    /**
     * Loads the game images in a fixed order, and after each step sets MainMenu.loadingProgress to
     * 40, 60, 80 and then 100. When a canvas is given, it repaints and services the repaint at
     * once, so the loading screen updates while this method still runs; a null canvas skips those
     * updates.
     */
    public static void loadImages(Canvas canvas) throws IOException {
        frameImage = loadResource((byte) 4);
        if (canvas != null) {
            MainMenu.loadingProgress = 40;
            canvas.repaint();
            canvas.serviceRepaints();
        }
        
        enemySheet = loadResource((byte) 8);
        if (canvas != null) {
            MainMenu.loadingProgress = 60;
            canvas.repaint();
            canvas.serviceRepaints();
        }
        
        // The tile sheet must be loaded before the copy below, which reads from it.
        if (tileSheet == null) {
            tileSheet = loadResource((byte) 7);
        }
        // Copy the 48x48 region at (90, 72) of the tile sheet, one 6x6 cell at a time
        patternImage = Image.createImage(48, 48);
        Graphics intermediateGraphics = patternImage.getGraphics();
        int screenX = 0;
        int screenY = 0;
        // Each 6x6 cell of the 8x8 grid is clipped and drawn from the sheet shifted by 15 cells
        // left and 12 up, so cell (x, y) of patternImage takes sheet pixel region (90+6x, 72+6y).
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                screenX = x * 6;
                screenY = y * 6;
                intermediateGraphics.setClip(screenX, screenY, 6, 6);
                // An anchor of 0 is treated by MIDP as TOP|LEFT.
                intermediateGraphics.drawImage(tileSheet, screenX - 15 * 6,
                        screenY - 12 * 6,
                        0);
            }
        }
        if (canvas != null) {
            MainMenu.loadingProgress = 80;
            canvas.repaint();
            canvas.serviceRepaints();
        }
        
        fontImage = loadResource((byte) 2);
        if (canvas != null) {
            MainMenu.loadingProgress = 100;
            canvas.repaint();
            canvas.serviceRepaints();
        }
        
    }

    /**
     * Reads the index of the packed resource file: each entry is a 4-byte size read with
     * EnMidlet.readIntLE, followed by that many bytes of data. Entry numbers follow file order and
     * are the ids loadResource takes. This must run before any loadResource call, since it sets
     * the file name and both tables.
     */
    public static void loadResourceIndex(String resourceFile) throws IOException {
        GameCanvas.resourceFileName = resourceFile;
        DataInputStream inputStream = new DataInputStream(resourceFile.getClass().getResourceAsStream(resourceFile));
        GameCanvas.resourceOffsets = new int[1];
        GameCanvas.resourceSizes = new int[1];
        int currentOffset = 0;
        int resourceSize;
        int totalSize = 0;
        try {
            // The loop has no exit test; it ends only when a read throws an IOException, which the
            // empty catch swallows.
            while (true) {
                resourceSize = EnMidlet.readIntLE(inputStream, 4);
                totalSize += 4;
                // The tables grow by doubling when full: 1, 2, 4, 8 and so on.
                if (currentOffset >= GameCanvas.resourceOffsets.length) {
                    int[] oldOffsets = GameCanvas.resourceOffsets;
                    GameCanvas.resourceOffsets = new int[oldOffsets.length * 2];
                    System.arraycopy(oldOffsets, 0, GameCanvas.resourceOffsets, 0, oldOffsets.length);
                    int oldSizes[] = GameCanvas.resourceSizes;
                    GameCanvas.resourceSizes = new int[oldSizes.length * 2];
                    System.arraycopy(oldSizes, 0, GameCanvas.resourceSizes, 0, oldSizes.length);
                }
                // The stored offset points past the size field; for sizes 100 then 50, the offsets
                // are 4 and 4+100+4 = 108.
                GameCanvas.resourceOffsets[currentOffset] = totalSize;
                GameCanvas.resourceSizes[currentOffset++] = resourceSize;
                totalSize += resourceSize;
                inputStream.skipBytes(resourceSize);
            }
        } catch (IOException e) {
        }
        inputStream.close();
    }

    public static final Image getEmptyImage() throws IOException {
        return null;
    }

    /**
     * Opens a new stream on the resource file for each call, skips to the entry's data, reads
     * exactly its size and decodes those bytes as an image. The id is used as an array index, so
     * it must be an entry that loadResourceIndex read.
     */
    public static Image loadResource(byte resourceId) throws IOException {
        int resourceSize = resourceSizes[resourceId];
        byte[] resourceData = new byte[resourceSize];
        DataInputStream inputStream = new DataInputStream(resourceData.getClass().getResourceAsStream(GameCanvas.resourceFileName));
        // Returns without an exception if fewer bytes are skipped than asked for, while readFully
        // throws if the stream ends early.
        inputStream.skipBytes(resourceOffsets[resourceId]);
        inputStream.readFully(resourceData, 0, resourceSize);
        inputStream.close();
        return Image.createImage(resourceData, 0, resourceSize);
    }

    /**
     * Destination is already in screen pixels and ignores the camera, unlike the cell-based
     * overload; only the source tile is given in 6-pixel cells. For example, srcX 2 and srcY 1
     * draw the sheet shifted by 12 and 6 pixels, clipped to the tile.
     */
    public static final void drawSprite(Image sourceImg, int destPixelX, int destPixelY, int tileWidth, int tileHeight, int srcX, int srcY) {
        int srcPixelX = srcX * 6;
        int srcPixelY = srcY * 6;
        screenGraphics.setClip(destPixelX, destPixelY, tileWidth * 6, tileHeight * 6);
        screenGraphics.drawImage(sourceImg, destPixelX - srcPixelX, destPixelY - srcPixelY, Graphics.TOP | Graphics.LEFT);
        
    }
}
