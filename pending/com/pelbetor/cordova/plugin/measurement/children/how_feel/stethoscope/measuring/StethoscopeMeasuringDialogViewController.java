/*
 * Placeholder for src/main/java/.../how_feel/stethoscope/measuring/StethoscopeMeasuringDialogViewController.java,
 * the recording dialog of the stethoscope that is not TorlaRel (issue 12's screens, written on
 * another branch). It only lets StethoscopeHomeViewController compile, so the TorlaRel stethoscope
 * (newStethoscope false, which never opens this dialog) runs: the same newInstance and
 * setDependencies, nothing else. Delete this file when the real class enters the build.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.measuring;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseDialogViewController;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;

public class StethoscopeMeasuringDialogViewController extends BaseDialogViewController<BaseCallback> {

    public static StethoscopeMeasuringDialogViewController newInstance(boolean redo) {
        return new StethoscopeMeasuringDialogViewController();
    }

    public void setDependencies(ManagersProvider managersProvider) {
    }

    @Override
    protected int getContentView() {
        return R.layout.dialog_stethoscope_turn_on;
    }
}
