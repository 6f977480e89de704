/*
 * Connects the oxygen measuring dialog's wave view to its inflated layout and releases it
 * afterwards, extending the base binding for the shared measuring dialog. The constructor lets the
 * superclass bind its views first and then looks up the WaveView by id. unbind clears this class's
 * reference before handing on to the superclass.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.oxygen.measuring;

import android.view.View;

import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring.MeasuringDialogViewController_ViewBinding;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.views.WaveView;

public class OxygenMeasuringDialogViewController_ViewBinding extends MeasuringDialogViewController_ViewBinding {
    /**
     * Kept only between construction and unbind, and nulled on unbind to mark that the bindings
     * are gone.
     */
    private OxygenMeasuringDialogViewController target;

    public OxygenMeasuringDialogViewController_ViewBinding(OxygenMeasuringDialogViewController target, View source) {
        super(target, source);

        this.target = target;

        // This lookup is required: if the id is missing or the view is not a WaveView, it fails,
        // and the message names the field 'oxWaveView'.
        target.oxWaveView = Utils.findRequiredViewAsType(source, R.id.spo2h_measuring_oxWave, "field 'oxWaveView'", WaveView.class);
    }

    @Override
    public void unbind() {
        OxygenMeasuringDialogViewController target = this.target;
        // A second unbind call finds the target already null and throws instead of clearing the
        // fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        // The superclass unbind runs after this class clears its own field, so teardown happens in
        // the reverse order of binding.
        target.oxWaveView = null;

        super.unbind();
    }
}
