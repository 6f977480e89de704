/* Stand-in for the vendor health-monitor SDK (which can't be had): an ECG measure. */
package com.zendatro.infs;

public interface OnECGListener {
    /** One sample of the ECG wave. */
    void onECGWave(float value);

    /** The analysis at the end of the measure; duration as the device counts it. */
    void onECGResult(int rrMax, int rrMin, int heartRate, int hrv, int mood, int br, long duration);
}
