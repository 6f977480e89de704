/*
 * Supplies the shared measurement tutorial dialog with five tutorial layout pages. A factory
 * stores a connect flag in the fragment arguments under the same key as the stethoscope tutorial.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.tutorial;

import android.os.Bundle;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.MeasureTutorialDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.model_views.TutorialPageModelView;

import java.util.ArrayList;

public class TorlaRelTutorialDialogFragment extends MeasureTutorialDialogFragment {
    public static TorlaRelTutorialDialogFragment newInstance(boolean connect) {
        TorlaRelTutorialDialogFragment f = new TorlaRelTutorialDialogFragment();
        Bundle args = new Bundle();
        // Stored in arguments so the flag is kept when Android recreates the fragment.
        args.putBoolean("arg_connect", connect);
        f.setArguments(args);
        return f;
    }

    @Override
    protected ArrayList<TutorialPageModelView> getTutorialPages() {
        // Built fresh each call, so the five pages, 0 through 4, keep this order regardless of
        // what callers do with earlier results.
        ArrayList<TutorialPageModelView> tutorialPages = new ArrayList<>();

        tutorialPages.add(new TutorialPageModelView(R.layout.view_torlarel_tutorial_0));
        tutorialPages.add(new TutorialPageModelView(R.layout.view_torlarel_tutorial_1));
        tutorialPages.add(new TutorialPageModelView(R.layout.view_torlarel_tutorial_2));
        tutorialPages.add(new TutorialPageModelView(R.layout.view_torlarel_tutorial_3));
        tutorialPages.add(new TutorialPageModelView(R.layout.view_torlarel_tutorial_4));
        return tutorialPages;
    }
}
