/*
 * Error screen for a failed oxygen measurement: it reuses the common error controller with the
 * oxygen layout and an oxygen title, and takes no arguments.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.oxygen.measure_error;

import android.os.Bundle;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measure_error.MeasureErrorViewController;

public class OxygenErrorViewController extends MeasureErrorViewController<MeasureErrorViewController.Callback> {

    public static OxygenErrorViewController newInstance() {
        OxygenErrorViewController fragment = new OxygenErrorViewController();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected void loadViewData() {
        // The base view data is set first, then the oxygen title replaces the title.
        super.loadViewData();
        setTitle(getString(R.string.oxygen_body));
    }

    @Override
    protected int getLayoutValueId() {
        return R.layout.view_oxygen_measure;
    }
}
