/*
 * Placeholder for src/main/java/.../logic/managers/TorlaRelFragmentManager.java, which issue 15 (the
 * TorlaRel screens) brings into the build. It only lets the stethoscope home compile: the same
 * constructor, doing nothing (with AppStethoscope set to Torlarel the home does not connect until
 * the real one is in). Delete this file when the real TorlaRelFragmentManager enters the build.
 */
package com.pelbetor.cordova.plugin.logic.managers;

import android.app.Fragment;
import android.content.Intent;

import com.pelbetor.cordova.plugin.logic.health_monitor.types.MeasureFailType;
import com.pelbetor.cordova.plugin.logic.torlarel.StethoMeasureListener;
import com.pelbetor.cordova.plugin.video.customs.CustomAudioListener;

import java.util.Collection;

public class TorlaRelFragmentManager extends StethoFragmentManager {

    public TorlaRelFragmentManager(Fragment context, ManagersProvider managersProvider, DialogManager dialogManager, StethoFragmentManager.Callback callback) {
    }

    @Override public void setShowLoading(boolean show) { }
    @Override public void hideAllDialogs() { }
    @Override public void startMeasure(StethoMeasureListener measureListener, CustomAudioListener audioListener) { }
    @Override public void connect() { }
    @Override public void stop() { }
    @Override public void onTorlaRelConnectClicked() { }
    @Override public void onDestroy() { }
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { }
    @Override public void onPermissionsRequested(int requestCode, Collection<String> granted, Collection<String> denied, Collection<String> permanentlyDenied) { }
    @Override public void onMeasureError(MeasureFailType msg) { }
    @Override public void onGenericDialogLeftClick(String dialogID) { }
    @Override public void onGenericDialogRightClick(String dialogID) { }
    @Override public void onGenericDialogSingleClick(String dialogID) { }
    @Override public void onStethoCancelClicked() { }
}
