/*
 * Screen for entering a temperature by hand, built with an empty argument bundle. The base class
 * keeps the entered number in value. getRequestValues turns that number into a Temperature stamped
 * with the current time. The inner callback sends that Temperature through the setter use case
 * loader. On success the screen resets the number and calls back to leave. On failure it shows an
 * error dialog and keeps the entry.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.temperature.manually;

import android.app.Fragment;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Temperature;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallbackImpl;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.manually.MeasureManuallyViewController;

import java.util.Date;

public class TemperatureManuallyViewController extends MeasureManuallyViewController<Temperature, MeasureManuallyViewController.Callback> {

    /**************************************************************************
     * STATIC CONSTRUCTORS
     **************************************************************************/

    public static TemperatureManuallyViewController newInstance() {
        final TemperatureManuallyViewController fragment = new TemperatureManuallyViewController();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**************************************************************************
     * MEASURE MANUALLY VIEW CONTROLLER
     **************************************************************************/

    @Override
    protected void loadViewData() {
        super.loadViewData();
        setTitle(getString(R.string.temperature));
        setMessage(getString(R.string.temperature_enter_manually));
    }

    @Override
    protected int getLayoutValueId() {
        return R.layout.view_temperature_measure;
    }

    // Set image dimensions

    @Override
    public void prepareView() {
        super.prepareView();
        final ImageView imageView = valueLayout.findViewById(R.id.measure_value_image_view);
        final ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // 25 dp is converted to pixels with the screen density; at density 2.0 the height becomes
        // 50 px. Only the height is changed, and the width keeps its layout value.
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
    }

    @Override
    protected Temperature getRequestValues() {
        // Entries above 99 are read as tenths of a degree, and smaller ones as whole degrees. For
        // example, 372 becomes 37.2 and 37 becomes 37.0, while 100 becomes 10.0. The timestamp is
        // the current time in milliseconds.
        return new Temperature(value > 99 ? (double) value / 10 : (double) value, new Date().getTime());
    }

    @Override
    protected UseCaseCallbackImpl getSetLastMeasureUseCaseImpl() {
        return new SetLastTemperatureCallbackUseCaseImpl(this, genericErrorHandler);
    }

    /**************************************************************************
     * USE CASES IMPLEMENTATIONS
     **************************************************************************/

    private class SetLastTemperatureCallbackUseCaseImpl extends UseCaseCallbackImpl<Temperature, Void, String> {

        SetLastTemperatureCallbackUseCaseImpl(Fragment context, UseCaseCallback.ErrorHandler errorHandler) {
            super(context, errorHandler);
        }

        @Override
        public Loader<UseCaseResponse<Void, String>> onCreateLoader(int id, Bundle args) {
            // The inherited request is passed to the setter use case as its input.
            return useCaseProvider.getSetTemperatureUseCase(request);
        }

        @Override
        public void onSuccess(Void response) {
            super.onSuccess(response);
            // Both loading indicators are hidden before value is reset to 0, so the next manual
            // entry starts from zero before the callback leaves the screen.
            hideLoading();
            dialogManager.hideLoadingFragment();
            value = 0;
            callback.measureManuallyBack();
        }

        @Override
        public void onError(String errorTag) {
            super.onError(errorTag);
            // Unlike success, value is not reset and the callback is not called, so the user stays
            // on the entry screen after the error dialog.
            hideLoading();
            dialogManager.hideLoadingFragment();
            dialogManager.showErrorDialog(errorTag, "Error");
            Log.i(LOG_TAG, "SetLastTemperatureUseCase onError " + errorTag);
        }

    }

}
