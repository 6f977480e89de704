/*
 * Binds three required buttons in the source view to the controller's cancelButton, okButton and
 * connnectButton methods through debouncing click listeners. It keeps each view in a field so that
 * unbind can later detach the listeners. The constructor does all the wiring up front, and unbind
 * releases it once.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.measuring;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;

public class StethoscopeOnDialogViewController_ViewBinding implements Unbinder {
  private StethoscopeOnDialogViewController target;

  private View closeView;

  private View okView;

  private View connectView;

  public StethoscopeOnDialogViewController_ViewBinding(final StethoscopeOnDialogViewController target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws, with this description in its message, when the id is absent, so a
    // layout lacking any of the three buttons fails at bind time rather than at click time.
    view = Utils.findRequiredView(source, R.id.dialog_torlarel_close_imageview, "method 'cancelButton'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_torlarel_ok_button, "method 'okButton'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.okButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_torlarel_connect_button, "method 'connnectButton'");
    connectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.connnectButton();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is nulled first, so a second unbind call hits this check and throws instead of
    // dereferencing cleared view fields.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Removing the listeners matters because each anonymous listener captures the target, and
    // clearing them stops the views from keeping the controller reachable.
    closeView.setOnClickListener(null);
    closeView = null;
    okView.setOnClickListener(null);
    okView = null;
    connectView.setOnClickListener(null);
    connectView = null;
  }
}
