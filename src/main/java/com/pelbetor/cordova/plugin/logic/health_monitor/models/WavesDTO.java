/*
 * Wraps an int array so that Gson emits it under "wave_array". The constructor keeps the caller's
 * array reference.
 */
package com.pelbetor.cordova.plugin.logic.health_monitor.models;

import com.google.gson.annotations.SerializedName;

public class WavesDTO {

    @SerializedName("wave_array")
    private int[] wave;

    public WavesDTO(int[] wave) {
        this.wave = wave;
    }
}
