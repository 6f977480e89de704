/*
 * Dialog shown while the health monitor is charging, offering a close icon and a connect button.
 * Each handler dismisses the dialog and then tells the host through the matching Callback method,
 * and the screen is kept on while the dialog's view is loaded.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring;

import butterknife.OnClick;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.R2;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseDialogViewController;

public class HealthMonitorChargingDialogFragment extends BaseDialogViewController<HealthMonitorChargingDialogFragment.Callback> {

    public interface Callback extends BaseCallback {
        void onCancelClicked();
        void onConnectClicked();
    }

    public static HealthMonitorChargingDialogFragment newInstance(){
        return new HealthMonitorChargingDialogFragment();
    }

    @OnClick(R2.id.dialog_healthmonitor_charging_close_imageview)
    void cancelButton(){
        // The dialog is dismissed before the callback runs, so the host reacts with this dialog
        // already closing.
        dismiss();
        callback.onCancelClicked();
    }

    @OnClick(R2.id.dialog_healthmonitor_charging_connect_button)
    void connnectButton(){
        dismiss();
        // Connect is reported only to the host; this dialog starts no connection itself.
        callback.onConnectClicked();
    }

    protected int getContentView() {
        return R.layout.dialog_healthmonitor_charging;
    }


    @Override
    protected void loadViewData() {
        super.loadViewData();
        // The keep-screen-on flag holds only while this view is shown, so it ends when the dialog
        // goes away.
        mainView.setKeepScreenOn(true);
    }
}
