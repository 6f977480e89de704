/*
 * Fills the controller's two ECG view fields from the inflated layout after the base binding has
 * run, and unbind clears them again. Each lookup fails at bind time if its view is missing or has
 * the wrong type.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.measuring;

import android.view.View;

import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring.MeasuringDialogViewController_ViewBinding;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.views.EcgBackgroundView;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.views.WaveSurfaceView;

public class ECGMeasuringDialogViewController_ViewBinding extends MeasuringDialogViewController_ViewBinding {
  private ECGMeasuringDialogViewController target;

  public ECGMeasuringDialogViewController_ViewBinding(ECGMeasuringDialogViewController target, View source) {
    super(target, source);

    this.target = target;

    target.ecgWaveView = Utils.findRequiredViewAsType(source, R.id.ecg_measuring_ecgwaveview, "field 'ecgWaveView'", WaveSurfaceView.class);
    target.ecgBackgroundView = Utils.findRequiredViewAsType(source, R.id.ecg_measuring_ecgbackground, "field 'ecgBackgroundView'", EcgBackgroundView.class);
  }

  @Override
  public void unbind() {
    ECGMeasuringDialogViewController target = this.target;
    // A second unbind throws, because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ecgWaveView = null;
    target.ecgBackgroundView = null;

    // The base bindings are released only after this class's own fields are cleared.
    super.unbind();
  }
}
