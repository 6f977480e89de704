/*
 * Asks the user to switch on the scale and forwards the choice to the Callback. The close and OK
 * buttons dismiss the dialog and then notify. The connect button notifies but leaves the dialog
 * open.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.measuring;

import butterknife.OnClick;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseDialogViewController;

public class WeightOnDialogViewController extends BaseDialogViewController<WeightOnDialogViewController.Callback> {

    public interface Callback extends BaseCallback {

        void onWeightConnectClicked();
        void onWeightCancelClicked();

    }

    public WeightOnDialogViewController() {}

    public static WeightOnDialogViewController newInstance() {
        return new WeightOnDialogViewController();
    }

    @OnClick(R.id.dialog_iweight_close_imageview)
    void cancelButton() {
        // Dismissal is requested before the Callback runs.
        dismiss();
        callback.onWeightCancelClicked();
    }

    @OnClick(R.id.dialog_iweight_ok_button)
    void okButton() {
        dismiss();
        callback.onWeightConnectClicked();
    }

    @OnClick(R.id.dialog_iweight_connect_button)
    void connnectButton() {
        // Fires the same callback as okButton, but without dismissing.
        callback.onWeightConnectClicked();
    }

    @Override
    protected int getContentView() {
        return R.layout.dialog_iweight_turn_on;
    }

    @Override
    protected void loadViewData() {
        super.loadViewData();
        // Keeps the screen on while the dialog is shown.
        mainView.setKeepScreenOn(true);
    }

}
