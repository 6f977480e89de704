package com.pelbetor.cordova.plugin.videoroom.video.types;

/**
 * Why connecting a measuring device failed.
 */
public enum ConnectionFailType {
    BLE_OFF("ble-off"),
    GPS_OFF("gps-off"),
    BLE_NOT_SUPPORTED("ble-not-supported"),
    DEVICE_OFF("device-off"),
    CHARGING("charging"),
    NO_PERMISSIONS("no-permissions"),
    UNKNOW("unknow"),
    UPDATE_ERROR("update-error");

    private final String type;

    ConnectionFailType(String type) {
        this.type = type;
    }

    /**
     * The value sent in the status of the video room's fail signals.
     */
    public String getType() {
        return type;
    }
}
