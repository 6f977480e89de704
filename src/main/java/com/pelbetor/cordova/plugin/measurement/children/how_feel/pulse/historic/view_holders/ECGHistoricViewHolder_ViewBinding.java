/*
 * Binds ECGHistoricViewHolder with ButterKnife. The constructor finds each of the six text views
 * in the row's source view by id and writes it into the holder field of the same name. unbind then
 * sets those fields back to null once.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.historic.view_holders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;

public class ECGHistoricViewHolder_ViewBinding implements Unbinder {
  /**
   * Kept only so that unbind can reach the holder; set to null on the first unbind.
   */
  private ECGHistoricViewHolder target;

  public ECGHistoricViewHolder_ViewBinding(ECGHistoricViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails at once if the id is missing from the layout or is not a
    // TextView, and its message names the quoted field.
    target.dateTextView = Utils.findRequiredViewAsType(source, R.id.view_ecg_date_text_view, "field 'dateTextView'", TextView.class);
    target.rrmaxTextView = Utils.findRequiredViewAsType(source, R.id.view_ecg_rrmax_text_view, "field 'rrmaxTextView'", TextView.class);
    target.rrminTextView = Utils.findRequiredViewAsType(source, R.id.view_ecg_rrmin_text_view, "field 'rrminTextView'", TextView.class);
    target.pulseTextView = Utils.findRequiredViewAsType(source, R.id.view_ecg_pulse_text_view, "field 'pulseTextView'", TextView.class);
    target.hrvTextView = Utils.findRequiredViewAsType(source, R.id.view_ecg_hrv_text_view, "field 'hrvTextView'", TextView.class);
    target.brTextView = Utils.findRequiredViewAsType(source, R.id.view_ecg_br_text_view, "field 'brTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ECGHistoricViewHolder target = this.target;
    // Nulling target before clearing the fields lets a second unbind be caught here instead of
    // passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any setter on the holder dereferences a null view.
    target.dateTextView = null;
    target.rrmaxTextView = null;
    target.rrminTextView = null;
    target.pulseTextView = null;
    target.hrvTextView = null;
    target.brTextView = null;
  }
}
