/*
 * Uses ButterKnife to bind the pulse result fragment's extra views to its fields. The constructor
 * lets the superclass bind the base screen's views first, then looks up the wave view and the six
 * value text views by id in the given root view. unbind clears these fields and then the base
 * ones, and can run only once per binding.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.measure_success;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measure_success.MeasureSuccessViewController_ViewBinding;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.views.WaveView;

public class PulseSuccessViewController_ViewBinding extends MeasureSuccessViewController_ViewBinding {
  private PulseSuccessViewController target;

  public PulseSuccessViewController_ViewBinding(PulseSuccessViewController target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws, naming the field, if the id is missing from the layout or the
    // view has another type, so the layout must hold all seven views.
    target.ecgWaveView = Utils.findRequiredViewAsType(source, R.id.measure_value_ecgwaveview, "field 'ecgWaveView'", WaveView.class);
    target.rrmaxTextView = Utils.findRequiredViewAsType(source, R.id.measure_sucess_rrmax_value_text_view, "field 'rrmaxTextView'", TextView.class);
    target.rrminTextView = Utils.findRequiredViewAsType(source, R.id.measure_sucess_rrmin_value_text_view, "field 'rrminTextView'", TextView.class);
    target.pulseTextView = Utils.findRequiredViewAsType(source, R.id.measure_sucess_pulse_value_text_view, "field 'pulseTextView'", TextView.class);
    target.hrvTextView = Utils.findRequiredViewAsType(source, R.id.measure_sucess_hrv_value_text_view, "field 'hrvTextView'", TextView.class);
    target.brTextView = Utils.findRequiredViewAsType(source, R.id.measure_sucess_br_value_text_view, "field 'brTextView'", TextView.class);
    target.moodTextView = Utils.findRequiredViewAsType(source, R.id.measure_sucess_mood_value_text_view, "field 'moodTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    PulseSuccessViewController target = this.target;
    // A second unbind throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ecgWaveView = null;
    target.rrmaxTextView = null;
    target.rrminTextView = null;
    target.pulseTextView = null;
    target.hrvTextView = null;
    target.brTextView = null;
    target.moodTextView = null;

    // Base fields are released last, after this class has cleared its own.
    super.unbind();
  }
}
