/*
 * Base class for one Bluetooth GATT operation run by a queue. A subclass's execute() starts the
 * operation through the helpers here, and the queue forwards the matching BluetoothGatt callbacks
 * into the on... hooks. By default every hook calls complete(success), which reports to the
 * RequestListener2 so the queue can move on. Subclasses can change the timeout the queue arms and
 * whether a failed request runs again.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

public abstract class GattRequest {

    public final BluetoothGatt gatt;
    public final RequestListener2 listener;

    public GattRequest(BluetoothGatt gatt, RequestListener2 listener) {

        this.gatt = gatt;
        this.listener = listener;
    }

    public abstract void execute();

    /**
     * Looks up the service, then the characteristic. If either is missing it returns without
     * starting a read, so no GATT callback follows from this call.
     */
    public void readCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGattService service = gatt.getService(serviceUuid);

        if (service == null) return;

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);

        if (characteristic != null) {
            gatt.readCharacteristic(characteristic);
        }
    }

    /**
     * Same lookup as readCharacteristic, and a missing service or characteristic again issues
     * nothing. The value is set on the characteristic object before the write is issued.
     */
    public void writeCharacteristic(UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        BluetoothGattService service = gatt.getService(serviceUuid);

        if (service == null) return;

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);

        if (characteristic != null) {
            characteristic.setValue(value);
            gatt.writeCharacteristic(characteristic);
        }
    }

    /**
     * Unlike the other helpers, this checks gatt for null. The local notification switch is set
     * before the descriptor lookup, so a missing descriptor leaves it changed with no descriptor
     * write and no onDescriptorWrite callback.
     */
    public void enableNotifications(boolean enable, UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid) {
        if (gatt == null) return;

        BluetoothGattService service = gatt.getService(serviceUuid);

        if (service == null) {
            return;
        }

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);

        if (characteristic == null) return;

        gatt.setCharacteristicNotification(characteristic, enable);

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUuid);

        if (descriptor == null) return;

        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);

        gatt.writeDescriptor(descriptor);
    }

    /**
     * Each default hook ignores the characteristic or descriptor and ends the request with the
     * reported success flag. Subclasses override the hooks that need several steps.
     */
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, boolean success) {
        complete(success);
    }

    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic, boolean success) {
        complete(success);
    }

    public void onDescriptorWrite(BluetoothGattDescriptor descriptor, boolean success) {
        complete(success);
    }

    public void onReliableWriteCompleted(BluetoothGattCharacteristic characteristic, boolean success) {
        complete(success);
    }

    /**
     * With a null listener the result is reported nowhere.
     */
    public void complete(boolean result) {
        if (listener != null) {
            listener.onRequestComplete(result);
        }
    }

    /**
     * Base deadline in milliseconds, which RequestQueue arms when it starts this request.
     */
    public int getTimeoutMs() {
        return 3000;
    }

    /**
     * false means a failed request is dropped from the queue rather than executed again.
     */
    public boolean shouldRetry() {
        return false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    /**
     * onRequestComplete receives the final result; canEnqueue answers whether a request may be
     * added.
     */
    public interface RequestListener2 {
        void onRequestComplete(boolean result);

        boolean canEnqueue(GattRequest request);
    }
}
