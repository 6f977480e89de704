/*
 * Turns each navigation request of the measurement flow into a fragment change on the container
 * controller passed in. goToHome and goToTutorial first check whether the home controller is
 * already added. If it is, they reset the stack to it, and goToTutorial then shows the tutorial on
 * the fragment found there. If it is not, they put a new home in place. Measuring and history
 * screens are replaced in directly. The manual, success and error requests do nothing.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.otoscope;

import android.app.Fragment;

import com.pelbetor.cordova.plugin.logic.base.BaseContainerViewController;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.OtoscopeData;
import com.pelbetor.cordova.plugin.logic.domain_objects.user.User;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.container.MeasureNavigator;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.otoscope.historic.OtoscopeHistoricalViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.otoscope.home.OtoscopeHomeViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.otoscope.measuring.OtoscopeMeasuringViewController;

/**
 * Routes the otoscope screens within the container. Home is reused when it is already added. The
 * camera screen is pushed directly, since home's connect comes back here to take the photo. The
 * photo is saved on the camera screen itself, so there is no manual, success or error screen.
 */
public class OtoscopeNavigator extends MeasureNavigator<OtoscopeData> {

    private BaseContainerViewController context;

    public OtoscopeNavigator(BaseContainerViewController context) {
        this.context = context;
    }

    @Override
    public void goToHome() {
        if (context.isFragmentAdded(OtoscopeHomeViewController.class)) {
            context.resetStack();
        } else {
            // This call differs from the one in goToTutorial only in its second flag, which is
            // true there and false here.
            context.replaceFragment(OtoscopeHomeViewController.newInstance(false, false), false, false);
        }
    }

    @Override
    public void goToTutorial() {
        if (context.isFragmentAdded(OtoscopeHomeViewController.class)) {
            context.resetStack();
            // After resetStack, findFragment is expected to return the home. The instanceof check
            // skips the dialog if it returns anything else, or null.
            Fragment otoscopeHomeViewController = context.findFragment();
            if (otoscopeHomeViewController instanceof OtoscopeHomeViewController) {
                ((OtoscopeHomeViewController) otoscopeHomeViewController).showTutorialDialog(false);
            }
        } else {
            // A fresh home is created with its second flag true, while the reused home above is
            // asked for the tutorial directly.
            context.replaceFragment(OtoscopeHomeViewController.newInstance(false, true), false, false);
        }
    }

    @Override
    public void goToTakeMeasure() {
        // The second flag is true only when a fragment is already in the container. On an empty
        // container the measuring screen is put in with it false.
        context.replaceFragment(OtoscopeMeasuringViewController.newInstance(), context.findFragment() != null, false);
    }

    @Override
    public void goToEnterMeasureManually() {
    }

    @Override
    public void goToHistorical() {
        // Passes the same container check as goToTakeMeasure, so history opened from an empty
        // container gets the flag false.
        context.replaceFragment(OtoscopeHistoricalViewController.newInstance(), context.findFragment() != null, false);
    }

    @Override
    public void goToMeasureTakenSuccess(User user, OtoscopeData value) {
    }

    @Override
    public void goToMeasureTakenError(boolean isTimeout) {
    }
}
