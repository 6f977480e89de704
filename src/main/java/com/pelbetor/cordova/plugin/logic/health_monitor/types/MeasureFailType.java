package com.pelbetor.cordova.plugin.logic.health_monitor.types;

/**
 * Why a health monitor (or stethoscope) measure ended without a result.
 */
public enum MeasureFailType {
    DEVICE_OFF("device-off"),
    CHARGING("charging"),
    TIMEOUT("timeout"),
    UNKNOW("unknow");

    private final String type;

    MeasureFailType(String type) {
        this.type = type;
    }

    /**
     * The value sent in the status of the video room's fail signals.
     */
    public String getType() {
        return type;
    }
}
