/*
 * Weight-scale tutorial built on MeasureTutorialDialogFragment, which takes its five pages from
 * getTutorialPages. newInstance stores a connection flag in the fragment arguments.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.tutorial;

import android.os.Bundle;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.MeasureTutorialDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.model_views.TutorialPageModelView;

import java.util.ArrayList;

public class WeightTutorialDialogFragment extends MeasureTutorialDialogFragment {

    public static WeightTutorialDialogFragment newInstance(boolean checkConnection) {

        Bundle args = new Bundle();
        // Stored under "arg_connect", so this key has to match the one used when the arguments are
        // read.
        args.putBoolean("arg_connect", checkConnection);

        WeightTutorialDialogFragment fragment = new WeightTutorialDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected ArrayList<TutorialPageModelView> getTutorialPages() {
        // Builds a new list on each call. The order of the adds is the page order, with tutorial_1
        // first and tutorial_5 last.
        ArrayList<TutorialPageModelView> pageViews = new ArrayList<>();

        pageViews.add(new TutorialPageModelView(R.layout.view_weight_tutorial_1));
        pageViews.add(new TutorialPageModelView(R.layout.view_weight_tutorial_2));
        pageViews.add(new TutorialPageModelView(R.layout.view_weight_tutorial_3));
        pageViews.add(new TutorialPageModelView(R.layout.view_weight_tutorial_4));
        pageViews.add(new TutorialPageModelView(R.layout.view_weight_tutorial_5));

        return pageViews;
    }

}
