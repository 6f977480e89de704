/*
 * Connects an OtoscopeHistoricalViewController to its inflated layout. It looks up the list, the
 * progress bar and the empty text by id, casts each to its type and stores it in the controller's
 * field. unbind sets all three fields to null, so the controller no longer holds the views.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.otoscope.historic;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;

/**
 * Binds the list, its progress bar and its empty text; all three ids are required.
 */
public class OtoscopeHistoricalViewController_ViewBinding implements Unbinder {
  private OtoscopeHistoricalViewController target;

  public OtoscopeHistoricalViewController_ViewBinding(OtoscopeHistoricalViewController target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when a view is missing or of another type, and the description
    // string names the field in the message.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.otoscope_historic_recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.otoscope_historic_progressbar, "field 'progressBar'", ProgressBar.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.otoscope_historic_empty_textview, "field 'emptyView'", TextView.class);
  }

  @Override
  public void unbind() {
    OtoscopeHistoricalViewController target = this.target;
    // A second unbind finds target already null and throws, so each binding can be undone only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.progressBar = null;
    target.emptyView = null;
  }
}
