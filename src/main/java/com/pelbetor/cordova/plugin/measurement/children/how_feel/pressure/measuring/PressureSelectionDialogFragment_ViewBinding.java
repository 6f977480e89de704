/*
 * Butter Knife view binding for the selection dialog. The constructor looks up the checkbox and
 * both buttons in the source view, stores the checkbox in the target's field, and sets debouncing
 * click listeners that call armButton and wristButton. unbind reverses this by clearing the field
 * and removing both listeners. Because it nulls target, a second call throws.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure.measuring;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;

public class PressureSelectionDialogFragment_ViewBinding implements Unbinder {
  private PressureSelectionDialogFragment target;

  /**
   * Kept so that unbind can remove the left button's click listener; view873 does the same for the
   * right button.
   */
  private View view870;

  private View view873;

  public PressureSelectionDialogFragment_ViewBinding(final PressureSelectionDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the view is missing or of another type; the quoted text
    // names the field in that error.
    target.rememberCheckBox = Utils.findRequiredViewAsType(source, R.id.dialog_selection_pressure_checkbox, "field 'rememberCheckBox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.dialog_selection_pressure_left_button, "method 'armButton'");
    view870 = view;
    // DebouncingOnClickListener drops clicks that follow too closely, so a double tap does not
    // call armButton twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.armButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_selection_pressure_right_button, "method 'wristButton'");
    view873 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wristButton();
      }
    });
  }

  @Override
  public void unbind() {
    PressureSelectionDialogFragment target = this.target;
    // A null target means unbind has already run, so a repeated call fails fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rememberCheckBox = null;

    view870.setOnClickListener(null);
    view870 = null;
    view873.setOnClickListener(null);
    view873 = null;
  }
}
