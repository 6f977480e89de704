/*
 * Receives the current list of scanned devices, delivered on the main thread.
 */
package lt.zenvenix.ble;

import java.util.List;

public interface OnBleDeviceScanListener {
    void onBleDeviceList(List<BleDevice> list);
}
