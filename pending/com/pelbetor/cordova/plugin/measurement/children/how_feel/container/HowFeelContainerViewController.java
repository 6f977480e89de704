/*
 * Placeholder for src/main/java/.../how_feel/container/HowFeelContainerViewController.java, which
 * waits for the device screens (it implements their callbacks, and its MeasureNavigatorFactory
 * names every device's navigator). It is the real container's code without the callbacks of the
 * device screens not yet in the build, and it picks the navigators that are in the build itself
 * (instanceNavigator); any other device gets an empty container. A device's helper adds its
 * navigator there. Delete this file when the real HowFeelContainerViewController enters the build.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.container;

import android.os.Bundle;
import android.os.Handler;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseContainerViewController;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.BloodMeasureType;
import com.pelbetor.cordova.plugin.logic.domain_objects.user.User;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.PressureFailType;
import com.pelbetor.cordova.plugin.logic.objects.OperativeActionType;
import com.pelbetor.cordova.plugin.logic.objects.OperativeType;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.home.MeasureHomeViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.manually.MeasureManuallyViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measure_error.MeasureErrorViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measure_success.MeasureSuccessViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.bloodmeasure.BloodMeasureNavigator;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure.PressureNavigator;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure.home.PressureHomeViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.oxygen.OxygenNavigator;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.PulseNavigator;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.StethoscopeNavigator;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.home.StethoscopeHomeViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.temperature.TemperatureNavigator;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.WeightNavigator;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.home.WeightHomeViewController;

public class HowFeelContainerViewController extends BaseContainerViewController<HowFeelContainerViewController.Callback>
        implements MeasureHomeViewController.Callback,
        MeasureSuccessViewController.Callback, MeasureErrorViewController.Callback, MeasureManuallyViewController.Callback,
        PressureHomeViewController.Callback, WeightHomeViewController.Callback,
        StethoscopeHomeViewController.Callback {

    public static final String ARG_OPERATIVE = "arg_operative";
    public static final String ARG_OPERATIVE_ACTION_TYPE = "arg_operative_action_type";
    public static final String ARG_OFFLINE_MODE = "arg_offline";
    public static final String ARG_NEW_STETHOSCOPE = "arg_new_stethoscope";
    boolean offlineMode;

    private OperativeType operative;
    private OperativeActionType operativeActionType;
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
        if (getArguments() != null) {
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
        // The real container asks MeasureNavigatorFactory.getNavigator(this, operative, newStethoscope).
        switch (operative) {
            case TEMPERATURE:
                navigator = new TemperatureNavigator(this);
                break;
            case PRESSURE:
                navigator = new PressureNavigator(this);
                break;
            case GLUCOSE:
                navigator = new BloodMeasureNavigator(this, BloodMeasureType.GLUCOSE);
                break;
            case CHOLESTEROL:
                navigator = new BloodMeasureNavigator(this, BloodMeasureType.CHOLESTEROL);
                break;
            case URIC_ACID:
                navigator = new BloodMeasureNavigator(this, BloodMeasureType.URIC_ACID);
                break;
            case ELECTROCARDIOGRAM:
            case PULSE:
                navigator = new PulseNavigator(this);
                break;
            case OXYGEN:
                navigator = new OxygenNavigator(this);
                break;
            case WEIGHT:
                navigator = new WeightNavigator(this);
                break;
            case STETHOSCOPE:
                navigator = new StethoscopeNavigator(this, newStethoscope);
                break;
            default:
                navigator = null;
        }
    }

    @Override
    protected void loadViewData() {
        if (navigator != null && findFragment() == null && !dialogManager.isShowingAnyFragment()) {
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

    public void setFullScreen(boolean fullScreen) {
        callback.setFullScreen(fullScreen);
    }

    @Override
    public boolean onBackPressed() {
        boolean result = super.onBackPressed();
        if (!result) {
            callback.onBackPressed(operative);
        }
        return true;
    }

    @Override
    public void onEnterMeasureManuallyClick() {
        navigator.goToEnterMeasureManually();
    }

    @Override
    public void onHistoricalClick() {
        navigator.goToHistorical();
    }

    public void goToTakeMeasure() {
        callback.setFullScreen(true);
        new Handler().post(() -> navigator.goToTakeMeasure());
    }

    public void goToTutorial() {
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
     * Only valid for the pressure operative. Any other navigator makes the cast throw
     * ClassCastException.
     */
    @Override
    public void onMeasureTakenError(PressureFailType reason) {
        ((PressureNavigator) navigator).goToMeasureTakenError(reason);
    }

    public void goToHome() {
        navigator.goToHome();
    }

    @Override
    public void measureSuccessBack() {
        navigator.goToHome();
    }

    @Override
    public void measureErrorBack() {
        navigator.goToHome();
    }

    @Override
    public void measureRepeatMeasure() {
        navigator.goToTakeMeasure();
    }

    @Override
    public void measureManuallyBack() {
        navigator.goToHome();
    }

    public interface Callback extends BaseCallback {
        void onBackPressed(OperativeType operativeType);
        void setFullScreen(boolean fullScreen);
    }
}
