/* Stand-in for the vendor health-monitor SDK's BLE service (the SDK and the device can't be had).
 * It links to the simulated health monitor, FakeHealthMonitor, which the caller switches on, off or
 * to charging and feeds with readings; it hands them to the listener of the measure it was asked
 * for (thermometer readings go through ThermometerTask). Events reach the OnBLEEventListener:
 * EVENT_CONNECTED when a scan finds the device (at once if it is on, else when it is switched on),
 * EVENT_DISCONNECTED when the device goes off, EVENT_CHARGING when it is put on charge, and any
 * code a task sends through notifyEvent (ThermometerTask sends 101 when it stops). */
package com.zendatro.whealthService;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.zendatro.infs.OnBLEEventListener;
import com.zendatro.infs.OnBloodListener;
import com.zendatro.infs.OnECGListener;
import com.zendatro.infs.OnNIBPListener;
import com.zendatro.infs.OnSpO2Listener;
import com.zendatro.whealthService.task.ThermometerTask;

import java.util.TimerTask;

public class OnBLEService {
    /** Milliseconds of one timeout unit. */
    public static final long TIMEOUT_UNIT = 1000L;

    public static final int EVENT_CONNECTED = 1;
    public static final int EVENT_DISCONNECTED = 2;
    public static final int EVENT_CHARGING = 3;

    public static final int BLOOD_GLUCOSE = 1;
    public static final int BLOOD_CHOLESTEROL = 2;
    public static final int BLOOD_URIC_ACID = 3;

    public static final int NIBP_ERROR_AIR_LEAK = 1;
    /** The arm or wrist moved during the measure. */
    public static final int NIBP_ERROR_MOVEMENT = 2;

    public static final int BLOOD_EVENT_PAPER_IN = 1;
    public static final int BLOOD_EVENT_PAPER_READ = 2;
    public static final int BLOOD_EVENT_BLOOD_DETECTING = 3;

    public static final int BLOOD_ERROR_NO_PAPER_MODULE = 1;
    public static final int BLOOD_ERROR_PAPER_NOT_DEFINED = 2;
    public static final int BLOOD_ERROR_PAPER_OUT = 3;
    public static final int BLOOD_ERROR_PAPER_USED = 4;
    public static final int BLOOD_ERROR_PAPER_OUT_TESTING = 5;
    public static final int BLOOD_ERROR_NO_BLOOD_SAMPLE = 6;

    private final Context context;
    private final ThermometerTask thermometerTask;
    private OnBLEEventListener eventListener;
    private BluetoothDevice device;
    private DeviceInfo deviceInfo;

    OnSpO2Listener spO2Listener;
    OnECGListener ecgListener;
    OnNIBPListener nibpListener;
    OnBloodListener bloodListener;

    /** Must be created on a thread with a Looper (the thermometer task's handler runs there). */
    public OnBLEService(Context context) {
        this.context = context;
        this.thermometerTask = new ThermometerTask(this);
    }

    public void setEventListener(OnBLEEventListener listener) {
        this.eventListener = listener;
    }

    /** Scans for the device until it is found (then it links) or the scan is disabled. */
    public void setScanEnabled(boolean enabled) {
        if (enabled) {
            FakeHealthMonitor.scan(this);
        } else {
            FakeHealthMonitor.stopScan(this);
        }
    }

    public void notifyEvent(int event) {
        if (eventListener != null) {
            eventListener.onBLEEvent(event);
        }
    }

    /** Reads the linked thermometer's QR code (its serial) and hands it to the thermometer task. */
    public TimerTask createThermInfoTask() {
        return new TimerTask() {
            @Override
            public void run() {
                DeviceInfo info = deviceInfo;
                if (info != null) {
                    thermometerTask.notifyQRCode(info.getDeviceId());
                }
            }
        };
    }

    public ThermometerTask getThermometerTask() {
        return thermometerTask;
    }

    public boolean isConnected() {
        return device != null;
    }

    /** The linked device, or null. */
    public BluetoothDevice getDevice() {
        return device;
    }

    /** The linked device's info, or null. */
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public boolean isCharging() {
        return isConnected() && FakeHealthMonitor.isCharging();
    }

    /** The test-paper codes the device's paper module knows for BLOOD_*; none when not linked. */
    public String[] getTestPaperCodes(int bloodType) {
        return isConnected() ? FakeHealthMonitor.getTestPaperCodes(bloodType) : new String[0];
    }

    public void startSpO2(OnSpO2Listener listener) {
        stopMeasure();
        spO2Listener = listener;
    }

    public void startECG(OnECGListener listener) {
        stopMeasure();
        ecgListener = listener;
    }

    /** wrist: the cuff is on the wrist, else on the arm. */
    public void startNIBP(boolean wrist, OnNIBPListener listener) {
        stopMeasure();
        FakeHealthMonitor.started(wrist ? "pressure wrist" : "pressure arm");
        nibpListener = listener;
    }

    /** bloodType: BLOOD_*; testPaper: the code of the strips in use. */
    public void startBlood(int bloodType, String testPaper, OnBloodListener listener) {
        stopMeasure();
        FakeHealthMonitor.started("blood " + bloodType + " " + testPaper);
        bloodListener = listener;
    }

    public void stopMeasure() {
        spO2Listener = null;
        ecgListener = null;
        nibpListener = null;
        bloodListener = null;
    }

    public void disconnect() {
        FakeHealthMonitor.stopScan(this);
        FakeHealthMonitor.unlink(this);
        stopMeasure();
        device = null;
        deviceInfo = null;
    }

    void link(String address, String serial) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        device = manager.getAdapter().getRemoteDevice(address);
        deviceInfo = new DeviceInfo(serial);
        notifyEvent(EVENT_CONNECTED);
    }

    void unlink() {
        stopMeasure();
        device = null;
        deviceInfo = null;
        notifyEvent(EVENT_DISCONNECTED);
    }
}
