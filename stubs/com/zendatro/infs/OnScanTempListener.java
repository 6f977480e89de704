/* Stand-in for the vendor health-monitor SDK (which can't be had): readings of the thermometer. */
package com.zendatro.infs;

public interface OnScanTempListener {
    /** One reading in °C from the device at addr; wear is the device's wear status byte. */
    void onScanTempResult(String addr, double temp, byte wear);

    /** No reading came within the thermometer's timeout. */
    void onNoTemp();
}
