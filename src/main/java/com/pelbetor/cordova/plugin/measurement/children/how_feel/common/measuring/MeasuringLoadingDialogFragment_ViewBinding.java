/*
 * Binds MeasuringLoadingDialogFragment's fields and click handlers to views in the inflated
 * layout, in the ButterKnife style. The constructor finds each required view, stores it in the
 * target's fields, and attaches debounced click listeners that call the target's handlers. unbind
 * reverses this work and may run only once.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;

/**
 * DialogFragment view binding
 */
public class MeasuringLoadingDialogFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private MeasuringLoadingDialogFragment target;

  /**
   * Kept only so that unbind can detach the listener it attached.
   */
  private View closeButtonView;
  private View cancelButtonView;

  public MeasuringLoadingDialogFragment_ViewBinding(final MeasuringLoadingDialogFragment target, View source) {
    this.target = target;

    View view;
    // Fails if the id is missing from the layout, and the description string is used in the error
    // message.
    view = Utils.findRequiredView(source, R.id.measure_loading_close_button, "field 'closeButton' and method 'closeButton'");
    target.closeButton = view;
    closeButtonView = view;
    // The debouncing listener drops rapid repeat taps, so one burst of taps reaches closeButton
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.measure_loading_cancel_button, "field 'cancelButton' and method 'cancelButton'");
    target.cancelButton = view;
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelButton();
      }
    });
    target.imageView = Utils.findRequiredViewAsType(source, R.id.measure_loading_imageview, "field 'imageView'", ImageView.class);
    target.messageTextView = Utils.findRequiredViewAsType(source, R.id.measure_connecting_message_textview, "field 'messageTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    MeasuringLoadingDialogFragment target = this.target;
    // A second call to unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.closeButton = null;
    target.cancelButton = null;
    target.imageView = null;
    target.messageTextView = null;

    // Detaching the listeners stops the views from keeping the fragment reachable after unbind.
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
