/*
 * An error screen for a pulse measurement, built on the generic measure-error controller. It only
 * swaps in the pulse title and the pulse measure layout, and is created with an empty argument
 * Bundle.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.measure_error;

import android.os.Bundle;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measure_error.MeasureErrorViewController;

public class PulseErrorViewController extends MeasureErrorViewController<MeasureErrorViewController.Callback> {

    public static PulseErrorViewController newInstance() {
        Bundle args = new Bundle();

        PulseErrorViewController fragment = new PulseErrorViewController();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void loadViewData() {
        super.loadViewData();

        setTitle(getString(R.string.pulse_body));
    }


    @Override
    protected int getLayoutValueId() {
        // The same layout id as the manual pulse entry screen.
        return R.layout.view_pulse_measure;
    }
}
