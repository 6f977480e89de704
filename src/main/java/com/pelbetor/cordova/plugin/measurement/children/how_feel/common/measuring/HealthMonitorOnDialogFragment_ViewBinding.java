/*
 * Wires the three controls of the turn-on dialog to their handlers. Close calls cancelButton,
 * connect calls connnectButton and OK calls okButton, each through a debouncing listener so that a
 * quick double tap fires once. All three lookups are required, so a layout missing one of the ids
 * fails binding. unbind detaches every listener and throws if it is called twice.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;

public class HealthMonitorOnDialogFragment_ViewBinding implements Unbinder {
  private HealthMonitorOnDialogFragment target;

  /**
   * The view references are kept only so that unbind can detach their listeners.
   */
  private View view2145;

  private View view2146;

  private View view2151;

  public HealthMonitorOnDialogFragment_ViewBinding(final HealthMonitorOnDialogFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.dialog_healthmonitor_close_imageview, "method 'cancelButton'");
    view2145 = view;
    // The debouncing listener drops further clicks until the first one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_healthmonitor_connect_button, "method 'connnectButton'");
    view2146 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.connnectButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_healthmonitor_ok_button, "method 'okButton'");
    view2151 = view;
    // The OK button is wired the same way as connect, but it calls okButton.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.okButton();
      }
    });
  }

  @Override
  public void unbind() {
    HealthMonitorOnDialogFragment target = this.target;
    // target is cleared first, so a repeated unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each anonymous listener holds target, so clearing it lets the dialog be released.
    view2145.setOnClickListener(null);
    view2145 = null;
    view2146.setOnClickListener(null);
    view2146 = null;
    view2151.setOnClickListener(null);
    view2151 = null;
  }
}
