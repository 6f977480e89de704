package com.pelbetor.cordova.plugin.video.customs;

public interface CustomAudioListener {
    void onAudioRecordStart();
    /**
     * Called for each recorded chunk: 16-bit little-endian samples, bytes per sample, channels
     * and sampling rate.
     */
    void onAudioRecordRead(byte[] data, int bytesPerSample, int channels, int sampleRate);
    void onAudioRecordFinish();
}
