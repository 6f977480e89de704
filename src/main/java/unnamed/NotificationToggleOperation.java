/*
 * Request that turns notifications on the status characteristic on or off, according to the enable
 * flag. It does this by writing the characteristic's client characteristic configuration
 * descriptor, the standard Bluetooth descriptor 0x2902.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;

import java.util.UUID;

/**
 * GATT operation to toggle notifications.
 */
public class NotificationToggleOperation extends GattRequest {

    public final boolean enable;

    public NotificationToggleOperation(BluetoothGatt gatt, boolean enable, RequestListener2 listener) {
        super(gatt, listener);
        this.enable = enable;
    }

    @Override
    public void execute() {
        UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        enableNotifications(enable, BleScanner.STATUS_SERVICE, BleScanner.STATUS_CHARACTERISTIC_8801, descriptorUuid);
    }
}
