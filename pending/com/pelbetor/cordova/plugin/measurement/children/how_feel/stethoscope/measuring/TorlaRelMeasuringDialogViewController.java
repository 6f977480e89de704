/*
 * Placeholder for src/main/java/.../how_feel/stethoscope/measuring/TorlaRelMeasuringDialogViewController.java,
 * which issue 15 (the TorlaRel screens) writes. It only lets the stethoscope home, its fragment
 * managers and StethoscopeMeasuringDialogViewController (which reports through this Callback)
 * compile: the same newInstance, setDependencies and Callback, with no screen of its own. Delete
 * this file when the real TorlaRelMeasuringDialogViewController enters the build.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.measuring;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseDialogViewController;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.MeasureFailType;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;

public class TorlaRelMeasuringDialogViewController extends BaseDialogViewController<TorlaRelMeasuringDialogViewController.Callback> {

    public static TorlaRelMeasuringDialogViewController newInstance(boolean redo) {
        return new TorlaRelMeasuringDialogViewController();
    }

    public void setDependencies(ManagersProvider managersProvider) {
    }

    @Override
    protected int getContentView() {
        return R.layout.dialog_stethoscope_turn_on;
    }

    public interface Callback extends BaseCallback {
        void onMeasureFinished();

        void onMeasureError(MeasureFailType reason);

        void onStethoCancelClicked();
    }
}
