/*
 * Shows the error screen after a blood measure fails. It is created with an empty argument bundle,
 * reuses the blood measure layout, and replaces the title with the error string after the base
 * view data is loaded.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.bloodmeasure.measure_error;

import android.os.Bundle;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measure_error.MeasureErrorViewController;

public class BloodErrorViewController extends MeasureErrorViewController <MeasureErrorViewController.Callback> {



    public static BloodErrorViewController newInstance() {
        BloodErrorViewController view = new BloodErrorViewController();

        Bundle args = new Bundle();
        view.setArguments(args);
        return view;
    }

    @Override
    protected int getLayoutValueId() {
        return R.layout.view_blood_measure;
    }

    @Override
    protected void loadViewData() {
        super.loadViewData();
        this.setTitle(getString(R.string._error));
    }
}
