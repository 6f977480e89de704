/*
 * Wraps Android BLE so that one GATT connection is open at a time. It scans for devices that
 * advertise one service UUID, connects to a chosen device, and passes characteristic reads, write
 * confirmations and notifications to BleWorkerCallback. System callbacks and the broadcast
 * receiver post state changes and device-list updates as messages to a main-looper Handler, and
 * that Handler calls OnBleWorkListener and OnBleDeviceScanListener. A connection first discovers
 * services, then reports STATE_CONNECTED, then requests a larger MTU, which runs discovery again.
 * A 15-second timeout message tears the connection down unless the first discovery succeeds in
 * time.
 */
package lt.zenvenix.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import lt.zenvenix.obj.Constants;
import lt.zenvenix.obj.Logger;

public final class BleWorker {

    /**
     * Set by the constructor and cleared only by release, so a second BleWorker created before
     * release throws.
     */
    private static boolean instantiated = false;

    private static final int MSG_BLE_GATT_CONNECT_TIMEOUT = 0x7D1; //connection timeout
    /**
     * Message codes for handler; each case in handleMessage matches one of them, and their values
     * only need to differ from each other.
     */
    private static final int MSG_BLUETOOTH_STATE_CHANGED = 0x3E9;
    private static final int MSG_BLE_DEVICE_LIST = 0x3EB;
    private static final int MSG_BLE_GATT_STATE_CHANGED = 0x3EA;

    /**
     * This class's own connection states, separate from the BluetoothProfile constants. Listeners
     * receive these values through onBleGattStateChanged and getGattState.
     */
    private static final int STATE_DISCONNECT = 500;
    private static final int STATE_CONNECTING = 502;
    private static final int STATE_CONNECTED = 503;

    private BluetoothAdapter adapter;
    private final Context context;
    private final BleWorkerCallback callback;
    /**
     * Runs on the main thread, so every listener call made from a message happens there, whichever
     * thread posted the message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_BLUETOOTH_STATE_CHANGED:
                    // obj is the boxed adapter state from BluetoothStateReceiver, or -1 if the
                    // intent had no extra. When the adapter turns off, disconnect posts the gatt
                    // state message, which arrives after this onBluetoothStateChanged call.
                    int bluetoothState = (int) msg.obj;
                    if (bluetoothState == BluetoothAdapter.STATE_OFF) disconnect();
                    if (workListener != null)
                        workListener.onBluetoothStateChanged(bluetoothState);
                    break;
                case MSG_BLE_GATT_CONNECT_TIMEOUT:
                    Logger.logDebug("BleWorker", "MSG_BLE_GATT_CONNECT_TIMEOUT");
                    // The timeout always ends with STATE_DISCONNECT reported to the listener, even
                    // when disconnect found no gatt to close.
                    disconnect();
                    if (gatt != null) {
                        gatt.close();
                        gatt = null;
                    }
                    gattState = STATE_DISCONNECT;
                    if (workListener != null)
                        workListener.onBleGattStateChanged(STATE_DISCONNECT, null);
                    break;
                case MSG_BLE_DEVICE_LIST:
                    // Copies the map's values, so the listener gets a snapshot that later scan
                    // results do not change.
                    List<BleDevice> list = new ArrayList<>(devices.values());
                    if (scanListener != null) scanListener.onBleDeviceList(list);
                    break;
                case MSG_BLE_GATT_STATE_CHANGED:
                    if (workListener != null)
                        workListener.onBleGattStateChanged(msg.arg1, (BluetoothDevice) msg.obj);
                    break;
            }
        }
    };
    /**
     * Starts at the default ATT MTU. onMtuChanged updates it and disconnect resets it; it is read
     * only to decide whether to trim notifications.
     */
    private int mtu = 23;
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            String uuid = characteristic.getUuid().toString();
            byte[] data = characteristic.getValue();
            // The trim happens only on this characteristic, only after the 276 MTU has taken
            // effect, and only if the payload has at least 131 bytes. For example, a 200-byte
            // payload passes its first 131 bytes and drops 69. Every other payload, including
            // null, passes unchanged.
            if ("6e400003-b5a3-f393-e0a9-e50e24dcca9e".equals(uuid) && mtu == 276
                    && data != null && data.length >= 131) {
                byte[] tmp = new byte[131];
                System.arraycopy(data, 0, tmp, 0, tmp.length);
                dispatchData(uuid, tmp);
            } else {
                dispatchData(uuid, data);
            }
        }
        // Reads go through the same dispatchData as notifications. A failed read is only logged,
        // so the caller of readCharacteristic gets no result for it.
        @Override public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS){
                String uuid = characteristic.getUuid().toString();
                byte[] data = characteristic.getValue();
                Logger.logError("BleWorker", "onCharacteristicRead(int status = "+ "BluetoothGatt.GATT_SUCCESS), " + uuid +", " + Arrays.toString(data));
                dispatchData(uuid, data);
            } else {
                Logger.logDebug("BleWorker", "onCharacteristicRead(int status = " + status + ")");
            }

        }
        // A successful write sends the written value back to the callback through onDataReceived.
        @Override public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String uuid = characteristic.getUuid().toString();
                byte[] data = characteristic.getValue();
                Logger.logError("BleWorker", "onCharacteristicWrite(int status = "+ "BluetoothGatt.GATT_SUCCESS), " + characteristic.getUuid() +", " + Arrays.toString(data));
                dispatchData(uuid, data);
            } else {
                Logger.logDebug("BleWorker", "onCharacteristicWrite(int status = " + status + ")");
            }
        }
        @Override public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    Logger.logError("BleWorker", "onConnectionStateChange(int newState = BluetoothProfile.STATE_CONNECTED)");
                    // A link-level connection is not yet reported; the state becomes
                    // STATE_CONNECTED only when service discovery succeeds.
                    gatt.discoverServices();
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    // Ignored when already disconnected or when disconnect started the teardown,
                    // so a local disconnect is not handled twice.
                    if (gattState == STATE_DISCONNECT || disconnecting) break;
                    Logger.logError("BleWorker", "onConnectionStateChange(int newState = BluetoothProfile.STATE_DISCONNECTED)");
                    // A disconnect from the remote side goes through the same teardown, which
                    // closes gatt, reports STATE_DISCONNECT and calls onDisconnected.
                    disconnect();
                    break;
                default:
                    Logger.logError("BleWorker", "onConnectionStateChange(int newState = " + newState + ")");
                    break;
            }
        }
        @Override public void onMtuChanged(BluetoothGatt gatt, int newMtu, int status) {
            super.onMtuChanged(gatt, newMtu, status);
            if (status == BluetoothGatt.GATT_SUCCESS){
                // On success the new MTU is stored and discovery runs again; onServicesDiscovered
                // returns early on that run. On failure mtu stays 23, so notifications are never
                // trimmed.
                mtu = newMtu;
                Logger.logVerbose("BleWorker", "onMtuChanged success MTU = " + newMtu);
                gatt.discoverServices();
            } else {
                Logger.logVerbose("BleWorker", "onMtuChanged fail.");
            }
        }
        @Override public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Only the first successful discovery completes a connection. Discovery runs again
                // after an MTU change, and the repeat must not fire the state change or
                // onServicesDiscovered twice.
                if(gattState==STATE_CONNECTED){
                    return;
                }

                // Cancels the pending timeout so it cannot tear down the link that has just come
                // up.
                handler.removeMessages(MSG_BLE_GATT_CONNECT_TIMEOUT);
                setBleState(STATE_CONNECTED, gatt.getDevice());
                if (callback != null) callback.onServicesDiscovered();
                // At the default MTU of 23 a notification carries 20 bytes, less than one
                // 131-byte audio frame; onMtuChanged takes the larger MTU.
                gatt.requestMtu(276);
                Logger.logError("BleWorker", "onServicesDiscovered(int status = "+ "BluetoothGatt.GATT_SUCCESS)");
            } else {
                Logger.logDebug("BleWorker", "onServicesDiscovered(int status = " + status + ")");
            }
        }
    };
    /**
     * Devices found in the current scan, keyed by MAC address; startScan clears it.
     */
    private final ArrayMap<String,BleDevice> devices = new ArrayMap<>();
    private BluetoothStateReceiver stateReceiver;
    private boolean scanning;
    private OnBleDeviceScanListener scanListener;
    private ScanCallback scanCallback;
    /**
     * Changed through setBleState, except for the timeout path in handler, which sets it directly.
     */
    private int gattState = STATE_DISCONNECT;
    private BluetoothGatt gatt;
    private OnBleWorkListener workListener;
    /**
     * True from disconnect until the next connect.
     */
    private boolean disconnecting;

    /**
     * Registers the adapter-state receiver. Only release unregisters it and allows a new instance.
     */
    public BleWorker(Context context,BleWorkerCallback callback) {
        if (instantiated) throw new IllegalStateException("Cannot create *BleWorker* object.");
        instantiated = true;
        this.context = context;
        this.callback = callback;
        stateReceiver = new BluetoothStateReceiver(handler);
        context.registerReceiver(stateReceiver,stateReceiver.getFilter());
    }

    /**
     * Posts a change only when the state actually differs. For example, STATE_DISCONNECT while
     * already disconnected posts nothing. Listeners learn of the change later, through the
     * handler.
     */
    private void setBleState(int state, BluetoothDevice device) {
        Logger.logDebug("BleWorker","setBleState:" + state);
        if (gattState == state) return;
        gattState = state;
        Message.obtain(handler, MSG_BLE_GATT_STATE_CHANGED, state, 0, device).sendToTarget();
    }

    /**
     * The single route by which all incoming characteristic data reaches the callback.
     */
    private void dispatchData(String uuid, byte[] data) {
        if (callback != null) callback.onDataReceived(uuid, data);
    }

    /**
     * Turns adapter ACTION_STATE_CHANGED broadcasts into MSG_BLUETOOTH_STATE_CHANGED messages,
     * with the new state boxed in obj.
     */
    public static class BluetoothStateReceiver extends BroadcastReceiver {
        private final Handler handler;
        public BluetoothStateReceiver(Handler handler) {
            this.handler = handler;
        }
        IntentFilter getFilter() {
            return new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            Message.obtain(handler, MSG_BLUETOOTH_STATE_CHANGED, state).sendToTarget();
        }
    }

    /**
     * Looks up the adapter lazily and caches it once it is non-null; a null result is looked up
     * again on the next call.
     */
    private BluetoothAdapter getBluetoothAdapter() {
        if (adapter == null) {
            adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        }
        if (adapter == null) Logger.logDebug("BleWorker", "getBluetoothAdapter() is always null.");
        return adapter;
    }

    /**
     * Returns at once when no gatt is open, in which case neither a state message nor
     * onDisconnected is sent. Otherwise it closes the link, cancels the timeout, posts
     * STATE_DISCONNECT, resets mtu to 23 and notifies the callback.
     */
    public void disconnect() {
        Logger.logError("BleWorker", "disconnect()");
        if (gatt==null) return;
        // Set before gatt.disconnect() so the STATE_DISCONNECTED callback it causes is ignored.
        // Only connect clears it.
        disconnecting = true;
        gatt.disconnect();
        gatt.close();
        gatt = null;
        handler.removeMessages(MSG_BLE_GATT_CONNECT_TIMEOUT);
        setBleState(STATE_DISCONNECT,null);
        mtu = 23;
        if (callback!=null) callback.onDisconnected();
    }

    public void connect(BluetoothDevice device) {
        Logger.logError("BleWorker", "connect(BluetoothDevice [name=" + device.getName() + ", address:"+device.getAddress() + "]\n" +
                        Arrays.toString(device.getUuids()) + ", mBluetoothGatt=" + gatt);

        // Cleared so that a later disconnect from the remote side is handled again in
        // onConnectionStateChange.
        disconnecting = false;
        if (gatt != null) gatt.close();
        // autoConnect is false, so this is a direct connection attempt rather than a background
        // wait for the device.
        gatt = device.connectGatt(context, false, gattCallback);
        boolean result = gatt.connect();
        if (result) {
            Logger.logError("BleWorker", "BLE GATT connecting");
            setBleState(STATE_CONNECTING,null);
            // Cancelled once discovery succeeds or when disconnect runs; otherwise, after 15000
            // ms, handler forces STATE_DISCONNECT.
            handler.sendEmptyMessageDelayed(MSG_BLE_GATT_CONNECT_TIMEOUT, 15000L);
        } else {
            // On failure the state stays as it was and no timeout is set, but gatt keeps the new
            // object.
            Logger.logDebug("BleWorker", "BLE GATT connect FAIL");
        }
    }

    /**
     * Each call starts a fresh device list. The scan runs until stopScan and reports devices to
     * scanListener on the main thread.
     */
    public void startScan(OnBleDeviceScanListener scanListener) {
        // An earlier scan is stopped first, else its callback would be lost and it would run on.
        if (scanning) stopScan();
        this.scanListener = scanListener;
        BluetoothAdapter adapter = getBluetoothAdapter();
        if (adapter == null) return;
        BluetoothLeScanner bluetoothLeScanner = adapter.getBluetoothLeScanner();
        // There is no scanner while Bluetooth is off.
        if (bluetoothLeScanner == null) return;
        // Cleared only after the adapter and scanner checks pass, so an earlier list stays if the
        // scan cannot start.
        devices.clear();

        ParcelUuid uuid = new ParcelUuid(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        List<ScanFilter> scanFilters = new ArrayList<>();
        // Only advertisers of this service UUID are reported.
        ScanFilter scanFilter = new ScanFilter.Builder().setServiceUuid(uuid).build();
        scanFilters.add(scanFilter);

        ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        scanCallback = new ScanCallback() {
            // Counts RSSI changes since the last new device appeared, and sets how often the list
            // is resent.
            private long resultCount;

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
            }

            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                // Only CALLBACK_TYPE_ALL_MATCHES results are used; any other callback type is
                // ignored.
                if (ScanSettings.CALLBACK_TYPE_ALL_MATCHES != callbackType) return;
                BluetoothDevice device = result.getDevice();
                String mac = device.getAddress();
                int rssi = result.getRssi();
                // Results that arrive after stopScan has cleared the listener are dropped and
                // leave the map unchanged.
                if (BleWorker.this.scanListener != null) {
                    boolean needNotifyList = false;
                    int length = devices.size();
                    BleDevice bleDevice = devices.get(mac);
                    if (bleDevice == null) {
                        // A new device resets the counter. The map grows, so the size check below
                        // posts the list.
                        resultCount = 0L;
                        bleDevice = new BleDevice(device,rssi);
                        devices.put(mac,bleDevice);
                    } else {
                        boolean refreshList = bleDevice.setRssi(rssi);
                        // resultCount grows only when setRssi reports a change, because &&
                        // short-circuits. After a new device, changes 1 to 9 post nothing and the
                        // 10th posts the list.
                        needNotifyList = refreshList && (++resultCount % 10L == 0);
                    }
                    if (devices.size() != length || needNotifyList) handler.sendMessage(Message.obtain(handler, MSG_BLE_DEVICE_LIST));
                }
            }
        };
        bluetoothLeScanner.startScan(scanFilters, scanSettings, scanCallback);
        // Set only after the scan has started, so stopScan and the next startScan know there is a
        // scan to stop.
        this.scanning = true;
    }

    /**
     * Replays the current adapter and gatt state to the new listener at once, on the caller's
     * thread. Nothing is replayed when there is no adapter.
     */
    public void setWorkListener(OnBleWorkListener workListener) {
        this.workListener = workListener;
        if (this.workListener != null) {
            BluetoothAdapter adapter = getBluetoothAdapter();
            if (adapter == null) return;
            int adapterState = adapter.getState();
            this.workListener.onBluetoothStateChanged(adapterState);
            this.workListener.onBleGattStateChanged(gattState, gattState == STATE_CONNECTED ? gatt.getDevice() : null);
        }
    }

    /**
     * true requests CONNECTION_PRIORITY_HIGH and false requests BALANCED; without an open gatt the
     * call does nothing.
     */
    public void setConnectionPriority(boolean priority) {
        if(gatt!=null){
            int bleQualityMode = priority ? BluetoothGatt.CONNECTION_PRIORITY_HIGH : BluetoothGatt.CONNECTION_PRIORITY_BALANCED;
            gatt.requestConnectionPriority(bleQualityMode);
        }
    }

    /**
     * Returns whether the read was started. The value arrives later through onCharacteristicRead
     * and onDataReceived. Each failed lookup logs its reason and returns false. UUID.fromString
     * throws IllegalArgumentException for a malformed UUID string.
     */
    public boolean readCharacteristic(String tag, String serviceUUID, String characterUUID) {
        String logMessage;
        if (gatt == null) logMessage = tag + "->read() mBluetoothGatt = null";
        else {
            BluetoothGattService service = gatt.getService(UUID.fromString(serviceUUID));
            if (service == null) logMessage = tag + "->read() service uuid not found:" + serviceUUID;
            else {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(characterUUID));
                if (characteristic != null) return gatt.readCharacteristic(characteristic);
                logMessage = tag + "->read() characteristic uuid not found:" + characterUUID;
            }
        }
        Logger.logDebug("BleWorker", logMessage);
        return false;
    }

    /**
     * Registers the characteristic locally, then writes ENABLE or DISABLE to its client-config
     * descriptor. Returns false when there is no gatt, service, characteristic or descriptor, or
     * when local registration fails. Otherwise it returns whether the descriptor write was queued.
     */
    public boolean enableNotification(String tag, String serviceUUID, String characterUUID, boolean isEnabled) {
        if (gatt == null) {
            Logger.logDebug("BleWorker", tag + "->notify() mBluetoothGatt = null");
            return false;
        }
        BluetoothGattService service = gatt.getService(UUID.fromString(serviceUUID));
        if (service == null) return false;
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(characterUUID));
        if (characteristic == null) return false;

        BluetoothGattDescriptor descriptor = null;
        List<BluetoothGattDescriptor> bluetoothGattDescriptors = characteristic.getDescriptors();
        for (BluetoothGattDescriptor d : bluetoothGattDescriptors) {
            UUID uuid = d.getUuid();
            Logger.logDebug("BleWorker", "enableNotification() descriptors uuid:"+ uuid);
            // Compares the string forms ignoring case, and takes the first descriptor that
            // matches.
            if (uuid.toString().equalsIgnoreCase(Constants.CLIENT_CONFIG_UUID.toString())) {
                descriptor = d;
                break;
            }
        }

        boolean result = gatt.setCharacteristicNotification(characteristic, isEnabled);
        if (descriptor==null || !result) return false;
        characteristic.setWriteType(android.bluetooth.BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        descriptor.setValue(isEnabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        boolean isWriteOK = gatt.writeDescriptor(descriptor);
        if (!isWriteOK) Logger.logDebug("BleWorker", "enableNotification() writeDescriptor failed");
        else Logger.logDebug("BleWorker", "enableNotification() writeDescriptor success:" + isEnabled);
        return isWriteOK;
    }

    /**
     * Stores data on the characteristic and queues the write. The return value only says the write
     * started; the confirmation arrives through onCharacteristicWrite.
     */
    public boolean writeCharacteristic(String tag, String serviceUUID, String characterUUID, byte[] data) {
        if (gatt == null){
            Logger.logDebug("BleWorker", tag + "->write() mBluetoothGatt = null");
            return false;
        }
        BluetoothGattService service = gatt.getService(UUID.fromString(serviceUUID));
        if (service == null) return false;
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(characterUUID));
        if (characteristic!=null){
            characteristic.setValue(data);
            return gatt.writeCharacteristic(characteristic);
        }
        return false;
    }

    /**
     * Returns one of STATE_DISCONNECT, STATE_CONNECTING or STATE_CONNECTED.
     */
    public int getGattState() {
        return gattState;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Unregisters the receiver and removes every pending message, including the timeout and any
     * state or list update not yet delivered. It then allows a new BleWorker to be constructed.
     */
    public void release() {
        if (stateReceiver != null) {
            context.unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
        handler.removeCallbacksAndMessages(null);
        instantiated=false;
    }

    public void stopScan(){
        // The listener is cleared first, so scan results that arrive before the scanner stops are
        // ignored.
        scanListener = null;
        BluetoothAdapter adapter = getBluetoothAdapter();
        if (adapter == null) return;
        BluetoothLeScanner bluetoothLeScanner = adapter.getBluetoothLeScanner();
        // Without a scanner (Bluetooth off) or a started scan there is nothing to stop.
        if (bluetoothLeScanner == null || scanCallback == null) return;
        bluetoothLeScanner.stopScan(scanCallback);
        // Stays true if the scanner or callback was missing, because no stop was issued.
        this.scanning=false;
    }

    //BleWorker listeners
    public interface BleWorkerCallback {
        /**
         * Receives read values, write echoes and notifications, keyed by the characteristic UUID
         * in the lowercase form of UUID.toString. It is called directly, on the thread of the GATT
         * callback.
         */
        void onDataReceived(String uuid, byte[] data);

        /**
         * Called once per connection, after the first successful discovery and before the MTU
         * request.
         */
        void onServicesDiscovered();

        /**
         * Called from disconnect only when a gatt was open, on the thread that called disconnect.
         */
        void onDisconnected();
    }

}
