/*
 * Connects TorlaRelMeasuringDialogViewController to its layout. The constructor fills ten view
 * fields, a twelve-element list of audio points and four debouncing click listeners for front,
 * back, close and cancel. The front and back selectors are two views each: a label TextView stored
 * as a field, and a separate clickable view whose tap calls onFrontSelected or onBackSelected.
 * unbind runs once, nulling the fields and the list and detaching the four listeners.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.measuring;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.customs_views.HTMLTextView;
import com.torlarel.ui.AudioPointView;
import com.torlarel.ui.LungsExaminationView;
import com.torlarel.ui.RecordingIndicatorView;

/**
 * Binds the TorlaRel measuring dialog. Every lookup is required, so a layout missing any of these
 * ids throws while binding.
 */
public class TorlaRelMeasuringDialogViewController_ViewBinding implements Unbinder {
  private TorlaRelMeasuringDialogViewController target;

  /**
   * Kept only so unbind can remove the listeners; none of these four clickable views is stored on
   * the controller.
   */
  private View frontButtonView;
  private View backButtonView;
  private View closeButtonView;
  private View cancelButtonView;

  public TorlaRelMeasuringDialogViewController_ViewBinding(
      final TorlaRelMeasuringDialogViewController target, View source) {
    this.target = target;

    View view;
    // The message view is bound as HTMLTextView, so the layout must use that class at this id or
    // the cast fails.
    target.messageTextview = Utils.findRequiredViewAsType(source, R.id.measuring_message_textview, "field 'messageTextview'", HTMLTextView.class);
    target.subTitlemessageTextview = Utils.findRequiredViewAsType(source, R.id.torlarel_measuring_subtitle_textview, "field 'subTitlemessageTextview'", TextView.class);
    target.lungsExaminationView = Utils.findRequiredViewAsType(source, R.id.torlarel_measuring_lungsExaminationView, "field 'lungsExaminationView'", LungsExaminationView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.measuring_progress, "field 'progress'", RecordingIndicatorView.class);
    target.progress2 = Utils.findRequiredViewAsType(source, R.id.measuring_2_progress, "field 'progress2'", ProgressBar.class);
    // Front and back views are bound as plain View, with no type check.
    target.backView = Utils.findRequiredView(source, R.id.torlarel_measuring_back_view, "field 'backView'");
    target.frontView = Utils.findRequiredView(source, R.id.torlarel_measuring_front_view, "field 'frontView'");
    // These labels are TextViews at the *_textview ids, distinct from measuring_front_button and
    // measuring_back_button, which receive the clicks below.
    target.frontButton = Utils.findRequiredViewAsType(source, R.id.measuring_front_button_textview, "field 'frontButton'", TextView.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.measuring_back_button_textview, "field 'backButton'", TextView.class);
    target.llLegend = Utils.findRequiredViewAsType(source, R.id.torlarel_measuring_llLegend, "field 'llLegend'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.measuring_front_button, "method 'onFrontSelected'");
    frontButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFrontSelected();
      }
    });
    view = Utils.findRequiredView(source, R.id.measuring_back_button, "method 'onBackSelected'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackSelected();
      }
    });
    // Close and cancel share their ids with the other measuring dialog's binding; each lookup
    // searches only this source view.
    view = Utils.findRequiredView(source, R.id.measuring_close_button, "method 'closeButton'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.measuring_cancel_button, "method 'cancelButton'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelButton();
      }
    });
    // The list index equals the dot number, so dot3 is element 3. Every lookup is required and
    // throws when the id is missing, so no element is ever filtered out and the list always holds
    // twelve views.
    target.audioPointViews = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.dot0, "field 'audioPointViews'", AudioPointView.class), 
        Utils.findRequiredViewAsType(source, R.id.dot1, "field 'audioPointViews'", AudioPointView.class), 
        Utils.findRequiredViewAsType(source, R.id.dot2, "field 'audioPointViews'", AudioPointView.class), 
        Utils.findRequiredViewAsType(source, R.id.dot3, "field 'audioPointViews'", AudioPointView.class), 
        Utils.findRequiredViewAsType(source, R.id.dot4, "field 'audioPointViews'", AudioPointView.class), 
        Utils.findRequiredViewAsType(source, R.id.dot5, "field 'audioPointViews'", AudioPointView.class), 
        Utils.findRequiredViewAsType(source, R.id.dot6, "field 'audioPointViews'", AudioPointView.class), 
        Utils.findRequiredViewAsType(source, R.id.dot7, "field 'audioPointViews'", AudioPointView.class), 
        Utils.findRequiredViewAsType(source, R.id.dot8, "field 'audioPointViews'", AudioPointView.class), 
        Utils.findRequiredViewAsType(source, R.id.dot9, "field 'audioPointViews'", AudioPointView.class), 
        Utils.findRequiredViewAsType(source, R.id.dot10, "field 'audioPointViews'", AudioPointView.class), 
        Utils.findRequiredViewAsType(source, R.id.dot11, "field 'audioPointViews'", AudioPointView.class));
  }

  @Override
  public void unbind() {
    TorlaRelMeasuringDialogViewController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared first so that a second unbind throws before touching any field.
    this.target = null;

    target.messageTextview = null;
    target.subTitlemessageTextview = null;
    target.lungsExaminationView = null;
    target.progress = null;
    target.progress2 = null;
    target.backView = null;
    target.frontView = null;
    target.frontButton = null;
    target.backButton = null;
    target.llLegend = null;
    target.audioPointViews = null;

    // Detaching the listeners stops taps from reaching a controller whose view fields are now
    // null.
    frontButtonView.setOnClickListener(null);
    frontButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
