/*
 * Parcelable pairing of a Bluetooth device with its signal strength (RSSI), so scan results can be
 * passed in bundles or intents. Name and address come from the wrapped device and are null when no
 * device is set.
 */
package lt.zenvenix.ble;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public final class BleDevice implements Parcelable {
    private BluetoothDevice device;
    private int rssi;

    public BleDevice(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
    }

    @Override
    public String toString() {
        return "BleDevice{" +
                "device=" + device +
                ", rssi=" + rssi +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor: device first, then rssi.
        dest.writeParcelable(this.device, flags);
        dest.writeInt(this.rssi);
    }

    protected BleDevice(Parcel in) {
        // The BluetoothDevice class loader is needed to unparcel the device field.
        this.device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        this.rssi = in.readInt();
    }

    public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel source) {
            return new BleDevice(source);
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };

    public String getAddress() {
        return device == null ? null : device.getAddress();
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return device == null ? null : device.getName();
    }

    public int getRssi() {
        return rssi;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    /**
     * Reports whether the value changed. Going from -70 to -60 returns true, and passing -60 again
     * returns false, so callers can skip updates that change nothing.
     */
    boolean setRssi(int rssi) {
        if (this.rssi != rssi) {
            this.rssi = rssi;
            return true;
        }
        return false;
    }
}
