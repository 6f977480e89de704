/*
 * Looks up the three views that the blood measuring dialog needs in the given root view and stores
 * them in its fields, on top of the bindings made by the parent binding. unbind clears those
 * fields again before handing on to the parent.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.bloodmeasure.measuring;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring.MeasuringDialogViewController_ViewBinding;

public class BloodMeasuringDialogViewController_ViewBinding extends MeasuringDialogViewController_ViewBinding {
    private BloodMeasuringDialogViewController target;

    public BloodMeasuringDialogViewController_ViewBinding(BloodMeasuringDialogViewController target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view has another type; the
        // quoted text names the field in that error.
        target.diagnosticImageView = Utils.findRequiredViewAsType(source, R.id.measure_value_image_view, "field 'diagnosticImageView'", ImageView.class);

        target.spinner = Utils.findRequiredViewAsType(source, R.id.measuring_spinner, "field 'spinner'", Spinner.class);

        target.progressBar = Utils.findRequiredViewAsType(source, R.id.measuring_progressbar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        BloodMeasuringDialogViewController target = this.target;
        // A second unbind fails here, because the first call set target to null.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.diagnosticImageView = null;

        target.spinner = null;

        target.progressBar = null;

        // The parent's bindings are cleared only after this class's own fields.
        super.unbind();
    }
}
