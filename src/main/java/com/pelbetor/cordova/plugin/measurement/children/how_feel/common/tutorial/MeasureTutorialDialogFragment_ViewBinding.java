/*
 * Binds MeasureTutorialDialogFragment's pager, dot indicator and step text view, and wires the
 * close and OK buttons, in the ButterKnife style. The two buttons are looked up only to attach
 * debounced listeners, which call onClose and onOkButton, so they are not stored on the fragment.
 * unbind clears the fields and the listeners and may run only once.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

public class MeasureTutorialDialogFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private MeasureTutorialDialogFragment target;

  /**
   * Button views are kept only so that unbind can remove their listeners.
   */
  private View closeButtonView;
  private View okButtonView;

  public MeasureTutorialDialogFragment_ViewBinding(final MeasureTutorialDialogFragment target, View source) {
    this.target = target;

    // Each required lookup fails if the id is missing or the view has the wrong type.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.measure_tutorial_view_pager, "field 'viewPager'", ViewPager2.class);
    target.dotsIndicator = Utils.findRequiredViewAsType(source, R.id.measure_tutorial_dotsindicator, "field 'dotsIndicator'", DotsIndicator.class);
    target.indicatorTextview = Utils.findRequiredViewAsType(source, R.id.measure_tutorial_indicator_textview, "field 'indicatorTextview'", TextView.class);
    View view;
    // Bound only for its click, so no field of the target is set.
    view = Utils.findRequiredView(source, R.id.measure_tutorial_close_button, "method 'onClose'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.measure_tutorial_ok_button, "method 'onOkButton'");
    okButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkButton();
      }
    });
  }

  @Override
  public void unbind() {
    MeasureTutorialDialogFragment target = this.target;
    // A second call to unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.dotsIndicator = null;
    target.indicatorTextview = null;

    // Removing the listeners drops the views' references to the fragment.
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    okButtonView.setOnClickListener(null);
    okButtonView = null;
  }
}
