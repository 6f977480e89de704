/*
 * Names the supported medical device kinds, each with a path string, and resolves a path string
 * back to a kind without regard to case.
 */
package com.pelbetor.cordova.plugin.measurement.children.drawer_menu.types;

public enum MedicalDeviceType {
    HEALTH_MONITOR ("dc1"),
    HEALTH_MONITOR_ARM ("dc1-bp-arm"),
    HEALTH_MONITOR_WRIST ("dc1-bp-wrist"),
    HEALTH_MONITOR_BLOOD ("dc2"),
    STETHOSCOPE ("stethoscope"),
    NUTRICENTER ("nutricenter"),
    OTOSCOPE ("otoscope");

    private String path;

    MedicalDeviceType(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * HEALTH_MONITOR is never tested and is reached only by falling through. So "dc1", null or any
     * unknown path gives HEALTH_MONITOR, while "DC2" gives HEALTH_MONITOR_BLOOD.
     */
    public static MedicalDeviceType findByPath(String action) {
        if (STETHOSCOPE.getPath().equalsIgnoreCase(action)) return STETHOSCOPE;
        if (NUTRICENTER.getPath().equalsIgnoreCase(action)) return NUTRICENTER;
        if (OTOSCOPE.getPath().equalsIgnoreCase(action)) return OTOSCOPE;
        if (HEALTH_MONITOR_BLOOD.getPath().equalsIgnoreCase(action)) return HEALTH_MONITOR_BLOOD;
        if (HEALTH_MONITOR_ARM.getPath().equalsIgnoreCase(action)) return HEALTH_MONITOR_ARM;
        if (HEALTH_MONITOR_WRIST.getPath().equalsIgnoreCase(action)) return HEALTH_MONITOR_WRIST;
        return HEALTH_MONITOR;
    }
}
