/*
 * Placeholder for src/main/java/.../how_feel/stethoscope/historic/StethoscopeHistoricalViewController.java,
 * the stethoscope recordings' history (issue 12's screens, written on another branch). It only
 * lets StethoscopeNavigator compile: the same newInstance, an empty screen. Delete this file when
 * the real class enters the build.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.historic;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseViewController;

public class StethoscopeHistoricalViewController extends BaseViewController<BaseCallback> {

    public static StethoscopeHistoricalViewController newInstance() {
        return new StethoscopeHistoricalViewController();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_operative_container;
    }
}
