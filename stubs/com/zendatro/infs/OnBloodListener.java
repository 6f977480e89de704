/* Stand-in for the vendor health-monitor SDK (which can't be had): a test-paper (strip) measure of
 * glucose, cholesterol or uric acid. */
package com.zendatro.infs;

public interface OnBloodListener {
    /** One of OnBLEService.BLOOD_EVENT_*. */
    void onBloodEvent(int event);

    /** The value in mmol/L for glucose and cholesterol, in µmol/L for uric acid. */
    void onBloodResult(double value);

    /** One of OnBLEService.BLOOD_ERROR_*, or another code of the device. */
    void onBloodError(int error);
}
