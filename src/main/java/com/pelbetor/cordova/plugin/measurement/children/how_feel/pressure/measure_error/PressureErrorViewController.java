/*
 * Shows the error screen for a failed blood pressure measurement. newInstance puts the optional
 * fail reason into the fragment arguments. initCallbacks reads it back into the reason field.
 * loadViewData then sets the pressure title and picks an error text from that field. The error
 * text therefore depends on initCallbacks having filled reason before loadViewData runs.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure.measure_error;

import android.os.Bundle;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.PressureFailType;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measure_error.MeasureErrorViewController;

/**
 * Vista para mostrar error al tomar la presión arterial.
 */
public class PressureErrorViewController extends MeasureErrorViewController<MeasureErrorViewController.Callback> {

    /**
     * Argument key under which newInstance stores the serialized PressureFailType and
     * initCallbacks reads it.
     */
    public static final String ARG_PRESSURE_FAIL = "arg_pressure_fail";

    /**
     * Stays null when no reason was passed or the fragment has no arguments; loadViewData then
     * sets no error message.
     */
    PressureFailType reason;

    public PressureErrorViewController() {
        // Requires empty public constructor
    }

    public static PressureErrorViewController newInstance(PressureFailType reason) {
        PressureErrorViewController fragment = new PressureErrorViewController();
        Bundle args = new Bundle();
        // A null reason is not stored, so the arguments Bundle stays empty and the later lookup
        // yields null.
        if (reason != null) {
            args.putSerializable(ARG_PRESSURE_FAIL, reason);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutValueId() {
        return R.layout.view_pressure_measure;
    }

    @Override
    protected UseCaseCallback[] initCallbacks() {
        if (getArguments() != null) {
            // Bundle.get returns null for an absent key, and casting null is allowed, so a missing
            // reason leaves this field null.
            reason =  (PressureFailType) getArguments().get(ARG_PRESSURE_FAIL);
        }

        return super.initCallbacks();
    }

    @Override
    protected void loadViewData() {
        super.loadViewData();
        setTitle(getString(R.string.pressure_body));
        if(reason != null) {
            // Only AIR_LEAK and KEEP_QUIET set a message; any other PressureFailType value leaves
            // the error text unset.
            switch(reason){
                case AIR_LEAK: setErrorMessage(getString(R.string.pressure_error_air_leak));
                    break;
                case KEEP_QUIET: setErrorMessage(getString(R.string.pressure_error_keep_quiet));
                    break;
            }
        }
    }
}
