/* Stand-in for the vendor health-monitor SDK (which can't be had): the linked device's info. */
package com.zendatro.whealthService;

public class DeviceInfo {
    private final String deviceId;

    public DeviceInfo(String deviceId) {
        this.deviceId = deviceId;
    }

    /** The device's serial number. */
    public String getDeviceId() {
        return deviceId;
    }
}
