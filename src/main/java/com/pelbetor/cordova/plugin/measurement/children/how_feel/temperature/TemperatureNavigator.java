/*
 * Routes the temperature measurement flow between its screens by asking the shared container
 * controller to swap fragments. Home, tutorial and take-measure reuse a home screen that is
 * already added: they reset the stack, then show the tutorial dialog or start a delayed connection
 * on it. Without one, they replace the current fragment with a new home screen whose two flags
 * request the same action (first for taking a measure, second for the tutorial). Manual entry,
 * success and error screens are shown with the second replaceFragment flag true; the historical
 * screen sets it only when a current fragment exists.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.temperature;

import android.app.Fragment;

import com.pelbetor.cordova.plugin.logic.base.BaseContainerViewController;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Temperature;
import com.pelbetor.cordova.plugin.logic.domain_objects.user.User;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.container.MeasureNavigator;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.temperature.historic.TemperatureHistoricalViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.temperature.home.TemperatureHomeViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.temperature.manually.TemperatureManuallyViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.temperature.measure_error.TemperatureErrorViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.temperature.measure_success.TemperatureSuccessViewController;

public class TemperatureNavigator extends MeasureNavigator<Temperature> {

    /**
     * Container that owns the fragment stack; every navigation method dereferences it unchecked,
     * so it must be non-null from construction.
     */
    private BaseContainerViewController context;

    public TemperatureNavigator(BaseContainerViewController context) {
        this.context = context;
    }

    @Override
    public void goToHome() {
        if (context.isFragmentAdded(TemperatureHomeViewController.class)) {
            context.resetStack();
        } else {
            context.replaceFragment(TemperatureHomeViewController.newInstance(false,false), false, false);
        }
    }

    @Override
    public void goToTutorial() {
        if (context.isFragmentAdded(TemperatureHomeViewController.class)) {
            context.resetStack();
            // After resetStack the home screen is expected to be current; the instanceof check
            // also fails on null, so the dialog is skipped if findFragment returns anything else.
            Fragment temperatureHomeViewController = context.findFragment();
            if (temperatureHomeViewController instanceof TemperatureHomeViewController) {
                ((TemperatureHomeViewController) temperatureHomeViewController).showTutorialDialog(false);
            }
        } else {
            // The second flag asks the new home screen for the tutorial that the branch above
            // requests directly.
            context.replaceFragment(TemperatureHomeViewController.newInstance(false, true), false, false);
        }
    }

    @Override
    public void goToTakeMeasure() {
        if (context.isFragmentAdded(TemperatureHomeViewController.class)) {
            context.resetStack();
            Fragment temperatureHomeViewController = context.findFragment();
            if (temperatureHomeViewController instanceof TemperatureHomeViewController) {
                ((TemperatureHomeViewController) temperatureHomeViewController).connectDelayed();
            }
        } else {
            // The first flag asks the new home screen for the measurement that connectDelayed
            // starts on an existing one.
            context.replaceFragment(TemperatureHomeViewController.newInstance(true,false), false, false);
        }
    }

    @Override
    public void goToEnterMeasureManually() {
        context.replaceFragment(TemperatureManuallyViewController.newInstance(), true, false);
    }

    @Override
    public void goToHistorical() {
        // The second flag depends on whether any fragment is current, so opening history as the
        // first screen differs from opening it over another screen.
        context.replaceFragment(TemperatureHistoricalViewController.newInstance(), context.findFragment()!= null, false);
    }

    @Override
    public void goToMeasureTakenSuccess(User user, Temperature temperature) {
        context.replaceFragment(TemperatureSuccessViewController.newInstance(user, temperature), true, false);
    }

    @Override
    public void goToMeasureTakenError(boolean timeout) {
        context.replaceFragment(TemperatureErrorViewController.newInstance(timeout), true, false);
    }
}
