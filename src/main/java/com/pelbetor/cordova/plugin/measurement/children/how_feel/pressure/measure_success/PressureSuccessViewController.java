/*
 * Shows a finished blood pressure reading and saves it as the last pressure. newInstance packs the
 * user and the measure into the arguments under "arg_user" and "arg_measure". loadViewData writes
 * systolic and diastolic into the two value slots and colours both by the Pressure limits. The
 * save runs through SetLastPressureCallbackUseCaseImpl. When it finishes, that class hides both
 * loading indicators, then either calls measureSuccessBack or shows an error dialog.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure.measure_success;

import android.app.Fragment;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Pressure;
import com.pelbetor.cordova.plugin.logic.domain_objects.user.User;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallbackImpl;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measure_success.MeasureSuccessViewController;

public class PressureSuccessViewController extends MeasureSuccessViewController<Pressure, MeasureSuccessViewController.Callback> {

    public static PressureSuccessViewController newInstance(User user, Pressure pressure) {
        PressureSuccessViewController fragment = new PressureSuccessViewController();

        Bundle args = new Bundle();
        // The keys are plain string literals and are not shared constants, so any code reading
        // these arguments must use the same text.
        args.putParcelable("arg_user", user);
        args.putParcelable("arg_measure", pressure);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected UseCaseCallbackImpl getSetLastMeasureUseCaseImpl() {
        // The callback gets this fragment as its target and the shared genericErrorHandler, so its
        // results come back to this screen.
        return new SetLastPressureCallbackUseCaseImpl(this, genericErrorHandler);
    }

    @Override
    protected int getLayoutValueId() {
        return R.layout.view_pressure_measure;
    }

    @Override
    protected void loadViewData() {
        super.loadViewData();

        setTitle(getString(R.string.pressure_body));
        // measure is the base-class field holding the reading. Formatted text goes to the display,
        // while the raw ints go to the colour check below.
        setValue(measure.getFormattedSystolicPressure());
        setValue2(measure.getFormattedDiastolicPressure());
        setMessage(getString(R.string.pressure_success_message));
        // Colours are set after the values, so the check always sees the same reading that is on
        // screen.
        setValueDiagnostic(measure.getSystolicPressure(), measure.getDiastolicPressure());
    }

    /**
     * Both values turn to the error colour when either one is strictly above its limit. A value
     * equal to its limit counts as OK.
     */
    private void setValueDiagnostic(int sistolic, int diastolic){

        //Cambio los colores dentro del componente
        if(sistolic > Pressure.SYSTOLIC_OK || diastolic > Pressure.DIASTOLIC_OK){
            //Pinto los valores en color de error
            setValueColor(this.getActivity().getResources().getColor(R.color.meassure_color_ko));
            // Resources come from getActivity(), so this must run while the fragment is attached
            // to an activity. Example: systolic exactly at SYSTOLIC_OK with diastolic one above
            // DIASTOLIC_OK still paints both values in the error colour.
            setValue2Color(this.getActivity().getResources().getColor(R.color.meassure_color_ko));
        }else{
            //Pinto los valores en color correcto
            setValueColor(this.getActivity().getResources().getColor(R.color.meassure_color_ok));
            setValue2Color(this.getActivity().getResources().getColor(R.color.meassure_color_ok));

        }
    }

    /**
     * Loader callback for saving the reading: the request type is Pressure, success carries no
     * value (Void), and errors arrive as a String message.
     */
    private class SetLastPressureCallbackUseCaseImpl extends UseCaseCallbackImpl<Pressure, Void, String> {

        SetLastPressureCallbackUseCaseImpl(Fragment targetFragment, UseCaseCallback.ErrorHandler genericErrorHandler) {
            super(targetFragment, genericErrorHandler);
        }

        @Override
        public Loader<UseCaseResponse<Void, String>> onCreateLoader(int id, Bundle args) {
            // request is the Pressure held by UseCaseCallbackImpl; it is handed to the
            // set-pressure use case, whose loader does the save.
            return useCaseProvider.getSetPressureUseCase(request);
        }

        @Override
        public void onSuccess(Void response) {
            // The base handling runs first. Both the view's own loading state and the dialog
            // manager's loading fragment are then hidden before leaving through
            // measureSuccessBack.
            super.onSuccess(response);
            hideLoading();
            dialogManager.hideLoadingFragment();
            callback.measureSuccessBack();
        }

        @Override
        public void onError(String message) {
            super.onError(message);
            hideLoading();
            dialogManager.hideLoadingFragment();
            // On failure the user stays on this screen; the message is shown with the title
            // "Error", and no callback method is called.
            dialogManager.showErrorDialog(message, "Error");
            Log.i(LOG_TAG, "SetLastPressureUseCase onError " + message);
        }
    }

}
