/*
 * Builds the blood pressure tutorial dialog on the shared tutorial base. newInstance stores
 * fromHealthMonitor in the arguments under "arg_connect". getTutorialPages returns six page
 * layouts, starting with the general health monitor page. The second page reuses a wrist tutorial
 * layout, and the rest are the plain pressure pages in order.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure.tutorial;

import android.os.Bundle;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.MeasureTutorialDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.model_views.TutorialPageModelView;

import java.util.ArrayList;

public class PressureTutorialDialogFragment extends MeasureTutorialDialogFragment {

    public static PressureTutorialDialogFragment newInstance(boolean fromHealthMonitor) {
        PressureTutorialDialogFragment fragment = new PressureTutorialDialogFragment();

        Bundle args = new Bundle();
        // The key is a literal and must match what the base tutorial reads.
        args.putBoolean("arg_connect", fromHealthMonitor);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected ArrayList<TutorialPageModelView> getTutorialPages() {
        // A new list is built on every call, and ArrayList keeps the insertion order of the pages.
        final ArrayList<TutorialPageModelView> pages = new ArrayList<>();
        pages.add(new TutorialPageModelView(R.layout.view_healthmonitor_tutorial_0));
        pages.add(new TutorialPageModelView(R.layout.view_pressure_wrist_tutorial_1));
        pages.add(new TutorialPageModelView(R.layout.view_pressure_tutorial_1));
        pages.add(new TutorialPageModelView(R.layout.view_pressure_tutorial_2));
        pages.add(new TutorialPageModelView(R.layout.view_pressure_tutorial_3));
        pages.add(new TutorialPageModelView(R.layout.view_pressure_tutorial_4));
        return pages;
    }
}
