/*
 * Wraps the current value of a GATT characteristic in an event and logs that value as Base64.
 */
package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Base64;

public class AudioLeEvent {
    public static final String TAG = AudioLeEvent.class.getSimpleName();

    public byte[] value;

    public static AudioLeEvent fromCharacteristic(BluetoothGattCharacteristic characteristic) {

        byte[] chunk = characteristic.getValue();

        // A characteristic with no value produces null rather than an empty event.
        if (chunk == null)
            return null;

        AudioLeEvent event = new AudioLeEvent();
        event.value = chunk;

        final String chunkBase64 = Base64.encodeToString(chunk, Base64.DEFAULT);
        Logger.logWriter.d(TAG, chunkBase64);

        return event;
    }
}
