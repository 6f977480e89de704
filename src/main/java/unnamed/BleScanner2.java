/*
 * Extends the base scanner with the platform LE scanner. The base start call runs first and
 * decides whether to go on. Service-UUID filters are then built from the connection target, and a
 * low-latency scan is started. Its callback classifies each advertiser and passes it to
 * onDeviceFound. On success, startScan returns the base's resultSubject. stopScan halts the
 * platform scan before the base does its own teardown.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.ParcelUuid;

import androidx.annotation.Nullable;

import com.torlarel.lib.StethoLib;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for stethoscopes with the {@link BluetoothLeScanner}.
 */
public class BleScanner2 extends BleScanner {

    /**
     * Null until startScan fetches it, and null again if the adapter has no LE scanner.
     */
    @Nullable
    public BluetoothLeScanner scanner;
    /**
     * stopScan uses this callback to identify which platform scan to halt.
     */
    public ScanCallback scanCallback2;

    public BleScanner2(BluetoothAdapter bluetoothAdapter) {
        super(bluetoothAdapter);
    }

    /**
     * Starts scanning for devices
     *
     * @param timeout - passed on to the base scanner
     * @param target  - scanning filter
     */
    @Override
    @SuppressLint("MissingPermission")
    public Observable<DeviceScanResult> startScan(int timeout, StethoLib.ConnectionTarget target) {
        Observable<DeviceScanResult> started = super.startScan(timeout, target);
        // Bluetooth off or a scan already running: the base's error observable is the answer.
        if (started != resultSubject) {
            return started;
        }

        if(scanCallback2 != null){
            scanCallback2 = null;
        }
        // Classifies each advertiser by the service UUIDs it lists, whatever filters produced the
        // result.
        scanCallback2 = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                final BluetoothDevice device = result.getDevice();
                final ScanRecord record = result.getScanRecord();
                if (device == null || record == null) {
                    return;
                }

                boolean hasConfig = false;
                boolean hasVendor = false;
                // Results without an advertised UUID list cannot be classified and are dropped.
                if (record.getServiceUuids() == null) {
                    return;
                }
                for (ParcelUuid it : record.getServiceUuids()) {
                    hasConfig |= it.getUuid().equals(CONFIG_SERVICE);
                    hasVendor |= it.getUuid().equals(VENDOR_SERVICE);

                }
                // A device advertising both services is reported as all, one with only the config
                // service as appDefault, and one with only the vendor service as bootloader. A
                // device advertising neither is not reported.
                if (hasConfig && hasVendor) {
                    onDeviceFound(new DeviceScanResult(device, result.getRssi(), StethoLib.ConnectionTarget.all));
                } else if (hasConfig) {
                    onDeviceFound(new DeviceScanResult(device, result.getRssi(), StethoLib.ConnectionTarget.appDefault));
                } else if (hasVendor) {
                    onDeviceFound(new DeviceScanResult(device, result.getRssi(), StethoLib.ConnectionTarget.bootloader));
                }
            }
        };

        List<ScanFilter> filters = new ArrayList<>();
        scanner = bluetoothAdapter.getBluetoothLeScanner();
        // The base scan has already started at this point, so it is stopped before the error is
        // returned.
        if (scanner == null) {
            super.stopScan();
            return Observable.error(new Throwable("Bluetooth LE scanner is null"));
        }
        scanner.flushPendingScanResults(scanCallback2);
        scanner.stopScan(scanCallback2);

        // Platform filters match if any one of them matches, so all accepts devices with either
        // service. Any other target leaves the list empty, which does not filter the scan; the
        // callback still drops devices that advertise neither service.
        switch (target) {
            case appDefault: {
                filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(CONFIG_SERVICE)).build());
                break;
            }
            case bootloader: {
                filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(VENDOR_SERVICE)).build());
                break;
            }
            case all: {
                filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(CONFIG_SERVICE)).build());
                filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(VENDOR_SERVICE)).build());
                break;
            }
            default:
                break;
        }

        ScanSettings scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();

        scanner.startScan(filters, scanSettings, scanCallback2);

        return resultSubject;
    }

    /**
     * Stops scanning for devices
     */
    @Override
    @SuppressLint("MissingPermission")
    public void stopScan() {
        // Reads the field once, so the null check and the stop call see the same scanner.
        BluetoothLeScanner scanner = this.scanner;
        if (scanner != null) {
            scanner.stopScan(scanCallback2);
        }
        super.stopScan();
    }
}
