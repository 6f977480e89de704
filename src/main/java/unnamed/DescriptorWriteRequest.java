/*
 * A queued GATT request that switches notifications on or off for one fixed characteristic of the
 * config service by writing its descriptor. It reports the outcome to the queue listener and also
 * on an optional CompletableSubject.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;

import io.reactivex.subjects.CompletableSubject;

import java.util.UUID;

public class DescriptorWriteRequest extends GattRequest {
    public final CompletableSubject completion;
    public boolean enableNotifications;

    public DescriptorWriteRequest(BluetoothGatt gatt, Boolean enableNotifications, CompletableSubject writeCompletion, GattRequest.RequestListener2 listener) {
        super(gatt, listener);
        this.enableNotifications = enableNotifications;
        this.completion = writeCompletion;
    }

    @Override
    public void complete(boolean result) {
        super.complete(result);

        // super.complete runs first, so the queue may already start its next request before this
        // subject terminates. A false result fails the subject instead of completing it.
        if (completion != null && !completion.hasComplete()) {
            if (result) {
                completion.onComplete();
            } else {
                completion.onError(new Exception("GATT write failed"));
            }
        }
    }

    @Override
    public int getTimeoutMs() {
        // Twice the base value: 2 × 3000 = 6000 ms.
        return super.getTimeoutMs() * 2;
    }

    @Override
    public void execute() {
        // Only the descriptor UUID is fixed here; the service and characteristic come from
        // BleScanner constants.
        UUID desc_ccc = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

        enableNotifications(enableNotifications,
            BleScanner.CONFIG_SERVICE,
            BleScanner.CONFIG_CHARACTERISTIC_800D,
            desc_ccc);
    }
}
