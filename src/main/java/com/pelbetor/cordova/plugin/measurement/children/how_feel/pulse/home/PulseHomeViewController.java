/*
 * Fills the pulse home screen from the latest ECG and the latest pulse entered by hand. The ECG
 * callback runs first: it draws the wave, fills RR max/min, heart rate, HRV, BR, mood and date,
 * and then restarts the pulse read. The pulse callback compares the two dates and chooses which
 * heart rate becomes the headline value and diagnostic. Both callbacks share the base-class
 * measure field, so the pulse choice depends on the ECG result having been stored first. setWave
 * also depends on prepareView, which creates the wave drawer it uses.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.home;

import android.app.Fragment;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.R2;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.ECG;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.SPO2H;
import com.pelbetor.cordova.plugin.logic.managers.TimeManager;
import com.pelbetor.cordova.plugin.logic.objects.OperativeType;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallbackImpl;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetLastECGUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetLastPulseUseCase;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.home.MeasureHomeViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.TutorialDialogFactory;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.measuring.ECGMeasuringDialogViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.views.ECGDrawWave;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.views.WaveView;
import com.pelbetor.cordova.plugin.videoroom.video.utils.ArrayUtils;

import java.util.Date;
import java.util.List;

public class PulseHomeViewController extends MeasureHomeViewController<ECG, MeasureHomeViewController.Callback> implements ECGMeasuringDialogViewController.Callback {

    @BindView(R2.id.measure_home_rrmax_value_text_view)
    protected TextView rrmaxTextView;

    @BindView(R2.id.measure_home_rrmin_value_text_view)
    protected TextView rrminTextView;

    @BindView(R2.id.measure_home_pulse_value_text_view)
    protected TextView pulseTextView;

    @BindView(R2.id.measure_home_hrv_value_text_view)
    protected TextView hrvTextView;

    @BindView(R2.id.measure_home_br_value_text_view)
    protected TextView brTextView;

    @BindView(R2.id.measure_home_mood_value_text_view)
    protected TextView moodTextView;


    @BindView(R2.id.measure_value_ecgwaveview)
    protected WaveView ecgWaveView;

    /**
     * Created only in prepareView; setWave dereferences it, so calling setWave earlier throws.
     */
    private ECGDrawWave ecgDrawWave;

    /**
     * Holds the pulse callback instance so the ECG success handler can stop and run it again; it
     * is null until initCallbacks has run.
     */
    private GetLastPulseUsecaseCallbackImpl getLastPulseUseCase;
    // ==========================================================================================
    // FACTORY

    public static PulseHomeViewController newInstance(boolean offlineMode, boolean takeMeasure, boolean showTutorial) {
        // The arguments go into a Bundle on the fragment, and the operative type is always PULSE
        // here whatever flags are passed.
        PulseHomeViewController viewController = new PulseHomeViewController();

        Bundle bundle = new Bundle();
        bundle.putBoolean("arg_take_measure", takeMeasure);
        bundle.putBoolean("arg_show_tutorial", showTutorial);
        bundle.putBoolean("arg_offline", offlineMode);
        bundle.putSerializable("arg_operative", OperativeType.PULSE);
        viewController.setArguments(bundle);

        return viewController;
    }

    // ==========================================================================================
    // PROTECTED MEASURE HOME VIEW CONTROLLER IMPLEMENTATION

    @LayoutRes
    @Override
    protected int getLayoutValueId() {
        // Supplies the inner value layout holding the wave and extra readings, as distinct from
        // the whole screen layout returned by getContentView.
        return R.layout.view_ecg_measure;
    }

    @Override
    protected void loadViewData() {
        super.loadViewData();
        setTitle(getString(R.string.pulse_body));
        setButtonText(getString(R.string._take_meassure));
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_ecg_home;
    }


    @Override
    protected UseCaseCallback[] initCallbacks() {
        // Appends the pulse callback after the base class's callbacks; the assignment inside the
        // array keeps a reference to the same instance that gets registered.
        return ArrayUtils.concat(super.initCallbacks(), new UseCaseCallback[] {
                getLastPulseUseCase = new GetLastPulseUsecaseCallbackImpl(this, this.genericErrorHandler)
        });
    }

    @Override
    protected UseCaseCallbackImpl getLastMeasureUseCaseImpl() {
        // Each call builds a new ECG callback, which the base class uses to load the last measure.
        return new PulseHomeViewController.GetLastECGUsecaseCallbackImpl(this, this.genericErrorHandler);
    }

    // ==========================================================================================
    // PUBLIC METHODS

    public void setRRMax(String value) {
        this.rrmaxTextView.setText(value);
    }

    public void setRRMin(String value) {
        this.rrminTextView.setText(value);
    }

    public void setPulse(String value) {
        this.pulseTextView.setText(value);
    }

    public void setHRV(String value) {
        this.hrvTextView.setText(value);
    }

    public void setBR(String value) {
        this.brTextView.setText(value);
    }

    public void setMood(String value) {
        this.moodTextView.setText(value);
    }

    public void setWave(List<Float> values) {
        // Clearing first means a reload replaces the previous trace instead of appending to it;
        // the scale is then set to standard ECG paper, 25 mm/s and 10 mm/mV, before the samples
        // are added.
        this.ecgDrawWave.clear();
        this.ecgDrawWave.setPagerSpeed(ECGDrawWave.PagerSpeed.VAL_25MM_PER_SEC);
        this.ecgDrawWave.setGain(ECGDrawWave.Gain.VAL_10MM_PER_MV);
        this.ecgDrawWave.addDataList(values);
    }

    @Override
    public void prepareView() {
        // The value layout shows the last pulse, from the ECG or entered by hand.
        super.prepareView();

        // The tutorial button is looked up under ELECTROCARDIOGRAM, not PULSE, and is hidden when
        // the factory returns no dialog for it.
        this.tutorialButton.setVisibility(TutorialDialogFactory.getDialog(OperativeType.ELECTROCARDIOGRAM, false) == null ? View.GONE : View.VISIBLE);

        this.ecgDrawWave = new ECGDrawWave();
        this.ecgWaveView.setDrawWave(this.ecgDrawWave);
    }

    // ==========================================================================================
    // PRIVATE METHODS

    private void showDate(Date timestamp) {
        String day = timeManager.toString(timestamp, TimeManager.TimeFormat.D);
        String monthName = timeManager.toString(timestamp, TimeManager.TimeFormat.MMMM);
        String year = timeManager.toString(timestamp, TimeManager.TimeFormat.YYYY);

        // The day count both picks the plural form and fills its placeholder: 3 days between the
        // measure and now picks the plural entry for 3 and shows 3 in it.
        setLastMeasureDaysTextView(getResources().
                getQuantityString(R.plurals.temperature_last_measure_days,
                        timeManager.daysBetween(timestamp, new Date()),
                        timeManager.daysBetween(timestamp, new Date())
                        ));

        // The format string receives day, full month name and year in that order.
        setLastDayValueTextView(String.format(getString(R.string.measure_last_date), day, monthName, year));
    }

    private void setValueDiagnostic(double value) {
        // Only values strictly above PULSE_OK are marked high with the KO colour; a value equal to
        // it counts as OK.
        if (value > SPO2H.PULSE_OK) {
            this.setValueMessage(getString(R.string.measure_value_high));
            this.setValueMessageColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.pulse_color_ko));
            this.setValueColor((getActivity().getResources().getColor(R.color.pulse_color_ko)));
        } else {
            this.setValueMessage(getString(R.string.measure_value_ok));
            this.setValueMessageColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.meassure_color_ok));
            this.setValueColor((getActivity().getResources().getColor(R.color.meassure_color_ok)));
        }
    }

    // ==========================================================================================
    // LOADERS CALLBACKS

    private class GetLastECGUsecaseCallbackImpl extends UseCaseCallbackImpl<Void, GetLastECGUseCase.OkOutput, String> {

        GetLastECGUsecaseCallbackImpl(Fragment context, UseCaseCallback.ErrorHandler errorHandler) {
            super(context, errorHandler);
        }

        @Override
        public Loader<UseCaseResponse<GetLastECGUseCase.OkOutput, String>> onCreateLoader(int id, Bundle args) {
           // The loader comes from the shared use-case provider, and its result arrives in
           // onSuccess or onError below.
           return useCaseProvider.getGetLastECGUseCase();
        }

        @Override
        public void onSuccess(GetLastECGUseCase.OkOutput response) {
            super.onSuccess(response);
            // measure and user are base-class fields; measure stays null when no ECG exists, and
            // the pulse callback later reads it in that state.
            measure = response.getECG();
            user = response.getUser();

            if (measure != null) {

                setWave(measure.getWave());

                setRRMax(measure.getRRMaxFormatedValue());

                setRRMin(measure.getRRMinFormatedValue());

                setPulse(measure.getFormattedHeartRate());

                setHRV(measure.getHrvFormatedValue());

                setBR(measure.getBRFormatedValue());

                setMood(measure.getFormattedMood(getActivity()));

                showDate(measure.getDate());
            }

            // A pulse entered by hand is saved with the heart rates, apart from the ECGs: it is
            // read next, and the newer of the two is the pulse shown.
            useCaseHandler.stopLoader(getLastPulseUseCase);
            // Stopping the loader before executing it again makes each ECG result start a new
            // pulse read.
            useCaseHandler.execute(getLastPulseUseCase);

            // The loading fragment is left up while a measuring dialog is shown, so an active
            // measurement keeps its progress view.
            if (!dialogManager.isShowingMeasuringLoading()) {
                dialogManager.hideLoadingFragment();
            }

            // The flag is cleared after the first success, so later reloads do not start another
            // measurement.
            if (takeMeasure) {
                connectDelayed();
                takeMeasure = false;
            }
        }

        @Override
        public void onError(String response) {
            super.onError(response);
            // Errors are shown in a dialog titled "Error" and also logged; the pulse read is not
            // started on this path.
            dialogManager.showErrorDialog(response, "Error");
            Log.i(LOG_TAG, "GetLastECGUseCase onError " + response);
        }
    }


    private class GetLastPulseUsecaseCallbackImpl extends UseCaseCallbackImpl<Void, GetLastPulseUseCase.OkOutput, String> {

        GetLastPulseUsecaseCallbackImpl(Fragment context, UseCaseCallback.ErrorHandler errorHandler) {
            super(context, errorHandler);
        }

        @Override
        public Loader<UseCaseResponse<GetLastPulseUseCase.OkOutput, String>> onCreateLoader(int id, Bundle args) {
            return useCaseProvider.getGetLastPulseUseCase();
        }

        @Override
        public void onSuccess(GetLastPulseUseCase.OkOutput response) {
            super.onSuccess(response);
            SPO2H pulse = response.getSpo2H();
            // The hand-entered pulse wins only if it exists and the ECG is missing or strictly
            // older: an ECG on the 10th and a pulse on the 12th show the pulse and its date, while
            // equal dates keep the ECG.
            if (pulse != null && (measure == null || pulse.getDate().after(measure.getDate()))) {
                setValue(pulse.getFormattedHeartRate());
                setValueDiagnostic(pulse.getHeartRateValue());
                showDate(pulse.getDate());
            } else if (measure != null) {
                // The date is not shown again here because the ECG callback already showed it.
                setValue(measure.getFormattedHeartRate());
                setValueDiagnostic(measure.getHeartRateValue());
            } else {
                // With neither reading, only the empty text is set; the diagnostic message and
                // colours keep whatever they had before.
                setValue(getString(R.string.pulse_empty));
            }
        }

        @Override
        public void onError(String response) {
            super.onError(response);
            // Handled like the ECG error: a dialog titled "Error" plus a log line.
            dialogManager.showErrorDialog(response, "Error");
            Log.i(LOG_TAG, "GetLastPulseUseCase onError " + response);
        }
    }
}
