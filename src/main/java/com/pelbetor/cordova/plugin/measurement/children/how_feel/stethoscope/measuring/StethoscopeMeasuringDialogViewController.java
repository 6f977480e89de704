/*
 * Records one stethoscope sound and uploads it, driven by the nullable recording buffer and
 * recordingDone. While recording is null the dialog is idle. The first take press allocates the
 * buffer and starts StethoscopeManager with this dialog as listener. Wave chunks are then appended
 * until onMeasureProcessing marks the buffer done, and the next press writes it to a file and runs
 * the upload use case. The volume and echo-mode listeners are registered in loadViewData and
 * cleared in onDestroyView.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.measuring;

import android.app.Fragment;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.BaseDialogViewController;
import com.pelbetor.cordova.plugin.logic.customs_views.HTMLTextView;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.MeasureFailType;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.stethoscope.StethoscopeManager;
import com.pelbetor.cordova.plugin.logic.torlarel.StethoscopeEchoModeListener;
import com.pelbetor.cordova.plugin.logic.torlarel.StethoscopeVolumeListener;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallbackImpl;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.SetStethoscopeUseCase;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.views.AudioWave;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.views.AudioWaveView;
import com.torlarel.ui.RecordingIndicatorView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import lt.zenvenix.obj.Constants;
import lt.zenvenix.stethoscope.DeviceInfo;

/**
 * Recording with the stethoscope that is not TorlaRel, shown once StethoscopeManager has connected.
 * It shows the device's serial, battery and volume, sets the volume and the heart or lungs mode,
 * records for StethoscopeManager.RECORD_TIME with the wave and, in heart mode, the heart rate, and
 * saves the recording with SetStethoscopeUseCase. The home hears of a saved recording, an error or
 * a cancel through the TorlaRel measuring dialog's Callback, which it implements for both.
 */
public class StethoscopeMeasuringDialogViewController extends BaseDialogViewController<TorlaRelMeasuringDialogViewController.Callback>
        implements StethoscopeManager.StethoscopeMeasureListener, StethoscopeVolumeListener, StethoscopeEchoModeListener {

    @BindView(R.id.measuring_container) RelativeLayout measuringContainer;
    @BindView(R.id.measuring_record_mute_imageview) ImageView muteImageView;
    @BindView(R.id.measuring_record_volume_imageview) ImageView volumeImageView;
    @BindView(R.id.measuring_record_seekbar) SeekBar volumeSeekBar;
    @BindView(R.id.measuring_message_textview) HTMLTextView messageTextview;
    @BindView(R.id.measuring_progress) RecordingIndicatorView progress;
    @BindView(R.id.measuring_2_progress) ProgressBar progress2;
    @BindView(R.id.measuring_audiowaveview) AudioWaveView mAudioWaveView;
    @BindView(R.id.measuring_heart_button) Button heartButton;
    @BindView(R.id.measuring_lungs_button) Button lungsButton;
    @BindView(R.id.measuring_rec_button_textview) TextView recTextview;
    @BindView(R.id.measuring_take_button_textview) TextView takeButton;
    @BindView(R.id.measuring_stethoscope_heart) ImageView heartImageview;
    @BindView(R.id.measuring_stethoscope_lungs) ImageView lungsImageview;
    @BindView(R.id.measuring_stethoscope_connected_textview) TextView connectedTextView;
    @BindView(R.id.measuring_selection_buttons_container) View buttonsContainer;
    @Nullable @BindView(R.id.measuring_serial_text_view) TextView serialTextView;

    private StethoscopeManager stethoscopeManager;
    private final AudioWave audioWave = new AudioWave();
    private SetStethoscopeUseCaseCallbackImpl setStethoscopeUseCase;

    /**
     * The PCM of the recording under way or waiting to be saved; null when there is none.
     */
    private ByteArrayOutputStream recording;
    /**
     * Set only by onMeasureProcessing and reset when a new recording starts. Together with a
     * non-null recording, it means the buffer is complete and ready to save.
     */
    private boolean recordingDone;
    /**
     * Taken from the last echo mode reported while idle. Once recording is non-null,
     * onEchoModeSwitch returns early, so the mode stays that of the recorded sound.
     */
    private int recordingMode;
    /**
     * True from the start of a seek bar touch to its end. While true, no volume is written to the
     * device and device-reported levels do not move the bar.
     */
    private boolean draggingVolume;

    /**
     * redo is the TorlaRel dialog's flag; a recording here always starts from none.
     */
    public static StethoscopeMeasuringDialogViewController newInstance(boolean redo) {
        return new StethoscopeMeasuringDialogViewController();
    }

    /**
     * Must run before loadViewData, which uses stethoscopeManager straight away.
     */
    public void setDependencies(ManagersProvider managersProvider) {
        stethoscopeManager = managersProvider.getStethoscopeManager();
    }

    @Override
    protected int getContentView() {
        return R.layout.dialog_stethoscope_measuring;
    }

    @Override
    public void prepareView() {
        super.prepareView();
        mAudioWaveView.setDrawWave(audioWave);
        // Each seek bar position is passed as is to setVolume, so the bar covers levels 0 to
        // EXCEPTION_VOLUME_LEVEL_MAX.
        volumeSeekBar.setMax(Constants.EXCEPTION_VOLUME_LEVEL_MAX);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Levels the device reports are shown without being written back; a drag is written
            // once, where it ends, as the device steps one level per write.
            @Override
            public void onProgressChanged(SeekBar seekBar, int level, boolean fromUser) {
                if (fromUser && !draggingVolume) {
                    stethoscopeManager.setVolume(level);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                draggingVolume = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                draggingVolume = false;
                stethoscopeManager.setVolume(seekBar.getProgress());
            }
        });
    }

    @Override
    protected void loadViewData() {
        super.loadViewData();
        mainView.setKeepScreenOn(true);
        // save relies on this callback, so it must exist before the take button can reach the save
        // branch.
        setStethoscopeUseCase = new SetStethoscopeUseCaseCallbackImpl(this, genericDialogErrorHandler);
        stethoscopeManager.setVolumeListener(this);
        stethoscopeManager.setEchoModeListener(this);

        DeviceInfo deviceInfo = stethoscopeManager.getDeviceInfo();
        // The serial view is optional in the layout, and the device info may not be available yet.
        if (serialTextView != null && deviceInfo != null) {
            serialTextView.setText(String.format("SN: %s", deviceInfo.getSn()));
        }
        connectedTextView.setText(getString(R.string.stethoscope_connected_battery, stethoscopeManager.getBatteryLevel()));
        // Feeding the manager's current values through the dialog's own listener methods syncs the
        // UI once. Later changes arrive through the listeners registered above.
        onVolumeLevelChanged(stethoscopeManager.getVolumeLevel());
        onEchoModeSwitch(stethoscopeManager.getEchoMode());
        showState();
    }

    @Override
    public void onDestroyView() {
        stethoscopeManager.setVolumeListener(null);
        stethoscopeManager.setEchoModeListener(null);
        // Only a measure still filling the buffer is stopped. After onMeasureProcessing or an
        // error, isRecording is false and stopMeasure is not called.
        if (isRecording()) {
            stethoscopeManager.stopMeasure();
        }
        audioWave.destroy();
        super.onDestroyView();
    }

    private boolean isRecording() {
        // True from the first take press until onMeasureProcessing. It is false after an error,
        // because onMeasureError nulls recording.
        return recording != null && !recordingDone;
    }

    /**
     * Mode buttons while nothing is recorded, the recording mark while recording, and the take
     * button's word for the next step: record, or save.
     */
    private void showState() {
        // Three states are shown. With no buffer: mode buttons visible, "record" label and a
        // placement hint. While recording: the rec mark and the "recording" label. When done: the
        // "save" label.
        buttonsContainer.setVisibility(recording == null ? View.VISIBLE : View.GONE);
        recTextview.setVisibility(isRecording() ? View.VISIBLE : View.GONE);
        takeButton.setText(recording == null ? R.string.stethoscope_record
                : recordingDone ? R.string._save : R.string.stethoscope_recording);
        if (recording == null) {
            // The hint is only written while idle, so it never overwrites the heart rate or the
            // done message.
            messageTextview.setText(getString(recordingMode == Constants.ECHO_MODE_HS
                    ? R.string.stethoscope_place_heart : R.string.stethoscope_place_lungs));
        }
    }

    /*------------------ Buttons -------------------*/

    @OnClick(R.id.measuring_heart_button)
    void heartButtonClick() {
        // The selection is not applied here; the buttons, images and recordingMode change only
        // when the manager reports the switch through onEchoModeSwitch.
        stethoscopeManager.setEchoMode(Constants.ECHO_MODE_HS);
    }

    @OnClick(R.id.measuring_lungs_button)
    void lungsButtonClick() {
        stethoscopeManager.setEchoMode(Constants.ECHO_MODE_LS);
    }

    @OnClick(R.id.measuring_take_button)
    void takeMeasureButton() {
        // Presses while recording, or while an upload is running, fall through both branches and
        // do nothing.
        if (recording == null) {
            // The buffer must exist before startMeasure, because onMeasureWave writes into it.
            recording = new ByteArrayOutputStream();
            recordingDone = false;
            audioWave.clear();
            progress.onProgressChanged(0);
            showState();
            messageTextview.setText(getString(R.string.stethoscope_recording_message));
            stethoscopeManager.startMeasure(this);
        } else if (recordingDone && progress2.getVisibility() != View.VISIBLE) {
            save();
        }
    }

    @OnClick(R.id.measuring_cancel_button)
    void cancelButton() {
        dismiss();
        callback.onStethoCancelClicked();
    }

    @OnClick(R.id.measuring_close_button)
    void closeButton() {
        dismiss();
        callback.onStethoCancelClicked();
    }

    /**
     * The recording goes to a PCM file, which SetStethoscopeUseCase uploads as WAV.
     */
    private void save() {
        // The millisecond timestamp gives each save its own name in the app's private files
        // directory.
        File file = new File(getActivity().getFilesDir(), "stethoscope_" + System.currentTimeMillis() + ".pcm");
        try (FileOutputStream out = new FileOutputStream(file)) {
            recording.writeTo(out);
        } catch (Exception e) {
            Log.e(LOG_TAG, "save " + e);
            dialogManager.showErrorDialog(getString(R.string.stethoscope_save_error), "Error");
            // On a write failure nothing is uploaded and the buffer is kept, so another take press
            // tries again.
            return;
        }
        // Every error path of SetStethoscopeUseCaseCallbackImpl hides this again, which lets the
        // save guard in takeMeasureButton pass on a retry.
        progress2.setVisibility(View.VISIBLE);
        useCaseHandler.execute(setStethoscopeUseCase.setRequestValues(
                new SetStethoscopeUseCase.Input(file.getAbsolutePath(), recordingMode == Constants.ECHO_MODE_HS)));
    }

    /*------------------ StethoscopeManager -------------------*/

    @Override
    public void onVolumeLevelChanged(int currentVolumeLevel) {
        // While the user drags, device reports are ignored so the thumb does not jump under the
        // finger.
        if (!draggingVolume) {
            volumeSeekBar.setProgress(currentVolumeLevel);
        }
    }

    @Override
    public void onEchoModeSwitch(int echoMode) {
        // Mode reports are ignored once a buffer exists, so recordingMode, colours and the heart
        // flag sent on save match what was recorded.
        if (recording != null) {
            return;
        }
        recordingMode = echoMode;
        boolean heart = echoMode == Constants.ECHO_MODE_HS;
        heartButton.setSelected(heart);
        lungsButton.setSelected(!heart);
        heartImageview.setVisibility(heart ? View.VISIBLE : View.GONE);
        lungsImageview.setVisibility(heart ? View.GONE : View.VISIBLE);
        audioWave.changeColor(ContextCompat.getColor(getActivity(), heart ? R.color.ui_blue_pelbetor : R.color.green_light_2));
        showState();
    }

    @Override
    public void onMeasureWave(byte[] byteArray, int bytesPerSample, int numChannelsCapturing, int captureSamplingRate) {
        // Chunks are appended in arrival order as raw PCM, exactly as the manager delivers them.
        recording.write(byteArray, 0, byteArray.length);
        audioWave.addData(StethoscopeManager.bytesToShort(byteArray));
        // RECORD_TIME is taken in milliseconds. For example, with a RECORD_TIME of 20000, 8000 Hz,
        // 2 bytes per sample and one channel, the target is 20000 × 8000 × 2 × 1 / 1000 = 320000
        // bytes. At 160000 bytes the ring shows 0.5.
        long recordBytes = StethoscopeManager.RECORD_TIME * captureSamplingRate * bytesPerSample * numChannelsCapturing / 1000;
        // The ratio is capped at 1.0 in case more bytes arrive than the target.
        progress.onProgressChanged(Math.min(1.0, recording.size() / (double) recordBytes));
    }

    @Override
    public void onHeartRate(int heartRate) {
        // Rates are shown only in heart mode, and zero or negative readings are skipped.
        if (recordingMode == Constants.ECHO_MODE_HS && heartRate > 0) {
            messageTextview.setText(getString(R.string.stethoscope_heart_rate, heartRate));
        }
    }

    @Override
    public void onMeasureProcessing() {
        // From here isRecording is false and a take press saves, even before onMeasureResult
        // refreshes the button label.
        recordingDone = true;
        progress.onProgressChanged(1.0);
    }

    @Override
    public void onMeasureResult(int heartRate) {
        showState();
        messageTextview.setText(recordingMode == Constants.ECHO_MODE_HS && heartRate > 0
                ? getString(R.string.stethoscope_heart_rate_done, heartRate)
                : getString(R.string.stethoscope_recording_done));
    }

    @Override
    public void onMeasureError(MeasureFailType measureFailType) {
        // Dropping the buffer returns the dialog to its idle state. It also keeps onDestroyView
        // from calling stopMeasure after an error.
        recording = null;
        callback.onMeasureError(measureFailType);
    }

    /*------------------ Use cases -------------------*/

    private class SetStethoscopeUseCaseCallbackImpl extends UseCaseCallbackImpl<SetStethoscopeUseCase.Input, Void, String> {

        SetStethoscopeUseCaseCallbackImpl(Fragment context, UseCaseCallback.ErrorHandler errorHandler) {
            super(context, errorHandler);
        }

        @Override
        public Loader<UseCaseResponse<Void, String>> onCreateLoader(int id, Bundle args) {
            // request holds the input that save passed to setRequestValues.
            return useCaseProvider.getSetStethoscopeUseCase(request);
        }

        @Override
        public void onSuccess(Void response) {
            super.onSuccess(response);
            dismiss();
            callback.onMeasureFinished();
        }

        @Override
        public void onError(String message) {
            super.onError(message);
            // Hiding the progress bar here lets the take button save the kept buffer again.
            progress2.setVisibility(View.GONE);
            dialogManager.showErrorDialog(message, "Error");
        }

        @Override
        protected void networkUnavailable() {
            progress2.setVisibility(View.GONE);
            super.networkUnavailable();
        }

        @Override
        protected void genericError() {
            progress2.setVisibility(View.GONE);
            super.genericError();
        }
    }
}
