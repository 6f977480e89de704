/*
 * A fragment that lets the user type a pulse value by hand. It sets the pulse title and prompt,
 * renders the current value, and gives the base controller an SPO2H request and a loader-backed
 * save callback. That callback hides loading on either outcome. On success it clears the value and
 * returns through the base callback; on error it shows a dialog.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.manually;

import android.app.Fragment;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.SPO2H;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallbackImpl;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.manually.MeasureManuallyViewController;

import java.text.DecimalFormat;
import java.util.Date;

public class PulseManuallyViewController extends MeasureManuallyViewController<SPO2H, MeasureManuallyViewController.Callback> {


    public static PulseManuallyViewController newInstance() {
        Bundle args = new Bundle();

        PulseManuallyViewController fragment = new PulseManuallyViewController();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void loadViewData() {
        super.loadViewData();

        setTitle(getString(R.string.pulse_body));
        setMessage(getString(R.string.pulse_enter_manually));
    }

    @Override
    protected SPO2H getRequestValues() {
        // Wraps the entered value with -1 as the first constructor argument and the current epoch
        // milliseconds as the third.
        return new SPO2H(-1, value, new Date().getTime());
    }

    @Override
    protected UseCaseCallbackImpl getSetLastMeasureUseCaseImpl() {
        return new SetLastPulseCallbackUseCaseImpl(this, genericErrorHandler);
    }

    @Override
    protected void showValue(int value) {
        // Zero shows the empty placeholder. Values below 1000, negatives included, go through
        // "#.#", which prints no decimals for an int (72 gives "72"). At 1000 or more the shown
        // text is left unchanged.
        if(value == 0)
            setValue(getString(R.string.pulse_empty));
        else if(value < 1000) {
            DecimalFormat decimalFormat = new DecimalFormat("#.#");
            setValue(decimalFormat.format(value));
        }
    }

    @Override
    protected int getLayoutValueId() {
        return R.layout.view_pulse_measure;
    }

    private class SetLastPulseCallbackUseCaseImpl extends UseCaseCallbackImpl<SPO2H, Void, String> {

        SetLastPulseCallbackUseCaseImpl(Fragment context, UseCaseCallback.ErrorHandler errorHandler) {
            super(context, errorHandler);
        }

        @Override
        public Loader<UseCaseResponse<Void, String>> onCreateLoader(int id, Bundle args) {
            // Passes the inherited request to the pulse-saving use case; the returned loader
            // reports through onSuccess or onError.
            return useCaseProvider.getSetPulseUseCase(request);
        }

        @Override
        public void onSuccess(Void success) {
            super.onSuccess(success);
            hideLoading();
            // With value reset to 0, a later showValue renders the empty placeholder instead of
            // the saved reading.
            value = 0;
            callback.measureManuallyBack();
        }

        @Override
        public void onError(String error) {
            // No callback fires here, so the screen is not left while the error dialog is up.
            super.onError(error);
            hideLoading();
            dialogManager.hideLoadingFragment();
            dialogManager.showErrorDialog(error, "Error");
            Log.i(LOG_TAG, "SetLastPulseCallbackUseCaseImpl onError " + error);
        }
    }
}
