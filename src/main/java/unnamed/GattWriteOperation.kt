/*
 * A GATT request that writes one display command to the device's stream characteristic and reports
 * the result to an optional CompletableSubject. The DisplayParam passed in is bound back to the
 * operation in init. execute() then calls the param's send(), which builds a byte frame and writes
 * it through the owner's writeCharacteristic. Each frame starts with a command byte from 1 to 6,
 * followed by its data, mostly enum ordinals, so enum order is part of the bytes sent. shouldRetry
 * always returns false.
 */
package unnamed

import android.bluetooth.BluetoothGatt
import com.torlarel.data.AudioPoint
import io.reactivex.subjects.CompletableSubject

class GattWriteOperation(
        gatt: BluetoothGatt,
        val param: DisplayParam,
        private val writeCallback: CompletableSubject?,
        callbacks: GattRequest.RequestListener2
) : GattRequest(gatt, callbacks) {
    init {
        // Every param's sendCommand throws unless owner is set, so this binding must happen before
        // execute(); reusing a param in a new operation rebinds it to that operation.
        param.owner = this
    }

    override fun toString(): String {
        return super.toString() + " ${param}"
    }

    override fun execute() {
        sendParam()
    }

    fun sendParam() {
        param.send()
    }

    override fun shouldRetry(): Boolean {
        return false
    }

    override fun complete(success: Boolean) {
        super.complete(success)
        // After a successful completion, hasComplete is true and later calls leave the subject
        // alone.
        if (writeCallback != null && !writeCallback.hasComplete()) {
            if (success)
                writeCallback.onComplete()
            else
                writeCallback.onError(Exception("GATT write failed"))
        }
    }

    /**
     * Base of every display command; owner is the operation carrying it, and send() writes through
     * it.
     */
    abstract class DisplayParam {
        var owner: GattWriteOperation? = null
        abstract fun send()
    }

    class DisplayFuncParam(val display: GattWriteOperation.DisplayFuncParam.DisplayFunc) : DisplayParam() {
        /**
         * The ordinal is the byte sent after code 1; for example, recording gives [1, 3].
         * Reordering or inserting entries changes the bytes.
         */
        enum class DisplayFunc {
            none,
            main,
            exam,
            recording,
            upload
        }

        override fun send() {
            sendCommand()
        }

        fun sendCommand() {
            // Throws when send() runs on a param that was never attached to an operation.
            val owner = owner ?: throw IllegalArgumentException("DisplayNewFuncParam cannot be null")
            owner.writeCharacteristic(
                    BleScanner.STREAM_SERVICE,
                    BleScanner.STREAM_CHARACTERISTIC_8701,
                    byteArrayOf(
                            1,
                            display.ordinal.toByte())
            )
        }

        override fun toString(): String {
            return "${javaClass.simpleName} display=${display}"
        }
    }

    class DisplayIconParam(val display: GattWriteOperation.DisplayIconParam.IconType) : GattWriteOperation.DisplayParam() {
        /**
         * The ordinal follows code 2; for example, examFinished gives [2, 6].
         */
        enum class IconType {
            none,
            logo,
            success,
            fail,
            lungs,
            heart,
            examFinished
        }

        override fun send() {
            sendCommand()
        }

        fun sendCommand() {
            val owner = owner ?: throw IllegalArgumentException("DisplayIcon cannot be null")
            owner.writeCharacteristic(
                    BleScanner.STREAM_SERVICE,
                    BleScanner.STREAM_CHARACTERISTIC_8701,
                    byteArrayOf(
                            2,
                            display.ordinal.toByte())
            )
        }

        override fun toString(): String {
            return "${javaClass.simpleName} display=${display}"
        }
    }

    class DisplayBodyPartParam(
            val display: GattWriteOperation.DisplayBodyPartParam.BodyPartType
    ) : GattWriteOperation.DisplayParam() {
        /**
         * The ordinal follows code 3; for example, lungsBack gives [3, 2] and babyHeart gives [3,
         * 6].
         */
        enum class BodyPartType {
            none,
            lungsFront,
            lungsBack,
            heart,
            babyLungsFront,
            babyLungsBack,
            babyHeart
        }

        override fun send() {
            sendCommand()
        }

        fun sendCommand() {
            val owner = owner ?: throw IllegalArgumentException("DisplayNewBodyPartParam cannot be null")
            owner.writeCharacteristic(
                    BleScanner.STREAM_SERVICE,
                    BleScanner.STREAM_CHARACTERISTIC_8701,
                    byteArrayOf(
                            3,
                            display.ordinal.toByte())
            )
        }

        override fun toString(): String {
            return "${javaClass.simpleName} display=${display}"
        }
    }

    class BodyAudioParam(val lungs: Boolean, val points: List<AudioPoint>) : GattWriteOperation.DisplayParam() {
        /**
         * Ordinals 0 to 3 are the per-point bytes of the code-4 frame.
         */
        enum class AudioPointState {
            off,
            notRecNotSel,
            notRecSel,
            rec
        }

        override fun send() {
            sendCommand()
        }

        fun sendCommand() {
            val owner = owner ?: throw IllegalArgumentException("DisplayNewBodyAudioPointParam cannot be null")
            // Only the lungs variant writes; for heart, send() returns without any write.
            if (lungs) {
                // A selected point is sent as notRecSel (2) whatever its own state; other points
                // send their state's ordinal. For example, points [rec, selected, off] give the
                // frame [4, 3, 2, 0].
                val pts = points.map { pt ->
                    (if (pt.isSelectedPoint) AudioPointState.notRecSel else pt.state).ordinal.toByte()
                }
                owner.writeCharacteristic(
                        BleScanner.STREAM_SERVICE,
                        BleScanner.STREAM_CHARACTERISTIC_8701,
                        byteArrayOf(4) + pts
                )
            }
        }

        override fun toString(): String {
            return "Audio points: [${if (lungs) "lungs" else "heart"}] "+ points.joinToString(
                    "\n",
                    "\n",
                    "\n"
            )
        }
    }

    class AudioPointsParam(val points: List<AudioPoint>) : GattWriteOperation.DisplayParam() {
        override fun send() {
            sendCommand()
        }

        fun sendCommand() {
            val owner = owner ?: throw IllegalArgumentException("DisplayNewBodyAudioPointParam cannot be null")
            // Two bytes per point follow code 5. Each coordinate is scaled by 255 and truncated,
            // so 0.5 becomes 127 and 1.0 becomes 255; toByte keeps only the low 8 bits.
            val pts = byteArrayOf(5) + points.flatMap { pt ->
                val x = pt.uiInfo.stethoscopeCoordinates.x
                val y = pt.uiInfo.stethoscopeCoordinates.y
                listOf(
                        (x * 255.0f).toInt().toByte(),
                        (y * 255.0f).toInt().toByte()
                )
            }
            owner.writeCharacteristic(
                    BleScanner.STREAM_SERVICE,
                    BleScanner.STREAM_CHARACTERISTIC_8701,
                    pts
            )
        }

        override fun toString(): String {
            return "Audio points: " + points.joinToString(
                    "\n",
                    "\n",
                    "\n"
            )
        }
    }

    class RecordingParam(val progress: Int) : GattWriteOperation.DisplayParam() {
        override fun send() {
            sendCommand()
        }

        fun sendCommand() {
            val owner = owner ?: throw IllegalArgumentException("DisplayNewRecordingParam cannot be null")
            // Frame [6, progress, 0]. Only the low 8 bits of progress are sent.
            owner.writeCharacteristic(
                    BleScanner.STREAM_SERVICE,
                    BleScanner.STREAM_CHARACTERISTIC_8701,
                    byteArrayOf(
                            6,
                            progress.toByte(),
                            0)
            )
        }
    }

    /**
     * Always false, so this operation never reports that it is waiting on completion.
     */
    fun isAwaitingCompletion(): Boolean {
        return false
    }
}
