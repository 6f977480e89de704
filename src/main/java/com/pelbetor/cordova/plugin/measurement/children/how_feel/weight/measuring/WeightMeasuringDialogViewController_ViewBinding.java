/*
 * Wires WeightMeasuringDialogViewController to its layout by filling its two text view fields and
 * routing clicks on the close and cancel buttons to the matching controller methods. The
 * constructor does every lookup at once. unbind undoes them, so the controller's view fields are
 * null afterwards.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.measuring;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;

public class WeightMeasuringDialogViewController_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; null marks a binding that has already been released.
     */
    private WeightMeasuringDialogViewController target;

    private View closeButtonView;

    private View cancelButtonView;

    public WeightMeasuringDialogViewController_ViewBinding(final WeightMeasuringDialogViewController target, View source) {
        this.target = target;

        View view;
        // The optional lookup yields null when the id is absent instead of throwing, unlike the
        // required lookups below.
        target.valueTextView = Utils.findOptionalViewAsType(source, R.id.measure_value_text_view, "field 'valueTextView'", TextView.class);
        target.messageTextView = Utils.findRequiredViewAsType(source, R.id.measuring_message_textview, "field 'messageTextView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.measuring_close_button, "method 'closeButton'");
        closeButtonView = view;
        // DebouncingOnClickListener ignores a second click that arrives before the first has been
        // handled, so a double tap runs closeButton once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.closeButton();
            }
        });

        view = Utils.findRequiredView(source, R.id.measuring_cancel_button, "method 'cancelButton'");
        cancelButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancelButton();
            }
        });
    }

    @Override
    public void unbind() {
        WeightMeasuringDialogViewController target = this.target;
        // A second call to unbind throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.valueTextView = null;
        target.messageTextView = null;

        // Removing the listeners stops the views from holding on to the controller.
        closeButtonView.setOnClickListener(null);
        closeButtonView = null;
        cancelButtonView.setOnClickListener(null);
        cancelButtonView = null;
    }
}
