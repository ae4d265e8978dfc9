/*
 * Stand-in for the Nokia UI API of the phone (com.nokia.mid.ui.DeviceControl), which no registry
 * serves: the vibrator and the lights are devices this host lacks, so their state is only kept.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    public static boolean vibrating;
    public static int lightLevel;

    /**
     * Duration ignored; stays true until stopVibra.
     */
    public static void startVibra(int frequency, long duration) {
        vibrating = true;
    }

    public static void stopVibra() {
        vibrating = false;
    }

    public static void setLights(int num, int level) {
        lightLevel = level;
    }
}
