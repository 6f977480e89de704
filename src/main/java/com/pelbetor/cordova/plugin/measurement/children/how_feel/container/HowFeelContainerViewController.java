/*
 * Hosts the screens of one kind of measurement and routes the child screens' callbacks to a
 * MeasureNavigator chosen by the operative. newInstance stores the operative, the action type and
 * two flags in the fragment arguments, and initCallbacks reads them back. instanceNavigator then
 * asks MeasureNavigatorFactory for the navigator, and loadViewData opens the first screen
 * according to the action type. Back presses and full-screen requests go up to the host through
 * Callback, while the child screens' clicks, results and back actions each become one navigator
 * call.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.container;

import android.os.Bundle;
import android.os.Handler;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseContainerViewController;
import com.pelbetor.cordova.plugin.logic.domain_objects.user.User;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.PressureFailType;
import com.pelbetor.cordova.plugin.logic.objects.OperativeActionType;
import com.pelbetor.cordova.plugin.logic.objects.OperativeType;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.home.MeasureHomeViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.manually.MeasureManuallyViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measure_error.MeasureErrorViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measure_success.MeasureSuccessViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.otoscope.home.OtoscopeHomeViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.otoscope.measuring.OtoscopeMeasuringViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure.PressureNavigator;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure.home.PressureHomeViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.home.StethoscopeHomeViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.home.WeightHomeViewController;

public class HowFeelContainerViewController extends BaseContainerViewController<HowFeelContainerViewController.Callback>
        implements MeasureHomeViewController.Callback,
        MeasureSuccessViewController.Callback, MeasureErrorViewController.Callback, MeasureManuallyViewController.Callback,
        PressureHomeViewController.Callback, WeightHomeViewController.Callback,
        StethoscopeHomeViewController.Callback, OtoscopeHomeViewController.Callback,
        OtoscopeMeasuringViewController.Callback {


    /**
     * These argument keys are written by newInstance and read back by initCallbacks.
     */
    public static final String ARG_OPERATIVE = "arg_operative";
    public static final String ARG_OPERATIVE_ACTION_TYPE = "arg_operative_action_type";
    public static final String ARG_OFFLINE_MODE = "arg_offline";
    public static final String ARG_NEW_STETHOSCOPE = "arg_new_stethoscope";
    boolean offlineMode;

    private OperativeType operative;
    private OperativeActionType operativeActionType;
    /**
     * The field is raw-typed, so any measure object can be passed to goToMeasureTakenSuccess; it
     * is built in instanceNavigator.
     */
    private MeasureNavigator navigator;
    private boolean newStethoscope;

    public static HowFeelContainerViewController newInstance(boolean offlineMode, OperativeType operative,
                                                             OperativeActionType operativeActionType, boolean newStethoscope) {

        HowFeelContainerViewController fragment = new HowFeelContainerViewController();

        Bundle args = new Bundle();
        args.putSerializable(ARG_OPERATIVE, operative);
        args.putSerializable(ARG_OPERATIVE_ACTION_TYPE, operativeActionType);
        args.putBoolean(ARG_OFFLINE_MODE, offlineMode);
        args.putBoolean(ARG_NEW_STETHOSCOPE, newStethoscope);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected UseCaseCallback[] initCallbacks() {

        if(getArguments() != null){
            // Read before super.initCallbacks and before the navigator is made. With no arguments,
            // operative and operativeActionType stay null, and the later switches on them throw
            // NullPointerException.
            operative = (OperativeType) getArguments().get(ARG_OPERATIVE);
            operativeActionType = (OperativeActionType) getArguments().get(ARG_OPERATIVE_ACTION_TYPE);
            offlineMode = getArguments().getBoolean(ARG_OFFLINE_MODE, false);
            newStethoscope = getArguments().getBoolean(ARG_NEW_STETHOSCOPE, false);

        }

        return super.initCallbacks();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_operative_container;
    }

    @Override
    protected void instanceNavigator() {
        super.instanceNavigator();

        // Depends on operative already being set, because the factory switches on it.
        navigator = MeasureNavigatorFactory.getNavigator(this, operative, newStethoscope);
    }

    @Override
    protected void loadViewData() {
        // Opens a first screen only when findFragment returns null and no dialog fragment is
        // showing, so an existing screen is not replaced.
        if (findFragment() == null && !dialogManager.isShowingAnyFragment()) {

            // START_MEASURE, TUTORIAL and HYSTORY each open their own screen; any other action
            // type falls through to home.
            switch (operativeActionType) {
                case START_MEASURE:
                    navigator.goToTakeMeasure();
                    break;

                case TUTORIAL:
                    navigator.goToTutorial();
                    break;

                case HYSTORY:
                    navigator.goToHistorical();
                    break;

                default:
                    navigator.goToHome();
            }
        }

    }


    @Override
    public void setFullScreen(boolean fullScreen) {

        callback.setFullScreen(fullScreen);
    }

    @Override
    public boolean onBackPressed() {

        // Base handling goes first, and only when it declines is the host told to leave this
        // operative. True is returned either way, so the press always counts as handled here.
        boolean result = super.onBackPressed();
        if(!result){
           callback.onBackPressed(operative);
        }

        return true;
    }

    @Override
    public void onEnterMeasureManuallyClick() {

        navigator.goToEnterMeasureManually();
    }

    @Override
    public boolean hasEnterMeasureManually() {
        return navigator.hasEnterMeasureManually();
    }

    @Override
    public void onHistoricalClick() {
       navigator.goToHistorical();
    }

    @Override
    public void goToTakeMeasure() {

        // Full screen is requested now, and the navigation is posted to this thread's message
        // queue so it runs after the current callback returns.
        callback.setFullScreen(true);


        new Handler().post(() -> {

            navigator.goToTakeMeasure();
        });
    }

    public void goToTutorial()
    {
        navigator.goToTutorial();
    }

    @Override
    public void onBackClick() {
        callback.onBackPressed(operative);
    }

    @Override
    public void onMeasureTakenSuccess(User user, Object measure) {
        navigator.goToMeasureTakenSuccess(user, measure);
    }

    @Override
    public void onMeasureTakenError(boolean timeout) {
        navigator.goToMeasureTakenError(timeout);

    }

    /**
     * Valid only for PRESSURE: the factory returns a PressureNavigator for that operative alone,
     * so with any other operative the cast throws ClassCastException.
     */
    @Override
    public void onMeasureTakenError(PressureFailType reason) {
        ((PressureNavigator) navigator).goToMeasureTakenError(reason);
    }


    /*region callback*/
    @Override
    public void goToHome() {
        navigator.goToHome();
    }


    @Override
    public void measureSuccessBack() {
        // The success, error and manual-entry back actions all return to the measurement home.
        navigator.goToHome();
    }

    @Override
    public void measureErrorBack() {
        navigator.goToHome();
    }

    @Override
    public void measureRepeatMeasure() {

        // Unlike goToTakeMeasure above, repeating a measure neither requests full screen nor
        // defers the navigation.
        navigator.goToTakeMeasure();
    }

    @Override
    public void measureManuallyBack() {

        navigator.goToHome();
    }
    /*endregion callback*/

    public interface Callback extends BaseCallback {
        /**
         * Called with the operative this container was opened for, both from onBackClick and when
         * base back handling declines the press.
         */
        void onBackPressed(OperativeType operativeType);
        void setFullScreen(boolean fullScreen);
    }

}
