/*
 * Turns thermometer readings for one bound Bluetooth device into rounded, compensated temperatures
 * and reports them to a scan listener. startScan binds a device and listener, then onParsedData
 * filters readings by that device's address and passes matches to handleTemp. Each accepted
 * reading restarts a no-temperature watchdog on the handler. If the watchdog fires, the listener
 * gets onNoTemp and reset disables scanning and drops the binding. Listener callbacks are posted
 * to the handler's thread, and the handler binds to the Looper of the thread that constructs this
 * object.
 */
package com.zendatro.whealthService.task;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.zendatro.infs.OnScanTempListener;
import com.zendatro.infs.OnThermInfoListener;
import com.zendatro.whealthService.OnBLEService;
import com.zendatro.whealthService.util.ParseByte;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Timer;

public final class ThermometerTask {
    public static final byte[] commandBytes = {0x10};

    private final DecimalFormat tempFormat = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
    private final Handler handler = new Handler();
    /**
     * Daemon timer, so a pending info task does not keep the process alive.
     */
    private final Timer thermInfoTimer = new Timer(true);
    private final OnBLEService bleService;
    private BluetoothDevice boundDevice;
    private OnScanTempListener scanTempListener;
    private OnThermInfoListener thermInfoListener;
    private double tempCompensation = 0;
    private long noTempTimeout = OnBLEService.TIMEOUT_UNIT * 30L;
    /**
     * Watchdog that runs once noTempTimeout passes without a matching reading.
     */
    private final Runnable noTempRunnable = new Runnable() {
        @Override
        public void run() {
            if (scanTempListener != null) {
                scanTempListener.onNoTemp();
            }
            reset();
        }
    };

    public ThermometerTask(OnBLEService bleService) {
        this.bleService = bleService;
    }

    private void handleTemp(String addr, byte remoteWearStatus, int tempInt) {
        // Each reading pushes the watchdog back, and the watchdog is re-armed only while a device
        // is still bound.
        handler.removeCallbacks(noTempRunnable);
        if (hasDevice()) {
            handler.postDelayed(noTempRunnable, noTempTimeout);
        }

        // tempInt is in hundredths of a degree, so 3645 becomes 36.45 and then rounds half-up to
        // 36.5.
        double decimal = BigDecimal.valueOf(tempInt, 2).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        if (decimal > 33.5 && decimal < 36.9) {
            //人体温度补偿：当实测温度在33.5℃～36.9℃时，对实测温度做0.1～0.6℃（每次递增0.1℃）补偿
            if (tempCompensation >= 0.6) {
                decimal += 0.6;
            } else {
                tempCompensation += 0.1;
                decimal += tempCompensation;
            }
            if (decimal >= 36.9) {
                decimal = 36.9;
            }
        }
        // A round-trip through "#.#" in the US locale trims floating-point noise such as
        // 36.60000000000001 to 36.6.
        final double temp = Double.parseDouble(tempFormat.format(decimal));

        // The listener is copied first, so a reset that runs before the posted task still delivers
        // this reading.
        final OnScanTempListener listener = scanTempListener;
        if (listener != null) {
            handler.post(() -> listener.onScanTempResult(addr, temp, remoteWearStatus));
        }
    }

    private void reset() {
        bleService.setScanEnabled(false);
        bleService.notifyEvent(101);
        boundDevice = null;
        scanTempListener = null;
    }

    public void startScan(BluetoothDevice device, OnScanTempListener listener) {
        boundDevice = device;
        scanTempListener = listener;
        // A null device cancels any pending watchdog. A non-null device arms it only when its
        // first reading arrives.
        if (!hasDevice()) {
            handler.removeCallbacks(noTempRunnable);
        }
    }

    public void startThermInfo(OnThermInfoListener listener) {
        thermInfoListener = listener;
        // One-shot task, run 500 ms later on the timer thread.
        thermInfoTimer.schedule(bleService.createThermInfoTask(), 500);
    }

    public void onParsedData(ParseByte parseByte, BluetoothDevice device) {
        if (boundDevice == null || device == null) {
            return;
        }
        int tempInt = parseByte.getTempValue();
        byte remoteWearStatus = parseByte.getStatusByte();

        String deviceAddress = boundDevice.getAddress();
        // Readings from any other device are dropped silently.
        if (!deviceAddress.equals(device.getAddress())) {
            return;
        }
        handleTemp(deviceAddress, remoteWearStatus, tempInt);
    }

    public void notifyQRCode(String qRCode) {
        if (thermInfoListener != null) {
            thermInfoListener.onThermQRCode(qRCode);
        }
    }

    public boolean hasDevice() {
        return boundDevice != null;
    }
}
