package com.opentok.android;

/**
 * Stand-in for the video service's audio device manager: the app's own audio driver, set before a
 * session is built, is the one that session uses (Session.Builder takes it at build time).
 */
public class AudioDeviceManager {

    private static BaseAudioDevice audioDevice;

    public static void setAudioDevice(BaseAudioDevice device) {
        audioDevice = device;
    }

    static BaseAudioDevice getAudioDevice() {
        return audioDevice;
    }
}
