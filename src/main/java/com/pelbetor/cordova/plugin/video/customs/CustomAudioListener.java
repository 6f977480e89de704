package com.pelbetor.cordova.plugin.video.customs;

public interface CustomAudioListener {
    void onAudioRecordStart();
    /**
     * Called for each recorded chunk with its raw bytes, volume and format values.
     */
    void onAudioRecordRead(byte[] data, int volume, int sampleRate, int frameSize);
    void onAudioRecordFinish();
}
