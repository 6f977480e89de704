/*
 * Inflates dialog_torlarel_turn_on, keeps the screen on while it is shown and reports the close
 * image as onStethoCancelClicked; every button dismisses the dialog before calling the host.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.measuring;

import butterknife.OnClick;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.R2;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseDialogViewController;

/**
 * Prompt shown before a TorlaRel connection. Both the OK and the connect buttons lead to
 * onTorlaRelConnectClicked.
 */
public class TorlaRelOnDialogViewController extends BaseDialogViewController<TorlaRelOnDialogViewController.Callback> {

    public static TorlaRelOnDialogViewController newInstance() {
        return new TorlaRelOnDialogViewController();
    }

    @Override protected int getContentView() {
        return R.layout.dialog_torlarel_turn_on;
    }

    /**
     * Runs the base class's loading first, then keeps the display awake while the prompt waits for
     * the user.
     */
    @Override protected void loadViewData() {
        super.loadViewData();

        mainView.setKeepScreenOn(true);
    }

    /**
     * The callback is invoked only after dismiss(), so the host's handler runs once this dialog
     * has been asked to close.
     */
    @OnClick(R2.id.dialog_torlarel_close_imageview) void cancelButton() {
        dismiss();
        callback.onStethoCancelClicked();
    }

    @OnClick(R2.id.dialog_torlarel_ok_button) void okButton() {
        dismiss();
        callback.onTorlaRelConnectClicked();
    }

    @OnClick(R2.id.dialog_torlarel_connect_button) void connnectButton() {
        dismiss();
        callback.onTorlaRelConnectClicked();
    }

    /**
     * The host implements both methods; the OK and connect taps share onTorlaRelConnectClicked, so
     * the host cannot tell them apart.
     */
    public interface Callback extends BaseCallback {
        void onTorlaRelConnectClicked();
        void onStethoCancelClicked();
    }
}
