package com.pelbetor.cordova.plugin.logic.iweight.types;

/**
 * Why a weighing on the scale failed.
 */
public enum WeightFailType {
    DEVICE_OFF("device-off"),
    ADC_ERROR("adc-error"),
    KEEP_QUIET("keep-quiet");

    private final String type;

    WeightFailType(String type) {
        this.type = type;
    }

    /**
     * The value sent in the status of the video room's fail signals.
     */
    public String getType() {
        return type;
    }
}
