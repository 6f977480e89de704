/*
 * Wires StethoscopeSuccessDialogViewController to its inflated layout. The constructor looks up
 * each view, stores it in the controller's fields and attaches debouncing click listeners that
 * call redoButton and cancelButton. unbind reverses this once, clearing the controller's view
 * fields and removing both listeners; a second unbind throws.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.measure_success;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;
import com.torlarel.ui.LungsDetailedResultView;
import com.torlarel.ui.LungsSummaryResultView;

public class StethoscopeSuccessDialogViewController_ViewBinding implements Unbinder {
  private StethoscopeSuccessDialogViewController target;

  /**
   * Kept only so unbind can detach the listeners; the cancel button has no controller field, so
   * this is its only reference.
   */
  private View redoButtonView;
  private View cancelButtonView;

  public StethoscopeSuccessDialogViewController_ViewBinding(
      final StethoscopeSuccessDialogViewController target, View source) {
    this.target = target;

    View view;
    // A missing id throws an IllegalStateException that includes the quoted field description, and
    // a view of another type fails the same way.
    target.tvResultHeader = Utils.findRequiredViewAsType(source, R.id.torlarel_success_subtitle_textview, "field 'tvResultHeader'", TextView.class);
    target.detailedResult = Utils.findRequiredViewAsType(source, R.id.torlarel_success_lungsdetailedresultview, "field 'detailedResult'", LungsDetailedResultView.class);
    target.summaryResult = Utils.findRequiredViewAsType(source, R.id.torlarel_success_lungssummaryresultview, "field 'summaryResult'", LungsSummaryResultView.class);
    target.llLegend = Utils.findRequiredViewAsType(source, R.id.torlarel_success_llLegend, "field 'llLegend'", LinearLayout.class);
    // The redo button is looked up once and used both as the field and as the click source;
    // castView throws if the view at this id is not a Button.
    view = Utils.findRequiredView(source, R.id.measuring_redo_button, "field 'redoButton' and method 'redoButton'");
    target.redoButton = Utils.castView(view, R.id.measuring_redo_button, "field 'redoButton'", Button.class);
    redoButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.redoButton();
      }
    });
    // The description names only the method, because the cancel button is bound for its click and
    // not stored on the controller.
    view = Utils.findRequiredView(source, R.id.measuring_cancel_button, "method 'cancelButton'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelButton();
      }
    });
  }

  @Override
  public void unbind() {
    StethoscopeSuccessDialogViewController target = this.target;
    // Clearing target first makes a second call fail fast instead of reaching the already-cleared
    // references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvResultHeader = null;
    target.detailedResult = null;
    target.summaryResult = null;
    target.llLegend = null;
    target.redoButton = null;

    // Removing the listeners stops taps from reaching a controller whose view fields are now null.
    redoButtonView.setOnClickListener(null);
    redoButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
