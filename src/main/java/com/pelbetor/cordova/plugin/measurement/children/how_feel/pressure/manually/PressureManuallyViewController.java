/*
 * Lets the user type a blood pressure by hand: digits go first into systolic and then into
 * diastolic, and the pair is saved through the set-pressure use case. showValue receives the
 * running number value and stores it in systolic or diastolic depending on nextValue. nextValue
 * turns true after a three-digit systolic or when the down button is pressed, and delete on an
 * empty diastolic turns it back to false. After a successful save every field is reset and the
 * host is asked to go back.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure.manually;

import android.app.Fragment;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import butterknife.BindView;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Pressure;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallbackImpl;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.manually.MeasureManuallyViewController;

import java.text.DecimalFormat;
import java.util.Date;

public class PressureManuallyViewController extends MeasureManuallyViewController<Pressure, MeasureManuallyViewController.Callback> {


    public static PressureManuallyViewController newInstance() {

        PressureManuallyViewController controller = new PressureManuallyViewController();
        Bundle args = new Bundle();
        controller.setArguments(args);

        return controller;
    }

    @Override
    protected void loadViewData() {
        super.loadViewData();

        // When the view is rebuilt during diastolic entry, systolic is shown with nextValue
        // briefly false. Then value is set to diastolic so that further digits extend the
        // diastolic number.
        if (nextValue){
            nextValue = false;
            showValue(systolic);
            nextValue = true;
            value = diastolic;
            showValue(value);
        }

        setTitle(getString(R.string.pressure_body));
        setMessage(getString(R.string.pressure_enter_manually));
    }

    @Override
    public void onClearClicked() {
        value = 0;
        systolic = 0;
        diastolic = 0;
        nextValue = false;
        setValue(getString(R.string.pressure_empty));
        setValue2(getString(R.string.pressure_empty));
    }

    @Override
    public void onSaveClicked() {
        // Saving does nothing until both numbers are non-zero, and no message is shown.
        if(systolic != 0 && diastolic != 0 )
            super.onSaveClicked();
    }

    /**
     * systolic and diastolic hold the two entered numbers, with 0 meaning empty. nextValue false
     * means digits go to systolic.
     */
    int systolic = 0;
    int diastolic = 0;
    boolean nextValue = false;

    @Override
    protected Pressure getRequestValues() {
        // The timestamp is the current time in milliseconds since the epoch.
        return new Pressure(systolic, diastolic, new Date().getTime());
    }

    @Override
    protected UseCaseCallbackImpl getSetLastMeasureUseCaseImpl() {
        return new SetLastPressureCallbackUseCaseImpl(this, genericErrorHandler);
    }


    private class SetLastPressureCallbackUseCaseImpl extends UseCaseCallbackImpl<Pressure, Void, String> {
        SetLastPressureCallbackUseCaseImpl(Fragment context, UseCaseCallback.ErrorHandler errorHandler) {
            super(context, errorHandler);
        }

        @Override
        public Loader<UseCaseResponse<Void, String>> onCreateLoader(int id, Bundle args) {
            return useCaseProvider.getSetPressureUseCase(request);
        }

        @Override
        public void onSuccess(Void response) {
            super.onSuccess(response);
            hideLoading();
            // Input state is cleared before going back, so a reused controller starts empty.
            value = 0;
            systolic = 0;
            diastolic = 0;
            nextValue = false;


            callback.measureManuallyBack();
        }

        @Override
        public void onError(String message) {
            super.onError(message);
            hideLoading();
            // Both the controller's loading and the dialog manager's loading fragment are hidden
            // before the error dialog appears.
            dialogManager.hideLoadingFragment();
            dialogManager.showErrorDialog(message, "Error");
            Log.i(LOG_TAG, "SetLastPressureUseCase onError " + message);
        }
    }


    @BindView(R.id.measure_manually_button_down)
    View buttonView;


    @Override
    public void onDeleteClicked() {
        // With diastolic empty, delete steps back into systolic. For example, 120 with no
        // diastolic puts 120 into value and switches to systolic entry before the parent's delete
        // runs.
        if (((int) value) == 0){
            nextValue = false;
            value = systolic;
        }
        super.onDeleteClicked();
    }

    @Override
    protected void showValue(int value) {


        // The key pad stops at three digits, so no value reaches 1000. Typing 1, 2,
        // 0 shows "12" and then "120", and at 120 input moves to diastolic.
        if (!nextValue) {
            systolic = value;

            // Zero shows the empty placeholder instead of a digit.
            if (value == 0) {
                setValue(getString(R.string.pressure_empty));
            } else if (value < 1000) {
                setValue(new DecimalFormat("#.#").format(value));

                // A three-digit systolic value moves input on to the diastolic value
                if (value > 99) {
                    nextValue = true;
                    this.value = 0;
                }
            }
        } else {
            // The diastolic branch never moves input on; it only stores and shows the number.
            diastolic = value;
            if (value == 0) {
                setValue2(getString(R.string.pressure_empty));
            } else if (value < 1000) {
                setValue2(new DecimalFormat("#.#").format(value));
            }

        }
    }

    public void onNextValueClicked() {
        // Lets a two-digit systolic such as 95 be finished by hand, since only three digits move
        // on by themselves.
        nextValue = true;
        this.value = 0;
    }

    @Override
    protected int getLayoutValueId() {
        // Shares the home pressure layout. prepareView makes its down button visible and wires it
        // to onNextValueClicked.
        return R.layout.view_pressure_measure;
    }

    @Override
    public void prepareView() {
        super.prepareView();
        buttonView.setOnClickListener(v -> onNextValueClicked());
        buttonView.setVisibility(View.VISIBLE);
    }

}
