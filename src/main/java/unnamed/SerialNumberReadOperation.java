/*
 * Request whose execute issues a single read of the serial number characteristic in the device
 * information service.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;

/**
 * GATT operation reading the serial number characteristic.
 */
public class SerialNumberReadOperation extends ReliableWriteRequest {

    public SerialNumberReadOperation(BluetoothGatt gatt, RequestListener2 listener) {
        super(gatt, listener);
    }

    @Override
    public void execute() {
        readCharacteristic(BleScanner.DEVICE_INFO_SERVICE, BleScanner.SERIAL_NUMBER_CHARACTERISTIC);
    }
}
