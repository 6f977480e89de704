/*
 * Plain constant set naming measurement, camera-change and cancel signals, with no data.
 */
package com.pelbetor.cordova.plugin.logic.objects;

public enum SignalType {

    TAKE_SPO2H,
    TAKE_TEMPERATURE,
    TAKE_ECG,
    TAKE_PRESSURE,
    TAKE_WEIGHT,
    TAKE_AUSCULTATION,
    CHANGE_CAMERA,
    CANCEL_MEASURE
}
