package unnamed;

import androidx.annotation.Nullable;

import com.torlarel.api.interfaces.ExaminationStateListener;

/**
 * Events of the stethoscope's own controls, read from its GUI characteristic by GuiReader.
 */
public interface UpdateListener {
    void onHeadsetStateChanged(boolean attached);

    void onChargerStateChanged(boolean attached);

    void onButtonStart();

    void onButtonStop();

    /**
     * states may be null, so handlers must accept a missing jack state.
     */
    void onJackStateChanged(@Nullable ExaminationStateListener.SMJackStates states);

    void onGuiEvent(int event);

    void onError(Throwable throwable);
}
