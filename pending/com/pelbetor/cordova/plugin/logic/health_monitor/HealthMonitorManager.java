/*
 * Placeholder for the project's own HealthMonitorManager until the health monitor issue writes it
 * (delete this file then). It only lets ManagersProvider and the use cases compile: it connects
 * no device and reports no device info.
 */
package com.pelbetor.cordova.plugin.logic.health_monitor;

import android.app.Activity;
import android.content.Context;

import com.pelbetor.cordova.plugin.logic.health_monitor.types.BloodMeasureScaleType;

public class HealthMonitorManager {
    private BloodMeasureScaleType bloodMeasureScaleType;

    public HealthMonitorManager(Context context) {
    }

    public void bind(Activity activity) {
    }

    public void setBloodMeasureScaleType(BloodMeasureScaleType bloodMeasureScaleType) {
        this.bloodMeasureScaleType = bloodMeasureScaleType;
    }

    /**
     * Null: no device is connected.
     */
    public DeviceInfo getDeviceInfo() {
        return null;
    }

    public static class DeviceInfo {
        private String deviceId;

        public String getDeviceId() {
            return deviceId;
        }
    }
}
