package com.pelbetor.cordova.plugin.logic.health_monitor.types;

/**
 * Why a glucose, cholesterol or uric acid test failed.
 */
public enum BloodMeasureFailType {
    PAPER_MODULE_NOT_EXIST("paper-module-not-exist"),
    PAPER_MANUFACTURER_NOT_DEFINED("paper-manufacturer-not-defined"),
    PAPER_OUT("paper-out"),
    PAPER_USED("paper-used"),
    TESTING_PAPER_OUT("testing-paper-out"),
    TIMEOUT_FOR_DETECT_BLOOD_SAMPLE("timeout-for-detect-blood-sample"),
    UNKNOW("unknow");

    private final String type;

    BloodMeasureFailType(String type) {
        this.type = type;
    }

    /**
     * The value sent in the status of the video room's fail signals.
     */
    public String getType() {
        return type;
    }
}
