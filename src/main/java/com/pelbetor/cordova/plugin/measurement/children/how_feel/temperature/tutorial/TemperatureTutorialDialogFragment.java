/*
 * Builds the temperature tutorial dialog. The factory stores whether a device connection is
 * needed. getTutorialPages supplies five pages: one shared health-monitor layout followed by four
 * temperature layouts, for the base tutorial fragment to show.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.temperature.tutorial;

import android.os.Bundle;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.MeasureTutorialDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.model_views.TutorialPageModelView;

import java.util.ArrayList;

public class TemperatureTutorialDialogFragment extends MeasureTutorialDialogFragment {

    /**
     * The flag is stored as a Bundle argument under "arg_connect", so it survives fragment
     * recreation.
     */
    public static TemperatureTutorialDialogFragment newInstance(boolean needsConnection) {

        TemperatureTutorialDialogFragment instance = new TemperatureTutorialDialogFragment();

        Bundle args = new Bundle();
        args.putBoolean("arg_connect", needsConnection);
        instance.setArguments(args);

        return instance;
    }

    @Override
    protected ArrayList<TutorialPageModelView> getTutorialPages() {

        // A new list is built on each call. Index 0 is the shared health-monitor layout and
        // indices 1 to 4 are the temperature ones.
        ArrayList<TutorialPageModelView> pages = new ArrayList<>();
        pages.add(new TutorialPageModelView(R.layout.view_healthmonitor_tutorial_0));
        pages.add(new TutorialPageModelView(R.layout.view_temperature_tutorial_1));
        pages.add(new TutorialPageModelView(R.layout.view_temperature_tutorial_2));
        pages.add(new TutorialPageModelView(R.layout.view_temperature_tutorial_3));
        pages.add(new TutorialPageModelView(R.layout.view_temperature_tutorial_4));
        return pages;
    }
}
