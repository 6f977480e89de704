/*
 * Shows the body-weight measurement error screen by reusing the shared error controller, with the
 * weight title and the weight measure layout.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.measure_error;

import android.os.Bundle;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measure_error.MeasureErrorViewController;

public class WeightErrorViewController extends MeasureErrorViewController<MeasureErrorViewController.Callback> {

    /**
     * The arguments bundle is left empty because this screen needs no input.
     */
    public static WeightErrorViewController newInstance() {

        Bundle args = new Bundle();

        WeightErrorViewController fragment = new WeightErrorViewController();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void loadViewData() {
        super.loadViewData();
        // The title is set after the parent has loaded its view data.
        setTitle(getString(R.string.weight_body));
    }

    @Override
    protected int getLayoutValueId() {
        return R.layout.view_weight_measure;
    }
}
