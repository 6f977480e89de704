/*
 * Runs one timed Bluetooth LE scan session at a time and holds the service and characteristic
 * UUIDs used with the device. startScan checks availability, resets the per-scan device list and
 * result subject, and arms the timer. The subject it returns is fed by onDeviceFound, which emits
 * each device once. stopScan ends the session, either from the timer's callback or when called
 * directly. The scanning flag and resultSubject are the shared state that makes these calls depend
 * on order.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.torlarel.lib.StethoLib;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class BleScanner {
    /**
     * Tag passed to Logger when a scan starts.
     */
    public static final String LOG_TAG;
    public static final UUID DEVICE_INFO_SERVICE;
    public static final UUID STREAM_CHARACTERISTIC_8701;
    public static final UUID SOFTWARE_REVISION_CHARACTERISTIC;
    public static final UUID HARDWARE_REVISION_CHARACTERISTIC;
    public static final UUID SERIAL_NUMBER_CHARACTERISTIC;
    public static final UUID VENDOR_SERVICE;
    public static final UUID VENDOR_CHARACTERISTIC_0001;
    public static final UUID STREAM_SERVICE;
    public static final UUID CONFIG_SERVICE;
    public static final UUID CONFIG_CHARACTERISTIC_8009;
    public static final UUID CONFIG_CHARACTERISTIC_8001;
    public static final UUID CONFIG_CHARACTERISTIC_800D;
    public static final UUID STATUS_SERVICE;
    public static final UUID STATUS_CHARACTERISTIC_8801;
    public static final UUID DATA_SERVICE;
    public static final UUID DATA_CHARACTERISTIC_8901;

    public TimeoutTimer timer;
    public BluetoothAdapter bluetoothAdapter;
    public StethoLib.ConnectionTarget connectionTarget;
    public boolean scanning;
    public PublishSubject<DeviceScanResult> resultSubject;
    public List<BluetoothDevice> foundDevices;

    static {
        LOG_TAG = "z0";
        // These follow the Bluetooth base UUID form, with the 16-bit assigned number in the first
        // group.
        DEVICE_INFO_SERVICE = UUID.fromString("0000180A-0000-1000-8000-00805F9B34FB");
        SOFTWARE_REVISION_CHARACTERISTIC = UUID.fromString("00002A28-0000-1000-8000-00805F9B34FB");
        HARDWARE_REVISION_CHARACTERISTIC = UUID.fromString("00002A27-0000-1000-8000-00805F9B34FB");
        SERIAL_NUMBER_CHARACTERISTIC = UUID.fromString("00002A25-0000-1000-8000-00805F9B34FB");
        // Vendor UUIDs share one base and differ only in the 16-bit field of the first group, as
        // with service 8700 and its characteristic 8701.
        VENDOR_SERVICE = UUID.fromString("4D160000-37B9-E213-60DE-C20A3692E96F");
        VENDOR_CHARACTERISTIC_0001 = UUID.fromString("4D160001-37B9-E213-60DE-C20A3692E96F");
        STREAM_SERVICE = UUID.fromString("4D168700-37B9-E213-60DE-C20A3692E96F");
        STREAM_CHARACTERISTIC_8701 = UUID.fromString("4D168701-37B9-E213-60DE-C20A3692E96F");
        CONFIG_SERVICE = UUID.fromString("4D168000-37B9-E213-60DE-C20A3692E96F");
        UUID.fromString("4D168003-37B9-E213-60DE-C20A3692E96F");
        CONFIG_CHARACTERISTIC_8009 = UUID.fromString("4D168009-37B9-E213-60DE-C20A3692E96F");
        UUID.fromString("4D168008-37B9-E213-60DE-C20A3692E96F");
        UUID.fromString("4D168002-37B9-E213-60DE-C20A3692E96F");
        UUID.fromString("4D168002-37B9-E213-60DE-C20A3692E96F");
        CONFIG_CHARACTERISTIC_8001 = UUID.fromString("4D168001-37B9-E213-60DE-C20A3692E96F");
        CONFIG_CHARACTERISTIC_800D = UUID.fromString("4D16800D-37B9-E213-60DE-C20A3692E96F");
        UUID.fromString("0000180F-0000-1000-8000-00805F9B34FB");
        UUID.fromString("00002A19-0000-1000-8000-00805F9B34FB");
        STATUS_SERVICE = UUID.fromString("4D168800-37B9-E213-60DE-C20A3692E96F");
        STATUS_CHARACTERISTIC_8801 = UUID.fromString("4D168801-37B9-E213-60DE-C20A3692E96F");
        DATA_SERVICE = UUID.fromString("4D168900-37B9-E213-60DE-C20A3692E96F");
        DATA_CHARACTERISTIC_8901 = UUID.fromString("4D168901-37B9-E213-60DE-C20A3692E96F");
    }

    public BleScanner(BluetoothAdapter bluetoothAdapter) {
        this.bluetoothAdapter = bluetoothAdapter;
        // The timeout callback calls stopScan, so an expired timer ends the session the same way a
        // direct stop does.
        this.timer = new TimeoutTimer(new TimeoutTimer.TimeoutListener() {
            @Override
            public void onTimeout() {
                stopScan();
            }
        });
    }

    /**
     * Starts a scan that ends after millisUntilCancel ms. Fails through the returned observable,
     * not by throwing, when Bluetooth is off or a scan is running. The target is stored even
     * when an error is returned.
     */
    public Observable<DeviceScanResult> startScan(int millisUntilCancel, StethoLib.ConnectionTarget connectionTarget) {
        Logger.INSTANCE.log(LOG_TAG, "Scanning devices with BT LE");
        this.connectionTarget = connectionTarget;
        // The check runs before any state is reset, so a call rejected because a scan is already
        // running leaves that scan's device list and subject untouched.
        Observable<DeviceScanResult> errorObservable = checkAvailability();
        if (errorObservable != null) {
            return errorObservable;
        }
        // A new list for each scan means duplicates are filtered only within the current session;
        // a device seen in an earlier scan is reported again.
        this.foundDevices = new ArrayList(1);
        this.resultSubject = SubjectUtils.renewSubject(this.resultSubject);
        this.timer.schedule(millisUntilCancel);
        // The flag stays true until stopScan, which is why a second startScan before then gets
        // AlreadyScanningException.
        this.scanning = true;
        return this.resultSubject;
    }

    public void stopScan() {
        this.scanning = false;
        this.timer.cancel();
        // After completion the subject is set to null, so onDeviceFound drops later results. A
        // repeated stop only cancels the timer again.
        PublishSubject publishSubject = this.resultSubject;
        if (publishSubject != null) {
            publishSubject.onComplete();
            this.resultSubject = null;
        }
    }

    public void onDeviceFound(DeviceScanResult result) {
        BluetoothDevice device = result.getDevice();
        // The null check on resultSubject comes first and short-circuits, so results arriving
        // before a successful start (when foundDevices is still null) or after a stop are ignored.
        // Devices are compared by equality, so repeat results from one device emit only the first.
        if (this.resultSubject != null && device != null && !this.foundDevices.contains(device)) {
            this.foundDevices.add(device);
            this.resultSubject.onNext(result);
        }
    }

    // Returns an error observable when scanning cannot start, or null when it can.
    public final Observable<DeviceScanResult> checkAvailability() {
        // A missing adapter is reported the same way as a disabled one.
        if (this.bluetoothAdapter == null || !this.bluetoothAdapter.isEnabled()) {
            return Observable.error(new BleScanner.BluetoothDisabledException());
        } else if (this.scanning) {
            return Observable.error(new BleScanner.AlreadyScanningException());
        } else {
            return null;
        }
    }

    /**
     * Both exceptions reach the caller only as the error of the returned observable, not by being
     * thrown.
     */
    public static class AlreadyScanningException extends Throwable {
    }

    public static class BluetoothDisabledException extends Throwable {
    }
}
