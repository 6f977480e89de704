package com.pelbetor.cordova.plugin.logic.torlarel;

import com.pelbetor.cordova.plugin.logic.health_monitor.types.MeasureFailType;

/**
 * Interface with methods to implement for the measurements of the Stethoscope service
 */

public interface StethoMeasureListener {

    void onMeasureProcessing();

    /**
     * Raw wave bytes plus sample width, channel count and sampling rate to decode them.
     */
    void onMeasureWave(byte[] byteArray, int bytesPerSample, int numChannelsCapturing, int captureSamplingRate);

    void onMeasureError(MeasureFailType measureFailType);

}
