/*
 * Builds the wrist blood pressure tutorial dialog on the shared tutorial base. newInstance stores
 * fromHealthMonitor under "arg_connect" in the arguments. getTutorialPages returns six layouts:
 * the general health monitor page first, then the wrist pages one to five in order. The first two
 * pages are the same as in the arm tutorial; after that the two lists differ.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure.tutorial;

import android.os.Bundle;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.MeasureTutorialDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.model_views.TutorialPageModelView;

import java.util.ArrayList;

public class PressureWristTutorialDialogFragment extends MeasureTutorialDialogFragment {

    public static PressureWristTutorialDialogFragment newInstance(boolean fromHealthMonitor) {
        PressureWristTutorialDialogFragment fragment = new PressureWristTutorialDialogFragment();

        Bundle args = new Bundle();
        // The same literal key as the arm tutorial, so both dialogs are configured by the base in
        // the same way.
        args.putBoolean("arg_connect", fromHealthMonitor);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected ArrayList<TutorialPageModelView> getTutorialPages() {
        // A fresh list is returned on each call, so editing it does not affect other instances;
        // its order is the insertion order below.
        final ArrayList<TutorialPageModelView> pages = new ArrayList<>();
        pages.add(new TutorialPageModelView(R.layout.view_healthmonitor_tutorial_0));
        pages.add(new TutorialPageModelView(R.layout.view_pressure_wrist_tutorial_1));
        pages.add(new TutorialPageModelView(R.layout.view_pressure_wrist_tutorial_2));
        pages.add(new TutorialPageModelView(R.layout.view_pressure_wrist_tutorial_3));
        pages.add(new TutorialPageModelView(R.layout.view_pressure_wrist_tutorial_4));
        pages.add(new TutorialPageModelView(R.layout.view_pressure_wrist_tutorial_5));
        return pages;
    }
}
