/*
 * Wraps a single int so that Gson emits it as an object with the key "wave".
 */
package com.pelbetor.cordova.plugin.logic.health_monitor.models;

import com.google.gson.annotations.SerializedName;

public class WaveDTO {

    @SerializedName("wave")
    private int wave;

    public WaveDTO(int wave) {
        this.wave = wave;
    }
}
