/* Stand-in for the vendor health-monitor SDK (which can't be had): the thermometer's info. */
package com.zendatro.infs;

public interface OnThermInfoListener {
    void onThermQRCode(String qRCode);
}
