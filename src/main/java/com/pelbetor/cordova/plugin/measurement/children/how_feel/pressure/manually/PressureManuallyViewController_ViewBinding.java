/*
 * ButterKnife binding that, after the parent binds its views, finds the required
 * measure_manually_button_down view in source and assigns it to buttonView. unbind clears that
 * field before the parent's unbind, and it throws on a second call because target is set to null
 * on the first.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure.manually;

import android.view.View;

import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.manually.MeasureManuallyViewController_ViewBinding;

public class PressureManuallyViewController_ViewBinding extends MeasureManuallyViewController_ViewBinding {
  private PressureManuallyViewController target;

  public PressureManuallyViewController_ViewBinding(PressureManuallyViewController target,
      View source) {
    super(target, source);

    this.target = target;

    target.buttonView = Utils.findRequiredView(source, R.id.measure_manually_button_down, "field 'buttonView'");
  }

  @Override
  public void unbind() {
    PressureManuallyViewController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonView = null;

    super.unbind();
  }
}
