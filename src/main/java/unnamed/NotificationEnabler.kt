/*
 * Turns notifications on or off for the stream characteristic by writing to its Client
 * Characteristic Configuration descriptor (UUID 0x2902) when the GATT request runs.
 */
package unnamed

import android.bluetooth.BluetoothGatt
import java.util.UUID

internal class NotificationEnabler(gatt: BluetoothGatt, private val enableNotifications: Boolean,
                                   callbacks: RequestListener2) : GattRequest(gatt, callbacks) {

    override fun execute() {
        writeEnableDescriptor();
    }

    fun writeEnableDescriptor() {
        val descriptorUUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        enableNotifications(enableNotifications, BleScanner.STREAM_SERVICE, BleScanner.STREAM_CHARACTERISTIC_8701, descriptorUUID);
    }

}
