/*
 * Writes one caller-chosen command byte to a configuration characteristic and reports the outcome
 * through both the base request and an optional completable subject.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;

import io.reactivex.subjects.CompletableSubject;

/**
 * GATT operation to execute a simple command.
 */
public class SingleByteCommandOperation extends GattRequest {

    public final CompletableSubject completion;
    public final byte command;

    public SingleByteCommandOperation(BluetoothGatt gatt, byte command, CompletableSubject subject,
                                      RequestListener2 listener) {
        super(gatt, listener);
        this.command = command;
        completion = subject;
    }

    @Override
    public void complete(boolean success) {
        super.complete(success);
        // The subject is signalled only while it has not completed, so success gives onComplete
        // and failure gives a plain Exception.
        if (completion != null && !completion.hasComplete()) {
            if (success) {
                completion.onComplete();
            } else {
                completion.onError(new Exception("GATT write failed"));
            }
        }
    }


    @Override
    public void execute() {
        byte[] cmd = new byte[]{command};
        writeCharacteristic(BleScanner.CONFIG_SERVICE, BleScanner.CONFIG_CHARACTERISTIC_8009, cmd);
    }
}
