package com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.measuring;

import butterknife.OnClick;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.R2;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseDialogViewController;

/**
 * Uses its own layout but the same dialog_torlarel_* ids, so that layout must contain all three or
 * binding throws.
 */
public class StethoscopeOnDialogViewController extends BaseDialogViewController<StethoscopeOnDialogViewController.Callback> {

    public static StethoscopeOnDialogViewController newInstance() {
        return new StethoscopeOnDialogViewController();
    }

    @Override protected int getContentView() {
        return R.layout.dialog_stethoscope_turn_on;
    }

    /**
     * The base setup runs before the keep-screen-on flag is set.
     */
    @Override protected void loadViewData() {
        super.loadViewData();

        mainView.setKeepScreenOn(true);
    }

    @OnClick(R2.id.dialog_torlarel_close_imageview) void cancelButton() {
        dismiss();
        callback.onStethoCancelClicked();
    }

    /**
     * The OK and connect buttons both dismiss the dialog and then call onTorlaRelConnectClicked.
     */
    @OnClick(R2.id.dialog_torlarel_ok_button) void okButton() {
        dismiss();
        callback.onTorlaRelConnectClicked();
    }

    @OnClick(R2.id.dialog_torlarel_connect_button) void connnectButton() {
        dismiss();
        callback.onTorlaRelConnectClicked();
    }

    public interface Callback extends BaseCallback {
        void onTorlaRelConnectClicked();
        void onStethoCancelClicked();
    }
}
