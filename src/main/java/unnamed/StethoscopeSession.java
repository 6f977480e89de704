/*
 * Owns one GATT connection to the stethoscope and is its BluetoothGattCallback. connect opens the
 * link and holds the pending handle in connectingGatt; a successful connect moves it to gatt. Each
 * command method then wraps its request in an operation and enqueues it on the per-connection
 * RequestQueue. The GATT callbacks all run under lock. They report read, write, descriptor and
 * reliable-write results to the queue, and route notifications and read values to the
 * SessionListener by characteristic UUID.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torlarel.lib.StethoLib;
import com.torlarel.lib.bluetooth.gatt.BluetoothStateReceiver;

import io.reactivex.subjects.CompletableSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.UUID;

/**
 * Class used to interact and perform commands with an active connection. Communicates with the Stethoscope through GATT.
 */
public class StethoscopeSession extends BluetoothGattCallback {
    public static final String TAG = StethoscopeSession.class.getSimpleName();
    /**
     * Guards listener and every callback body; disconnect clears listener under it, so a callback
     * already running finishes before the listener goes away.
     */
    public final Object lock = new Object();
    /**
     * Created fresh by each connect and cleared by connect and disconnect; the GATT callbacks
     * report each read, write and descriptor result to it.
     */
    public RequestQueue operationQueue;
    @Nullable
    public BluetoothGatt gatt;
    @Nullable
    private BluetoothGatt connectingGatt;
    @Nullable
    public BluetoothGattCharacteristic pendingCharacteristic;
    @Nullable
    public SessionListener listener;

    /**
     * Constructor, reports a Bluetooth state change as a disconnection
     *
     * @param listener - interface of the {@link SessionListener} class
     */
    public StethoscopeSession(SessionListener listener) {
        this.listener = listener;

        // Any Bluetooth state change is replayed as a successful disconnect on the current handle,
        // so the handle is closed and the listener told, just as for a real link drop.
        BluetoothStateReceiver.Companion.setStateCallback(() -> {
            onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
            return null;
        });
    }

    /**
     * Queues a software revision read; the value comes back through onCharacteristicRead as
     * onFirmwareVersion.
     */
    public void queueRead() {
        if (gatt == null) {
            Logger.logWriter.e(TAG, "Gatt is null, skipping");
            return;
        }
        operationQueue.enqueue(new SoftwareRevisionReadOperation(gatt, operationQueue));
    }

    /**
     * Queues a hardware revision read; its value reaches the listener as onStringValue.
     */
    public void queueWrite() {
        if (gatt == null) {
            Logger.logWriter.e(TAG, "Gatt is null, skipping");
            return;
        }
        operationQueue.enqueue(new HardwareRevisionReadOperation(gatt, operationQueue));
    }

    /**
     * Queues a serial number read, later delivered as onSerialNumber.
     */
    public void queueNotify() {
        if (gatt == null) {
            Logger.logWriter.e(TAG, "Gatt is null, skipping");
            return;
        }
        operationQueue.enqueue(new SerialNumberReadOperation(gatt, operationQueue));
    }

    /**
     * Passes the FirmwareUpdater type, which is the operation writeChunks enqueues, so the queue
     * can match it against its current operation.
     */
    public void cancelWrites() {
        if (gatt == null) {
            Logger.logWriter.e(TAG, "Gatt is null, skipping");
            return;
        }
        operationQueue.completeIfCurrent(FirmwareUpdater.class);
    }

    /**
     * Notifications go straight to the listener by UUID and never reach the queue; unknown UUIDs
     * are dropped.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        synchronized (lock) {
            if (null == listener) {
                return;
            }
            if (BleScanner.STATUS_CHARACTERISTIC_8801.equals(characteristic.getUuid())) {
                // fromCharacteristic returns null for a characteristic with no value, so onRawData
                // can receive null.
                listener.onRawData(AudioLeEvent.fromCharacteristic(characteristic));
            } else if (BleScanner.STREAM_CHARACTERISTIC_8701.equals(characteristic.getUuid())) {
                listener.onSample(CharacteristicValue.Companion.fromCharacteristic(characteristic));
            } else if (BleScanner.CONFIG_CHARACTERISTIC_800D.equals(characteristic.getUuid())) {
                // getStringValue returns null when there is no value, so empty notifications are
                // skipped.
                if (characteristic.getStringValue(0) != null) {
                    listener.onStringNotify(characteristic.getStringValue(0));
                }
            }
        }
    }

    /**
     * With no listener this returns before the queue learns that the read finished; otherwise the
     * queue gets the characteristic and a success flag after the listener.
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        synchronized (lock) {
            if (listener == null) {
                return;
            }
            if (BleScanner.SOFTWARE_REVISION_CHARACTERISTIC.equals(characteristic.getUuid())) {
                if (characteristic.getStringValue(0) != null) {
                    listener.onFirmwareVersion(characteristic.getStringValue(0));
                }
            } else if (BleScanner.HARDWARE_REVISION_CHARACTERISTIC.equals(characteristic.getUuid())) {
                if (characteristic.getStringValue(0) != null) {
                    listener.onStringValue(characteristic.getStringValue(0));
                }
            } else if (BleScanner.SERIAL_NUMBER_CHARACTERISTIC.equals(characteristic.getUuid())) {
                if (characteristic.getStringValue(0) != null) {
                    listener.onSerialNumber(characteristic.getStringValue(0));
                }
            }
            operationQueue.onCharacteristicChanged(characteristic, status == BluetoothGatt.GATT_SUCCESS);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        synchronized (lock) {
            // Stored before forwarding so that onReliableWriteCompleted can pass it to the queue
            // later.
            pendingCharacteristic = characteristic;
            operationQueue.onCharacteristicWrite(characteristic, status == BluetoothGatt.GATT_SUCCESS);
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        synchronized (lock) {
            Logger.logWriter.i(TAG, "onConnectionStateChange, newState: " + newState + ", status: " + status);
            if (listener == null) {
                return;
            }
            // Only GATT_SUCCESS changes state; intermediate states such as connecting are logged
            // and otherwise ignored.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    this.gatt = gatt;
                    connectingGatt = null;
                    listener.onConnected(gatt);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (this.gatt != null) {
                        // Closing releases the client, and clearing the field makes later requests
                        // stop at the null check.
                        this.gatt.close();
                    }
                    this.gatt = null;
                    listener.onDisconnected();
                }
            } else {
                // On an error status only the pending handle is closed; an error on the
                // established link leaves this.gatt in place and only reports the failure.
                if (gatt != null && gatt == connectingGatt) {
                    gatt.close();
                    connectingGatt = null;
                }
                listener.onConnectionFailed();
            }
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        synchronized (lock) {
            operationQueue.onDescriptorWrite(descriptor, status == BluetoothGatt.GATT_SUCCESS);
        }
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        synchronized (lock) {
            // pendingCharacteristic is null if no write callback came before this completion; it
            // is cleared after use.
            operationQueue.onReliableWriteCompleted(pendingCharacteristic, status == BluetoothGatt.GATT_SUCCESS);
            pendingCharacteristic = null;
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        synchronized (lock) {
            if (listener == null) {
                return;
            }

            // Only the vendor service is reported and status is not checked; if the service is
            // missing, the listener hears nothing.
            if (gatt.getService(BleScanner.VENDOR_SERVICE) != null) {
                listener.onServiceDiscovered(BleScanner.VENDOR_SERVICE);
            }
        }
    }

    /**
     * Tears down any previous link first: it clears the old queue, closes both handles, and builds
     * a fresh queue before connectGatt so callbacks from the new link find it. autoConnect is
     * false, so a direct connection is attempted; the outcome arrives in onConnectionStateChange.
     */
    @SuppressLint("MissingPermission")
    public void connect(Context context, BluetoothDevice device) {
        if (operationQueue != null) {
            operationQueue.clear();
        }

        if (gatt != null) {
            gatt.close();
        }
        if (connectingGatt != null) {
            connectingGatt.close();
        }

        gatt = null;
        operationQueue = new RequestQueue();

        connectingGatt = device.connectGatt(context, false, this);
    }

    /**
     * With no handle the subject fails at once; otherwise the descriptor write request carries the
     * subject.
     */
    public void setNotifyEnabled(boolean enabled, @Nullable CompletableSubject subject) {
        if (gatt == null) {
            Logger.logWriter.e(TAG, "Gatt is null, skipping");
            if (subject != null) {
                subject.onError(new Exception("Gatt is null, skipping"));
            }
            return;
        }
        operationQueue.enqueue(new DescriptorWriteRequest(gatt, Boolean.valueOf(enabled), subject, operationQueue));
    }

    /**
     * The listener is nulled first, under lock; because only the constructor assigns it, a later
     * connect on this session reports nothing to any listener.
     */
    @SuppressLint("MissingPermission")
    public void disconnect() {
        if (operationQueue != null) {
            operationQueue.clear();
        }

        synchronized (lock) {
            listener = null;
        }
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        if (connectingGatt != null) {
            connectingGatt.close();
            connectingGatt = null;
        }
    }

    /**
     * Queues a NotificationEnabler carrying the flag; there is no subject, so the caller gets no
     * completion signal.
     */
    public void requestHighPriority(boolean enabled) {
        if (gatt == null) {
            Logger.logWriter.e(TAG, "Gatt is null, skipping");
            return;
        }
        operationQueue.enqueue(new NotificationEnabler(gatt, enabled, operationQueue));
    }

    /**
     * Queues an AuthOperation with the user id and cipher.
     */
    public void setDelay(long userId, @NonNull AuthOperation.TokenCipher cipher, @Nullable CompletableSubject subject) {
        if (gatt == null) {
            Logger.logWriter.e(TAG, "Gatt is null, skipping");
            if (subject != null) {
                subject.onError(new Exception("Gatt is null, skipping"));
            }
            return;
        }
        operationQueue.enqueue(new AuthOperation(gatt, userId, cipher, subject, operationQueue));
    }

    public void writeCommand(@NonNull StethoLib.ListenMode listenMode, @Nullable CompletableSubject subject) {
        if (gatt == null) {
            Logger.logWriter.e(TAG, "Gatt is null, skipping");
            if (subject != null) {
                subject.onError(new Exception("Gatt is null, skipping"));
            }
            return;
        }
        operationQueue.enqueue(new GattFilterWriter(gatt, listenMode, subject, operationQueue));
    }

    public void writeByte(byte value, @Nullable CompletableSubject subject) {
        if (gatt == null) {
            Logger.logWriter.e(TAG, "Gatt is null, skipping");
            if (subject != null) {
                subject.onError(new Exception("Gatt is null, skipping"));
            }
            return;
        }
        operationQueue.enqueue(new SingleByteCommandOperation(gatt, value, subject, operationQueue));
    }

    /**
     * On a missing gatt the subject receives the error. Otherwise only the command text goes to
     * the operation.
     */
    public void readStringCharacteristic(@NonNull String command, @Nullable PublishSubject<String> subject) {
        if (gatt == null) {
            Logger.logWriter.e(TAG, "Gatt is null, skipping");
            if (subject != null) {
                subject.onError(new Exception("Gatt is null, skipping"));
            }
            return;
        }
        operationQueue.enqueue(new TextWriteOperation(gatt, command, operationQueue));
    }

    public void setIndicationsEnabled(boolean rebootToBootloader, @Nullable CompletableSubject subject) {
        if (gatt == null) {
            Logger.logWriter.e(TAG, "Gatt is null, skipping");
            if (subject != null) {
                subject.onError(new Exception("Gatt is null, skipping"));
            }
            return;
        }
        operationQueue.enqueue(new RebootToBootloaderOperation(gatt, rebootToBootloader, subject, operationQueue));
    }

    /**
     * Queues a FirmwareUpdater with the payload, chunk size and subject; cancelWrites targets this
     * operation type.
     */
    public void writeChunks(@NonNull byte[] payload, int chunkSize, @Nullable PublishSubject<AudioChunk> subject) {
        if (gatt == null) {
            Logger.logWriter.e(TAG, "Gatt is null, skipping");
            if (subject != null) {
                subject.onError(new Exception("Gatt is null, skipping"));
            }
            return;
        }
        operationQueue.enqueue(new FirmwareUpdater(gatt, payload, chunkSize, subject, operationQueue));
    }

    /**
     * The subject may be null here as well.
     */
    public void writeFrame(GattWriteOperation.DisplayParam displayParam, CompletableSubject subject) {
        if (gatt == null) {
            Logger.logWriter.e(TAG, "Gatt is null, skipping");
            if (subject != null) {
                subject.onError(new Exception("Gatt is null, skipping"));
            }
            return;
        }
        operationQueue.enqueue(new GattWriteOperation(gatt, displayParam, subject, operationQueue));
    }

    /**
     * Acts on the handle passed in, not the field, and has no null check; results arrive in
     * onServicesDiscovered.
     */
    public void discoverServices(BluetoothGatt gatt) {
        gatt.discoverServices();
    }

    public void setAutoConnect(boolean enabled) {
        if (gatt == null) {
            Logger.logWriter.e(TAG, "Gatt is null, skipping");
            return;
        }
        operationQueue.enqueue(new NotificationToggleOperation(gatt, enabled, operationQueue));
    }

    /**
     * Callbacks for the events of this session.
     */
    public interface SessionListener {
        void onDisconnected();

        void onServiceDiscovered(UUID uuid);

        void onSample(CharacteristicValue sample);

        /**
         * May receive null when the notification carried no value.
         */
        void onRawData(AudioLeEvent event);

        void onStringValue(String s);

        void onStringNotify(String s);

        void onConnected(BluetoothGatt gatt);

        void onConnectionFailed();

        void onSerialNumber(String value);

        void onFirmwareVersion(String value);
    }
}
