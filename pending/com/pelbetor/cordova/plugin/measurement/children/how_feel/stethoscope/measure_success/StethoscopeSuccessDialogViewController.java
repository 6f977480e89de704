/*
 * Placeholder for src/main/java/.../how_feel/stethoscope/measure_success/StethoscopeSuccessDialogViewController.java
 * (the TorlaRel lungs result), which issue 15 (the TorlaRel screens) brings into the build. It only
 * lets the stethoscope home and its fragment managers compile. Delete this file when the real one
 * enters the build.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.measure_success;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseDialogViewController;
import com.pelbetor.cordova.plugin.logic.torlarel.TorlaRelManager;

public class StethoscopeSuccessDialogViewController extends BaseDialogViewController<StethoscopeSuccessDialogViewController.Callback> {

    @Override
    protected int getContentView() {
        return R.layout.dialog_stethoscope_turn_on;
    }

    public void setDependencies(TorlaRelManager torlaRelManager) {
    }

    public interface Callback extends BaseCallback {
        void onMeasureCancelled();

        void onMeasureRedo();
    }
}
