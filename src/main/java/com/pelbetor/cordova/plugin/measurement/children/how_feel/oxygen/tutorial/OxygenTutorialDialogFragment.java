/*
 * Supplies the ordered tutorial pages for the oxygen measurement, on top of the shared
 * measure-tutorial dialog. newInstance puts a boolean into the fragment arguments for the base
 * class to read. getTutorialPages builds a fresh list of five layout-backed pages each time it is
 * called.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.oxygen.tutorial;

import android.os.Bundle;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.MeasureTutorialDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.model_views.TutorialPageModelView;

import java.util.ArrayList;

public class OxygenTutorialDialogFragment extends MeasureTutorialDialogFragment {

    public static OxygenTutorialDialogFragment newInstance(boolean isTutorial) {
        OxygenTutorialDialogFragment fragment = new OxygenTutorialDialogFragment();
        Bundle args = new Bundle();
        // The flag is stored under the key "arg_connect", whatever the parameter is called, so
        // that exact key must stay in step with the code that reads it.
        args.putBoolean("arg_connect", isTutorial);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected ArrayList<TutorialPageModelView> getTutorialPages() {
        ArrayList<TutorialPageModelView> allPages = new ArrayList<>();

        // The first page reuses a layout shared with the health monitor, and the four
        // oxygen-specific pages follow it in order.
        allPages.add(new TutorialPageModelView(R.layout.view_healthmonitor_tutorial_0));
        allPages.add(new TutorialPageModelView(R.layout.view_oxygen_tutorial_1));
        allPages.add(new TutorialPageModelView(R.layout.view_oxygen_tutorial_2));
        allPages.add(new TutorialPageModelView(R.layout.view_oxygen_tutorial_3));
        allPages.add(new TutorialPageModelView(R.layout.view_oxygen_tutorial_4));

        return allPages;
    }
}
