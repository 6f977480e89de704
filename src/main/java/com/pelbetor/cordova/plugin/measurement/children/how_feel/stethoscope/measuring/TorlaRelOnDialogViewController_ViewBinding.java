/*
 * Attaches click listeners for TorlaRelOnDialogViewController's close image, OK button and connect
 * button. No view is stored on the controller; the views are kept here only so unbind can detach
 * the three listeners. All three ids are required, so a layout lacking any of them throws while
 * binding.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.measuring;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;

public class TorlaRelOnDialogViewController_ViewBinding implements Unbinder {
  private TorlaRelOnDialogViewController target;

  /**
   * These three references exist only for unbind, which detaches their listeners and drops them.
   */
  private View closeImageView;
  private View okButtonView;
  private View connectButtonView;

  public TorlaRelOnDialogViewController_ViewBinding(
      final TorlaRelOnDialogViewController target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.dialog_torlarel_close_imageview, "method 'cancelButton'");
    closeImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_torlarel_ok_button, "method 'okButton'");
    okButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.okButton();
      }
    });
    // The method name is spelled connnectButton with three n's here and in the controller, and the
    // two spellings have to stay identical.
    view = Utils.findRequiredView(source, R.id.dialog_torlarel_connect_button, "method 'connnectButton'");
    connectButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.connnectButton();
      }
    });
  }

  @Override
  public void unbind() {
    // Nulling target first makes a second call throw instead of calling setOnClickListener on the
    // already-nulled view references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    closeImageView.setOnClickListener(null);
    closeImageView = null;
    okButtonView.setOnClickListener(null);
    okButtonView = null;
    connectButtonView.setOnClickListener(null);
    connectButtonView = null;
  }
}
