/*
 * Routes the blood measurement flow between its screens by asking the container controller to swap
 * fragments, passing the blood measure type given at construction into every screen it creates.
 * Home, tutorial and take-measure share one pattern: if a home screen is already added, the stack
 * is reset and the top fragment, when it is the home screen, is told what to do; otherwise a new
 * home screen is built with flags carrying that request. Historical, success and error screens
 * replace the current fragment, and manual entry is not offered.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.bloodmeasure;

import android.app.Fragment;

import com.pelbetor.cordova.plugin.logic.base.BaseContainerViewController;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.BloodMeasure;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.BloodMeasureType;
import com.pelbetor.cordova.plugin.logic.domain_objects.user.User;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.bloodmeasure.historic.BloodHistoricalViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.bloodmeasure.home.BloodMeasureHomeViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.bloodmeasure.measure_error.BloodErrorViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.bloodmeasure.measure_success.BloodSuccessViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.container.MeasureNavigator;

public class BloodMeasureNavigator extends MeasureNavigator<BloodMeasure> {

    private BaseContainerViewController context;
    private BloodMeasureType bloodMeasureType;

    public BloodMeasureNavigator(BaseContainerViewController context, BloodMeasureType bloodMeasureType) {
        this.context = context;
        this.bloodMeasureType = bloodMeasureType;
    }

    @Override
    public void goToHome() {
        // An existing home screen is reused by resetting the stack instead of creating a second
        // instance.
        if (context.isFragmentAdded(BloodMeasureHomeViewController.class)) {
            context.resetStack();
        } else {
            // Both flags false: a plain home screen with no pending action.
            context.replaceFragment(BloodMeasureHomeViewController.newInstance(bloodMeasureType, false, false), false, false);
        }
    }

    @Override
    public void goToTutorial() {
        if (context.isFragmentAdded(BloodMeasureHomeViewController.class)) {
            context.resetStack();
            // The fragment on top after the reset is type-checked, since it may not be the home
            // screen; if it is not, the tutorial request is dropped.
            Fragment fragment = context.findFragment();
            if (fragment instanceof BloodMeasureHomeViewController) {
                ((BloodMeasureHomeViewController) fragment).showTutorialDialog(false);
            }
        } else {
            // The third flag asks a new home screen to open the tutorial itself; goToTakeMeasure
            // sets the second flag instead.
            context.replaceFragment(BloodMeasureHomeViewController.newInstance(bloodMeasureType, false, true), false, false);
        }
    }

    @Override
    public void goToTakeMeasure() {
        if (context.isFragmentAdded(BloodMeasureHomeViewController.class)) {
            context.resetStack();
            Fragment fragment = context.findFragment();
            if (fragment instanceof BloodMeasureHomeViewController) {
                ((BloodMeasureHomeViewController) fragment).connectDelayed();
            }
        } else {
            context.replaceFragment(BloodMeasureHomeViewController.newInstance(bloodMeasureType, true, false), false, false);
        }
    }

    @Override
    public void goToHistorical() {
        // The second argument is true only when a fragment is currently shown.
        context.replaceFragment(BloodHistoricalViewController.newInstance(bloodMeasureType), context.findFragment() != null, false);
    }

    @Override
    public void goToEnterMeasureManually() {

    }

    @Override
    public boolean hasEnterMeasureManually() {
        // Matches the empty goToEnterMeasureManually above.
        return false;
    }

    @Override
    public void goToMeasureTakenSuccess(User user, BloodMeasure measure) {
        context.replaceFragment(BloodSuccessViewController.newInstance(bloodMeasureType, user, measure), true, false);
    }

    @Override
    public void goToMeasureTakenError(boolean errorDeploy) {
        // errorDeploy is ignored, so every error case shows the same screen.
        context.replaceFragment(BloodErrorViewController.newInstance(), true, false);
    }
}
