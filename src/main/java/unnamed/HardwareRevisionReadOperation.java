/*
 * Request whose execute issues one read of the hardware revision characteristic in the device
 * information service, with no write or follow-up step.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;

/**
 * GATT operation reading the hardware revision characteristic.
 */
public class HardwareRevisionReadOperation extends ReliableWriteRequest {
    public HardwareRevisionReadOperation(BluetoothGatt gatt, RequestListener2 listener) {
        super(gatt, listener);
    }

    @Override
    public void execute() {
        readCharacteristic(BleScanner.DEVICE_INFO_SERVICE, BleScanner.HARDWARE_REVISION_CHARACTERISTIC);
    }
}
