/*
 * Supplies the shared measurement tutorial dialog with six stethoscope layout pages, plus a
 * factory that records whether the tutorial is shown in connect mode. The flag goes into the
 * fragment arguments, and getTutorialPages overrides the base hook with the page list in display
 * order.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.tutorial;

import android.os.Bundle;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.MeasureTutorialDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.model_views.TutorialPageModelView;

import java.util.ArrayList;

public class StethoscopeTutorialDialogFragment extends MeasureTutorialDialogFragment {
    public static StethoscopeTutorialDialogFragment newInstance(boolean connect){
        StethoscopeTutorialDialogFragment f = new StethoscopeTutorialDialogFragment();
        Bundle args = new Bundle();
        // Same "arg_connect" key as TorlaRelTutorialDialogFragment, so both tutorials store the
        // flag the same way.
        args.putBoolean("arg_connect", connect);
        // Passing the flag through setArguments, rather than a field, lets it survive the fragment
        // being recreated by Android.
        f.setArguments(args);
        return f;
    }

    @Override
    protected ArrayList<TutorialPageModelView> getTutorialPages() {
        // A new list is built on every call, so a caller that mutates the result cannot affect
        // later calls. Pages are shown in the order they are added, 0 through 5.
        ArrayList<TutorialPageModelView> tutorialPages = new ArrayList<>();

        tutorialPages.add(new TutorialPageModelView(R.layout.view_stethoscope_tutorial_0));
        tutorialPages.add(new TutorialPageModelView(R.layout.view_stethoscope_tutorial_1));
        tutorialPages.add(new TutorialPageModelView(R.layout.view_stethoscope_tutorial_2));
        tutorialPages.add(new TutorialPageModelView(R.layout.view_stethoscope_tutorial_3));
        tutorialPages.add(new TutorialPageModelView(R.layout.view_stethoscope_tutorial_4));
        tutorialPages.add(new TutorialPageModelView(R.layout.view_stethoscope_tutorial_5));
        return tutorialPages;
    }
}
