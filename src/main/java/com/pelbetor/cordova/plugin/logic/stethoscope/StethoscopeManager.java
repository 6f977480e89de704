package com.pelbetor.cordova.plugin.logic.stethoscope;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.pelbetor.cordova.plugin.logic.health_monitor.types.MeasureFailType;
import com.pelbetor.cordova.plugin.logic.torlarel.StethoConnectListener;
import com.pelbetor.cordova.plugin.logic.torlarel.StethoMeasureListener;
import com.pelbetor.cordova.plugin.logic.torlarel.TorlaRelManager;
import com.pelbetor.cordova.plugin.logic.torlarel.StethoscopeEchoModeListener;
import com.pelbetor.cordova.plugin.logic.torlarel.StethoscopeVolumeListener;
import com.pelbetor.cordova.plugin.logic.utils.AudioUtils;
import com.pelbetor.cordova.plugin.video.customs.CustomAudioListener;
import com.pelbetor.cordova.plugin.videoroom.video.types.ConnectionFailType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import lt.zenvenix.ble.BleDevice;
import lt.zenvenix.ble.OnBleDeviceScanListener;
import lt.zenvenix.ble.OnBleWorkListener;
import lt.zenvenix.obj.ByteConverter;
import lt.zenvenix.obj.Constants;
import lt.zenvenix.stethoscope.DeviceInfo;
import lt.zenvenix.stethoscope.OnDeviceInfoListener;
import lt.zenvenix.stethoscope.OnStethoscopeDataListener;
import lt.zenvenix.stethoscope.StethoscopeTool;

/**
 * The app's side of the stethoscope that is not TorlaRel, over the process-wide StethoscopeTool.
 * connect scans for the device, connects and reports onConnected once the tool has synchronized
 * battery, volume and echo mode and the device has told its serial. A measurement records for
 * RECORD_TIME: the filtered audio goes to the measure listener's onMeasureWave (16-bit little-endian mono PCM at 8000 Hz) and to the audio
 * listener, heart rates and the end to a StethoscopeMeasureListener; a TorlaRelMeasureListener (the
 * call's) gets the end with no examination result. Listener calls come on the main thread,
 * except the audio listener's reads, which come on the audio thread.
 */
public class StethoscopeManager implements OnStethoscopeDataListener, OnDeviceInfoListener,
        OnBleWorkListener, OnBleDeviceScanListener {

    /**
     * A measurement listener that also gets the heart rates and the end of the recording.
     */
    public interface StethoscopeMeasureListener extends StethoMeasureListener {
        /**
         * The current heart rate in beats per minute, in heart mode only.
         */
        void onHeartRate(int heartRate);

        /**
         * The recording ended after RECORD_TIME; heartRate is the last one, 0 when none.
         */
        void onMeasureResult(int heartRate);
    }

    public static final long RECORD_TIME = 15000;
    private static final long SCAN_TIME = 20000;

    private final String LOG_TAG = getClass().getSimpleName();
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private StethoscopeTool tool;

    private StethoConnectListener connectListener;
    private StethoMeasureListener measureListener;
    private CustomAudioListener torlaRelAudioListener;
    private StethoscopeVolumeListener volumeListener;
    private StethoscopeEchoModeListener echoModeListener;

    private boolean scanning;
    private DeviceInfo deviceInfo;
    private int batteryLevel;
    private int volumeLevel;
    private int echoMode;
    private int heartRate;
    /**
     * The level setVolume is stepping towards, -1 when none.
     */
    private int targetVolume = -1;

    public StethoscopeManager(Context context) {
        this.context = context;
    }

    /**
     * Little-endian 16-bit samples; an odd last byte is dropped.
     */
    public static short[] bytesToShort(byte[] bytes) {
        return ByteConverter.toShortArray(bytes);
    }

    public void connect(StethoConnectListener listener) {
        // Ends any earlier session first, so its callbacks do not reach the new listener.
        disconnect();
        tool = tool();
        tool.setOnStethoscopeDataListener(this);
        tool.setOnDeviceInfoListener(this);
        tool.setBleWorkListener(this);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (adapter == null) {
            listener.onConnectionFail(ConnectionFailType.BLE_NOT_SUPPORTED);
        } else if (!adapter.isEnabled()) {
            listener.onConnectionFail(ConnectionFailType.BLE_OFF);
        } else if (locationOff()) {
            listener.onConnectionFail(ConnectionFailType.GPS_OFF);
        } else {
            connectListener = listener;
            listener.onConnecting();
            scanning = true;
            tool.startScan(this);
            handler.postDelayed(scanTimeout, SCAN_TIME);
        }
    }

    public void disconnect() {
        connectListener = null;
        stopMeasure();
        stopScan();
        if (tool != null) {
            tool.disconnect();
        }
    }

    public void setTorlaRelAudioListener(CustomAudioListener torlaRelAudioListener) {
        this.torlaRelAudioListener = torlaRelAudioListener;
    }

    /**
     * Records for RECORD_TIME, or until stopMeasure or disconnect. Without a connected device the
     * listener gets DEVICE_OFF.
     */
    public void startMeasure(StethoMeasureListener listener) {
        stopRecording();
        measureListener = listener;
        heartRate = 0;
        if (tool == null || tool.getBleState() != Constants.BLE_GATT_CONNECTED) {
            failMeasure();
            return;
        }
        if (torlaRelAudioListener != null) {
            torlaRelAudioListener.onAudioRecordStart();
        }
        tool.startRecordAudio();
        handler.postDelayed(finishMeasure, RECORD_TIME);
    }

    /**
     * Ends a recording without a result; the audio listener is told and dropped.
     */
    public void stopMeasure() {
        measureListener = null;
        stopRecording();
        if (torlaRelAudioListener != null) {
            torlaRelAudioListener.onAudioRecordFinish();
            torlaRelAudioListener = null;
        }
    }

    /**
     * Steps the device's volume to level, one write per reply.
     */
    public void setVolume(int level) {
        targetVolume = Math.max(Constants.EXCEPTION_VOLUME_LEVEL_MIN, Math.min(Constants.EXCEPTION_VOLUME_LEVEL_MAX, level));
        stepVolume();
    }

    /**
     * Constants.ECHO_MODE_HS for the heart, Constants.ECHO_MODE_LS for the lungs.
     */
    public void setEchoMode(int echoMode) {
        if (tool != null) {
            tool.setEchoModeSwitch(echoMode);
        }
    }

    public void setVolumeListener(StethoscopeVolumeListener volumeListener) {
        this.volumeListener = volumeListener;
    }

    public void setEchoModeListener(StethoscopeEchoModeListener echoModeListener) {
        this.echoModeListener = echoModeListener;
    }

    /**
     * Null until the device has answered after connecting.
     */
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public int getVolumeLevel() {
        return volumeLevel;
    }

    public int getEchoMode() {
        return echoMode;
    }

    /*------------------ Private Methods -------------------*/

    /**
     * StethoscopeTool allows one instance per process; every manager shares it.
     */
    private StethoscopeTool tool() {
        try {
            return StethoscopeTool.get();
        } catch (IllegalStateException notInitialized) {
            StethoscopeTool.init(context.getApplicationContext());
            return StethoscopeTool.get();
        }
    }

    /**
     * Below Android 12 a scan finds nothing while location is off.
     */
    private boolean locationOff() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                && Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF) == Settings.Secure.LOCATION_MODE_OFF;
    }

    private void stopScan() {
        handler.removeCallbacks(scanTimeout);
        if (scanning) {
            scanning = false;
            tool.stopScan();
        }
    }

    private void stopRecording() {
        handler.removeCallbacks(finishMeasure);
        if (tool != null && tool.isRecording()) {
            tool.stopRecordAudio();
        }
    }

    private void stepVolume() {
        if (tool != null && targetVolume >= 0 && tool.getBleState() == Constants.BLE_GATT_CONNECTED) {
            if (targetVolume == volumeLevel) {
                targetVolume = -1;
            } else {
                tool.adjustVolume(targetVolume > volumeLevel ? Constants.ADJUST_VOLUME_RAISE : Constants.ADJUST_VOLUME_LOWER);
            }
        }
    }

    private void failConnect(ConnectionFailType reason) {
        StethoConnectListener listener = connectListener;
        disconnect();
        if (listener != null) {
            listener.onConnectionFail(reason);
        }
    }

    private void failMeasure() {
        StethoMeasureListener listener = measureListener;
        stopMeasure();
        if (listener != null) {
            listener.onMeasureError(MeasureFailType.DEVICE_OFF);
        }
    }

    private final Runnable scanTimeout = () -> {
        Log.d(LOG_TAG, "onConnectionFail -> DEVICE_OFF");
        failConnect(ConnectionFailType.DEVICE_OFF);
    };

    private final Runnable finishMeasure = () -> {
        StethoMeasureListener listener = measureListener;
        stopMeasure();
        if (listener != null) {
            listener.onMeasureProcessing();
            if (listener instanceof StethoscopeMeasureListener) {
                ((StethoscopeMeasureListener) listener).onMeasureResult(heartRate);
            } else if (listener instanceof TorlaRelManager.TorlaRelMeasureListener) {
                ((TorlaRelManager.TorlaRelMeasureListener) listener).onMeasureResult(null);
            }
        }
    };

    /*------------------ OnBleDeviceScanListener -------------------*/

    @Override
    public void onBleDeviceList(List<BleDevice> list) {
        if (scanning && connectListener != null && !list.isEmpty()) {
            stopScan();
            tool.connect(list.get(0).getDevice());
        }
    }

    /*------------------ OnBleWorkListener -------------------*/

    @Override
    public void onBleGattStateChanged(int gattState, BluetoothDevice sourceIfConnected) {
        if (gattState != Constants.BLE_GATT_DISCONNECTED) {
            return;
        }
        if (measureListener != null) {
            Log.d(LOG_TAG, "onMeasureError -> DEVICE_OFF");
            failMeasure();
        }
        // A link lost before the data was synchronized is a failed connect.
        if (connectListener != null && !scanning) {
            failConnect(ConnectionFailType.DEVICE_OFF);
        }
    }

    @Override
    public void onBluetoothStateChanged(int adapterState) {
    }

    /*------------------ OnStethoscopeDataListener -------------------*/

    @Override
    public void onSynchronizingDeviceData(boolean synchronizing) {
        // The tool also ends a sync this way when the link drops, so only a live link counts. The
        // connect ends in onDeviceInfo, so the connected screen can show the serial.
        if (!synchronizing && connectListener != null && tool.getBleState() == Constants.BLE_GATT_CONNECTED) {
            tool.readDeviceInfo();
        }
    }

    @Override
    public void onException(int exception) {
        if (exception == Constants.EXCEPTION_SYNC_DATA_TIMEOUT) {
            failConnect(ConnectionFailType.UNKNOW);
        }
    }

    @Override
    public void onResult(int heartRate) {
        handler.post(() -> {
            this.heartRate = heartRate;
            if (measureListener instanceof StethoscopeMeasureListener) {
                ((StethoscopeMeasureListener) measureListener).onHeartRate(heartRate);
            }
        });
    }

    @Override
    public void onVolumeLevelChanged(int level) {
        handler.post(() -> {
            volumeLevel = level;
            if (volumeListener != null) {
                volumeListener.onVolumeLevelChanged(level);
            }
            stepVolume();
        });
    }

    @Override
    public void onBatteryLevelChanged(int level) {
        handler.post(() -> batteryLevel = level);
    }

    @Override
    public void onEchoModeSwitch(int echoMode) {
        handler.post(() -> {
            this.echoMode = echoMode;
            if (echoModeListener != null) {
                echoModeListener.onEchoModeSwitch(echoMode);
            }
        });
    }

    @Override
    public void onRawAudioData(short[] rawPcm16bitData) {
    }

    @Override
    public void onFilteredAudioData(short[] filteredPcm16bitData) {
        ByteBuffer buffer = ByteBuffer.allocate(filteredPcm16bitData.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        buffer.asShortBuffer().put(filteredPcm16bitData);
        byte[] bytes = buffer.array();
        CustomAudioListener audioListener = torlaRelAudioListener;
        if (audioListener != null) {
            // Same arguments as TorlaRelManager passes: bytes per sample, channels, sampling rate.
            audioListener.onAudioRecordRead(bytes, AudioUtils.BYTES_PER_SAMPLE, AudioUtils.NUM_CHANNELS_CAPTURING, AudioUtils.CAPTURE_SAMPLERATE);
        }
        handler.post(() -> {
            if (measureListener != null) {
                measureListener.onMeasureWave(bytes, AudioUtils.BYTES_PER_SAMPLE, AudioUtils.NUM_CHANNELS_CAPTURING, AudioUtils.CAPTURE_SAMPLERATE);
            }
        });
    }

    /*------------------ OnDeviceInfoListener -------------------*/

    @Override
    public void onDeviceInfo(DeviceInfo info) {
        handler.post(() -> {
            deviceInfo = info;
            StethoConnectListener listener = connectListener;
            if (listener != null && !scanning && tool.getBleState() == Constants.BLE_GATT_CONNECTED) {
                connectListener = null;
                listener.onConnected();
            }
        });
    }

    @Override
    public void onDeviceVersion(int version, String value) {
    }
}
