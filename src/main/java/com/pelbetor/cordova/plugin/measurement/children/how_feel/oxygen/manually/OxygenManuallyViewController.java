/*
 * Lets the user type an oxygen saturation value and saves it as a new reading. getRequestValues
 * turns the inherited value into an SPO2H stamped with the current time. The save callback sends
 * the inherited request to the set-oxygen use case. On success it resets the value and returns
 * through callback.measureManuallyBack; on error it clears both loading indicators and shows a
 * dialog. showValue renders the current entry.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.oxygen.manually;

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
import java.text.NumberFormat;
import java.util.Date;

public class OxygenManuallyViewController extends MeasureManuallyViewController<SPO2H, MeasureManuallyViewController.Callback> {

    /**
     * Arguments are an empty Bundle, so there are no options to pass.
     */
    public static OxygenManuallyViewController newInstance() {
        OxygenManuallyViewController fragment = new OxygenManuallyViewController();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected int getLayoutValueId() {
        return R.layout.view_oxygen_measure;
    }

    @Override
    protected void loadViewData() {
        super.loadViewData();
        setTitle(getString(R.string.oxygen_body));
        setMessage(getString(R.string.oxygen_enter_manually));
    }

    @Override
    protected SPO2H getRequestValues() {
        // The timestamp is the current time in epoch milliseconds, taken when the request is
        // built.
        return new SPO2H(value, -1, new Date().getTime());
    }

    @Override
    protected UseCaseCallbackImpl getSetLastMeasureUseCaseImpl() {
        return new SetLastOxygenCallbackUseCaseImpl(this, genericErrorHandler);
    }

    /**
     * Save callback: it takes an SPO2H request, has no success output and reports a String error.
     */
    private class SetLastOxygenCallbackUseCaseImpl extends UseCaseCallbackImpl<SPO2H, Void, String> {

        SetLastOxygenCallbackUseCaseImpl(Fragment fragment, UseCaseCallback.ErrorHandler errorHandler) {
            super(fragment, errorHandler);
        }

        @Override
        public Loader<UseCaseResponse<Void, String>> onCreateLoader(int id, Bundle args) {
            return useCaseProvider.getSetOxygenUseCase(request);
        }

        @Override
        public void onSuccess(Void response) {
            super.onSuccess(response);
            hideLoading();
            // The entry is reset to 0, the value that showValue renders as the empty text, and
            // then control leaves through the callback.
            value = 0;
            callback.measureManuallyBack();
        }

        @Override
        public void onError(String error) {
            super.onError(error);
            // Both the base loading view and the dialog manager's loading fragment are hidden
            // before the error dialog appears.
            hideLoading();
            dialogManager.hideLoadingFragment();
            dialogManager.showErrorDialog(error, "Error");
            Log.i(LOG_TAG, "SetLastOxygenUseCase onError " + error);
        }
    }

    @Override
    protected void showValue(int value) {
        // 0 means nothing entered yet. Values under 1000 go through "#.#", which prints an int
        // without a fraction (97 becomes "97"). Values of 1000 or more leave the display as it
        // was.
        if (value == 0) {
            setValue(getString(R.string.oxygen_empty));
        } else if (value < 1000) {
            NumberFormat fm = new DecimalFormat("#.#");
            setValue(fm.format(value));
        }
    }

}
