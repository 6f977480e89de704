/*
 * Placeholder for src/main/java/.../how_feel/stethoscope/measuring/TorlaRelOnDialogViewController.java,
 * which issue 15 (the TorlaRel screens) brings into the build. Only its Callback, which the
 * stethoscope home implements. Delete this file when the real one enters the build.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.measuring;

import com.pelbetor.cordova.plugin.logic.base.BaseCallback;

public class TorlaRelOnDialogViewController {

    public interface Callback extends BaseCallback {
        void onTorlaRelConnectClicked();

        void onStethoCancelClicked();
    }
}
