/*
 * Runs on the main-looper handler that GuiReader posts to, mapping each event id and value to a
 * call on GuiReader's listener and doing nothing while it is null; unmatched ids, such as 50, call
 * onGuiEvent(0).
 */
package unnamed

import android.os.Handler
import android.os.Message
import com.torlarel.api.interfaces.ExaminationStateListener

object GuiHandlerCallback : Handler.Callback {
    override fun handleMessage(message: Message): Boolean {
        when (message.what) {
            10 -> GuiReader.listener?.onHeadsetStateChanged(message.obj == 11)
            20 -> GuiReader.listener?.onChargerStateChanged(message.obj == 21)
            // Any value other than 41 means stop.
            40 -> if (message.obj == 41) GuiReader.listener?.onButtonStart() else GuiReader.listener?.onButtonStop()
            60 -> if (message.obj == 61) {
                GuiReader.listener?.onJackStateChanged(ExaminationStateListener.SMJackStates.empty)
            } else if (message.obj == 62) {
                GuiReader.listener?.onJackStateChanged(ExaminationStateListener.SMJackStates.headphones)
            }
            else -> GuiReader.listener?.onGuiEvent(0)
        }
        return true
    }

}
