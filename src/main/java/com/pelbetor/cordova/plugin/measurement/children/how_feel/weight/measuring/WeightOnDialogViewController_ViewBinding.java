/*
 * Connects WeightOnDialogViewController's three buttons to its handlers: the close image to
 * cancelButton, the OK button to okButton and the connect button to connnectButton. All three
 * views are required, so the constructor throws if the layout lacks any of them. unbind detaches
 * the listeners and forgets the views, and sets no fields on the controller.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.measuring;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;

public class WeightOnDialogViewController_ViewBinding implements Unbinder {
    /**
     * Null once unbind has run, which is how a repeated unbind is detected.
     */
    private WeightOnDialogViewController target;

    private View closeImageView;

    private View okButtonView;

    private View connectButtonView;

    public WeightOnDialogViewController_ViewBinding(final WeightOnDialogViewController target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.dialog_iweight_close_imageview, "method 'cancelButton'");
        closeImageView = view;
        // A rapid second tap is ignored by DebouncingOnClickListener, so cancelButton and its
        // Callback run once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancelButton();
            }
        });

        view = Utils.findRequiredView(source, R.id.dialog_iweight_ok_button, "method 'okButton'");
        okButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.okButton();
            }
        });

        view = Utils.findRequiredView(source, R.id.dialog_iweight_connect_button, "method 'connnectButton'");
        connectButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.connnectButton();
            }
        });
    }

    @Override
    public void unbind() {
        // Calling unbind a second time throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Removing the listeners drops the views' references to the controller.
        closeImageView.setOnClickListener(null);
        closeImageView = null;
        okButtonView.setOnClickListener(null);
        okButtonView = null;
        connectButtonView.setOnClickListener(null);
        connectButtonView = null;
    }
}
