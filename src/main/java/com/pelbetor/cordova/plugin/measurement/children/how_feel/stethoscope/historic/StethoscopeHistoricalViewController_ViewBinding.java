/*
 * Binds the stethoscope history screen's list, progress bar and empty-state text into the target's
 * fields. The constructor looks up each view in source by id and fails if it is missing or of
 * another type, and unbind sets the fields back to null.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.historic;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;

public class StethoscopeHistoricalViewController_ViewBinding implements Unbinder {
  private StethoscopeHistoricalViewController target;

  public StethoscopeHistoricalViewController_ViewBinding(StethoscopeHistoricalViewController target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.stethoscope_historic_recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.stethoscope_historic_progressbar, "field 'progressBar'", ProgressBar.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.stethoscope_historic_empty_textview, "field 'emptyView'", TextView.class);
  }

  @Override
  public void unbind() {
    StethoscopeHistoricalViewController target = this.target;
    // A second unbind throws, because the first one has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.progressBar = null;
    target.emptyView = null;
  }
}
