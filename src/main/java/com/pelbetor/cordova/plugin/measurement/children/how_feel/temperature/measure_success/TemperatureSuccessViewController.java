/*
 * Shows the result screen for a finished temperature reading. A factory packs the reading and the
 * user into fragment arguments. loadViewData then fills in the title, the formatted value and the
 * message, and a fever check picks the colours and the thermometer icon. Saving the reading runs
 * through a loader-backed use case callback. On success it hides both loading indicators and
 * returns through the callback. On failure it hides them and shows an error dialog. The measure,
 * callback, dialogManager and diagnosticImageView used here are inherited, not declared in this
 * class.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.temperature.measure_success;

import android.app.Fragment;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Temperature;
import com.pelbetor.cordova.plugin.logic.domain_objects.user.User;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallbackImpl;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measure_success.MeasureSuccessViewController;

public class TemperatureSuccessViewController extends MeasureSuccessViewController<Temperature, MeasureSuccessViewController.Callback> {

    /**
     * Both objects go in as Parcelable arguments, so they survive fragment recreation. The
     * "arg_measure" and "arg_user" keys must stay in step with the code that reads these arguments
     * back.
     */
    public static TemperatureSuccessViewController newInstance(User user, Temperature measure) {

        TemperatureSuccessViewController instance = new TemperatureSuccessViewController();

        Bundle args = new Bundle();
        args.putParcelable("arg_measure", measure);
        args.putParcelable("arg_user", user);
        instance.setArguments(args);

        return instance;
    }

    @Override
    protected UseCaseCallbackImpl getSetLastMeasureUseCaseImpl() {
        // Hands the base class the temperature-specific save callback. Each call builds a new
        // instance tied to this fragment and the shared genericErrorHandler.
        return new SetLastTemperatureCallbackUseCaseImpl(this, genericErrorHandler);
    }

    @Override
    protected int getLayoutValueId() {
        return R.layout.view_temperature_measure;
    }

    /**
     * The type parameters are a Temperature request, Void success data and a String error. Its
     * loader runs the set-temperature use case on the inherited request field.
     */
    private class SetLastTemperatureCallbackUseCaseImpl extends UseCaseCallbackImpl<Temperature, Void, String> {

        SetLastTemperatureCallbackUseCaseImpl(Fragment context, UseCaseCallback.ErrorHandler errorHandler) {
            super(context, errorHandler);
        }

        @Override
        public Loader<UseCaseResponse<Void, String>> onCreateLoader(int i, Bundle bundle) {
            // The loader id and bundle are ignored. The request comes from the callback's own
            // state.
            return useCaseProvider.getSetTemperatureUseCase(request);
        }

        @Override
        public void onSuccess(Void data) {
            // super runs first, so the base success handling happens before the loading indicators
            // are hidden and control leaves the screen.
            super.onSuccess(data);
            // Two separate indicators are cleared: the view's own loading state and the dialog
            // manager's loading fragment.
            hideLoading();
            dialogManager.hideLoadingFragment();
            // The screen hands control back through measureSuccessBack only after a successful
            // save.
            callback.measureSuccessBack();
        }

        @Override
        public void onError(String error) {
            super.onError(error);
            hideLoading();
            dialogManager.hideLoadingFragment();
            // On error the screen stays where it is. The error text is shown in a dialog titled
            // "Error" and also logged.
            dialogManager.showErrorDialog(error, "Error");
            Log.i(LOG_TAG, "SetLastTemperatureUseCase onError " + error);
        }
    }

    @Override
    protected void loadViewData() {
        // super runs first, then the temperature texts set the title, value and message.
        super.loadViewData();
        setTitle(getString(R.string.temperature));
        // The formatted temperature is inserted into the temperature_with_simbol format resource.
        // The diagnosis below uses the raw double instead.
        setValue(String.format(getString(R.string.temperature_with_simbol), measure.getFormattedTemperature()));
        setMessage(getString(R.string.temperature_success_message));

        setValueDiagnostic(measure.getValue());
    }

    private void setValueDiagnostic(double value) {
        // The threshold is inclusive. A value equal to TEMPERATURE_FEVER counts as fever and gets
        // the ko message, colour and high thermometer icon. Anything lower gets the ok set.
        if(value >= Temperature.TEMPERATURE_FEVER) {
            setValueMessage(getString(R.string.temperature_ko_temperature));
            setValueMessageColor(ContextCompat.getColor(getActivity().getApplicationContext(),R.color.meassure_color_ko));
            diagnosticImageView.setImageResource(R.drawable.ico_termometro_alto);
            setValueColor(getActivity().getResources().getColor(R.color.meassure_color_ko));
        } else {
            setValueMessage(getString(R.string.temperature_ok_temperature));
            setValueMessageColor(ContextCompat.getColor(getActivity().getApplicationContext(),R.color.meassure_color_ok));
            setValueColor(getActivity().getResources().getColor(R.color.meassure_color_ok));
            diagnosticImageView.setImageResource(R.drawable.ico_termometro_normal);
        }
    }
}
