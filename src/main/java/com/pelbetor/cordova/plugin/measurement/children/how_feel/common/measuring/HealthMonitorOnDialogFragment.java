/*
 * Dialog asking the user to turn the health monitor on, with close, connect and OK controls. Close
 * reports onCancelClicked, while connect and OK both report onConnectClicked, so the host gets the
 * same call for either. Each handler dismisses the dialog before calling back, and the screen is
 * kept on while the view is loaded.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring;

import butterknife.OnClick;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.R2;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseDialogViewController;

public class HealthMonitorOnDialogFragment extends BaseDialogViewController<HealthMonitorOnDialogFragment.Callback> {

    public interface Callback extends BaseCallback {
        void onCancelClicked();
        void onConnectClicked();
    }

    public static HealthMonitorOnDialogFragment newInstance(){
        return new HealthMonitorOnDialogFragment();
    }

    @OnClick(R2.id.dialog_healthmonitor_close_imageview)
    void cancelButton(){
        dismiss();
        // Dismissal comes before the callback, so the host reacts with this dialog already
        // closing.
        callback.onCancelClicked();
    }

    @OnClick(R2.id.dialog_healthmonitor_connect_button)
    void connnectButton(){
        dismiss();
        callback.onConnectClicked();
    }

    @OnClick(R2.id.dialog_healthmonitor_ok_button)
    void okButton(){
        dismiss();
        // This makes the same callback as connnectButton, so the host sees no difference between
        // the two buttons.
        callback.onConnectClicked();
    }

    protected int getContentView() {
        return R.layout.dialog_healthmonitor_turn_on;
    }


    @Override
    protected void loadViewData() {
        super.loadViewData();
        // The keep-screen-on flag lasts only while this view is shown.
        mainView.setKeepScreenOn(true);
    }
}
