/*
 * A result screen for an ECG measurement. It takes a user and an ECG from its arguments, writes
 * the measure's formatted RR max, RR min, heart rate, HRV, BR and mood into text views, and draws
 * the stored waveform. prepareView must run before setWave, because it creates the ECGDrawWave
 * that setWave writes into; onResume posts the drawing to the main thread. Saving goes through an
 * inner loader callback that returns via the base callback on success or shows an error dialog on
 * failure.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.measure_success;

import android.app.Fragment;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.ECG;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.SPO2H;
import com.pelbetor.cordova.plugin.logic.domain_objects.user.User;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallbackImpl;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measure_success.MeasureSuccessViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.views.ECGDrawWave;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.views.WaveView;

import java.util.List;

public class PulseSuccessViewController extends MeasureSuccessViewController<ECG, MeasureSuccessViewController.Callback> {

    /**
     * PulseSuccessViewController_ViewBinding fills these views and sets them back to null on
     * unbind, so they are only usable between those two points.
     */
    @BindView(R.id.measure_value_ecgwaveview)
    protected WaveView ecgWaveView;

    @BindView(R.id.measure_sucess_rrmax_value_text_view)
    protected TextView rrmaxTextView;

    @BindView(R.id.measure_sucess_rrmin_value_text_view)
    protected TextView rrminTextView;

    @BindView(R.id.measure_sucess_pulse_value_text_view)
    protected TextView pulseTextView;

    @BindView(R.id.measure_sucess_hrv_value_text_view)
    protected TextView hrvTextView;

    @BindView(R.id.measure_sucess_br_value_text_view)
    protected TextView brTextView;

    @BindView(R.id.measure_sucess_mood_value_text_view)
    protected TextView moodTextView;

    /**
     * Null until prepareView runs; that method attaches it to ecgWaveView, and setWave
     * dereferences it.
     */
    private ECGDrawWave ecgDrawWave;

    /**
     * Both objects go into the arguments as Parcelables under "arg_user" and "arg_measure", so
     * they survive fragment re-creation.
     */
    public static PulseSuccessViewController newInstance(User user, ECG measure) {
        Bundle args = new Bundle();

        PulseSuccessViewController fragment = new PulseSuccessViewController();
        args.putParcelable("arg_user", user);
        args.putParcelable("arg_measure", measure);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected UseCaseCallbackImpl getSetLastMeasureUseCaseImpl() {
        return new SetLastECGCallbackUseCaseImpl(this, genericErrorHandler);
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_ecg_sucess;
    }

    @Override
    protected int getLayoutValueId() {
        return R.layout.view_ecg_measure;
    }

    @Override
    public void prepareView() {
        this.ecgDrawWave = new ECGDrawWave();
        ecgWaveView.setDrawWave(ecgDrawWave);
    }

    @Override
    protected void loadViewData() {
        super.loadViewData();

        setTitle(getString(R.string.pulse_body));

        // The measure supplies each figure already formatted as text, and it is written into its
        // view unchanged.
        setRRMax(measure.getRRMaxFormatedValue());
        setRRMin(measure.getRRMinFormatedValue());
        setPulse(measure.getFormattedHeartRate());
        setHRV(measure.getHrvFormatedValue());
        setBR(measure.getBRFormatedValue());
        setMood(measure.getFormattedMood(getActivity()));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Posting moves the drawing to a later pass of the main loop instead of running it inside
        // onResume. isAdded skips the work if the fragment was detached before the post ran. The
        // cast to ECG is what gives access to getWave.
        new Handler(Looper.getMainLooper()).post(() -> {
            if(isAdded())
                setWave(((ECG) measure).getWave());
        });
    }

    public void setRRMax(String RRMax) {
        rrmaxTextView.setText(RRMax);
    }

    public void setRRMin(String rrmin) {
        rrminTextView.setText(rrmin);
    }

    public void setPulse(String pulse) {
        pulseTextView.setText(pulse);
    }

    public void setHRV(String HRV) {
        hrvTextView.setText(HRV);
    }

    public void setBR(String BR) {
        brTextView.setText(BR);
    }

    public void setMood(String mood) {
        moodTextView.setText(mood);
    }

    /**
     * Each call replaces the earlier trace: the drawer is cleared, then set to 25 mm/s paper speed
     * and 10 mm/mV gain before the samples are added.
     */
    public void setWave(List<Float> waveData) {
        ecgDrawWave.clear();
        ecgDrawWave.setPagerSpeed(ECGDrawWave.PagerSpeed.VAL_25MM_PER_SEC);
        ecgDrawWave.setGain(ECGDrawWave.Gain.VAL_10MM_PER_MV);
        ecgDrawWave.addDataList(waveData);
    }

    private void setValueDiagnostic(double value) {
        diagnosticImageView.setVisibility(View.GONE);
        // Only a value strictly above SPO2H.PULSE_OK counts as high; a value equal to PULSE_OK
        // takes the OK branch. The diagnostic image is hidden either way, and the message and the
        // value get the same color.
        if (value > SPO2H.PULSE_OK) {
            setValueMessage(getString(R.string.measure_value_high));
            setValueMessageColor(ContextCompat.getColor(getActivity().getApplicationContext(),
                    R.color.pulse_color_ko));
            setValueColor(getActivity().getResources()
                    .getColor(R.color.pulse_color_ko));
        }
        else {
            setValueMessage(getString(R.string.measure_value_ok));
            setValueMessageColor(ContextCompat.getColor(getActivity().getApplicationContext(),
                    R.color.meassure_color_ok));
            setValueColor(getActivity().getResources()
                    .getColor(R.color.meassure_color_ok));
        }
    }

    private class SetLastECGCallbackUseCaseImpl extends UseCaseCallbackImpl<ECG, Void, String> {

        SetLastECGCallbackUseCaseImpl(Fragment context, UseCaseCallback.ErrorHandler errorHandler) {
            super(context, errorHandler);
        }

        @Override
        public Loader<UseCaseResponse<Void, String>> onCreateLoader(int id, Bundle args) {
            // Passes the inherited request to the ECG-saving use case; the returned loader reports
            // through onSuccess or onError.
            return useCaseProvider.getSetECGUseCase(request);
        }

        @Override
        public void onSuccess(Void success) {
            super.onSuccess(success);
            hideLoading();
            // Both loading indicators are closed before control goes back through
            // measureSuccessBack.
            dialogManager.hideLoadingFragment();
            callback.measureSuccessBack();
        }

        @Override
        public void onError(String error) {
            // No callback fires on failure, so the screen stays while the error dialog shows and
            // the message is logged at info level.
            super.onError(error);
            hideLoading();
            dialogManager.hideLoadingFragment();
            dialogManager.showErrorDialog(error, "Error");
            Log.i(LOG_TAG, "SetLastECGUseCase onError " + error);
        }
    }
}
