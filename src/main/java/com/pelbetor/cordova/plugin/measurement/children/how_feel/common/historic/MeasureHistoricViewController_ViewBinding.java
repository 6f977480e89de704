/*
 * Connects the historic controller's view fields to views found by id in a source view, and clears
 * them again on unbind. Five lookups are required and fail when the view is missing. The
 * last-measure-days text view is optional and stays null when the layout lacks it. unbind drops
 * the target reference first, so a second call throws instead of clearing twice.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.common.historic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;

public class MeasureHistoricViewController_ViewBinding implements Unbinder {
  private MeasureHistoricViewController target;

  public MeasureHistoricViewController_ViewBinding(MeasureHistoricViewController target, View source) {
    this.target = target;

    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.measure_historic_title_text_view, "field 'titleTextView'", TextView.class);
    target.frameChart = Utils.findRequiredViewAsType(source, R.id.measure_historic_chart_framelayout, "field 'frameChart'", FrameLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.measure_historic_chart_progressBar, "field 'progressBar'", ProgressBar.class);
    target.emptyTextView = Utils.findRequiredViewAsType(source, R.id.measure_historic_chart_empty_textview, "field 'emptyTextView'", TextView.class);
    target.measureContainerView = Utils.findRequiredViewAsType(source, R.id.measure_value_container, "field 'measureContainerView'", ViewGroup.class);
    // The optional lookup leaves the field null rather than failing when this id is absent.
    target.lastMeasureDaysTextView = Utils.findOptionalViewAsType(source, R.id.measure_historic_message_text_view, "field 'lastMeasureDaysTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    MeasureHistoricViewController target = this.target;
    // A second unbind throws IllegalStateException because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field releases the views held by the controller after unbinding.
    target.titleTextView = null;
    target.frameChart = null;
    target.progressBar = null;
    target.emptyTextView = null;
    target.measureContainerView = null;
    target.lastMeasureDaysTextView = null;
  }
}
