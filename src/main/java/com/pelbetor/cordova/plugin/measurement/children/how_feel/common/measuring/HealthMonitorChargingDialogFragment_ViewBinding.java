/*
 * Wires the charging dialog's two controls to its handlers. The close icon calls cancelButton and
 * the connect button calls connnectButton, each through ButterKnife's debouncing listener, so
 * rapid repeated taps reach the handler only once. Both views are required, so binding fails if
 * the layout lacks either id. unbind detaches both listeners and throws if it is called a second
 * time.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;

public class HealthMonitorChargingDialogFragment_ViewBinding implements Unbinder {
  private HealthMonitorChargingDialogFragment target;

  /**
   * Held only so that unbind can remove the listener.
   */
  private View view2144;

  private View view2142;

  public HealthMonitorChargingDialogFragment_ViewBinding(
      final HealthMonitorChargingDialogFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.dialog_healthmonitor_charging_close_imageview, "method 'cancelButton'");
    view2144 = view;
    // The debouncing listener drops further clicks until the first one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_healthmonitor_charging_connect_button, "method 'connnectButton'");
    view2142 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.connnectButton();
      }
    });
  }

  @Override
  public void unbind() {
    HealthMonitorChargingDialogFragment target = this.target;
    // Clearing target first makes any later unbind hit this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Listeners capture the dialog, so they are removed to release it from the views.
    view2144.setOnClickListener(null);
    view2144 = null;
    view2142.setOnClickListener(null);
    view2142 = null;
  }
}
