/*
 * Supplies the otoscope measurement tutorial to the shared tutorial dialog base class. The base
 * class gets its four pages, in display order, from getTutorialPages, and the factory passes in
 * the connect flag.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.otoscope.tutorial;

import android.os.Bundle;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.MeasureTutorialDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.model_views.TutorialPageModelView;

import java.util.ArrayList;

public class OtoscopeTutorialDialogFragment extends MeasureTutorialDialogFragment {

    /**
     * The connect flag is stored in the arguments bundle under the "arg_connect" key, so it
     * survives fragment re-creation; the key string must match wherever it is read back.
     */
    public static OtoscopeTutorialDialogFragment newInstance(boolean connect) {
        OtoscopeTutorialDialogFragment fragment = new OtoscopeTutorialDialogFragment();

        Bundle args = new Bundle();
        args.putBoolean("arg_connect", connect);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected ArrayList<TutorialPageModelView> getTutorialPages() {
        // Each page is built from a single layout resource, and list order sets page order,
        // starting with tutorial_0.
        ArrayList<TutorialPageModelView> tutorialPages = new ArrayList<>();


    tutorialPages.add(new TutorialPageModelView(R.layout.view_otoscope_tutorial_0));
    tutorialPages.add(new TutorialPageModelView(R.layout.view_otoscope_tutorial_1));
    tutorialPages.add(new TutorialPageModelView(R.layout.view_otoscope_tutorial_2));
    tutorialPages.add(new TutorialPageModelView(R.layout.view_otoscope_tutorial_3));


        return tutorialPages;
    }
}
