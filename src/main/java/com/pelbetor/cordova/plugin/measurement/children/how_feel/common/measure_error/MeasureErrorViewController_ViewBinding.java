/*
 * Connects a MeasureErrorViewController to its view. The constructor assigns the container,
 * message, repeat label and title button fields. It puts debounced listeners on the title, which
 * calls onBackClick, and on the repeat button, which calls repeatClick. unbind clears the fields
 * and listeners in the same set, and a second call throws because target is already null.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measure_error;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.customs_views.HTMLTextView;

/**
 * Binds the error screen's views and click handlers onto a MeasureErrorViewController. unbind()
 * reverses every assignment and listener.
 */
public class MeasureErrorViewController_ViewBinding implements Unbinder {
  private MeasureErrorViewController target;

  private View viewTitle;

  /**
   * Holds the clickable repeat button, a separate id from the label stored in
   * repeatButtonTextView. The button itself is never written into the target.
   */
  private View viewRepeat;

  public MeasureErrorViewController_ViewBinding(final MeasureErrorViewController target,
      View source) {
    this.target = target;

    View view;
    target.measureContainerView = Utils.findRequiredViewAsType(source, R.id.measure_error_value_container, "field 'measureContainerView'", ViewGroup.class);
    target.messageTextView = Utils.findRequiredViewAsType(source, R.id.measure_error_message_textview, "field 'messageTextView'", HTMLTextView.class);
    target.repeatButtonTextView = Utils.findRequiredViewAsType(source, R.id.measure_error_repeat_button_textview, "field 'repeatButtonTextView'", TextView.class);
    // One lookup serves both the Button field and the back listener. castView throws if the view
    // under that id is not a Button.
    view = Utils.findRequiredView(source, R.id.measure_error_title_text_view, "field 'titleTextButton' and method 'onBackClick'");
    target.titleTextButton = Utils.castView(view, R.id.measure_error_title_text_view, "field 'titleTextButton'", Button.class);
    viewTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.measure_error_repeat_button, "method 'repeatClick'");
    viewRepeat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.repeatClick();
      }
    });
  }

  @Override
  public void unbind() {
    MeasureErrorViewController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field the constructor set, so setters called after unbind hit null views.
    target.measureContainerView = null;
    target.messageTextView = null;
    target.repeatButtonTextView = null;
    target.titleTextButton = null;

    viewTitle.setOnClickListener(null);
    viewTitle = null;
    viewRepeat.setOnClickListener(null);
    viewRepeat = null;
  }
}
