/*
 * Shows the home screen for one kind of blood strip measure: cholesterol, uric acid, or glucose
 * for any other type. It loads the user and their last measure of that kind through a
 * loader-backed use case. It then shows the value, an in-range or out-of-range diagnostic, and how
 * long ago and on which date the measure was taken, or an empty placeholder when there is no
 * measure. Once loading succeeds, it can start a new measure if one was requested, and only once.
 * Results from the measuring dialog stop the health monitor and go to the screen callback as a
 * success or an error.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.bloodmeasure.home;

import android.app.Fragment;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.BloodMeasure;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.BloodMeasureType;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Cholesterol;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Glucose;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.UricAcid;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.BloodMeasureFailType;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.BloodMeasureScaleType;
import com.pelbetor.cordova.plugin.logic.managers.TimeManager;
import com.pelbetor.cordova.plugin.logic.objects.OperativeType;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallbackImpl;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetLastBloodMeasureUseCase;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.bloodmeasure.measuring.BloodMeasuringDialogViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.home.MeasureHomeViewController;

import java.util.Date;

public class BloodMeasureHomeViewController extends MeasureHomeViewController<BloodMeasure, MeasureHomeViewController.Callback> implements BloodMeasuringDialogViewController.Callback {


    /**
     * Only CHOLESTEROL and URIC_ACID have their own branch; every other type falls to GLUCOSE
     * through the default case. The two flags and the operative type go into the argument bundle,
     * so they survive fragment re-creation.
     */
    public static BloodMeasureHomeViewController newInstance(BloodMeasureType type,
                                                             boolean takeMeasure, boolean showTutorial) {
        OperativeType operativeType;
        switch (type) {
            case CHOLESTEROL:
                operativeType = OperativeType.CHOLESTEROL;
                break;
            case URIC_ACID:
                operativeType = OperativeType.URIC_ACID;
                break;
            default:
                operativeType = OperativeType.GLUCOSE;
                break;
        }
        BloodMeasureHomeViewController view = new BloodMeasureHomeViewController();

        Bundle args = new Bundle();
        args.putBoolean("arg_take_measure", takeMeasure);
        args.putBoolean("arg_show_tutorial", showTutorial);
        args.putSerializable("arg_operative", operativeType);
        view.setArguments(args);
        return view;
    }


    @Override
    protected int getLayoutValueId() {
        return R.layout.view_blood_measure;
    }

    @Override
    protected UseCaseCallbackImpl getLastMeasureUseCaseImpl() {
        // Maps the operative type back to a BloodMeasureType so the use case fetches the last
        // measure of the same kind. For example, OperativeType.URIC_ACID requests
        // BloodMeasureType.URIC_ACID, while a null or unlisted operative requests GLUCOSE.
        GetLastBloodMeasureUsecaseCallbackImpl impl = new GetLastBloodMeasureUsecaseCallbackImpl(this,
                genericErrorHandler);
        if (OperativeType.CHOLESTEROL.equals(operative)) {
            impl.setRequestValues(BloodMeasureType.CHOLESTEROL);
        } else if (OperativeType.URIC_ACID.equals(operative)) {
            impl.setRequestValues(BloodMeasureType.URIC_ACID);
        } else {
            impl.setRequestValues(BloodMeasureType.GLUCOSE);
        }
        return impl;
    }

    @Override
    protected void loadViewData() {
        // The base setup runs first, so the title, message and button text set below replace
        // whatever it puts there.
        super.loadViewData();
        if (OperativeType.CHOLESTEROL.equals(operative)) {
            this.setTitle(getString(R.string.cholesterol));
            // The message is filled with the high and low limits, taken from a fresh instance of
            // the matching measure class and formatted in the current scale type. All three
            // branches use the same format string.
            this.setMessage(String.format(getString(R.string.glucose_success_message),
                    new Cholesterol().getFormattedValueHigh(managersProvider.getHealthMonitorManager().getBloodMeasureScaleType())
            , new Cholesterol().getFormattedValueLow(managersProvider.getHealthMonitorManager().getBloodMeasureScaleType())));

        } else if (OperativeType.URIC_ACID.equals(operative)) {
            this.setTitle(getString(R.string.uric_acid));
            this.setMessage(String.format(getString(R.string.glucose_success_message),
                    new UricAcid().getFormattedValueHigh(managersProvider.getHealthMonitorManager().getBloodMeasureScaleType())
                    , new UricAcid().getFormattedValueLow(managersProvider.getHealthMonitorManager().getBloodMeasureScaleType())));

        } else {
            this.setTitle(getString(R.string.glucose));
            this.setMessage(String.format(getString(R.string.glucose_success_message),
                    new Glucose().getFormattedValueHigh(managersProvider.getHealthMonitorManager().getBloodMeasureScaleType())
                    , new Glucose().getFormattedValueLow(managersProvider.getHealthMonitorManager().getBloodMeasureScaleType())));
        }

        this.setButtonText(getString(R.string._take_meassure));
    }

    @Override
    public void onMeasureFinished(BloodMeasure measure) {
        // The monitor is stopped before any result is reported, so the device session ends whether
        // or not the value is usable.
        healthMonitorFragmentManager.stop();
        // This replaces the last-measure value loaded earlier, so later uses of the field see the
        // new reading.
        this.measure = measure;
        // A reading that fails isRightValue goes to the error path, with the same false flag that
        // onMeasureError passes.
        if (measure.isRightValue()) {
            callback.onMeasureTakenSuccess(user, measure);
        } else {
            callback.onMeasureTakenError(false);
        }
    }

    /**
     * A failure that ended the strip measure (no paper module, no blood sample in time, unknown)
     * leads to the error screen.
     */
    @Override
    public void onMeasureError(BloodMeasureFailType reason) {
        // The reason is not examined, so every failure type produces the same stop and error call.
        healthMonitorFragmentManager.stop();
        callback.onMeasureTakenError(false);
    }

    /**
     * A value that is neither high nor low gets the OK text and colour. Otherwise high is checked
     * before low, so a measure flagged as both shows the high text. Both branches set the same
     * icon.
     */
    private void setValueDiagnostic(BloodMeasure measure) {
        if (!measure.isValueHigh() && !measure.isValueLow()) {
            setValueMessage(getString(R.string.measure_value_ok));
            this.setValueMessageColor(ContextCompat.getColor(getActivity().getApplicationContext(),
                    R.color.meassure_color_ok));
            this.diagnosticImageView.setImageResource(R.drawable.ico_glucose);

            this.setValueColor(getActivity().getResources().getColor(R.color.meassure_color_ok));
        } else {
            if (measure.isValueHigh()) {
                setValueMessage(getString(R.string.measure_value_high));
            } else {
                setValueMessage(getString(R.string.measure_value_low));

            }
            this.setValueMessageColor(ContextCompat.getColor(getActivity().getApplicationContext(),
                    R.color.meassure_color_ko));
            this.diagnosticImageView.setImageResource(R.drawable.ico_glucose);
            this.setValueColor(getActivity().getResources().getColor(R.color.meassure_color_ko));
        }
    }

    /**
     * INNER CLASS
     */

    private class GetLastBloodMeasureUsecaseCallbackImpl extends
            UseCaseCallbackImpl<BloodMeasureType, GetLastBloodMeasureUseCase.OkOutput, String> {

        /**
         * Bound to this fragment and the shared generic error handler passed in from
         * getLastMeasureUseCaseImpl.
         */
        GetLastBloodMeasureUsecaseCallbackImpl(Fragment context,
                                               UseCaseCallback.ErrorHandler errorHandler) {
            super(context, errorHandler);
        }

        @Override
        public Loader<UseCaseResponse<GetLastBloodMeasureUseCase.OkOutput, String>> onCreateLoader(int id,
                                                                                                   Bundle args) {
            // The request is the BloodMeasureType set in getLastMeasureUseCaseImpl, so the loader
            // fetches that kind of measure.
            return useCaseProvider.getGetLastBloodMeasureUseCase(request);
        }

        @Override
        public void onSuccess(GetLastBloodMeasureUseCase.OkOutput response) {
            super.onSuccess(response);

            // The user and measure are stored in the outer fields. onMeasureTakenSuccess later
            // receives this user, and onMeasureFinished overwrites the measure.
            user = response.getUser();
            measure = response.getBloodMeasure();

            if (measure != null) {

                Date date = measure.getDate();
                BloodMeasureHomeViewController.this.setValue(measure.getFormattedMeassure(
                        managersProvider.getHealthMonitorManager().getBloodMeasureScaleType()));
                BloodMeasureHomeViewController.this.setValueDiagnostic(measure);

                // daysBetween is passed twice: once to pick the plural form and once as the number
                // in the text. For example, 1 day picks the singular form and shows 1.
                setLastMeasureDaysTextView(getResources().getQuantityString(R.plurals.glucose_last_measure_days,
                        timeManager.daysBetween(date, new Date()),
                        timeManager.daysBetween(date, new Date())));

                // Day, month name and year are formatted separately to fill the three placeholders
                // of the last-date string.
                String day = timeManager.toString(date, TimeManager.TimeFormat.D);
                String month = timeManager.toString(date, TimeManager.TimeFormat.MMMM);
                String year = timeManager.toString(date, TimeManager.TimeFormat.YYYY);

                setLastDayValueTextView(String.format(getString(R.string.measure_last_date),
                        day, month, year
                ));

            } else {
                // The MG scale is checked first, so in that scale uric acid also gets the generic
                // MG placeholder. The uric acid placeholder appears only for other scales.
                if (BloodMeasureScaleType.MG.equals(managersProvider.getHealthMonitorManager().getBloodMeasureScaleType())) {
                    setValue(getString(R.string.blood_measure_empty_mg));
                } else if (OperativeType.URIC_ACID.equals(operative)) {
                    setValue(getString(R.string.uric_acid_measure_empty));
                } else {
                    setValue(getString(R.string.blood_measure_empty));
                }

            }

            // The loading fragment is hidden only while the measuring loading dialog is not
            // showing.
            if (!dialogManager.isShowingMeasuringLoading()) dialogManager.hideLoadingFragment();

            // The flag is cleared after connecting, so a later reload of the last measure does not
            // start another measure.
            if (takeMeasure) {
                connectDelayed();
                takeMeasure = false;
            }
        }

        @Override
        public void onError(String message) {
            // After the base handling, the message is shown in a dialog titled "Error" and logged.
            super.onError(message);
            dialogManager.showErrorDialog(message, "Error");
            Log.i(LOG_TAG, "GetLastBloodMeasureUsecase onError " + message);
        }
    }


}
