/*
 * Enumerates the nine measurement kinds; constants carry no extra data.
 */
package com.pelbetor.cordova.plugin.logic.health_monitor.types;

public enum MeasureType {
    SPO2H,
    TEMPERATURE,
    ECG,
    PRESSURE,
    WEIGHT,
    STETHOSCOPE,
    CLUCOSE,
    CHOLESTEROL,
    URIC_ACID
}
