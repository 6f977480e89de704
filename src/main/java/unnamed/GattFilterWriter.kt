/*
 * Writes the chosen listen mode to the device as one GATT characteristic write and reports the
 * outcome through an optional completable subject. execute() starts the write. When complete()
 * receives the result, it runs the base handling first and then completes or fails the subject.
 */
package unnamed

import android.bluetooth.BluetoothGatt
import com.torlarel.lib.StethoLib
import io.reactivex.subjects.CompletableSubject

internal class GattFilterWriter(
    gatt: BluetoothGatt,
    private val type: StethoLib.ListenMode,
    private val writeSubject: CompletableSubject?,
    callbacks: GattRequest.RequestListener2
) : GattRequest(gatt, callbacks) {

    companion object {
        private val TAG = GattFilterWriter::class.simpleName!!
    }

    override fun complete(success: Boolean) {
        super.complete(success)
        // Nothing is signalled when no subject was passed or when the subject has already
        // completed.
        if (writeSubject != null && !writeSubject.hasComplete()) {
            if (success) {
                writeSubject.onComplete()
            } else {
                writeSubject.onError(Exception("GATT write failed"))
            }
        }
    }

    override fun execute() {
        writeFilterType()
    }

    private fun writeFilterType() {
        // The payload is a single byte holding the mode's enum ordinal, so the third ListenMode
        // constant sends 2, and reordering the constants changes what the device receives.
        writeCharacteristic(
            BleScanner.CONFIG_SERVICE,
            BleScanner.CONFIG_CHARACTERISTIC_8001,
            byteArrayOf(type.ordinal.toByte())
        )
    }

    override fun toString(): String {
        return "${super.toString()} filterType=$type"
    }
}
