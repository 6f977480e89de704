/*
 * Routes the pulse measurement flow between its screens by asking the container controller to swap
 * fragments. The home, tutorial and take-measure routes share one pattern: if a home screen is
 * already in the container, the stack is reset back to it, and for the tutorial or measuring the
 * matching action is started on that existing instance. Otherwise a new home screen is created
 * with a different one of its three flags set. The other routes push a new screen for manual
 * entry, history, success or error.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse;

import android.app.Fragment;

import com.pelbetor.cordova.plugin.logic.base.BaseContainerViewController;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.ECG;
import com.pelbetor.cordova.plugin.logic.domain_objects.user.User;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.container.MeasureNavigator;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.historic.ECGHistoricalViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.home.PulseHomeViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.manually.PulseManuallyViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.measure_error.PulseErrorViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.measure_success.PulseSuccessViewController;

public class PulseNavigator extends MeasureNavigator<ECG>{

    private BaseContainerViewController context;

    public PulseNavigator(BaseContainerViewController context) {
        this.context = context;
    }

    @Override
    public void goToHome() {
        if (context.isFragmentAdded(PulseHomeViewController.class))
            context.resetStack();
        else context.replaceFragment(PulseHomeViewController.newInstance(false, false, false), false, false);
    }

    @Override
    public void goToTutorial() {
        if (context.isFragmentAdded(PulseHomeViewController.class)) {
            context.resetStack();
            // After the reset, the fragment found is checked by type before the cast, so the
            // tutorial dialog is shown only if the home screen is what ended up on top.
            Fragment fragment = context.findFragment();
            if (fragment instanceof PulseHomeViewController)
                ((PulseHomeViewController)fragment).showTutorialDialog(false);
        }
        else context.replaceFragment(PulseHomeViewController.newInstance(false, false, true), false, false);
    }

    @Override
    public void goToTakeMeasure() {
        if (context.isFragmentAdded(PulseHomeViewController.class)) {
            context.resetStack();
            // Same reuse as the tutorial route, but here the delayed connection is started on the
            // existing home screen instead of building a new one.
            Fragment fragment = context.findFragment();
            if (fragment instanceof PulseHomeViewController)
                ((PulseHomeViewController)fragment).connectDelayed();
        }
        else context.replaceFragment(PulseHomeViewController.newInstance(false, true, false), false, false);

    }

    @Override
    public void goToEnterMeasureManually() {
        context.replaceFragment(PulseManuallyViewController.newInstance(),true, false);
    }

    @Override
    public void goToHistorical() {
        // The second argument is true only when the container already holds a fragment, so opening
        // history as the first screen is requested differently from opening it on top of another.
        context.replaceFragment(ECGHistoricalViewController.newInstance(), context.findFragment() != null, false);
    }

    @Override
    public void goToMeasureTakenSuccess(User user, ECG ecg) {
        context.replaceFragment(PulseSuccessViewController.newInstance(user, ecg),true, false);
    }

    @Override
    public void goToMeasureTakenError(boolean isManual) {
        context.replaceFragment(PulseErrorViewController.newInstance(),true, false);
    }
}
