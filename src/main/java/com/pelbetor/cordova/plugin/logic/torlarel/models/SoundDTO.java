/*
 * Carries a captured wave and its sample format, the same four values
 * StethoMeasureListener.onMeasureWave delivers, for Gson to write under the snake_case keys given
 * by each SerializedName.
 */
package com.pelbetor.cordova.plugin.logic.torlarel.models;

import com.google.gson.annotations.SerializedName;

/**
 * Contains every possible variable for recording the wave.
 */

public class SoundDTO {

    @SerializedName("bytes_per_sample")
    private int bytesPerSample;
    @SerializedName("num_channels_capturing")
    private int numChannelsCapturing;
    @SerializedName("capture_sampling_rate")
    private int captureSamplingRate;
    /**
     * Gson writes a byte array as a JSON array of numbers, one per byte.
     */
    @SerializedName("wave_array")
    private byte[] wave;

    public SoundDTO(byte[] wave, int bytesPerSample, int numChannelsCapturing, int captureSamplingRate) {
        this.wave = wave;
        this.bytesPerSample = bytesPerSample;
        this.numChannelsCapturing = numChannelsCapturing;
        this.captureSamplingRate = captureSamplingRate;
    }

}
