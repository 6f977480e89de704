/*
 * Receives adapter state changes and GATT connection state changes; the device is passed only when
 * connected.
 */
package lt.zenvenix.ble;

import android.bluetooth.BluetoothDevice;

public interface OnBleWorkListener {

    void onBleGattStateChanged(int gattState, BluetoothDevice sourceIfConnected);

    void onBluetoothStateChanged(int adapterState);
}
