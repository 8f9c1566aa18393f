package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's Sound. The speaker is a device: this keeps the tone data it is
 * given and prints what it would do with it.
 */
public class Sound {

    byte[] data;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.data = data;
        System.out.println("sound: init " + data.length + " bytes of tone data, type " + type);
    }

    public void play(int loop) {
        System.out.println("sound: play " + data.length + " bytes of tone data, loop " + loop);
    }

    public void stop() {
        System.out.println("sound: stop " + data.length + " bytes of tone data");
    }
}
