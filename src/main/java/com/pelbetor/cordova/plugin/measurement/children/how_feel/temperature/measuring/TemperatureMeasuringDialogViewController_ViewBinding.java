/*
 * Binds and unbinds the dialog's diagnostic image. The constructor chains to the parent binding,
 * then looks up the required ImageView. unbind clears this field and then the parent's bindings.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.temperature.measuring;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring.MeasuringDialogViewController_ViewBinding;

public class TemperatureMeasuringDialogViewController_ViewBinding extends MeasuringDialogViewController_ViewBinding {
  private TemperatureMeasuringDialogViewController target;

  public TemperatureMeasuringDialogViewController_ViewBinding(
      TemperatureMeasuringDialogViewController target, View source) {
    super(target, source);

    this.target = target;

    // The lookup fails if the view is missing or is not an ImageView. The label names the field in
    // that error.
    target.diagnosticImageView = Utils.findRequiredViewAsType(source, R.id.measure_value_image_view, "field 'diagnosticImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    TemperatureMeasuringDialogViewController target = this.target;
    // target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.diagnosticImageView = null;

    super.unbind();
  }
}
