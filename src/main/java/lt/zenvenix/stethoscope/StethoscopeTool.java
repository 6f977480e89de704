/*
 * Process-wide entry point for a stethoscope over BLE: scanning, connecting, reading and writing
 * device characteristics, streaming audio and starting firmware updates through the DFU library.
 * init must run before get, which throws otherwise; unInit disconnects and drops the instance.
 * After service discovery, a main-thread Handler runs a chained sync in which each characteristic
 * reply, arriving in onDataReceived, posts the next step, and a timeout message is armed between
 * reads. During recording, audio packets are queued to a feed thread, which is handed the detector
 * created for HS mode.
 */
package lt.zenvenix.stethoscope;

import static lt.zenvenix.obj.Constants.ADJUST_VOLUME_LOWER;
import static lt.zenvenix.obj.Constants.ADJUST_VOLUME_RAISE;
import static lt.zenvenix.obj.Constants.EXCEPTION_SYNC_DATA_TIMEOUT;
import static lt.zenvenix.obj.Constants.EXCEPTION_VOLUME_LEVEL_MAX;
import static lt.zenvenix.obj.Constants.EXCEPTION_VOLUME_LEVEL_MIN;
import static lt.zenvenix.obj.Constants.VERSION_TYPE_HARDWARE;
import static lt.zenvenix.obj.Constants.VERSION_TYPE_SOFTWARE;

import app.heartrate.AudioFeedThread;
import app.heartrate.HeartRateDetector;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Arrays;

import lt.zenvenix.ble.BleDevice;
import lt.zenvenix.ble.BleWorker;
import lt.zenvenix.ble.OnBleDeviceScanListener;
import lt.zenvenix.ble.OnBleWorkListener;
import lt.zenvenix.obj.Constants;
import lt.zenvenix.obj.Logger;
import lt.zenvenix.stethoscope.dfu.OnDfuProgressCallbackAdapter;
import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * Handler.Callback routes the sync step messages to handleMessage; BleWorkerCallback brings
 * discovery, data and disconnection events from the worker.
 */
public class StethoscopeTool implements Handler.Callback, BleWorker.BleWorkerCallback {

    private static final String TAG = "StethoscopeTool";

    /**
     * Step codes for the sync chain; the timeout uses EXCEPTION_SYNC_DATA_TIMEOUT (-1) as its
     * code, which lands in the default branch of handleMessage.
     */
    private static final int MSG_BATTERY_LEVEL = 1;
    private static final int MSG_VOLUME_LEVEL = 2;
    private static final int MSG_ECHO_MODE = 3;
    private static final int MSG_NOTIFY_TYPE = 4;
    private static final int MSG_SYNC_FINISHED = 5;
    private static final int MSG_SYNC = 0;
    /**
     * Delay in milliseconds before each step message is handled.
     */
    private static final long WAITING_TIME = 250;
    /**
     * 24 times 250 ms gives 6000 ms without a reply before a sync ends with a timeout exception.
     */
    private static final long TIMEOUT_TIME = WAITING_TIME * 24;
    /**
     * Set by init and cleared by unInit.
     */
    private static StethoscopeTool instance;

    /**
     * True from MSG_SYNC until MSG_SYNC_FINISHED, a timeout or disconnect; while set, replies
     * advance the chain and a repeated MSG_SYNC is ignored.
     */
    private boolean deviceDataSyncing;

    /**
     * Last echo mode taken from the device; it starts at 0, equal to ECHO_MODE_HS, and decides in
     * startRecordAudio whether a detector is built.
     */
    private int echoMode;
    private final Handler messageHandler;

    private final BleWorker bleWorker;

    private boolean recording;

    private AudioFeedThread audioRecorder;

    private HeartRateDetector audioProcessor;

    private OnStethoscopeDataListener dataListener;

    private OnDeviceInfoListener deviceInfoListener;

    /**
     * Last volume read from the device, starting at 0; adjustVolume checks bounds and steps from
     * this value.
     */
    private int volumeLevel;

    /**
     * Throws, so the only way to build the class is the Context constructor, reached through init.
     */
    private StethoscopeTool() {
        throw new IllegalStateException("Can not initialize StethoscopeTool.");
    }

    private StethoscopeTool(Context context) {
        bleWorker = new BleWorker(context, this);
        // The main looper puts every step message, and the listener calls made from handleMessage,
        // on the main thread.
        messageHandler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * Sends a local broadcast carrying a DFU action code for a running DFU service to act on.
     */
    private void sendDfuBroadcast(int action) {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(bleWorker.getContext());
        final Intent broadcast = new Intent(DfuBaseService.BROADCAST_ACTION);
        broadcast.putExtra(DfuBaseService.EXTRA_ACTION, action);
        lbm.sendBroadcast(broadcast);
    }

    private void sendMessageDelayed(int what, long delayTime) {
        messageHandler.sendEmptyMessageDelayed(what, delayTime);
    }

    /**
     * Every step is posted WAITING_TIME (250 ms) later rather than run at once.
     */
    private void sendMessage(int what) {
        sendMessageDelayed(what, WAITING_TIME);
    }

    private void scheduleTimeout() {
        sendMessageDelayed(EXCEPTION_SYNC_DATA_TIMEOUT, TIMEOUT_TIME);
    }

    /**
     * Removes every pending timeout message at once, including any left by an earlier step.
     */
    private void removeTimeout() {
        messageHandler.removeMessages(EXCEPTION_SYNC_DATA_TIMEOUT);
    }

    private boolean enableBatteryLevelNotify() {
        return bleWorker.enableNotification(
                "enableBatteryLevelNotify()", "0000180f-0000-1000-8000-00805f9b34fb",
                "00002a19-0000-1000-8000-00805f9b34fb", true);
    }

    private boolean enableEchoModeNotify() {
        return bleWorker.enableNotification(
                "enableEchoModeNotify()", "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
                "00000004-0000-1000-8000-00805f9b34fb", true);
    }

    private void readBatteryLevel() {
        bleWorker.readCharacteristic(
                "readBatteryLevel()", "0000180f-0000-1000-8000-00805f9b34fb",
                "00002a19-0000-1000-8000-00805f9b34fb");
    }

    /**
     * Reads the characteristic that setEchoModeSwitch writes and enableEchoModeNotify subscribes
     * to; the reply sets echoMode in onDataReceived.
     */
    private void readEchoMode() {
        boolean success = bleWorker.readCharacteristic(
                "readVolumeLevel()", "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
                "00000004-0000-1000-8000-00805f9b34fb");

        Logger.logDebug(TAG, "readEchoMode(), success ? " + success);
    }

    /**
     * Reads the characteristic that adjustVolume writes; the reply updates volumeLevel in
     * onDataReceived.
     */
    private void readVolumeLevel() {
        boolean success = bleWorker.readCharacteristic(
                "readVolumeLevel()", "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
                "00000005-0000-1000-8000-00805f9b34fb");

        Logger.logDebug(TAG, "readVolumeLevel(), success ? " + success);
    }

    /**
     * Throws IllegalStateException before init and again after unInit.
     */
    public static StethoscopeTool get() {
        if (instance==null){
            throw new IllegalStateException("StethoscopeTool is not initialized.");
        }
        return instance;
    }

    public static String getSdkVersion() {
        return "1.3.2";
    }

    /**
     * Initialize.
     *
     * @param context the context used by the BLE worker
     */
    public static void init(Context context) {
        // Each call builds a new instance with its own worker and handler, replacing any earlier
        // instance.
        instance = new StethoscopeTool(context);
    }

    /**
     * Release resource
     */
    public static void unInit() {
        // disconnect runs while the listeners are still set, so its closing
        // onSynchronizingDeviceData(false) can reach them; the worker is released last.
        if (null != instance) {
            instance.disconnect();
            instance.dataListener = null;
            instance.deviceInfoListener = null;
            instance.bleWorker.release();
        }
        instance = null;
    }

    /**
     * Adjustment volume
     * <li>1: raise the volume</li>
     * <li>-1: lower the volume</li>
     * The new volume level is reported through
     * <code>{@link OnStethoscopeDataListener}</code>.
     */
    public void adjustVolume(int direction) {
        // Bounds are checked against the last value read, not a fresh read: at level 10 a raise
        // reports EXCEPTION_VOLUME_LEVEL_MAX and writes nothing.
        if (ADJUST_VOLUME_RAISE == direction && EXCEPTION_VOLUME_LEVEL_MAX == volumeLevel) {
            if (dataListener != null)
                dataListener.onException(EXCEPTION_VOLUME_LEVEL_MAX);
            return;
        }
        if (ADJUST_VOLUME_LOWER == direction && volumeLevel == EXCEPTION_VOLUME_LEVEL_MIN) {
            if (null != dataListener)
                dataListener.onException(EXCEPTION_VOLUME_LEVEL_MIN);
            return;
        }
        // Writes the target level, not the step: level 4 with direction -1 writes 3. A direction
        // other than 1 or -1 skips both checks and is added as given. volumeLevel changes only in
        // onDataReceived.
        byte val = (byte) (volumeLevel + direction);
        bleWorker.writeCharacteristic("adjustVolume", "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
                "00000005-0000-1000-8000-00805f9b34fb", new byte[]{val});
    }

    /**
     * Starts the sync chain by posting MSG_SYNC 250 ms after the worker reports discovery.
     */
    @Override
    public void onServicesDiscovered() {
        sendMessage(MSG_SYNC);
    }

    /**
     * Connect a BLE device
     *
     * @param device the device to connect
     */
    public void connect(BluetoothDevice device) {
        bleWorker.connect(device);
    }

    @Deprecated
    public void connect(BleDevice bleDevice) {
        connect(bleDevice.getDevice());
    }

    /**
     * Abort the dfu operation
     */
    public void dfuAbort() {
        sendDfuBroadcast(DfuBaseService.ACTION_ABORT);
    }

    /**
     * Pause the dfu operation
     */
    public void dfuPause() {
        sendDfuBroadcast(DfuBaseService.ACTION_PAUSE);
    }

    /**
     * Resume the dfu operation
     */
    public void dfuResume() {
        sendDfuBroadcast(DfuBaseService.ACTION_RESUME);
    }

    /**
     * Upgrade software version.
     * Listen to the dfu status through the callback registered
     * with <code>{@link #registerDfuProgressCallback(OnDfuProgressCallbackAdapter)}</code>
     * and released with <code>{@link #unregisterDfuProgressCallback(OnDfuProgressCallbackAdapter)}</code>.
     *
     * @param device       Bluetooth device
     * @param contentUri   updated file uri
     * @param filePath     updated file address
     * @param serviceClass dfu service class
     */
    public void dfuStart(BluetoothDevice device, Uri contentUri, String filePath, Class<? extends DfuBaseService> serviceClass) {
        // Notification channels exist only from API 26, so the DFU channel is created first on
        // those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(bleWorker.getContext());
        }
        // Builds the DFU request from the device address and name and starts the given service
        // class. Packet receipt notifications are on only below API 23, at every 12 packets, with
        // a 400 ms prepare-object delay.
        new DfuServiceInitiator(device.getAddress())
                .setDeviceName(device.getName())
                .setKeepBond(false)
                .setForceDfu(false)
                .setPacketsReceiptNotificationsEnabled(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                .setPacketsReceiptNotificationsValue(12)
                .setPrepareDataObjectDelay(400L)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true)
                .setZip(contentUri, filePath)
                .start(bleWorker.getContext(), serviceClass);
    }

    /**
     * Disconnected to stop all working and all data running.
     */
    public void disconnect() {
        // Stops streaming first, so the audio notification is turned off and the feed thread is
        // interrupted before the link drops.
        if (isRecording()) {
            stopRecordAudio();
        }
        // Ends a running sync without an exception, reporting only that synchronizing has stopped.
        if (deviceDataSyncing) {
            deviceDataSyncing = false;
            if (null != dataListener)
                dataListener.onSynchronizingDeviceData(false);
        }
        if (null != messageHandler) {
            // A null token removes every pending step and timeout message, so no sync step runs
            // after disconnect.
            messageHandler.removeCallbacksAndMessages(null);
        }
        bleWorker.disconnect();
    }

    /**
     * Get the current connection state
     *
     * @return <code>BLE_GATT_CONNECTED, BLE_GATT_CONNECTING or BLE_GATT_DISCONNECTED</code>
     */
    public int getBleState() {
        return bleWorker.getGattState();
    }

    @Override
    public boolean handleMessage(Message msg) {
        Logger.logDebug(TAG, "handle msg what:" + msg.what + ", isInitDeviceData:" + deviceDataSyncing);
        switch (msg.what) {
            case MSG_SYNC:
                // A second discovery during a sync returns here, before the bottom of the method,
                // so it arms no extra timeout.
                if (deviceDataSyncing) {
                    return true;
                }
                deviceDataSyncing = true;
                if (null != dataListener)
                    dataListener.onSynchronizingDeviceData(true);
                // read battery
                readBatteryLevel();
                break;
            case MSG_BATTERY_LEVEL:
                // Subscribes to battery changes after the first read; success cancels that read's
                // timeout, and if it fails the timeout stays pending. Returning here arms no new
                // timeout.
                if (enableBatteryLevelNotify()) {
                    removeTimeout();
                }
                sendMessage(MSG_VOLUME_LEVEL);
                return true;
            // Breaks to the bottom, which arms the timeout; the volume reply posts MSG_ECHO_MODE.
            case MSG_VOLUME_LEVEL:
                readVolumeLevel();
                break;
            case MSG_ECHO_MODE:
                // Clears the volume read's timeout before the bottom arms a new one for the
                // echo-mode read.
                removeTimeout();
                readEchoMode();
                break;
            case MSG_NOTIFY_TYPE:
                // Success cancels the echo-mode read's timeout; the step then posts
                // MSG_SYNC_FINISHED either way.
                if (enableEchoModeNotify()) {
                    removeTimeout();
                }
                sendMessage(MSG_SYNC_FINISHED);
                return true;
            // Handles the timeout code (-1), the only code posted without its own case; it reports
            // only while a sync is running, so a timeout firing after the sync has finished does
            // nothing.
            default:
                if (deviceDataSyncing) {
                    deviceDataSyncing = false;
                    if (null != dataListener)
                        dataListener.onException(EXCEPTION_SYNC_DATA_TIMEOUT);
                }
                return true;
            // Clears the flag, so a timeout left pending after a failed notify enable is ignored
            // when it fires.
            case MSG_SYNC_FINISHED:
                if (deviceDataSyncing) {
                    deviceDataSyncing = false;
                    if (null != dataListener) {
                        dataListener.onSynchronizingDeviceData(false);
                        return true;
                    }
                }
                return true;
        }
        // Reached only by MSG_SYNC, MSG_VOLUME_LEVEL and MSG_ECHO_MODE, the steps that issue a
        // read and wait for its reply.
        scheduleTimeout();
        return true;
    }

    /**
     * Status of audio processing
     *
     * @return <code>true</code> if it is processing, otherwise return <code>false</code>.
     */
    public boolean isRecording() {
        return recording;
    }

    /**
     * Read basic information.
     */
    public void readDeviceInfo() {
        // The reply is parsed into a DeviceInfo in onDataReceived and passed to the info listener.
        bleWorker.readCharacteristic(
                "readDeviceInfo()", "0000180a-0000-1000-8000-00805f9b34fb",
                "00002ac9-0000-1000-8000-00805f9b34fb");

    }

    /**
     * Read device version.
     * <br/><li>{@link Constants#VERSION_TYPE_HARDWARE}</li>
     * <li>{@link Constants#VERSION_TYPE_SOFTWARE}</li>
     *
     * @param version {@link Constants#VERSION_TYPE_HARDWARE} or {@link Constants#VERSION_TYPE_SOFTWARE}
     */
    public void readDeviceVersion(int version) {
        String characteristic = null;
        // Any code other than the two version types leaves characteristic null, and the method
        // returns without reading.
        switch (version) {
            case VERSION_TYPE_HARDWARE:
                characteristic = "00002a27-0000-1000-8000-00805f9b34fb";
                break;
            case VERSION_TYPE_SOFTWARE:
                characteristic = "00002a28-0000-1000-8000-00805f9b34fb";
                break;
            default:
                break;
        }
        if (null == characteristic) {
            return;
        }
        // The reply reaches onDeviceVersion as text, tagged with the matching version type.
        bleWorker.readCharacteristic(
                "readDeviceInfo()", "0000180a-0000-1000-8000-00805f9b34fb", characteristic);
    }

    /**
     * Register the dfu progress callback.
     * Use {@link #unregisterDfuProgressCallback(OnDfuProgressCallbackAdapter)} to release the resource.
     *
     * @param adapter {@link OnDfuProgressCallbackAdapter}
     */
    public void registerDfuProgressCallback(OnDfuProgressCallbackAdapter adapter) {
        DfuServiceListenerHelper.registerProgressListener(bleWorker.getContext(), adapter);
    }

    /**
     * Set callback for ble-worker state changes.
     * e.g., connected, disconnected, connecting...
     */
    public void setBleWorkListener(OnBleWorkListener listener) {
        bleWorker.setWorkListener(listener);
    }

    /**
     * Switch echo mode
     * <li>{@link Constants#ECHO_MODE_HS}</li>
     * <li>{@link Constants#ECHO_MODE_LS}</li>
     *
     * @param mode {@link Constants#ECHO_MODE_HS} or {@link Constants#ECHO_MODE_LS}
     */
    public void setEchoModeSwitch(int mode) {
        // Writes the mode as one byte; echoMode changes only when the device's value comes back
        // through onDataReceived.
        bleWorker.writeCharacteristic("setEchoModeSwitch", "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
                "00000004-0000-1000-8000-00805f9b34fb", new byte[]{(byte) mode});
    }

    /**
     * Set listener for device info callback
     * @param listener data callback form ble worker
     */
    public void setOnDeviceInfoListener(OnDeviceInfoListener listener) {
        this.deviceInfoListener = listener;
    }

    /**
     * Set listener for stethoscope data callback
     * @param listener data callback form ble worker
     */
    public void setOnStethoscopeDataListener(OnStethoscopeDataListener listener) {
        this.dataListener = listener;
    }

    /**
     * Start recording; the audio data is delivered through {@link OnStethoscopeDataListener}.
     * Detection runs only in {@link Constants#ECHO_MODE_HS}.
     * <p/>
     * After the recording is complete, you need call <code>{@link #stopRecordAudio()}</code> to release resource.
     */
    public void startRecordAudio() {
        // The detector exists only in HS mode; in other modes none is built and the field keeps
        // its previous value.
        if (echoMode == Constants.ECHO_MODE_HS) {
            audioProcessor = new HeartRateDetector(dataListener);
            audioProcessor.startDetection();
        }
        // The feed thread is created before notifications are enabled, because onDataReceived
        // drops packets while audioRecorder is null.
        audioRecorder = new AudioFeedThread(echoMode, audioProcessor, dataListener);
        audioRecorder.start();
        // Raises connection priority for streaming; stopRecordAudio lowers it again.
        bleWorker.setConnectionPriority(true);
        bleWorker.enableNotification("startRecordAudio()", "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
                "6e400003-b5a3-f393-e0a9-e50e24dcca9e", true);
        recording = true;
    }

    /**
     * Start scan nearby devices
     */
    public void startScan(OnBleDeviceScanListener listener) {
        bleWorker.startScan(listener);
    }

    /**
     * Stop recording audio
     */
    public void stopRecordAudio() {
        // Reverses startRecordAudio: the audio notification is disabled and priority lowered
        // before the threads are ended.
        bleWorker.enableNotification("startRecordAudio()", "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
                "6e400003-b5a3-f393-e0a9-e50e24dcca9e", false);
        bleWorker.setConnectionPriority(false);
        recording = false;
        if (null != audioRecorder) {
            // Clearing the field makes onDataReceived drop any audio packets that still arrive.
            audioRecorder.interrupt();
            audioRecorder = null;
        }
        if (null != audioProcessor) {
            // The detector is stopped, but the field keeps the reference.
            audioProcessor.stopDetection();
        }
    }

    /**
     * Stop scanning devices
     */
    public void stopScan() {
        bleWorker.stopScan();
    }

    /**
     * Unregister the dfu progress callback
     *
     * @param adapter {@link OnDfuProgressCallbackAdapter}
     */
    public void unregisterDfuProgressCallback(OnDfuProgressCallbackAdapter adapter) {
        DfuServiceListenerHelper.unregisterProgressListener(bleWorker.getContext(), adapter);
    }

    @Override
    public void onDataReceived(String characteristic, byte[] data) {
        // Dispatches on the characteristic UUID string; the three sync cases post the next step
        // only while deviceDataSyncing is set, so later notifications do not restart the chain.
        switch (characteristic) {
            case "6e400003-b5a3-f393-e0a9-e50e24dcca9e":// BLE_NOTIFY_DATA_SERVICE_UUID
                if (null != audioRecorder)
                    audioRecorder.enqueue(data);
                break;
            case "00002a19-0000-1000-8000-00805f9b34fb": // read battery level
                // Only the first byte is used, passed as a signed value.
                if (null != dataListener && data.length > 0)
                    dataListener.onBatteryLevelChanged(data[0]);
                if (deviceDataSyncing)
                    sendMessage(MSG_BATTERY_LEVEL);
                break;
            case "00000005-0000-1000-8000-00805f9b34fb": // read volume level
                // An empty payload leaves volumeLevel unchanged but still lets the sync move on.
                if (data.length > 0) {
                    volumeLevel = data[0];
                    if (null != dataListener)
                        dataListener.onVolumeLevelChanged(volumeLevel);
                }
                if (deviceDataSyncing)
                    sendMessage(MSG_ECHO_MODE);
                break;
            case "00000004-0000-1000-8000-00805f9b34fb": // read echo mode
                // echoMode is assigned inside the listener call, so with no data listener set the
                // stored mode is not updated.
                if (null != dataListener && data.length > 0)
                    dataListener.onEchoModeSwitch(echoMode = data[0]);
                if (deviceDataSyncing)
                    sendMessage(MSG_NOTIFY_TYPE);
                break;
            case "00002a27-0000-1000-8000-00805f9b34fb": // hardware version
                if (null != deviceInfoListener)
                    deviceInfoListener.onDeviceVersion(VERSION_TYPE_HARDWARE, new String(data));
                break;
            case "00002a28-0000-1000-8000-00805f9b34fb": // software version
                if (null != deviceInfoListener)
                    deviceInfoListener.onDeviceVersion(VERSION_TYPE_SOFTWARE, new String(data));
                break;
            case "00002ac9-0000-1000-8000-00805f9b34fb": // device info
                // Built and parsed even when no info listener is set.
                DeviceInfo deviceInfo = new DeviceInfo(data);
                deviceInfo.parse();
                if (null != deviceInfoListener)
                    deviceInfoListener.onDeviceInfo(deviceInfo);
                break;
            default:
                // Logger methods have empty bodies, so unknown characteristics are dropped
                // silently.
                Logger.logDebug(TAG, "UUID: " + characteristic + ", pkg:" + Arrays.toString(data));
        }
    }

    /**
     * A link loss reported by the worker runs the same cleanup as a user disconnect, which also
     * calls bleWorker.disconnect.
     */
    @Override
    public void onDisconnected() {
        disconnect();
    }
}
