/*
 * Binds PulseHomeViewController with ButterKnife on top of the base-screen binding. The super
 * constructor binds the base fields first, and then the wave view and six text views of this
 * screen are looked up in the same source view. unbind clears this class's fields and then hands
 * over to super.unbind, so the base fields are cleared last.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.home;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.home.MeasureHomeViewController_ViewBinding;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.views.WaveView;

public class PulseHomeViewController_ViewBinding extends MeasureHomeViewController_ViewBinding {
  /**
   * Kept separate from the base binding's own reference so that this class can detect a repeated
   * unbind by itself.
   */
  private PulseHomeViewController target;

  public PulseHomeViewController_ViewBinding(PulseHomeViewController target, View source) {
    super(target, source);

    this.target = target;

    // The wave view must be a WaveView in the layout; otherwise the lookup fails while the screen
    // is being bound.
    target.ecgWaveView = Utils.findRequiredViewAsType(source, R.id.measure_value_ecgwaveview, "field 'ecgWaveView'", WaveView.class);
    target.rrmaxTextView = Utils.findRequiredViewAsType(source, R.id.measure_home_rrmax_value_text_view, "field 'rrmaxTextView'", TextView.class);
    target.rrminTextView = Utils.findRequiredViewAsType(source, R.id.measure_home_rrmin_value_text_view, "field 'rrminTextView'", TextView.class);
    target.pulseTextView = Utils.findRequiredViewAsType(source, R.id.measure_home_pulse_value_text_view, "field 'pulseTextView'", TextView.class);
    target.hrvTextView = Utils.findRequiredViewAsType(source, R.id.measure_home_hrv_value_text_view, "field 'hrvTextView'", TextView.class);
    target.brTextView = Utils.findRequiredViewAsType(source, R.id.measure_home_br_value_text_view, "field 'brTextView'", TextView.class);
    target.moodTextView = Utils.findRequiredViewAsType(source, R.id.measure_home_mood_value_text_view, "field 'moodTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    PulseHomeViewController target = this.target;
    // A second unbind throws here before super.unbind is reached.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, setters such as setRRMax or setWave dereference a null view.
    target.ecgWaveView = null;
    target.rrmaxTextView = null;
    target.rrminTextView = null;
    target.pulseTextView = null;
    target.hrvTextView = null;
    target.brTextView = null;
    target.moodTextView = null;

    // Called last so the subclass fields are already null by the time the base class clears its
    // own.
    super.unbind();
  }
}
