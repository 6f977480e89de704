/*
 * Holds one device found by a scan. The device, signal strength and connection mode are fixed at
 * construction, while version, firmware version and label stay null until their setters are
 * called. toString shows the address, RSSI and mode, and falls back to Object's default text when
 * the device or its address is null.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import com.torlarel.lib.StethoLib;
import com.torlarel.lib.VersionInfo;

public class DeviceScanResult {
    public BluetoothDevice device;
    public int rssi;
    public VersionInfo version;
    public String label;
    public VersionInfo firmwareVersion;
    public StethoLib.ConnectionTarget mode;

    public DeviceScanResult(BluetoothDevice device, int rssi, StethoLib.ConnectionTarget mode) {
        this.device = device;
        this.rssi = rssi;
        this.mode = mode;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setFirmwareVersion(VersionInfo firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public VersionInfo getVersion() {
        return version;
    }

    public StethoLib.ConnectionTarget getMode() {
        return mode;
    }

    public int getRssi() {
        return rssi;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        if (device != null && device.getAddress() != null)
            return device.getAddress() + ", rssi=" + rssi + ", mode=" + mode;
        else
            return super.toString();
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public VersionInfo getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setVersion(VersionInfo version) {
        this.version = version;
    }
}
