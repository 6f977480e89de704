/*
 * Shows the last stored blood pressure reading and starts a new measurement or tutorial, but first
 * finds out whether the cuff is on the arm or the wrist. The position comes from the saved
 * preference. If none is saved, a selection dialog opens, and its arm/wrist callbacks (or the
 * generic dialog clicks) put the answer in isMeasureWrist and re-enter showTutorialDialog or
 * onTakeMeasureClicked, with showTutorial telling which one. Both entry points set isMeasureWrist
 * back to null after use, so each request reads the preference again. The last-pressure callback
 * fills the value, diagnostic and date views, and when takeMeasure is set it schedules one
 * measurement.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure.home;

import android.app.Fragment;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Pressure;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.PressureFailType;
import com.pelbetor.cordova.plugin.logic.managers.TimeManager;
import com.pelbetor.cordova.plugin.logic.objects.OperativeType;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallbackImpl;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetLastPressureUseCase;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.home.MeasureHomeViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.TutorialDialogFactory;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure.measuring.PressureMeasuringDialogViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure.measuring.PressureSelectionDialogFragment;

import java.util.Date;

public class PressureHomeViewController
        extends MeasureHomeViewController<Pressure, PressureHomeViewController.Callback>
        implements PressureMeasuringDialogViewController.Callback,  PressureSelectionDialogFragment.Callback {

    /**
     * The flags are kept in fragment arguments rather than fields, so they survive the system
     * recreating the fragment.
     */
    public static PressureHomeViewController newInstance(boolean takeMeasure, boolean showTutorial) {
        PressureHomeViewController controller = new PressureHomeViewController();
        Bundle args = new Bundle();
        args.putBoolean("arg_take_measure", takeMeasure);
        args.putBoolean("arg_show_tutorial", showTutorial);
        args.putSerializable("arg_operative", OperativeType.PRESSURE);
        controller.setArguments(args);

        return controller;
    }

    @Override
    protected int getLayoutValueId() {
        return R.layout.view_pressure_measure;
    }

    @Override
    protected void loadViewData() {
        super.loadViewData();

        setTitle(getString(R.string.pressure_body));
        setButtonText(getString(R.string._take_meassure));
        setMessage(getString(R.string.pressure_success_message));
    }

    /**
     * Keeps the connect flag given to showTutorialDialog while the arm/wrist dialog is open, so
     * the tutorial can be reopened with the same value.
     */
    private boolean connect = false;
    /**
     * True only while the arm/wrist dialog was opened from showTutorialDialog. The choice handlers
     * read it and clear it to decide whether to resume the tutorial or the measurement.
     */
    private boolean showTutorial = false;
    /**
     * Position for the request in progress: null is unknown, true is wrist and false is arm. It is
     * filled from the preference or from a dialog answer, and set back to null once the tutorial
     * or measurement has started.
     */
    protected Boolean isMeasureWrist = null;
    /**
     * Tag checked by the generic dialog click handlers, where a right click means wrist and a left
     * click means arm.
     */
    private final static String IS_MEASURE_WRIST_DIALOG = "is_measure_wrist_dialog";

    @Override
    public void showTutorialDialog(boolean connect) {
        this.connect = connect;

        // An answer already given in a dialog wins. The stored preference is read only when no
        // answer is pending, and it can itself be null if nothing was ever saved.
        if(isMeasureWrist == null)
            isMeasureWrist = managersProvider.getSpManager().isPressureTypeBandWrist();
        if (isMeasureWrist == null) {
            showTutorial = true;
            showIsMeasureWristDialog();
        }else{
            // The tutorial dialog depends on the operative, the connect flag and the position, so
            // it is chosen here before the parent shows it.
            measureTutorialDialogFragment = TutorialDialogFactory.getDialog(operative, connect, isMeasureWrist);

            super.showTutorialDialog(connect);

            // Cleared so that the next call asks the preference, and possibly the user, again.
            isMeasureWrist = null;
        }
    }

    @Override
    public void onTakeMeasureClicked() {
        if(isMeasureWrist == null)
            isMeasureWrist = managersProvider.getSpManager().isPressureTypeBandWrist();
        // Same lookup as in showTutorialDialog, but showTutorial stays false, so the dialog answer
        // comes back to this method instead of to the tutorial.
        if (isMeasureWrist == null) {
            showIsMeasureWristDialog();
        }else{
            // Connect is passed as true here, and the position is given to the health monitor
            // before the parent's measurement flow runs.
            measureTutorialDialogFragment = TutorialDialogFactory.getDialog(operative, true, isMeasureWrist);
            healthMonitorManager.setMeasurePosistion(isMeasureWrist);

            super.onTakeMeasureClicked();

            isMeasureWrist = null;
        }
    }

    /**
     * The navigator's take-measure path: like the button, it goes through the arm/wrist choice.
     */
    @Override
    public void connectDelayed() {
        handler.postDelayed(this::onTakeMeasureClicked, 500);
    }

    private void showIsMeasureWristDialog(){
        // The answer from this dialog arrives in onArmClicked or onWristClicked.
        dialogManager.showPopUpFragment(PressureSelectionDialogFragment.newInstance(), PressureSelectionDialogFragment.class.getSimpleName());
    }


    @Override
    protected UseCaseCallbackImpl getLastMeasureUseCaseImpl() {
        return new GetLastPressureUsecaseCallbackImpl(this,genericErrorHandler);
    }

    @Override
    public void onMeasureError(PressureFailType reason) {
        // Failures are not shown on this screen. The reason goes to the host callback, which is
        // why Callback adds onMeasureTakenError.
        callback.onMeasureTakenError(reason);
    }

    /**
     * Typed as a Void request, an OkOutput on success and a String message on error.
     */
    private class GetLastPressureUsecaseCallbackImpl extends UseCaseCallbackImpl<Void, GetLastPressureUseCase.OkOutput, String> {

        GetLastPressureUsecaseCallbackImpl(Fragment context, UseCaseCallback.ErrorHandler errorHandler) {
            super(context, errorHandler);
        }

        @Override
        public Loader<UseCaseResponse<GetLastPressureUseCase.OkOutput, String>> onCreateLoader(int id, Bundle args) {
            return useCaseProvider.getGetLastPressureUseCase();
        }

        @Override
        public void onSuccess(GetLastPressureUseCase.OkOutput response) {
            super.onSuccess(response);


            // user and measure are fields shared with the parent. When the use case returns no
            // pressure, only the empty placeholder is shown.
            user =  response.getUser();
            measure = response.getPressure();
            if(measure != null) {
                Date date = ((Pressure) measure).getDate();

                setValue(((Pressure) measure).getFormattedSystolicPressure());
                setValue2TextView(((Pressure) measure).getFormattedDiastolicPressure());
                setValueDiagnostic(((Pressure) measure).getSystolicPressure(), ((Pressure) measure).getDiastolicPressure());
                // The day count chooses the plural form and is also the number printed, so a
                // reading from 3 days ago uses the form for 3 with 3 in the text.
                setLastMeasureDaysTextView(getResources().getQuantityString(R.plurals.temperature_last_measure_days, timeManager.daysBetween(date, new Date()), timeManager.daysBetween(date, new Date())));
                timeManager.toString(date, TimeManager.TimeFormat.HHMM);
                // Day, full month name and four-digit year are formatted separately and then
                // placed into the measure_last_date template.
                String day = timeManager.toString(date, TimeManager.TimeFormat.D);
                String month = timeManager.toString(date, TimeManager.TimeFormat.MMMM);
                String year = timeManager.toString(date, TimeManager.TimeFormat.YYYY);
                setLastDayValueTextView(String.format(getString(R.string.measure_last_date), day, month, year));
            }else{
                setValue(getString(R.string.pressure_empty));
            }

            // The plain loading fragment is hidden only when the measuring loading dialog is not
            // on screen, which leaves that dialog up.
            if(!dialogManager.isShowingMeasuringLoading()){
                dialogManager.hideLoadingFragment();
            }

            // Cleared after scheduling so a later reload does not measure again. The 500 ms delay
            // comes before the arm/wrist choice and the measure.
            if (takeMeasure) {
                connectDelayed();
                takeMeasure = false;
            }

        }

        @Override
        public void onError(String message) {
            super.onError(message);
            // After the parent's handling, the message is shown in a dialog titled "Error" and
            // logged at info level.
            dialogManager.showErrorDialog(message, "Error");
            Log.i(LOG_TAG, "GetLastPressureUseCase onError " + message);
        }
    }


    /**
     * A reading counts as high when either value exceeds its limit. It is shown as OK only when
     * both systolic and diastolic are within their limits.
     */
    private void setValueDiagnostic(int sistolic, int diastolic) {
        if (sistolic > Pressure.SYSTOLIC_OK || diastolic > Pressure.DIASTOLIC_OK) {
            setValueMessage(getString(R.string.measure_value_high));
            setValueMessageColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.pulse_color_ko));
            // Both value views get the KO colour even when only one of the two readings is over
            // its limit.
            setValueColor(getActivity().getResources().getColor(R.color.meassure_color_ko));
            setValue2Color(getActivity().getResources().getColor(R.color.meassure_color_ko));
        } else {
            setValueMessage(getString(R.string.measure_value_ok));
            setValueMessageColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.meassure_color_ok));
            setValueColor(getActivity().getResources().getColor(R.color.meassure_color_ok));
            setValue2Color(getActivity().getResources().getColor(R.color.meassure_color_ok));
        }
    }

    @Override
    public void onArmClicked(boolean rememberOption) {
        // Arm answer from the selection dialog. With rememberOption it is saved, so later requests
        // find a preference and skip the dialog.
        isMeasureWrist = false;
        if(rememberOption)  managersProvider.getSpManager().setPressureTypeBand(isMeasureWrist);
        // showTutorial is cleared before re-entering showTutorialDialog. That call now finds
        // isMeasureWrist set, so it shows the tutorial rather than the dialog again.
        if(showTutorial){
            showTutorial = false;
            showTutorialDialog(connect);
        }else {
            onTakeMeasureClicked();
        }
    }

    @Override
    public void onWristClicked(boolean rememberOption) {
        // Same as onArmClicked, with true meaning wrist.
        isMeasureWrist = true;
        if(rememberOption)  managersProvider.getSpManager().setPressureTypeBand(isMeasureWrist);
        if(showTutorial){
            showTutorial = false;
            showTutorialDialog(connect);
        }else {
            onTakeMeasureClicked();
        }
    }

    @Override
    public void onGenericDialogRightClick(String tag) {
        switch (tag) {
            case IS_MEASURE_WRIST_DIALOG:
                // A right click selects wrist. Unlike the selection fragment, this path never
                // saves the choice.
                isMeasureWrist = true;
                if(showTutorial){
                    showTutorial = false;
                    showTutorialDialog(connect);
                }else {
                    onTakeMeasureClicked();
                }
                break;
            default:
                super.onGenericDialogRightClick(tag);
        }
    }

    @Override
    public void onGenericDialogLeftClick(String tag) {
        switch (tag) {
            case IS_MEASURE_WRIST_DIALOG:
                // A left click selects arm and resumes the pending flow in the same way.
                isMeasureWrist = false;
                if(showTutorial){
                    showTutorial = false;
                    showTutorialDialog(connect);
                }else {
                    onTakeMeasureClicked();
                }
                break;
            default:
                super.onGenericDialogLeftClick(tag);
        }
    }

    /**
     * Host contract that adds the pressure failure reason to the parent's callbacks.
     */
    public interface Callback extends MeasureHomeViewController.Callback {
        void onMeasureTakenError(PressureFailType reason);
    }

}
