/*
 * Routes between the weight screens inside a container controller held from construction onward.
 * The home, tutorial and take-measure routes reuse a WeightHomeViewController that is already
 * added. They reset the stack and, where needed, call the current home directly. Otherwise they
 * replace the content with a new home built with two flags. The remaining routes push the manual
 * entry, historical, success and error screens.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.weight;

import android.app.Fragment;

import com.pelbetor.cordova.plugin.logic.base.BaseContainerViewController;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Weight;
import com.pelbetor.cordova.plugin.logic.domain_objects.user.User;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.container.MeasureNavigator;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.historic.WeightHistoricalViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.home.WeightHomeViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.manually.WeightManuallyViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.measure_error.WeightErrorViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.measure_success.WeightSuccessViewController;

public class WeightNavigator extends MeasureNavigator<Weight> {

    private BaseContainerViewController context;

    public WeightNavigator(BaseContainerViewController context) {
        this.context = context;
    }

    @Override
    public void goToHome() {
        // An existing home is not replaced. resetStack is called instead and no new instance is
        // made.
        if(context.isFragmentAdded(WeightHomeViewController.class)) {
            context.resetStack();
        } else {

            // Both flags are false here. In the routes below, each flag matches a direct call in
            // the other branch: take-measure sets the first one where it would call
            // connectDelayed, and tutorial sets the second where it would call
            // showTutorialDialog(false).
            context.replaceFragment(
                    WeightHomeViewController.newInstance(
                            false,
                            false),
                    false,
                    false);
        }
    }

    @Override
    public void goToTutorial() {

        if(context.isFragmentAdded(WeightHomeViewController.class)) {
            context.resetStack();

            // Mostramos el popup del tutorial y no nos conectamos
            Fragment curFragment = context.findFragment();
            if(curFragment instanceof WeightHomeViewController) {
                ((WeightHomeViewController)curFragment).showTutorialDialog(false);
            }

        } else {

            context.replaceFragment(
                    WeightHomeViewController.newInstance(
                            false,
                            true),
                    false,
                    false);
        }
    }

    @Override
    public void goToTakeMeasure() {
        if(context.isFragmentAdded(WeightHomeViewController.class)) {
            context.resetStack();

            // When home is already present it is told to connect with a delay instead of being
            // recreated with the first flag set.
            Fragment curFragment = context.findFragment();
            if(curFragment instanceof WeightHomeViewController) {
                ((WeightHomeViewController)curFragment).connectDelayed();
            }

        } else {

            context.replaceFragment(
                    WeightHomeViewController.newInstance(
                            true,
                            false),
                    false,
                    false);
        }
    }

    @Override
    public void goToEnterMeasureManually() {
        // These screens pass true as the second argument, unlike the home routes, which always
        // pass false.
        context.replaceFragment(
                WeightManuallyViewController.newInstance(),
                true,
                false);
    }

    @Override
    public void goToHistorical() {
        // The second argument is true only when a fragment is already showing. With an empty
        // container, historical is placed with the same arguments the home routes use.
        context.replaceFragment(WeightHistoricalViewController.newInstance(), context.findFragment() != null,false);
    }

    @Override
    public void goToMeasureTakenSuccess(User user, Weight measure) {
        // The user and the measure are handed to the success screen through its factory, which
        // stores them as fragment arguments.
        context.replaceFragment(
                WeightSuccessViewController.newInstance(user, measure),
                true,
                false);
    }

    @Override
    public void goToMeasureTakenError(boolean triedAutomaticMeasure) {
        context.replaceFragment(
                WeightErrorViewController.newInstance(),
                true,
                false);
    }
}
