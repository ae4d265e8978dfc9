/*
 * Stand-in for the Nokia UI API of the phone (com.nokia.mid.sound.Sound), which no registry serves:
 * the phone's tone generator is a device this host lacks, so a sound only keeps its state. A played
 * sound reports playing until it is stopped.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    private int state = SOUND_STOPPED;
    private int gain = 255;

    /**
     * The data and type are ignored here. Nokia's Sound plays them.
     */
    public Sound(byte[] data, int type) {
    }

    public void play(int loop) {
        state = SOUND_PLAYING;
    }

    public void stop() {
        state = SOUND_STOPPED;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public int getState() {
        return state;
    }
}
