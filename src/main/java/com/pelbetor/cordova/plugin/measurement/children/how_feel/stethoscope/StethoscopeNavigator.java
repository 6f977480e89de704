/*
 * Turns each navigation request of the measurement flow into a fragment change on the container
 * passed in, and passes newStethoscope to each home it creates. goToHome, goToTutorial and
 * goToTakeMeasure first check whether home is already added. If it is, they reset the stack to it,
 * and the tutorial and take-measure requests then call showTutorialDialog or connect on the home
 * found there. If it is not, they create a home whose first flag is true for take-measure and
 * whose third is true for the tutorial. History is replaced in directly, and the manual, success
 * and error requests do nothing.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope;

import android.app.Fragment;

import com.pelbetor.cordova.plugin.logic.base.BaseContainerViewController;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.StethoscopeData;
import com.pelbetor.cordova.plugin.logic.domain_objects.user.User;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.container.MeasureNavigator;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.historic.StethoscopeHistoricalViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.home.StethoscopeHomeViewController;

/**
 * Routes the stethoscope screens within the container. Home is reused when it is already added;
 * newStethoscope picks the device home works with. Recording and its result are dialogs over home,
 * so there is no manual, success or error screen.
 */
public class StethoscopeNavigator extends MeasureNavigator<StethoscopeData> {

    private BaseContainerViewController context;
    /**
     * Set once in the constructor and passed as the middle argument to every home created here.
     */
    private boolean newStethoscope;

    public StethoscopeNavigator(BaseContainerViewController context, boolean newStethoscope) {
        this.context = context;
        this.newStethoscope = newStethoscope;
    }

    @Override
    public void goToHome() {
        if (context.isFragmentAdded(StethoscopeHomeViewController.class)) {
            context.resetStack();
        } else {
            context.replaceFragment(StethoscopeHomeViewController.newInstance(false, newStethoscope, false), false, false);
        }
    }

    @Override
    public void goToTutorial() {
        if (context.isFragmentAdded(StethoscopeHomeViewController.class)) {
            context.resetStack();
            // After resetStack, findFragment is expected to return the home. Any other result, or
            // null, skips the dialog.
            Fragment stethoscopeHomeViewController = context.findFragment();
            if (stethoscopeHomeViewController instanceof StethoscopeHomeViewController) {
                ((StethoscopeHomeViewController) stethoscopeHomeViewController).showTutorialDialog(false);
            }
        } else {
            context.replaceFragment(StethoscopeHomeViewController.newInstance(false, newStethoscope, true), false, false);
        }
    }

    @Override
    public void goToTakeMeasure() {
        if (context.isFragmentAdded(StethoscopeHomeViewController.class)) {
            context.resetStack();
            // Same lookup as in goToTutorial. Here the reused home is asked to connect instead of
            // being rebuilt.
            Fragment stethoscopeHomeViewController = context.findFragment();
            if (stethoscopeHomeViewController instanceof StethoscopeHomeViewController) {
                ((StethoscopeHomeViewController) stethoscopeHomeViewController).connect();
            }
        } else {
            // The first flag is true only on this path, matching the connect call made on a reused
            // home.
            context.replaceFragment(StethoscopeHomeViewController.newInstance(true, newStethoscope, false), false, false);
        }
    }

    @Override
    public void goToEnterMeasureManually() {
    }

    @Override
    public void goToHistorical() {
        // The second flag is true only when a fragment is already in the container.
        context.replaceFragment(StethoscopeHistoricalViewController.newInstance(), context.findFragment() != null, false);
    }

    @Override
    public void goToMeasureTakenSuccess(User user, StethoscopeData value) {
    }

    @Override
    public void goToMeasureTakenError(boolean isTimeout) {
    }
}
