/*
 * Callbacks a measurement screen uses to report auth loss, closing and button clicks.
 */
package com.pelbetor.cordova.plugin.measurement;

public interface MeasurementInterface {
    void onAuthLost();
    void onClose();

    void onButtonClick(String buttonId);
}
