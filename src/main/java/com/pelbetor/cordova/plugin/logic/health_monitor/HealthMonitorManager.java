/*
 * Keeps two pieces of state for one monitor: connectListener for the current connect and
 * measureListener for the current measure. bind creates the SDK service and routes its link events
 * through bleEventListener into onLinked and onDeviceLost. connect reports its outcome through
 * posted runnables, or starts a scan guarded by scanTimeoutRunnable. startMeasure picks an SDK
 * start method by the listener's type and passes one of the fixed SDK listener fields. Those
 * fields post back and find the caller through end, for a result or error, or running, for waves
 * and events. bind must come first: connect and getTestPaperCodes dereference bleService without a
 * check.
 */
package com.pelbetor.cordova.plugin.logic.health_monitor;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.pelbetor.cordova.plugin.logic.health_monitor.models.BloodMeasureDTO;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.ECGDTO;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.PressureDTO;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.SPO2HDTO;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.TemperatureDTO;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.BloodMeasureEventType;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.BloodMeasureFailType;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.BloodMeasureScaleType;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.MeasureFailType;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.PressureFailType;
import com.pelbetor.cordova.plugin.videoroom.video.types.ConnectionFailType;
import com.zendatro.infs.OnBLEEventListener;
import com.zendatro.infs.OnBloodListener;
import com.zendatro.infs.OnECGListener;
import com.zendatro.infs.OnNIBPListener;
import com.zendatro.infs.OnScanTempListener;
import com.zendatro.infs.OnSpO2Listener;
import com.zendatro.whealthService.DeviceInfo;
import com.zendatro.whealthService.OnBLEService;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Connects the health monitor over Bluetooth through the vendor SDK's OnBLEService and hands each
 * measurement to the listener given to startMeasure, chosen by the listener's type. Every callback
 * runs on the main thread. A measure ends with its result or an error, which clears the listener:
 * a temperature listener thus gets one reading per startMeasure.
 */
public class HealthMonitorManager {

    /** How long a connect scans for the device before reporting it as off. */
    private static final long SCAN_TIMEOUT = 10 * OnBLEService.TIMEOUT_UNIT;
    /**
     * Source label put into the temperature, SpO2, pressure and blood DTOs; the ECG DTO is built
     * without it.
     */
    private static final String SOURCE = "device";

    private final String LOG_TAG = getClass().getSimpleName();
    private final Context context;
    /**
     * Every SDK callback and every failure is re-posted here. The listener fields are then read by
     * runnables on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until bind; stopMeasure, disconnect and startMeasure check for null, connect does not.
     */
    private OnBLEService bleService;

    /**
     * Replaced by each connect and cleared by disconnect; posted runnables check it again before
     * calling it.
     */
    private OnBleConnectListener connectListener;
    /**
     * Non-null while a measure runs; its type decides which SDK listener field may still deliver
     * to it.
     */
    private MeasureListener measureListener;
    /** The last linked device's info, kept after disconnect so a measure can be saved with it. */
    private DeviceInfo deviceInfo;

    private boolean measureWrist = false;
    private BloodMeasureScaleType bloodMeasureScaleType = BloodMeasureScaleType.MOL;
    private String testPaper;
    /**
     * startMeasure gives each ECG measure a new list instead of clearing this one, so a list
     * passed to an earlier ECGDTO.create is not emptied here.
     */
    private ArrayList<Float> ecgWave = new ArrayList<>();

    /**
     * A connect reports onConnecting only when it starts a scan, then ends with onConnected or
     * onConnectionFail.
     */
    public interface OnBleConnectListener {
        void onConnecting();
        void onConnected();
        void onConnectionFail(ConnectionFailType reason);
    }

    public interface MeasureListener {
        void onMeasureError(MeasureFailType reason);
    }

    public interface TemperatureListener extends MeasureListener {
        void onMeasureResult(TemperatureDTO measure);
    }

    public interface SPO2HListener extends MeasureListener {
        void onMeasureWave(int value);
        void onMeasureResult(SPO2HDTO measure);
    }

    public interface ECGListener extends MeasureListener {
        void onMeasureWave(float value);
        void onMeasureResult(ECGDTO measure);
    }

    /**
     * This second onMeasureError receives the pressure-specific reasons from onNIBPError. Generic
     * reasons such as DEVICE_OFF arrive through the MeasureListener overload.
     */
    public interface PressureListener extends MeasureListener {
        void onMeasureResult(PressureDTO measure);
        void onMeasureError(PressureFailType reason);
    }

    public interface BloodListener extends MeasureListener {
        void onMeasureEvent(BloodMeasureEventType event);
        void onMeasureResult(BloodMeasureDTO measure);
        void onMeasureError(BloodMeasureFailType reason);
    }

    /**
     * This and the next two marker types only select the blood type in bloodType. A plain
     * BloodListener measures glucose.
     */
    public interface GlucoseListener extends BloodListener {
    }

    public interface CholesterolListener extends BloodListener {
    }

    public interface UricAcidListener extends BloodListener {
    }

    public HealthMonitorManager(Context context) {
        this.context = context;
    }

    /**
     * Starts the SDK's service. Must run on the main thread, before any other call.
     */
    public void bind(Activity activity) {
        // Later calls keep the first service, even when given another activity.
        if (bleService == null) {
            // The service gets the application context rather than the activity.
            bleService = new OnBLEService(activity.getApplicationContext());
            bleService.setEventListener(bleEventListener);
        }
    }

    /**
     * Checks Bluetooth (and location below Android 12), then reuses the link or scans for the
     * device. A device not found within SCAN_TIMEOUT is reported as DEVICE_OFF, one on charge as
     * CHARGING.
     */
    public void connect(OnBleConnectListener listener) {
        connectListener = listener;
        // Cancels a timeout left by an earlier connect, so it cannot fail this one early.
        handler.removeCallbacks(scanTimeoutRunnable);
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        // The checks run in this order, and the first that fails picks the reason. With no
        // adapter, for example, the reason is BLE_NOT_SUPPORTED whether or not Bluetooth is on.
        if (adapter == null || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // Failures are posted rather than called directly, so the listener hears them after
            // connect has returned.
            postConnectionFail(ConnectionFailType.BLE_NOT_SUPPORTED);
        } else if (!adapter.isEnabled()) {
            postConnectionFail(ConnectionFailType.BLE_OFF);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && !locationEnabled()) {
            postConnectionFail(ConnectionFailType.GPS_OFF);
        } else if (bleService.isConnected()) {
            // Already linked: no scan runs, and onLinked reports connected or CHARGING.
            handler.post(this::onLinked);
        } else {
            handler.post(() -> {
                if (connectListener != null) connectListener.onConnecting();
            });
            // The timeout is armed before the scan starts. EVENT_CONNECTED leads to onLinked,
            // which removes it.
            handler.postDelayed(scanTimeoutRunnable, SCAN_TIMEOUT);
            bleService.setScanEnabled(true);
        }
    }

    /**
     * Stops any measure and drops the link; no callback of the connect reaches its listener after
     * this.
     */
    public void disconnect() {
        // stopMeasure clears measureListener first, so no later SDK result reaches the old
        // measure.
        stopMeasure();
        // Posted runnables that check connectListener then do nothing.
        connectListener = null;
        handler.removeCallbacks(scanTimeoutRunnable);
        if (bleService != null) {
            bleService.setScanEnabled(false);
            bleService.disconnect();
        }
    }

    /**
     * Starts the measure that fits the listener: TemperatureListener, SPO2HListener, ECGListener,
     * PressureListener (at the position set by setMeasurePosistion) or a BloodListener (with the
     * strip code set by setTestPaper). Without a link it fails with DEVICE_OFF.
     */
    public void startMeasure(MeasureListener listener) {
        measureListener = listener;
        // A null service counts as no link here, unlike in connect.
        if (bleService == null || !bleService.isConnected()) {
            postMeasureError(MeasureFailType.DEVICE_OFF);
        } else if (bleService.isCharging()) {
            postMeasureError(MeasureFailType.CHARGING);
        } else if (listener instanceof TemperatureListener) {
            bleService.getThermometerTask().startScan(bleService.getDevice(), scanTempListener);
        } else if (listener instanceof SPO2HListener) {
            bleService.startSpO2(spO2Listener);
        } else if (listener instanceof ECGListener) {
            // A new list for each ECG measure; samples are added in onECGWave.
            ecgWave = new ArrayList<>();
            bleService.startECG(ecgListener);
        } else if (listener instanceof PressureListener) {
            // measureWrist is read only here, so changing it during a measure has no effect until
            // the next one.
            bleService.startNIBP(measureWrist, nibpListener);
        } else if (listener instanceof BloodListener) {
            if (testPaper == null) {
                // The error is posted and goes through bloodError, which ends the BloodListener
                // set just above. A listener of none of the listed types is stored but starts
                // nothing and gets no callback.
                handler.post(() -> bloodError(BloodMeasureFailType.PAPER_MANUFACTURER_NOT_DEFINED));
            } else {
                bleService.startBlood(bloodType(listener), testPaper, bloodListener);
            }
        }
    }

    public void stopMeasure() {
        measureListener = null;
        if (bleService != null) {
            // Stops whichever SDK measure runs, whatever the listener's type.
            bleService.stopMeasure();
            // A null device unbinds the thermometer and cancels its no-reading timeout.
            bleService.getThermometerTask().startScan(null, null);
        }
    }

    /** The last linked device's info, or null when no device has linked yet. */
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /** The cuff's position for pressure measures: true for the wrist, false for the arm. */
    public void setMeasurePosistion(boolean wrist) {
        this.measureWrist = wrist;
    }

    public BloodMeasureScaleType getBloodMeasureScaleType() {
        return bloodMeasureScaleType;
    }

    public void setBloodMeasureScaleType(BloodMeasureScaleType bloodMeasureScaleType) {
        this.bloodMeasureScaleType = bloodMeasureScaleType;
    }

    /** The code of the test strips in use, sent with each glucose, cholesterol or uric acid measure. */
    public void setTestPaper(String testPaper) {
        this.testPaper = testPaper;
    }

    public ArrayList<String> getGlucoseTestPaperCodes() {
        return getTestPaperCodes(OnBLEService.BLOOD_GLUCOSE);
    }

    public ArrayList<String> getCholesterolTestPaperCodes() {
        return getTestPaperCodes(OnBLEService.BLOOD_CHOLESTEROL);
    }

    public ArrayList<String> getUricAcidTestPaperCodes() {
        return getTestPaperCodes(OnBLEService.BLOOD_URIC_ACID);
    }

    private ArrayList<String> getTestPaperCodes(int bloodType) {
        // Copies the SDK's array into a new list; this needs bind to have run.
        return new ArrayList<>(Arrays.asList(bleService.getTestPaperCodes(bloodType)));
    }

    private int bloodType(MeasureListener listener) {
        // Checked in this order; any other BloodListener, such as GlucoseListener, falls through
        // to glucose.
        if (listener instanceof CholesterolListener) return OnBLEService.BLOOD_CHOLESTEROL;
        if (listener instanceof UricAcidListener) return OnBLEService.BLOOD_URIC_ACID;
        return OnBLEService.BLOOD_GLUCOSE;
    }

    /** Reports the link, or CHARGING when the device is on charge. */
    private void onLinked() {
        // The timeout is removed before the link check, so a link lost by now ends the scan wait
        // without any report.
        handler.removeCallbacks(scanTimeoutRunnable);
        if (!bleService.isConnected()) return;
        // Recorded even when no connect listener is waiting, for example after disconnect.
        deviceInfo = bleService.getDeviceInfo();
        if (connectListener == null) return;
        // A device on charge is reported as a failed connection, even though the link stands.
        if (bleService.isCharging()) {
            connectListener.onConnectionFail(ConnectionFailType.CHARGING);
        } else {
            connectListener.onConnected();
        }
    }

    /** A device lost or put on charge ends the running measure, or else fails the connection. */
    private void onDeviceLost(MeasureFailType measureFail, ConnectionFailType connectionFail) {
        // A running measure takes priority. For example, a link lost during SpO2 gives the SpO2
        // listener DEVICE_OFF, and the connect listener hears nothing.
        if (measureListener != null) {
            measureError(measureFail);
        } else if (connectListener != null) {
            connectListener.onConnectionFail(connectionFail);
        }
    }

    private final Runnable scanTimeoutRunnable = () -> {
        // Stops the scan that connect started; the listener is told only if a connect is still
        // waiting.
        bleService.setScanEnabled(false);
        Log.d(LOG_TAG, "onConnectionFail -> DEVICE_OFF");
        if (connectListener != null) connectListener.onConnectionFail(ConnectionFailType.DEVICE_OFF);
    };

    /**
     * The SDK event is handled on the main thread; event codes other than these three are ignored.
     */
    private final OnBLEEventListener bleEventListener = event -> handler.post(() -> {
        switch (event) {
            case OnBLEService.EVENT_CONNECTED:
                onLinked();
                break;
            case OnBLEService.EVENT_DISCONNECTED:
                onDeviceLost(MeasureFailType.DEVICE_OFF, ConnectionFailType.DEVICE_OFF);
                break;
            case OnBLEService.EVENT_CHARGING:
                onDeviceLost(MeasureFailType.CHARGING, ConnectionFailType.CHARGING);
                break;
        }
    });

    private void postConnectionFail(ConnectionFailType reason) {
        handler.post(() -> {
            if (connectListener != null) connectListener.onConnectionFail(reason);
        });
    }

    private void postMeasureError(MeasureFailType reason) {
        handler.post(() -> measureError(reason));
    }

    /** Ends the running measure with reason; the listener is cleared before it is called. */
    private void measureError(MeasureFailType reason) {
        // Kept locally because stopMeasure sets the field to null before the listener is called.
        MeasureListener listener = measureListener;
        if (listener == null) return;
        // This stops the SDK measure as well, unlike end, which only clears the field.
        stopMeasure();
        listener.onMeasureError(reason);
    }

    /**
     * Ends the running measure of type T, if that is the one running, and returns its listener.
     * The device stays as it is: a temperature listener that starts again keeps the thermometer
     * and its no-reading timeout.
     */
    private <T extends MeasureListener> T end(Class<T> type) {
        MeasureListener listener = measureListener;
        // A result from a different kind of measure finds no match and is dropped. For example, an
        // SpO2 result arriving after an ECG has started returns null here.
        if (!type.isInstance(listener)) return null;
        measureListener = null;
        return type.cast(listener);
    }

    /** The running measure's listener when it is of type T; the measure goes on. */
    private <T extends MeasureListener> T running(Class<T> type) {
        // Leaves measureListener as it is, so waves and events can keep arriving.
        return type.isInstance(measureListener) ? type.cast(measureListener) : null;
    }

    private final OnScanTempListener scanTempListener = new OnScanTempListener() {
        @Override
        public void onScanTempResult(String addr, double temp, byte wear) {
            handler.post(() -> {
                TemperatureListener listener = end(TemperatureListener.class);
                if (listener != null) {
                    // The address and wear values from the SDK are not used.
                    listener.onMeasureResult(TemperatureDTO.create(temp, System.currentTimeMillis(), SOURCE));
                }
            });
        }

        @Override
        public void onNoTemp() {
            handler.post(() -> {
                // Only a running temperature measure is ended. measureError then also unbinds the
                // thermometer.
                if (running(TemperatureListener.class) != null) measureError(MeasureFailType.TIMEOUT);
            });
        }
    };

    private final OnSpO2Listener spO2Listener = new OnSpO2Listener() {
        @Override
        public void onSpO2Wave(int value) {
            handler.post(() -> {
                SPO2HListener listener = running(SPO2HListener.class);
                if (listener != null) listener.onMeasureWave(value);
            });
        }

        @Override
        public void onSpO2Result(int spo2, int pulseRate) {
            handler.post(() -> {
                SPO2HListener listener = end(SPO2HListener.class);
                if (listener != null) {
                    listener.onMeasureResult(SPO2HDTO.create(spo2, pulseRate, System.currentTimeMillis(), SOURCE));
                }
            });
        }
    };

    private final OnECGListener ecgListener = new OnECGListener() {
        @Override
        public void onECGWave(float value) {
            handler.post(() -> {
                ECGListener listener = running(ECGListener.class);
                if (listener != null) {
                    // Samples are collected only while an ECG listener runs, so late samples are
                    // not added to the list.
                    ecgWave.add(value);
                    listener.onMeasureWave(value);
                }
            });
        }

        @Override
        public void onECGResult(int rrMax, int rrMin, int heartRate, int hrv, int mood, int br, long duration) {
            handler.post(() -> {
                ECGListener listener = end(ECGListener.class);
                if (listener != null) {
                    // Passes the samples gathered since startMeasure; this DTO gets no SOURCE.
                    listener.onMeasureResult(ECGDTO.create(rrMax, rrMin, heartRate, hrv, mood, br, ecgWave, duration, System.currentTimeMillis()));
                }
            });
        }
    };

    private final OnNIBPListener nibpListener = new OnNIBPListener() {
        @Override
        public void onNIBPResult(int systolic, int diastolic, int pulseRate) {
            handler.post(() -> {
                PressureListener listener = end(PressureListener.class);
                if (listener != null) {
                    listener.onMeasureResult(PressureDTO.create(systolic, diastolic, pulseRate, System.currentTimeMillis(), SOURCE));
                }
            });
        }

        @Override
        public void onNIBPError(int error) {
            handler.post(() -> {
                PressureListener listener = end(PressureListener.class);
                if (listener == null) return;
                // The two known codes map to pressure reasons; any other code goes through the
                // generic overload as UNKNOW.
                switch (error) {
                    case OnBLEService.NIBP_ERROR_AIR_LEAK:
                        listener.onMeasureError(PressureFailType.AIR_LEAK);
                        break;
                    case OnBLEService.NIBP_ERROR_MOVEMENT:
                        listener.onMeasureError(PressureFailType.KEEP_QUIET);
                        break;
                    default:
                        listener.onMeasureError(MeasureFailType.UNKNOW);
                        break;
                }
            });
        }
    };

    private void bloodError(BloodMeasureFailType reason) {
        // Uses end, so only a running blood measure hears the error. The SDK measure is not
        // stopped here.
        BloodListener listener = end(BloodListener.class);
        if (listener != null) listener.onMeasureError(reason);
    }

    private final OnBloodListener bloodListener = new OnBloodListener() {
        @Override
        public void onBloodEvent(int event) {
            handler.post(() -> {
                BloodListener listener = running(BloodListener.class);
                if (listener == null) return;
                // Event codes other than these three are ignored.
                switch (event) {
                    case OnBLEService.BLOOD_EVENT_PAPER_IN:
                        listener.onMeasureEvent(BloodMeasureEventType.EVENT_PAPER_IN);
                        break;
                    case OnBLEService.BLOOD_EVENT_PAPER_READ:
                        listener.onMeasureEvent(BloodMeasureEventType.EVENT_PAPER_READ);
                        break;
                    case OnBLEService.BLOOD_EVENT_BLOOD_DETECTING:
                        listener.onMeasureEvent(BloodMeasureEventType.EVENT_BLOOD_SAMPLE_DETECTING);
                        break;
                }
            });
        }

        @Override
        public void onBloodResult(double value) {
            handler.post(() -> {
                BloodListener listener = end(BloodListener.class);
                if (listener != null) {
                    listener.onMeasureResult(BloodMeasureDTO.create(value, System.currentTimeMillis(), SOURCE));
                }
            });
        }

        @Override
        public void onBloodError(int error) {
            handler.post(() -> {
                // Each known SDK code maps to one BloodMeasureFailType; an unlisted code becomes
                // UNKNOW.
                switch (error) {
                    case OnBLEService.BLOOD_ERROR_NO_PAPER_MODULE:
                        bloodError(BloodMeasureFailType.PAPER_MODULE_NOT_EXIST);
                        break;
                    case OnBLEService.BLOOD_ERROR_PAPER_NOT_DEFINED:
                        bloodError(BloodMeasureFailType.PAPER_MANUFACTURER_NOT_DEFINED);
                        break;
                    case OnBLEService.BLOOD_ERROR_PAPER_OUT:
                        bloodError(BloodMeasureFailType.PAPER_OUT);
                        break;
                    case OnBLEService.BLOOD_ERROR_PAPER_USED:
                        bloodError(BloodMeasureFailType.PAPER_USED);
                        break;
                    case OnBLEService.BLOOD_ERROR_PAPER_OUT_TESTING:
                        bloodError(BloodMeasureFailType.TESTING_PAPER_OUT);
                        break;
                    case OnBLEService.BLOOD_ERROR_NO_BLOOD_SAMPLE:
                        bloodError(BloodMeasureFailType.TIMEOUT_FOR_DETECT_BLOOD_SAMPLE);
                        break;
                    default:
                        bloodError(BloodMeasureFailType.UNKNOW);
                        break;
                }
            });
        }
    };

    /**
     * True when location mode is not off (scans need it below Android 12). A missing setting
     * counts as off.
     */
    private boolean locationEnabled() {
        try {
            // Any mode other than LOCATION_MODE_OFF counts as enabled.
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE)
                    != Settings.Secure.LOCATION_MODE_OFF;
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }
}
