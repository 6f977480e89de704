/*
 * Request whose execute issues a single read of the software revision characteristic in the device
 * information service.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;

/**
 * GATT operation reading the software revision characteristic.
 */
public class SoftwareRevisionReadOperation extends ReliableWriteRequest {

    public SoftwareRevisionReadOperation(BluetoothGatt gatt, RequestListener2 listener) {
        super(gatt, listener);
    }

    @Override
    public void execute() {
        readCharacteristic(BleScanner.DEVICE_INFO_SERVICE, BleScanner.SOFTWARE_REVISION_CHARACTERISTIC);
    }
}
