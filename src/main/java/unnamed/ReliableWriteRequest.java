/*
 * Base class for reliable writes. The value echoed in the write callback is checked against
 * expectedValue, and the reliable write is then either aborted or executed. After execution, the
 * characteristic given by serviceUuid and characteristicUuid is read back.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Arrays;
import java.util.UUID;

public abstract class ReliableWriteRequest extends GattRequest {
    public byte[] expectedValue;
    public UUID serviceUuid, characteristicUuid;

    public ReliableWriteRequest(BluetoothGatt gatt, RequestListener2 listener) {
        super(gatt, listener);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, boolean success) {
        Logger.instance.debug("ReliableGattRequest", "onCharacteristicWrite " + characteristic + " " + toString());

        // A mismatch aborts the reliable write and fails the request; the success flag is not
        // consulted.
        if (!Arrays.equals(characteristic.getValue(), expectedValue)) {
            gatt.abortReliableWrite();
            complete(false);
        } else {
            gatt.executeReliableWrite();
        }
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGattCharacteristic characteristic, boolean status) {
        Logger.instance.debug("ReliableGattRequest", "onReliableWriteCompleted " + characteristic + " " + toString());

        // Issues the read but does not call complete, so the request stays current until another
        // callback or the queue timeout ends it.
        readCharacteristic(serviceUuid, characteristicUuid);
    }
}
