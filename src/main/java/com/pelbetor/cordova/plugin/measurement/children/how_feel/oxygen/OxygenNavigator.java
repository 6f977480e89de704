/*
 * Routes the oxygen (SpO2) measurement flow between its screens by calling the container view
 * controller it is given. The home, tutorial and take-measure entries reuse a home screen that is
 * already added: they reset the stack and act on the fragment found there. Otherwise they replace
 * the content with a new home screen, whose two flags differ per entry: (false, false) for home,
 * (false, true) for tutorial and (true, false) for take measure. The other screens are always
 * pushed as new replacements.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.oxygen;

import android.app.Fragment;

import com.pelbetor.cordova.plugin.logic.base.BaseContainerViewController;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.SPO2H;
import com.pelbetor.cordova.plugin.logic.domain_objects.user.User;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.container.MeasureNavigator;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.oxygen.historic.OxygenHistoricalViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.oxygen.home.OxygenHomeViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.oxygen.manually.OxygenManuallyViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.oxygen.measure_error.OxygenErrorViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.oxygen.measure_success.OxygenSuccessViewController;

public class OxygenNavigator extends MeasureNavigator<SPO2H> {

    /**
     * All navigation goes through this container; it is set once by the constructor.
     */
    private BaseContainerViewController context;

    public OxygenNavigator(BaseContainerViewController context) {
        this.context = context;
    }

    @Override
    public void goToHome() {
        // If the home screen is already present, the stack is reset rather than a second copy
        // being created.
        if (context.isFragmentAdded(OxygenHomeViewController.class)) {
            context.resetStack();
        } else {
            context.replaceFragment(OxygenHomeViewController.newInstance(false, false), false, false);
        }
    }

    @Override
    public void goToTutorial() {
        if (context.isFragmentAdded(OxygenHomeViewController.class)) {
            context.resetStack();
            // After the reset, the found fragment is type-checked before showTutorialDialog is
            // called, so nothing happens if it is not the home screen.
            Fragment fragment = context.findFragment();
            if (fragment instanceof OxygenHomeViewController) {
                ((OxygenHomeViewController)fragment).showTutorialDialog(false);
            }
        } else {
            context.replaceFragment(OxygenHomeViewController.newInstance(false, true), false, false);
        }
    }

    @Override
    public void goToTakeMeasure() {
        if (context.isFragmentAdded(OxygenHomeViewController.class)) {
            context.resetStack();
            // As with the tutorial path, connectDelayed is called on the existing home screen only
            // if it is the fragment found after the reset.
            Fragment fragment = context.findFragment();
            if (fragment instanceof OxygenHomeViewController) {
                ((OxygenHomeViewController)fragment).connectDelayed();
            }
        } else {
            context.replaceFragment(OxygenHomeViewController.newInstance(true, false), false, false);
        }
    }

    @Override
    public void goToEnterMeasureManually() {
        context.replaceFragment(OxygenManuallyViewController.newInstance(), true, false);
    }

    @Override
    public void goToHistorical() {
        // The second replaceFragment argument is true when a fragment is already found. That
        // matches the true passed by the manual, success and error screens and the false passed
        // when the home screen is first created.
        boolean isManuallyPopup = context.findFragment() != null;
        context.replaceFragment(OxygenHistoricalViewController.newInstance(), isManuallyPopup, false);
    }

    @Override
    public void goToMeasureTakenSuccess(User user, SPO2H measure) {
        context.replaceFragment(OxygenSuccessViewController.newInstance(user, measure), true, false);
    }

    @Override
    public void goToMeasureTakenError(boolean timeout) {
        context.replaceFragment(OxygenErrorViewController.newInstance(), true, false);
    }
}
