/*
 * Error screen shown after a failed temperature reading. It picks a timeout or a generic message
 * from the ARG_TIMEOUT argument. Its repeat button opens the temperature tutorial dialog. The
 * tutorial's result then either asks the callback to repeat the measurement or to go back.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.temperature.measure_error;

import android.os.Bundle;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.objects.OperativeType;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measure_error.MeasureErrorViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.MeasureTutorialDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.TutorialDialogFactory;

public class TemperatureErrorViewController extends MeasureErrorViewController<MeasureErrorViewController.Callback> implements MeasureTutorialDialogFragment.Callback {

    /**************************************************************************
     * CONSTANTS
     **************************************************************************/

    protected static final String ARG_TIMEOUT = "arg_timeout";

    /**************************************************************************
     * PROPERTIES
     **************************************************************************/

    protected MeasureTutorialDialogFragment measureTutorialDialogFragment = null;

    /**
     * Stays false when no arguments are set or the key is absent.
     */
    private boolean timeout;

    /**************************************************************************
     * STATIC CONSTRUCTORS
     **************************************************************************/

    public static TemperatureErrorViewController newInstance(boolean timeout) {
        final TemperatureErrorViewController fragment = new TemperatureErrorViewController();
        final Bundle args = new Bundle();
        args.putBoolean(ARG_TIMEOUT, timeout);
        fragment.setArguments(args);
        return fragment;
    }

    /**************************************************************************
     * MEASURE ERROR REPEAT VIEW CONTROLLER
     **************************************************************************/

    @Override
    protected UseCaseCallback[] initCallbacks() {
        if (getArguments() != null) {
            // The flag is read here, before super.initCallbacks. It is therefore already set by
            // the time loadViewData picks the error message.
            this.timeout = getArguments().getBoolean(ARG_TIMEOUT, false);
        }
        return super.initCallbacks();
    }

    @Override
    protected int getLayoutValueId() {
        return R.layout.view_temperature_measure;
    }

    @Override
    protected void loadViewData() {
        super.loadViewData();
        setTitle(getString(R.string.temperature));
        setRepeatButtonTitle(getString(R.string.measure_check_tutorial));
        // A timeout gets its own message, and any other failure gets the generic temperature error
        // text.
        if (timeout) {
            setErrorMessage(getString(R.string.temperature_timeout_error_message));
        } else {
            setErrorMessage(getString(R.string.temperature_error_message));
        }
    }


    @Override
    public void onRepeatClicked() {
        // The repeat button always requests a tutorial that ends by connecting.
        showTutorialDialog(true);
    }

    protected void showTutorialDialog(boolean connect) {
        // The field is cleared right after showing, so each call builds a new dialog from the
        // factory unless the field was assigned beforehand.
        if (measureTutorialDialogFragment == null) {
            measureTutorialDialogFragment = TutorialDialogFactory.getDialog(OperativeType.TEMPERATURE, connect);
        }
        dialogManager.showPopUpFragment(measureTutorialDialogFragment);
        measureTutorialDialogFragment = null;
    }

    @Override
    public void onTutorialFinish(boolean connect) {
        // The connect flag set when the tutorial was built decides the route: true repeats the
        // measurement, and false goes back.
        if (connect) {
            callback.measureRepeatMeasure();
        } else {
            callback.measureErrorBack();
        }
    }
}
