package unnamed;

import androidx.annotation.Nullable;

import com.torlarel.api.interfaces.ExaminationStateListener;

public interface UpdateListener {
    void onStart();

    void onStateChanged(boolean reset);

    void onProgress(byte progress);

    void onFinish();

    void onCompleted(boolean result);

    void onError(Throwable throwable);

    /**
     * states may be null, so handlers must accept a missing jack state.
     */
    void onJackStateChanged(@Nullable ExaminationStateListener.SMJackStates states);
}
