/*
 * Connects MeasureSuccessViewController to its inflated layout. The constructor looks up the value
 * container, the message view, the title button and the save label by id and casts each to its
 * field type. It then attaches debouncing click listeners that call onBackClick,
 * saveTemperatureClick and discardClick. Every lookup is required, so a layout missing any of
 * these ids makes binding throw. unbind clears the fields and the listeners and may run only once.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measure_success;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.customs_views.HTMLTextView;

public class MeasureSuccessViewController_ViewBinding implements Unbinder {
  private MeasureSuccessViewController target;

  /**
   * The clicked views are kept only so that unbind can detach their listeners.
   */
  private View view2330;

  private View view2342;

  private View view2344;

  public MeasureSuccessViewController_ViewBinding(final MeasureSuccessViewController target,
      View source) {
    this.target = target;

    View view;
    target.measureContainerView = Utils.findRequiredViewAsType(source, R.id.measure_sucess_value_container, "field 'measureContainerView'", ViewGroup.class);
    target.messageTextView = Utils.findRequiredViewAsType(source, R.id.measure_sucess_value_message_textview, "field 'messageTextView'", HTMLTextView.class);
    // The title view is both the titleTextButton field and the back click target, so one lookup
    // serves both, and the error text names both uses.
    view = Utils.findRequiredView(source, R.id.measure_sucess_title_text_view, "field 'titleTextButton' and method 'onBackClick'");
    target.titleTextButton = Utils.castView(view, R.id.measure_sucess_title_text_view, "field 'titleTextButton'", Button.class);
    view2344 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    target.saveButton = Utils.findRequiredViewAsType(source, R.id.measure_sucess_save_button_textview, "field 'saveButton'", TextView.class);
    // Clicks are taken on the save button id, while the saveButton field is the separate text view
    // inside it that setButtonName changes.
    view = Utils.findRequiredView(source, R.id.measure_sucess_save_button, "method 'saveTemperatureClick'");
    view2342 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveTemperatureClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.measure_sucess_discard_button, "method 'discardClick'");
    view2330 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.discardClick();
      }
    });
  }

  @Override
  public void unbind() {
    MeasureSuccessViewController target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the controller drop its references to views from the destroyed
    // layout.
    target.measureContainerView = null;
    target.messageTextView = null;
    target.titleTextButton = null;
    target.saveButton = null;

    // Each listener captures target, so removing it keeps the views from holding the controller
    // alive.
    view2344.setOnClickListener(null);
    view2344 = null;
    view2342.setOnClickListener(null);
    view2342 = null;
    view2330.setOnClickListener(null);
    view2330 = null;
  }
}
