/*
 * Binds the three views of the ECG history screen into the controller's fields and clears them
 * again on unbind.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.historic;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;

public class ECGHistoricalViewController_ViewBinding implements Unbinder {
  private ECGHistoricalViewController target;

  public ECGHistoricalViewController_ViewBinding(ECGHistoricalViewController target, View source) {
    this.target = target;

    // Each lookup is required, so a layout missing one of these ids fails here rather than leaving
    // a null field.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.ecg_hitoric_recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.ecg_hitoric_progressbar, "field 'progressBar'", ProgressBar.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.ecg_hitoric_empty_textview, "field 'emptyView'", TextView.class);
  }

  @Override
  public void unbind() {
    ECGHistoricalViewController target = this.target;
    // A second unbind throws, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.progressBar = null;
    target.emptyView = null;
  }
}
