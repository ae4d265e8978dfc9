/*
 * Stand-in for the Nokia UI API of the phone: the DirectGraphics that DirectUtils hands out, drawing
 * through MIDP 2.0 Graphics. Pixels are read from MicroEmulator's screen buffer (the getImage() of
 * the Graphics given to paint) and kept as 16-bit 4444 ARGB.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

class DirectGraphicsImpl implements DirectGraphics {

    private final Graphics g;

    DirectGraphicsImpl(Graphics g) {
        this.g = g;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        // MIDP turns clockwise, the Nokia API counter-clockwise.
        int transform = manipulation == 90 ? Sprite.TRANS_ROT270
                : manipulation == 180 ? Sprite.TRANS_ROT180
                : manipulation == 270 ? Sprite.TRANS_ROT90 : Sprite.TRANS_NONE;
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }

    public void setARGBColor(int argbColor) {
        g.setColor(argbColor);
        // MIDP colours are opaque; the host's AWT graphics keeps the alpha for the next fill.
        Object awt = host("getGraphics");
        if (awt instanceof java.awt.Graphics) {
            ((java.awt.Graphics) awt).setColor(new java.awt.Color(argbColor, true));
        }
    }

    public int getNativePixelFormat() {
        return TYPE_USHORT_4444_ARGB;
    }

    public void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height,
            int format) {
        // format is ignored, so pixels are always 4444 ARGB.
        int[] argb = new int[width * height];
        ((Image) host("getImage")).getRGB(argb, 0, width, x + g.getTranslateX(), y + g.getTranslateY(), width,
                height);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int c = argb[row * width + col];
                pixels[offset + row * scanlength + col] = (short) (((c >>> 16) & 0xF000) | ((c >>> 12) & 0x0F00)
                        | ((c >>> 8) & 0x00F0) | ((c >>> 4) & 0x000F));
            }
        }
    }

    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
            int width, int height, int manipulation, int format) {
        // manipulation and format are ignored here.
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int p = pixels[offset + row * scanlength + col];
                int c = ((p & 0xF000) << 16) | ((p & 0x0F00) << 12) | ((p & 0x00F0) << 8) | ((p & 0x000F) << 4);
                argb[row * width + col] = transparency ? c | (c >>> 4) : c | (c >>> 4) | 0xFF000000;
            }
        }
        g.drawRGB(argb, 0, width, x, y, width, height, transparency);
    }

    /** Calls a no-argument method of MicroEmulator's screen Graphics, which this loader cannot cast to. */
    private Object host(String method) {
        try {
            return g.getClass().getMethod(method).invoke(g);
        } catch (Exception e) {
            return null;
        }
    }
}
