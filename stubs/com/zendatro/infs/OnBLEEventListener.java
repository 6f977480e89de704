/* Stand-in for the vendor health-monitor SDK (which can't be had): the link's events, the
 * OnBLEService.EVENT_* codes (and the codes the SDK's tasks send through notifyEvent). */
package com.zendatro.infs;

public interface OnBLEEventListener {
    void onBLEEvent(int event);
}
