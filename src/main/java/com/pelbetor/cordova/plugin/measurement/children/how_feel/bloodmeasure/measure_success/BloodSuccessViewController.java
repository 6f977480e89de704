/*
 * Shows a blood measure that has just been taken: its title, the high and low limits, the
 * formatted value, and an OK, high or low diagnostic. The measure, the user and the measure type
 * arrive through the argument bundle. When the user saves, the measure and its type go to
 * SetBloodMeasureUseCase through a loader callback, with a loading fragment shown meanwhile. A
 * successful save returns through the screen callback, and a failed one shows an error dialog.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.bloodmeasure.measure_success;

import android.app.Fragment;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.BloodMeasure;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.BloodMeasureType;
import com.pelbetor.cordova.plugin.logic.domain_objects.user.User;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallbackImpl;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.SetBloodMeasureUseCase;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measure_success.MeasureSuccessViewController;

public class BloodSuccessViewController extends MeasureSuccessViewController <BloodMeasure, MeasureSuccessViewController.Callback>{

    /**
     * This one key is used both to write the type in newInstance and to read it in initCallbacks.
     */
    protected static final String ARG_MEASURE_TYPE = "arg_measure_type";
    /**
     * Stays null until initCallbacks reads it from the arguments. loadViewData and both save paths
     * use it.
     */
    private BloodMeasureType bloodMeasureType;


    public static BloodSuccessViewController newInstance(BloodMeasureType type, User user, BloodMeasure measure) {
        BloodSuccessViewController view = new BloodSuccessViewController();

        Bundle args = new Bundle();
        // The measure and user are stored as parcelables next to the serializable type, so all
        // three survive fragment re-creation.
        args.putParcelable("arg_measure", measure);
        args.putParcelable("arg_user", user);
        args.putSerializable(ARG_MEASURE_TYPE, type);
        view.setArguments(args);
        return view;
    }

    @Override
    protected int getLayoutValueId() {
        return R.layout.view_blood_measure;
    }

    @Override
    protected UseCaseCallback[] initCallbacks() {
        // Read before the base callbacks are set up, so the type is available to everything that
        // runs afterwards.
        bloodMeasureType = (BloodMeasureType) getArguments().getSerializable(ARG_MEASURE_TYPE);

        return super.initCallbacks();
    }

    @Override
    protected UseCaseCallbackImpl getSetLastMeasureUseCaseImpl() {
        return new BloodSuccessViewController.SetLastBloodMeasureCallbackUseCaseImpl(this, genericErrorHandler);
    }



    /**
     * CALLBACKS
     */

    @Override
    public void onSaveMeasureClicked() {
        // Records that a save was really requested, which lets retryUseCase resend it.
        saveMeasureClicked = true;
        this.dialogManager.showLoadingFragment(getString(R.string.measure_saving));
        // The input pairs the measure with its type, so the use case knows which kind of blood
        // measure it is storing.
        useCaseHandler.execute(setLastMeasureUseCase.setRequestValues(new SetBloodMeasureUseCase.Input(measure,
                bloodMeasureType)));
    }

    @Override
    public void retryUseCase() {
        // Does nothing until a save has been clicked. Unlike onSaveMeasureClicked, it shows no
        // loading fragment before resending.
        if (saveMeasureClicked) {
            useCaseHandler.execute(setLastMeasureUseCase.setRequestValues(new SetBloodMeasureUseCase.Input(measure,
                    bloodMeasureType)));
        }
    }



    @Override
    protected void loadViewData() {
        super.loadViewData();
        // GLUCOSE, CHOLESTEROL and URIC_ACID each set their own title string. There is no default
        // branch.
        switch (bloodMeasureType) {
            case GLUCOSE:
                this.setTitle(getString(R.string.glucose));
                break;
            case CHOLESTEROL:
                this.setTitle(getString(R.string.cholesterol));
                break;
            case URIC_ACID:
                this.setTitle(getString(R.string.uric_acid));
                break;
        }
        // Unlike the home screen, the limits come from the measure itself, formatted in the
        // current scale type.
        this.setMessage(String.format(getString(R.string.glucose_success_message), measure.getFormattedValueHigh(managersProvider.getHealthMonitorManager().getBloodMeasureScaleType()), 
        measure.getFormattedValueLow(managersProvider.getHealthMonitorManager().getBloodMeasureScaleType())));
        this.setValue(measure.getFormattedMeassure(managersProvider.getHealthMonitorManager().getBloodMeasureScaleType()));

        setValueDiagnostic(measure);
    }
    
    /**
     * If neither high nor low, the value is OK. Otherwise high is checked before low. The icon is
     * the same in both branches.
     */
    private void setValueDiagnostic(BloodMeasure bloodMeasure){

        if (!bloodMeasure.isValueHigh() && !bloodMeasure.isValueLow()){

            this.setValueMessage(getString(R.string.measure_value_ok));
            this.setValueMessageColor(ContextCompat.getColor(getActivity().getApplicationContext(),
                    R.color.meassure_color_ok));
            this.diagnosticImageView.setImageResource(R.drawable.ico_glucose);

            this.setValueColor(getActivity().getResources().getColor(R.color.meassure_color_ok));
        } else {

            if (bloodMeasure.isValueHigh()) {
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

    private class SetLastBloodMeasureCallbackUseCaseImpl extends UseCaseCallbackImpl<SetBloodMeasureUseCase.Input, Void,
            String> {

        SetLastBloodMeasureCallbackUseCaseImpl(Fragment context, UseCaseCallback.ErrorHandler errorHandler) {
            super(context, errorHandler);

        }

        @Override
        public Loader<UseCaseResponse<Void, String>> onCreateLoader(int id, Bundle args) {

            // The request is the Input built in onSaveMeasureClicked or retryUseCase.
            return useCaseProvider.getSetBloodMeasureUseCase(request);
        }

        @Override
        public void onSuccess(Void response) {
            super.onSuccess(response);
            // Both loading indicators are cleared before leaving the screen through
            // measureSuccessBack.
            hideLoading();
            dialogManager.hideLoadingFragment();
            callback.measureSuccessBack();
        }

        @Override
        public void onError(String message) {
            // saveMeasureClicked stays true here, so a later retryUseCase resends the same measure
            // and type.
            super.onError(message);
            hideLoading();
            dialogManager.hideLoadingFragment();
            dialogManager.showErrorDialog(message, "Error");
            Log.i(LOG_TAG, "SetLastBloodMeasureCallbackUseCase onError " + message);
        }
    }

}
