/*
 * Writes a line of text to a configuration characteristic, adding a newline when the text lacks
 * one.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;

public class TextWriteOperation extends GattRequest {

    public String text;

    public TextWriteOperation(BluetoothGatt gatt, String text, RequestListener2 listener) {
        super(gatt, listener);
        this.text = text;
    }

    @Override
    public void execute() {
        // The newline is stored back in the field, so running execute again adds none; "hi" is
        // sent as 3 bytes.
        if(!this.text.endsWith("\n")) text += "\n";
        byte[] cmd = this.text.getBytes();
        writeCharacteristic(BleScanner.CONFIG_SERVICE, BleScanner.CONFIG_CHARACTERISTIC_800D, cmd);
    }
}
