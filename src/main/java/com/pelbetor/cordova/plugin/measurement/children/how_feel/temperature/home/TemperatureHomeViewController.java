/*
 * Temperature screen of the measure-home flow: it loads the last saved temperature and shows it,
 * and it can start a new reading. newInstance packs the take-measure, tutorial and operative-type
 * arguments. The base class is given the layout and the loader callback through getLayoutValueId
 * and getLastMeasureUseCaseImpl. When the loader succeeds, the inner callback fills the value, the
 * fever diagnostic and the date texts. If takeMeasure is set, it then starts a delayed connection
 * once. Measure failures come back through onMeasureError, where a timeout goes to the screen
 * callback and any other reason goes to healthMonitorFragmentManager.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.temperature.home;

import android.app.Fragment;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Temperature;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.MeasureFailType;
import com.pelbetor.cordova.plugin.logic.managers.TimeManager;
import com.pelbetor.cordova.plugin.logic.objects.OperativeType;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallbackImpl;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetLastTemperatureUseCase;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.home.MeasureHomeViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.temperature.measuring.TemperatureMeasuringDialogViewController;

import java.util.Date;

public class TemperatureHomeViewController extends MeasureHomeViewController<Temperature, MeasureHomeViewController.Callback> implements TemperatureMeasuringDialogViewController.Callback {

    /**************************************************************************
     * STATIC CONSTRUCTORS
     **************************************************************************/

    public static TemperatureHomeViewController newInstance(boolean takeMeasure, boolean showMeasureTutorial) {
        TemperatureHomeViewController fragment = new TemperatureHomeViewController();

        Bundle arguments = new Bundle();
        // These string keys must match the keys used wherever the fragment arguments are read
        // back. The operative type is stored as a Serializable.
        arguments.putBoolean("arg_take_measure", takeMeasure);
        arguments.putBoolean("arg_show_tutorial", showMeasureTutorial);
        arguments.putSerializable("arg_operative", OperativeType.TEMPERATURE);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**************************************************************************
     * MEASURE HOME VIEW CONTROLLER
     **************************************************************************/

    @Override
    protected int getLayoutValueId() {
        return R.layout.view_temperature_measure;
    }

    @Override
    protected UseCaseCallbackImpl getLastMeasureUseCaseImpl() {
        // A new callback object is built on each call, bound to this fragment and to the shared
        // genericErrorHandler.
        return new GetLastTemperatureUsecaseCallbackImpl(this, genericErrorHandler);
    }

    @Override
    protected void loadViewData() {
        // The base setup runs first, and then the temperature title, button text and success
        // message are set on top of it.
        super.loadViewData();
        setTitle(getString(R.string.temperature));
        setButtonText(getString(R.string._take_meassure));
        setMessage(getString(R.string.temperature_success_message));
    }

    /**************************************************************************
     * LISTENERS
     **************************************************************************/

    @Override
    public void onMeasureError(final MeasureFailType reason) {
        // MeasureFailType is switched on as an enum, so a null reason throws a
        // NullPointerException here. TIMEOUT reports to the callback with true, and every other
        // reason is handed to the fragment manager.
        switch (reason) {
            case TIMEOUT:
                callback.onMeasureTakenError(true);
                break;
            default:
                healthMonitorFragmentManager.onMeasureError(reason);
        }
    }

    /**************************************************************************
     * USE CASES IMPLEMENTATIONS
     **************************************************************************/

    private class GetLastTemperatureUsecaseCallbackImpl extends UseCaseCallbackImpl<Void, GetLastTemperatureUseCase.OkOutput, String> {

        GetLastTemperatureUsecaseCallbackImpl(Fragment context, UseCaseCallback.ErrorHandler errorHandler) {
            super(context, errorHandler);
        }

        @Override
        public Loader<UseCaseResponse<GetLastTemperatureUseCase.OkOutput, String>> onCreateLoader(int id, Bundle args) {
            // The loader comes from useCaseProvider, and the id and args are ignored.
            return useCaseProvider.getGetLastTemperatureUseCase();
        }

        @Override
        public void onSuccess(GetLastTemperatureUseCase.OkOutput response) {
            super.onSuccess(response);
            // The user and the temperature are stored in inherited fields, so later code reads
            // them there and not from the response.
            user = response.getUser();
            measure = response.getTemperature();
            // A null temperature means no earlier reading exists. Only the empty text is shown,
            // and the diagnostic and date views keep whatever they already held.
            if (measure != null) {
                final Date date = measure.getDate();
                setValue(String.format(getString(R.string.temperature_with_simbol), measure.getFormattedTemperature()));
                setValueDiagnostic(measure.getValue());
                // daysBetween is passed twice: once to pick the plural form and once as the format
                // argument. For a reading 3 days old, quantity 3 picks the locale's plural form
                // for 3 and 3 fills the text.
                setLastMeasureDaysTextView(
                        getResources().getQuantityString(R.plurals.temperature_last_measure_days, timeManager.daysBetween(date, new Date()),
                                timeManager.daysBetween(date, new Date())));
                // The date is split into day, month name and year, which fill the three
                // placeholders of measure_last_date.
                final String day = timeManager.toString(date, TimeManager.TimeFormat.D);
                final String month = timeManager.toString(date, TimeManager.TimeFormat.MMMM);
                final String year = timeManager.toString(date, TimeManager.TimeFormat.YYYY);
                setLastDayValueTextView(String.format(getString(R.string.measure_last_date), day, month, year));
            } else {
                setValue(getString(R.string.temperature_empty));
            }
            // The plain loading fragment is hidden only when the measuring loading dialog is not
            // showing.
            if (!dialogManager.isShowingMeasuringLoading()) {
                dialogManager.hideLoadingFragment();
            }
            // takeMeasure is cleared right after connecting, so later reloads of the last measure
            // do not reconnect.
            if (takeMeasure) {
                connectDelayed();
                takeMeasure = false;
            }
        }

        @Override
        public void onError(String errorTag) {
            super.onError(errorTag);
            // The error tag is shown in a dialog with the fixed title "Error".
            dialogManager.showErrorDialog(errorTag, "Error");
            Log.i(LOG_TAG, "GetLastTemperatureUseCase onError " + errorTag);
        }
    }

    /**************************************************************************
     * OTHER
     **************************************************************************/

    private void setValueDiagnostic(final double value) {
        // The comparison includes the threshold, so a value exactly equal to TEMPERATURE_FEVER
        // counts as high. Each branch sets the message text, the message colour, the icon and the
        // value colour together.
        if (value >= Temperature.TEMPERATURE_FEVER) {
            setValueMessage(getString(R.string.measure_value_high));
            setValueMessageColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.meassure_color_ko));
            diagnosticImageView.setImageResource(R.drawable.ico_termometro_alto);
            setValueColor(getActivity().getResources().getColor(R.color.meassure_color_ko));
        } else {
            setValueMessage(getString(R.string.measure_value_ok));
            setValueMessageColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.meassure_color_ok));
            diagnosticImageView.setImageResource(R.drawable.ico_termometro_normal);
            setValueColor(getActivity().getResources().getColor(R.color.meassure_color_ok));
        }

    }
}
