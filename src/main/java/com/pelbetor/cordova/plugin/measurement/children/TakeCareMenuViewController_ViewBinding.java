/*
 * Connects a TakeCareMenuViewController to its inflated view. The constructor fills the target's
 * container field and puts a debounced listener on the back button that calls onBackButton. unbind
 * undoes both, so the object keeps the target and the button view until then.
 */
package com.pelbetor.cordova.plugin.measurement.children;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;

/**
 * Binds the device menu's button container and its back button's handler. Both ids are required.
 */
public class TakeCareMenuViewController_ViewBinding implements Unbinder {
  private TakeCareMenuViewController target;

  /**
   * Kept only so unbind can remove the listener it set; without it the button would keep calling
   * into the released controller.
   */
  private View viewBackTakeCareButton;

  public TakeCareMenuViewController_ViewBinding(final TakeCareMenuViewController target, View source) {
    this.target = target;

    View view;
    target.menuButtonsContainer = Utils.findRequiredViewAsType(source, R.id.menu_button_container_layout, "field 'menuButtonsContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.back_take_care_button, "method 'onBackButton'");
    viewBackTakeCareButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackButton();
      }
    });
  }

  @Override
  public void unbind() {
    TakeCareMenuViewController target = this.target;
    // target is nulled on the first call, so a second unbind throws here instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menuButtonsContainer = null;

    viewBackTakeCareButton.setOnClickListener(null);
    viewBackTakeCareButton = null;
  }
}
