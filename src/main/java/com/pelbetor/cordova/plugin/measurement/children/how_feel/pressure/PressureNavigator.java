/*
 * Routes between the blood-pressure screens inside one container controller. There are home,
 * tutorial, take-measure, manual entry, history, success and error screens. The home, tutorial and
 * take-measure routes share one rule. If a PressureHomeViewController is already in the container,
 * the stack is reset and the existing home screen is asked to act; otherwise a new home screen is
 * created with the matching flags. The other routes each replace the current fragment with a new
 * screen built by its newInstance factory.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure;

import android.app.Fragment;

import com.pelbetor.cordova.plugin.logic.base.BaseContainerViewController;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Pressure;
import com.pelbetor.cordova.plugin.logic.domain_objects.user.User;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.PressureFailType;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.container.MeasureNavigator;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure.historic.PressureHistoricalViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure.home.PressureHomeViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure.manually.PressureManuallyViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure.measure_error.PressureErrorViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure.measure_success.PressureSuccessViewController;

public class PressureNavigator extends MeasureNavigator<Pressure> {

    /**
     * Every navigation call goes through this container, so the navigator holds no screen state of
     * its own.
     */
    private BaseContainerViewController context;

    public PressureNavigator(BaseContainerViewController context) {
        this.context = context;
    }

    @Override
    public void goToHome() {
        if (context.isFragmentAdded(PressureHomeViewController.class)) {
            // Resetting the stack reuses the home screen already added to the container instead of
            // creating a second one.
            context.resetStack();
        } else {
            PressureHomeViewController fragment = PressureHomeViewController.newInstance(false, false);
            context.replaceFragment(fragment, false, false);
        }
    }

    @Override
    public void goToTutorial() {
        if (context.isFragmentAdded(PressureHomeViewController.class)) {
            context.resetStack();
            // After the reset, the top fragment is checked with instanceof, and the home screen's
            // method is called only if that fragment really is the home screen.
            Fragment fragment = context.findFragment();
            if (fragment instanceof PressureHomeViewController) {
                ((PressureHomeViewController) fragment).showTutorialDialog(false);
            }

        } else {
            // On a fresh home screen the second flag is set, and it is the only route that sets
            // it, so the new instance is built for the tutorial case.
            PressureHomeViewController fragment = PressureHomeViewController.newInstance(false, true);
            context.replaceFragment(fragment, false, false);
        }
    }

    @Override
    public void goToTakeMeasure() {
        if (context.isFragmentAdded(PressureHomeViewController.class)) {
            context.resetStack();
            Fragment fragment = context.findFragment();
            if (fragment instanceof PressureHomeViewController) {
                ((PressureHomeViewController) fragment).connectDelayed();
            }

        } else {
            // The first flag is set only on the take-measure route, matching the connectDelayed
            // call used when the home screen already exists.
            PressureHomeViewController fragment = PressureHomeViewController.newInstance(true, false);
            context.replaceFragment(fragment, false, false);
        }
    }

    @Override
    public void goToEnterMeasureManually() {
        // Passes true as the second argument, as the success and error routes do, whereas the
        // three home routes pass false.
        context.replaceFragment(PressureManuallyViewController.newInstance(), true, false);
    }

    @Override
    public void goToHistorical() {
        // The second argument depends on whether the container currently holds a fragment, so
        // opening history on an empty container passes false.
        context.replaceFragment(PressureHistoricalViewController.newInstance(), context.findFragment() != null, false);
    }

    @Override
    public void goToMeasureTakenSuccess(User user, Pressure measure) {
        context.replaceFragment(PressureSuccessViewController.newInstance(user, measure), true, false);
    }

    @Override
    public void goToMeasureTakenError(boolean connectedDevice) {
        // Opens the error screen with a null fail type; the overload below forwards a specific
        // PressureFailType instead.
        context.replaceFragment(PressureErrorViewController.newInstance(null), true, false);
    }

    public void goToMeasureTakenError(PressureFailType pressureFailType) {
        context.replaceFragment(PressureErrorViewController.newInstance(pressureFailType), true, false);
    }

}
