/*
 * Base fragment for screens that talk to a health monitor device: on creation it takes the
 * HealthMonitorManager from managersProvider and wraps it, with the dialog and permissions
 * managers, in a HealthMonitorFragmentManager that does the actual work. Nearly every lifecycle
 * step, dialog click, activity result and permission result is passed to that manager after the
 * base controller has had its turn, and connect requests go straight to it. Subclasses build on it
 * to react to connection and measure events, filling in the empty onConnecting and onConnected
 * hooks.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.common.home;

import android.content.Intent;
import android.os.Bundle;

import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseViewController;
import com.pelbetor.cordova.plugin.logic.health_monitor.HealthMonitorManager;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.MeasureFailType;
import com.pelbetor.cordova.plugin.logic.managers.HealthMonitorFragmentManager;
import com.pelbetor.cordova.plugin.logic.managers.PermissionsManager;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring.HealthMonitorChargingDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring.HealthMonitorOnDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring.MeasuringLoadingDialogFragment;
import com.pelbetor.cordova.plugin.videoroom.video.types.ConnectionFailType;

import java.util.Collection;

public abstract class HealthMonitorViewController<NavigatorType extends BaseCallback> extends
        BaseViewController<NavigatorType> implements PermissionsManager.PermissionsCallback,
        HealthMonitorFragmentManager.Callback, HealthMonitorOnDialogFragment.Callback,
        MeasuringLoadingDialogFragment.Callback, HealthMonitorChargingDialogFragment.Callback {

  // region Fields
  protected HealthMonitorManager healthMonitorManager;
  protected HealthMonitorFragmentManager healthMonitorFragmentManager;

  //endregion

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Without managers the fragment cannot work, so it removes itself
    if (managersProvider == null) {
      getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
      return;
    }
    // Built once here. Every later method except onDestroy uses healthMonitorFragmentManager
    // without a null check, so they all rely on onCreate having got past the early return above.
    healthMonitorManager = managersProvider.getHealthMonitorManager();
    healthMonitorFragmentManager =
        new HealthMonitorFragmentManager(this, healthMonitorManager, dialogManager,
            managersProvider.getPermissionsManager(), this);
  }

  // region BaseViewController Methods

  @Override protected void loadViewData() {
    super.loadViewData();
    healthMonitorFragmentManager.loadViewData();
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // Still null when onCreate removed the fragment for lack of managersProvider.
    if (healthMonitorFragmentManager != null) {
      healthMonitorFragmentManager.onDestroy();
    }
  }

  //endregion

  // region Public Methods

  public void connect() {
    healthMonitorFragmentManager.connect();
  }

  public void connectDelayed() {
    // Delays the connection by 500 ms. The field is read when the delay ends, not when it is
    // posted.
    handler.postDelayed(() -> healthMonitorFragmentManager.connect(), 500);
  }

  //endregion

  //region HealthMonitorFragmentManager.Callback Methods

  @Override public boolean onConnectionFail(ConnectionFailType reason) {
    // Only UNKNOW is handled here: it is reported as a measure error with MeasureFailType.UNKNOW
    // and true is returned. Any other reason returns false without action, leaving it to the
    // caller.
    if (reason.equals(ConnectionFailType.UNKNOW)) {
      healthMonitorFragmentManager.onMeasureError(MeasureFailType.UNKNOW);
      return true;
    }
    return false;
  }

  @Override public void onConnecting() {

  }

  /**
   * Public entry that routes a measure error through the same handling used for unknown connection
   * failures.
   */
  public void onMeasureError(MeasureFailType reason) {
    healthMonitorFragmentManager.onMeasureError(reason);
  }
  //endregion

  //region GenericDialogFragment.Callback Methods

  @Override public void onGenericDialogSingleClick(String tag) {
    // The base controller handles the click first; then the health monitor manager gets the same
    // tag.
    super.onGenericDialogSingleClick(tag);
    healthMonitorFragmentManager.onGenericDialogSingleClick(tag);
  }

  @Override public void onGenericDialogRightClick(String tag) {
    super.onGenericDialogRightClick(tag);
    healthMonitorFragmentManager.onGenericDialogRightClick(tag);
  }

  //endregion

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    healthMonitorFragmentManager.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Permission results get no handling here; the granted, denied and never-ask sets go unchanged
   * to the manager.
   */
  @Override public void onPermissionsRequested(int requestCode, Collection<String> granted,
      Collection<String> denied, Collection<String> neverAsk) {
    healthMonitorFragmentManager.onPermissionsRequested(requestCode, granted, denied, neverAsk);
  }

  @Override public void onConnected() {

  }

  /**
   * Dialog button callbacks are forwarded unchanged to the manager.
   */
  @Override public void onConnectClicked() {
    healthMonitorFragmentManager.onConnectClicked();
  }

  @Override public void onCancelClicked() {
    healthMonitorFragmentManager.onCancelClicked();
  }

}
