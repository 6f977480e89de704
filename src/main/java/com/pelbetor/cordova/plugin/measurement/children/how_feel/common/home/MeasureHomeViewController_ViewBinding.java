/*
 * Connects the home screen layout to MeasureHomeViewController. The constructor looks up each
 * view, stores it in the controller's fields and attaches click listeners that call the
 * controller's click methods. unbind reverses this by nulling the fields and removing the
 * listeners, and it can run only once. lastMeasureDaysTextView and the manual-entry button may be
 * missing from the layout; every other view is required.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.common.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.customs_views.HTMLTextView;

public class MeasureHomeViewController_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value afterwards marks the bindings as released.
   */
  private MeasureHomeViewController target;

  /**
   * Views that received click listeners are kept so that unbind can detach those listeners.
   */
  private View view2302;

  private View view2284;

  private View view2303;

  private View view2300;

  private View viewManual;

  public MeasureHomeViewController_ViewBinding(final MeasureHomeViewController target, View source) {
    this.target = target;

    View view;
    // A required lookup fails with an exception naming the field when its id is missing, so the
    // layout must contain each of these ids.
    target.measureContainerView = Utils.findRequiredViewAsType(source, R.id.measure_value_container, "field 'measureContainerView'", ViewGroup.class);
    // Optional lookup: the field is left null when the view is missing, which
    // setLastMeasureDaysTextView checks for.
    target.lastMeasureDaysTextView = Utils.findOptionalViewAsType(source, R.id.measure_home_message_text_view, "field 'lastMeasureDaysTextView'", TextView.class);
    target.lastDayTextView = Utils.findRequiredViewAsType(source, R.id.measure_home_last_date_text_view, "field 'lastDayTextView'", TextView.class);
    // One view serves as both the title field and the back button; it is cast to Button after the
    // lookup.
    view = Utils.findRequiredView(source, R.id.measure_home_title_text_view, "field 'titleTextButton' and method 'onBackClick'");
    target.titleTextButton = Utils.castView(view, R.id.measure_home_title_text_view, "field 'titleTextButton'", Button.class);
    view2302 = view;
    // DebouncingOnClickListener drops rapid repeat clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    target.buttonTakeMeasure = Utils.findRequiredViewAsType(source, R.id.measure_home_take_button_textview, "field 'buttonTakeMeasure'", TextView.class);
    view = Utils.findRequiredView(source, R.id.measure_home_historic_button, "field 'historicButton'");
    target.historicButton = view;
    view2284 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.historicClick();
      }
    });
    target.omsMessageTextView = Utils.findRequiredViewAsType(source, R.id.measure_value_oms_message_textview, "field 'omsMessageTextView'", HTMLTextView.class);
    view = Utils.findRequiredView(source, R.id.measure_home_tutorial_button, "field 'tutorialButton' and method 'tutorialClick'");
    target.tutorialButton = view;
    view2303 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tutorialClick();
      }
    });
    // The take button itself gets only the listener; its text lives in a separate view bound to
    // buttonTakeMeasure.
    view = Utils.findRequiredView(source, R.id.measure_home_take_button, "method 'takeMeasureClick'");
    view2300 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takeMeasureClick();
      }
    });
    // The manual-entry button is optional: bound only when the layout holds it.
    view = source.findViewById(R.id.measure_home_manual_button);
    if (view != null) {
      viewManual = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.manuallyClick();
        }
      });
    }
  }

  @Override
  public void unbind() {
    MeasureHomeViewController target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.measureContainerView = null;
    target.lastMeasureDaysTextView = null;
    target.lastDayTextView = null;
    target.titleTextButton = null;
    target.buttonTakeMeasure = null;
    target.historicButton = null;
    target.omsMessageTextView = null;
    target.tutorialButton = null;

    // Listeners are removed so the views no longer call into the released controller.
    view2302.setOnClickListener(null);
    view2302 = null;
    view2284.setOnClickListener(null);
    view2284 = null;
    view2303.setOnClickListener(null);
    view2303 = null;
    view2300.setOnClickListener(null);
    view2300 = null;
    // Null only when the constructor found no manual-entry button in the layout.
    if (viewManual != null) {
      viewManual.setOnClickListener(null);
      viewManual = null;
    }
  }
}
