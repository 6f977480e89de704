/*
 * Receives GUI characteristic values as an RxJava observer, decodes each packet by its first byte
 * and posts numeric events through a main-looper Handler, where GuiHandlerCallback turns them into
 * listener calls. Type 1 packets carry headset and charger bits, type 3 an LED value that becomes
 * start, stop or event 50, and type 2 a jack bit. Errors go straight to the listener on the
 * calling thread.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import android.os.Message
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Parses data from the stethoscope's GUI characteristic and posts the resulting events
 * to the listener on the main thread.
 */


object GuiReader: Observer<CharacteristicValue> {
    var listener: UpdateListener? = null
        /**
         * Replacing the listener also forgets the last jack state.
         */
        @Synchronized set(value) {
            field = value
            lastJackState = null
        }


    private var lastJackState: Boolean? = null
    private val TAG = GuiReader::class.java.toString()

    @Synchronized
    override fun onError(e: Throwable) {
        listener?.onError(e)
    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(raw: CharacteristicValue) {
        handleGuiPacket(raw.value)
    }

    override fun onComplete() {
    }

    // event ids and values are interpreted by GuiHandlerCallback
    fun handleGuiPacket(data : ByteArray?) {
        data!!
        val buttonState = data[0] == 1.toByte()
        val ledState = data[0] == 3.toByte()
        val otherFlags = data[0] == 2.toByte()
        if (buttonState) {
            // Type 1 packets must be exactly three bytes; any other length is logged and dropped.
            if(data.size != 3){
                LogHub.btLogger.error(TAG, "BT GUI data size=${data.size}, should be 3")
                return
            }
            // Bit 0 of byte 1 is the headset; in byte 2 bit 0 is the charger and bit 1 charging,
            // and either one reports the charger as attached.
            val headsetAttached = (data[1].toInt() and 0x01) == 0x01
            val chargerAttached = (data[2].toInt() and 0x01) == 0x01
            val charging = (data[2].toInt() and 0x02) == 0x02
            lastJackState = headsetAttached
            //post events to the main thread
            postEvent(10, if (headsetAttached) 11 else 12)
            postEvent(20, if (chargerAttached || charging) 21 else 22)
        } else if (ledState) {
            val greenLed = data[1] == 8.toByte()
            val redLed = data[1] == 16.toByte()
            val amberLed = data[1] == 32.toByte()
            if (greenLed) {
                postEvent(40, 41)
            } else if (redLed) {
                postEvent(40, 42)
            } else if (amberLed) {
                postEvent(50, null)
            }
        } else if (otherFlags) {
            postEvent(60, if ((data[1].toInt() and 0x01) == 0x01) 62 else 61)
        }
    }

    /**
     * Bound to the main looper, so every listener call coming from postEvent runs on the main
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper(), GuiHandlerCallback)

    fun postEvent(id: Int, arg : Int?) {
        handler.sendMessage(Message.obtain(handler, id, arg))
    }




}
