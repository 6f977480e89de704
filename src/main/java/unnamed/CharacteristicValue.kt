/*
 * Holds a GATT characteristic's value bytes; fromCharacteristic returns null when the
 * characteristic carries no value.
 */
package unnamed

import android.bluetooth.BluetoothGattCharacteristic

class CharacteristicValue {
    var value: ByteArray? = null

    companion object {
        fun fromCharacteristic(characteristic: BluetoothGattCharacteristic): CharacteristicValue? =
            characteristic.value?.let { CharacteristicValue().apply { value = it } }
    }
}
