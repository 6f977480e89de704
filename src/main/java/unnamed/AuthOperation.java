/*
 * Runs a two-phase authentication exchange over one data characteristic. execute writes the user
 * id, and a successful write triggers a read of the device's challenge. The cipher turns that
 * challenge into a 16-byte token, which is written back, and the second successful write completes
 * the operation. The state field carries the phase between callbacks and decides what each write
 * confirmation means. Completion goes both to the base request and to an optional subject that
 * callers can wait on.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import io.reactivex.subjects.CompletableSubject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * GATT operation to authenticate connection.
 */
public class AuthOperation extends GattRequest {
    public static final String TAG = "n0";

    public final long userId;
    public AuthState state = AuthState.unauthorized;
    public final TokenCipher cipher;
    public final CompletableSubject completion;

    public AuthOperation(BluetoothGatt gatt, long userId, TokenCipher tokenCipher, CompletableSubject subject, RequestListener2 listener) {
        super(gatt, listener);
        this.userId = userId;
        cipher = tokenCipher;
        completion = subject;
    }

    @Override
    public void onCharacteristicChanged(final BluetoothGattCharacteristic characteristic, boolean success) {
        if (success) {
            byte[] token = cipher.encryptToken(characteristic.getValue());
            // Only a 16-byte token is accepted. A null or other-length result from the cipher
            // fails the operation, and the log shows the length or NULL.
            if (token != null && token.length == 16) {
                ByteBuffer value = ByteBuffer.allocate(17);
                value.order(ByteOrder.LITTLE_ENDIAN);
                value.put((byte) 0x01); // specify token phase command
                value.put(token); // append token
                // Set before the write, so the next write confirmation arrives with state
                // validating and completes the exchange instead of starting another read.
                state = AuthState.validating;
                writeCharacteristic(BleScanner.DATA_SERVICE, BleScanner.DATA_CHARACTERISTIC_8901, value.array());
            } else {
                Logs.logWriter.error(TAG, "Auth error, token length=" + (token != null ? token.length : "NULL"));
                complete(false);
            }
        } else {
            complete(false);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, boolean success) {
        // The user id written, the device's challenge is read; the token written, it is done.
        if (!success) {
            state = AuthState.unauthorized;
            complete(false);
        } else if (state == AuthState.authorizing) {
            readCharacteristic(BleScanner.DATA_SERVICE, BleScanner.DATA_CHARACTERISTIC_8901);
        } else {
            state = AuthState.authorized;
            complete(true);
        }
    }

    @Override
    public void execute() {
        Logs.logWriter.debug(TAG, "Auth user: " + userId);
        // One command byte plus the 8-byte id in little-endian order: userId 1 becomes 00 01 00 00
        // 00 00 00 00 00.
        ByteBuffer value = ByteBuffer.allocate(9);
        value.order(ByteOrder.LITTLE_ENDIAN);
        value.put((byte) 0x00); // specify user phase command
        value.putLong(userId);

        state = AuthState.authorizing;
        writeCharacteristic(BleScanner.DATA_SERVICE, BleScanner.DATA_CHARACTERISTIC_8901, value.array());
    }

    @Override
    public void complete(boolean success) {
        super.complete(success);
        // The subject is signalled only while it has not completed: onComplete on success, an
        // AuthException on failure.
        if (completion != null && !completion.hasComplete()) {
            if (success) {
                completion.onComplete();
            } else {
                completion.onError(new AuthException(state, "GATT write or read failed or auth error"));
            }
        }
    }

    @Override
    public boolean shouldRetry() {
        return false;
    }

    public enum AuthState {
        unauthorized,
        authorizing,
        validating,
        authorized;
    }

    public class AuthException extends Exception {
        public AuthException(AuthState state, String msg) {
            super(msg);
        }
    }

    public interface TokenCipher {
        byte[] encryptToken(byte[] token);
    }

    @Override
    public int getTimeoutMs() {
        return 20000;
    }
}
