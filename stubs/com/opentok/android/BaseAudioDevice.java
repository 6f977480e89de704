package com.opentok.android;

import java.nio.ByteBuffer;

/**
 * Stand-in for the video service's custom audio driver base: the app's device gives its capture
 * and render settings (16-bit samples at a rate, in channels); a session built after it was set
 * (AudioDeviceManager) starts its capturer while publishing and its renderer while subscribed.
 * The capturer writes little-endian samples from the start of a buffer to the AudioBus; what it
 * writes while a connected session publishes audio is what the other party hears
 * (Session.heardAudio()). The other party sends no sound: reading render data gives silence.
 */
public abstract class BaseAudioDevice {

    public static class AudioSettings {
        private final int sampleRate;
        private final int numChannels;

        public AudioSettings(int sampleRate, int numChannels) {
            this.sampleRate = sampleRate;
            this.numChannels = numChannels;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public int getNumChannels() {
            return numChannels;
        }
    }

    public class AudioBus {

        /** numberOfSamples samples per channel, from the buffer's start. */
        public void writeCaptureData(ByteBuffer data, int numberOfSamples) {
            ByteBuffer samples = data.duplicate();
            samples.clear().limit(numberOfSamples * getCaptureSettings().getNumChannels() * 2);
            Session.heard(samples);
        }

        /** Fills the buffer's start with what the other party sends (silence); returns the samples per channel. */
        public int readRenderData(ByteBuffer data, int numberOfSamples) {
            for (int i = 0; i < numberOfSamples * getRenderSettings().getNumChannels() * 2; i++) {
                data.put(i, (byte) 0);
            }
            return numberOfSamples;
        }
    }

    private final AudioBus audioBus = new AudioBus();

    public AudioBus getAudioBus() {
        return audioBus;
    }

    public abstract AudioSettings getCaptureSettings();

    public abstract AudioSettings getRenderSettings();

    public abstract boolean startCapturer();

    public abstract boolean stopCapturer();

    public abstract boolean startRenderer();

    public abstract boolean stopRenderer();
}
