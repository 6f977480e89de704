/*
 * Confirms a finished oxygen reading and saves it. newInstance parcels the user and the measure
 * into the arguments. loadViewData shows the formatted value, the message and the ok/ko
 * diagnostic. The save callback sends the inherited request to the set-oxygen use case and, on
 * success, hides both loading indicators before returning through callback.measureSuccessBack.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.oxygen.measure_success;

import android.app.Fragment;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.SPO2H;
import com.pelbetor.cordova.plugin.logic.domain_objects.user.User;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallbackImpl;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measure_success.MeasureSuccessViewController;

public class OxygenSuccessViewController extends MeasureSuccessViewController<SPO2H, MeasureSuccessViewController.Callback> {

    /**
     * User and measure are stored as Parcelables, so they survive fragment re-creation.
     */
    public static OxygenSuccessViewController newInstance(User user, SPO2H measure) {
        OxygenSuccessViewController fragment = new OxygenSuccessViewController();
        Bundle args = new Bundle();
        args.putParcelable("arg_user", user);
        args.putParcelable("arg_measure", measure);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected UseCaseCallbackImpl getSetLastMeasureUseCaseImpl() {
        // Each call builds a new save callback tied to this fragment and the shared
        // genericErrorHandler.
        return new SetLastOxygenCallbackUseCaseImpl(this, genericErrorHandler);
    }

    private class SetLastOxygenCallbackUseCaseImpl extends UseCaseCallbackImpl<SPO2H, Void, String> {

        SetLastOxygenCallbackUseCaseImpl(Fragment fragment, UseCaseCallback.ErrorHandler errorHandler) {
            super(fragment, errorHandler);
        }

        @Override
        public Loader<UseCaseResponse<Void, String>> onCreateLoader(int id, Bundle args) {
            // The loader is built from the inherited request; the loader id and args are not used.
            return useCaseProvider.getSetOxygenUseCase(request);
        }

        @Override
        public void onSuccess(Void response) {
            super.onSuccess(response);
            // Both loading indicators are cleared before the callback moves away from this screen.
            hideLoading();
            dialogManager.hideLoadingFragment();
            callback.measureSuccessBack();
        }

        @Override
        public void onError(String error) {
            // On failure, both loading indicators are cleared, the error is shown in a dialog and
            // logged, and the screen stays open.
            super.onError(error);
            hideLoading();
            dialogManager.hideLoadingFragment();
            dialogManager.showErrorDialog(error, "Error");
            Log.i(LOG_TAG, "SetLastOxygenUseCase onError " + error);
        }
    }
    @Override
    protected int getLayoutValueId() {
        return R.layout.view_oxygen_measure;
    }

    @Override
    protected void loadViewData() {
        // super runs first; measure is dereferenced right after, so it must already be set when
        // this runs.
        super.loadViewData();
        setTitle(getString(R.string.oxygen_body));
        // The oxygen_with_simbol format wraps the SPO2H's own formatted value.
        setValue(String.format(getString(R.string.oxygen_with_simbol), measure.getFormattedSpo2h()));
        setMessage(getString(R.string.oxygen_success_message));
        setValueDiagnostic(measure.getSpo2hValue());

    }

    /**
     * Same threshold rule as the home screen: below SPO2H.OXYGEN_OK is ko, and equal or above is
     * ok. diagnosticImageView is not declared in this class, so it comes from the superclass and
     * must be set before this runs.
     */
    private void setValueDiagnostic(double value) {
        if (value < SPO2H.OXYGEN_OK) {
            setValueMessage(getString(R.string.oxygen_ko_oxygen));
            setValueMessageColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.meassure_color_ko));
            diagnosticImageView.setColorFilter(getActivity().getResources().getColor(R.color.meassure_color_ko));
            setValueColor(getActivity().getResources().getColor(R.color.meassure_color_ko));
        } else {
            setValueMessage(getString(R.string.oxygen_ok_oxygen));
            setValueMessageColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.meassure_color_ok));
            diagnosticImageView.setColorFilter(getActivity().getResources().getColor(R.color.meassure_color_ok));
            setValueColor(getActivity().getResources().getColor(R.color.meassure_color_ok));
        }
    }

}
