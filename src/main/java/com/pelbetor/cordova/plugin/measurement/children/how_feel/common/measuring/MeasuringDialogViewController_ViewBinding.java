/*
 * Binds MeasuringDialogViewController to whichever measuring layout a subclass inflates. The
 * title, battery, serial and both value text views are optional, so a layout without them leaves
 * those fields null. The message view and the cancel and close buttons are required, so binding
 * fails without them. Both buttons get debouncing listeners that call cancelButton and
 * closeButton. unbind nulls all six fields, detaches the listeners and throws if called twice.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.customs_views.HTMLTextView;

public class MeasuringDialogViewController_ViewBinding implements Unbinder {
  private MeasuringDialogViewController target;

  private View view2370;

  private View view2368;

  public MeasuringDialogViewController_ViewBinding(final MeasuringDialogViewController target,
      View source) {
    this.target = target;

    View view;
    // An optional lookup returns null when the id is absent, which is why the controller's setters
    // check these fields for null.
    target.titleTextView = Utils.findOptionalViewAsType(source, R.id.measuring_title_text_view, "field 'titleTextView'", TextView.class);
    target.batteryTextView = Utils.findOptionalViewAsType(source, R.id.measuring_battery_text_view, "field 'batteryTextView'", TextView.class);
    target.serialTextView = Utils.findOptionalViewAsType(source, R.id.measuring_serial_text_view, "field 'serialTextView'", TextView.class);
    target.valueTextView = Utils.findOptionalViewAsType(source, R.id.measure_value_text_view, "field 'valueTextView'", TextView.class);
    target.value2TextView = Utils.findOptionalViewAsType(source, R.id.measure_value2_text_view, "field 'value2TextView'", TextView.class);
    // A required lookup fails binding when the layout lacks the id.
    target.messageTextView = Utils.findRequiredViewAsType(source, R.id.measuring_message_textview, "field 'messageTextView'", HTMLTextView.class);
    view = Utils.findRequiredView(source, R.id.measuring_cancel_button, "method 'cancelButton'");
    view2368 = view;
    // The debouncing listener drops further clicks until the first one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.measuring_close_button, "method 'closeButton'");
    view2370 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeButton();
      }
    });
  }

  @Override
  public void unbind() {
    MeasuringDialogViewController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind throw at the check above.
    this.target = null;

    target.titleTextView = null;
    target.batteryTextView = null;
    target.serialTextView = null;
    target.valueTextView = null;
    target.value2TextView = null;
    target.messageTextView = null;

    // Removing the listeners drops the references they hold to the dialog.
    view2368.setOnClickListener(null);
    view2368 = null;
    view2370.setOnClickListener(null);
    view2370 = null;
  }
}
