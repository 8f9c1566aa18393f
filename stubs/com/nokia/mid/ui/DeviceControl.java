package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI API's DeviceControl. The vibra motor is a device: this prints what it
 * would do.
 */
public class DeviceControl {

    public static void startVibra(int frequency, long duration) {
        System.out.println("vibra: frequency " + frequency + ", " + duration + " ms");
    }
}
