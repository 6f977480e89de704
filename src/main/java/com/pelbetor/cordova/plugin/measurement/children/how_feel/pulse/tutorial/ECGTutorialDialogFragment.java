/*
 * Builds the ECG tutorial dialog. newInstance stores the connect flag under "arg_connect" in the
 * fragment arguments, so it is kept when Android re-creates the fragment. getTutorialPages returns
 * five page layouts in display order for the base tutorial to show.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.tutorial;

import android.os.Bundle;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.MeasureTutorialDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.model_views.TutorialPageModelView;

import java.util.ArrayList;

public class ECGTutorialDialogFragment extends MeasureTutorialDialogFragment {
    public static ECGTutorialDialogFragment newInstance(boolean connect) {
        ECGTutorialDialogFragment fragment = new ECGTutorialDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putBoolean("arg_connect", connect);
        fragment.setArguments(arguments);

        return fragment;
    }
    @Override
    protected ArrayList<TutorialPageModelView> getTutorialPages() {
        ArrayList<TutorialPageModelView> modelViews = new ArrayList<>();
        // The first page uses the health monitor layout; the four after it use ECG layouts.
        modelViews.add(new TutorialPageModelView(R.layout.view_healthmonitor_tutorial_0));
        modelViews.add(new TutorialPageModelView(R.layout.view_ecg_tutorial_1));
        modelViews.add(new TutorialPageModelView(R.layout.view_ecg_tutorial_2));
        modelViews.add(new TutorialPageModelView(R.layout.view_ecg_tutorial_3));
        modelViews.add(new TutorialPageModelView(R.layout.view_ecg_tutorial_4));

        return modelViews;
    }
}
