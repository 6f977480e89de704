package com.pelbetor.cordova.plugin.logic.health_monitor.types;

/**
 * Why a blood pressure measure failed.
 */
public enum PressureFailType {
    AIR_LEAK("air-leak"),
    KEEP_QUIET("keep-quiet");

    private final String type;

    PressureFailType(String type) {
        this.type = type;
    }

    /**
     * The value sent in the status of the video room's fail signals.
     */
    public String getType() {
        return type;
    }
}
