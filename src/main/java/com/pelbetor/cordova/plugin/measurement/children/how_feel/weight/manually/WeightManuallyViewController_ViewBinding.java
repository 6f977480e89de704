/*
 * Extends the shared manual-entry binding with the comma button: the base class binds its own
 * fields first, this class then binds the button field, and unbind clears it before delegating to
 * the base unbind.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.manually;

import android.view.View;
import android.widget.Button;

import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.manually.MeasureManuallyViewController_ViewBinding;

public class WeightManuallyViewController_ViewBinding
    extends MeasureManuallyViewController_ViewBinding {
  private WeightManuallyViewController target;

  public WeightManuallyViewController_ViewBinding(WeightManuallyViewController target,
      View source) {
    super(target, source);
    this.target = target;

    target.buttonView = Utils.findRequiredViewAsType(source, R.id.measure_manually_button_down, "field \'buttonView\'", Button.class);
  }

  @Override
  public void unbind() {
    WeightManuallyViewController target = this.target;
    // A repeated unbind throws here, before the base unbind runs again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonView = null;

    super.unbind();
  }
}
