/*
 * Sends a reboot command over the vendor characteristic, choosing either a bootloader or a normal
 * restart, then reads the same characteristic back after a successful write. Completion is
 * reported to the base request and to an optional subject, and a failed write completes with an
 * error.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import io.reactivex.subjects.CompletableSubject;

/**
 * GATT operation to reboot the device, optionally into the bootloader.
 */
public class RebootToBootloaderOperation extends GattRequest {

    public final CompletableSubject completion;
    public final boolean rebootToBootloader;

    public RebootToBootloaderOperation(BluetoothGatt gatt, boolean rebootToBootloader,
                                       CompletableSubject subject, RequestListener2 listener) {
        super(gatt, listener);
        this.rebootToBootloader = rebootToBootloader;
        completion = subject;
    }

    @Override
    public void complete(boolean success) {
        super.complete(success);
        // The subject is signalled only while it has not completed; a failure becomes a plain
        // Exception.
        if (completion != null && !completion.hasComplete()) {
            if (success) {
                completion.onComplete();
            } else {
                completion.onError(new Exception("GATT write or read failed"));
            }
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, boolean success) {
        if (success) {
            readCharacteristic(BleScanner.VENDOR_SERVICE, BleScanner.VENDOR_CHARACTERISTIC_0001);
        } else {
            complete(false);
        }
    }

    @Override
    public int getTimeoutMs() {
        return super.getTimeoutMs() * 20;
    }

    @Override
    public void execute() {
        // The second byte selects the target: 0 reboots into the bootloader and 1 reboots
        // normally, so {0x05, 0x00} enters the bootloader.
        byte[] cmd = new byte[]{0x05, rebootToBootloader ? (byte) 0 : (byte) 1};
        writeCharacteristic(BleScanner.VENDOR_SERVICE, BleScanner.VENDOR_CHARACTERISTIC_0001, cmd);
    }

    @Override
    public String toString() {
        return super.toString() + " rebootToBootloader=" + rebootToBootloader;
    }
}
