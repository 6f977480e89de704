/*
 * Connects a weight home screen's views to its controller and later removes those links, in the
 * form of a Butter Knife view binding. The constructor looks each id up in the inflated source
 * view, stores views in the target's fields and wires click listeners that call the target's
 * handlers; five views get a listener, one of them only if present. This class keeps the clicked
 * views so unbind can detach their listeners; unbind may run once and leaves the target's view
 * fields null.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.customs_views.HTMLTextView;

public class WeightHomeViewController_ViewBinding implements Unbinder {
  private WeightHomeViewController target;

  private View view2365;

  private View view2367;

  private View view2369;

  private View view2364;

  private View view2368;

  public WeightHomeViewController_ViewBinding(final WeightHomeViewController target,
      View source) {
    this.target = target;

    View view;
    target.measureContainerView = Utils.findRequiredViewAsType(source, R.id.measure_value_container, "field 'measureContainerView'", ViewGroup.class);
    // The message text view is optional: if the layout lacks this id, the field is set to null
    // instead of failing, so the controller must cope with a null view.
    target.lastMeasureDaysTextView = Utils.findOptionalViewAsType(source, R.id.measure_home_message_text_view, "field 'lastMeasureDaysTextView'", TextView.class);
    target.lastDayTextView = Utils.findRequiredViewAsType(source, R.id.measure_home_last_date_text_view, "field 'lastDayTextView'", TextView.class);
    // A required lookup throws when the id is missing, naming the quoted field and method; the
    // title view doubles as the back control, so its click runs onBackClick.
    view = Utils.findRequiredView(source, R.id.measure_home_title_text_view, "field 'titleTextView' and method 'onBackClick'");
    target.titleTextView = Utils.castView(view, R.id.measure_home_title_text_view, "field 'titleTextView'", TextView.class);
    view2365 = view;
    // Butter Knife's debouncing listener ignores a click that follows another one too closely.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onBackClick();
      }
    });
    target.buttonTakeMeasure = Utils.findRequiredViewAsType(source, R.id.measure_home_take_button_textview, "field 'buttonTakeMeasure'", TextView.class);
    target.omsMessageTextView = Utils.findRequiredViewAsType(source, R.id.measure_value_oms_message_textview, "field 'omsMessageTextView'", HTMLTextView.class);
    view = Utils.findRequiredView(source, R.id.measure_home_tutorial_button, "field 'tutorialButton' and method 'tutorialClick'");
    target.tutorialButton = view;
    view2367 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.tutorialClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.measure_home_historic_button, "field 'historicButton'");
    target.historicButton = view;
    view2369 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.historicClick();
      }
    });
    // The take-measure button is bound only for its click; no field of the target holds it.
    view = Utils.findRequiredView(source, R.id.measure_home_take_button, "method 'takeMeasureClick'");
    view2364 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.takeMeasureClick();
      }
    });
    // The manual-entry button is looked up without the required check, so a layout without it
    // leaves view2368 null and no listener is set.
    view = source.findViewById(R.id.measure_home_manual_button);
    if (view != null) {
      view2368 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.manuallyClick();
        }
      });
    }
  }

  @Override
  public void unbind() {
    WeightHomeViewController target = this.target;
    // A second unbind throws here, because the target reference is cleared just below, before any
    // field is reset.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.measureContainerView = null;
    target.lastMeasureDaysTextView = null;
    target.lastDayTextView = null;
    target.titleTextView = null;
    target.buttonTakeMeasure = null;
    target.omsMessageTextView = null;
    target.tutorialButton = null;
    target.historicButton = null;

    view2365.setOnClickListener(null);
    view2365 = null;
    view2367.setOnClickListener(null);
    view2367 = null;
    view2369.setOnClickListener(null);
    view2369 = null;
    view2364.setOnClickListener(null);
    view2364 = null;
    // view2368 stays null when the manual button was absent at bind time, hence the check.
    if (view2368 != null) {
      view2368.setOnClickListener(null);
      view2368 = null;
    }
  }
}
