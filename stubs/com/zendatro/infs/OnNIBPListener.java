/* Stand-in for the vendor health-monitor SDK (which can't be had): a blood pressure measure. */
package com.zendatro.infs;

public interface OnNIBPListener {
    /** Systolic and diastolic pressure in mmHg and pulse rate in beats per minute. */
    void onNIBPResult(int systolic, int diastolic, int pulseRate);

    /** One of OnBLEService.NIBP_ERROR_*, or another code of the device. */
    void onNIBPError(int error);
}
