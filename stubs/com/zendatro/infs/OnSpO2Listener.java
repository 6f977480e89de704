/* Stand-in for the vendor health-monitor SDK (which can't be had): an SpO2 measure. */
package com.zendatro.infs;

public interface OnSpO2Listener {
    /** One sample of the pulse (PPG) wave. */
    void onSpO2Wave(int value);

    /** Oxygen saturation in % and pulse rate in beats per minute. */
    void onSpO2Result(int spo2, int pulseRate);
}
