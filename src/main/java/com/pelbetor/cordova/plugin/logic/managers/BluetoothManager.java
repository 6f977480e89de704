/*
 * Asks the user to turn on Bluetooth or location through the shared DialogManager, then acts on
 * the dialog's button. Each show method first calls dismissPopUpFragment and labels its dialog
 * with an action string. dialogSingleClick receives that label and starts the matching system
 * screen for a result on the hosting Fragment.
 */
package com.pelbetor.cordova.plugin.logic.managers;

import android.app.Fragment;
import android.location.Location;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.utils.AppUtils;

import java.util.List;

public class BluetoothManager {

    protected final String LOG_TAG = getClass().getSimpleName();
    /**
     * The same constants label each dialog and choose the branch in dialogSingleClick, so their
     * values must stay distinct.
     */
    public static final String ENABLE_BlUETOOTH_DIALOG = "enable_bluetooth_dialog";
    public static final String ENABLE_LOCATION_DIALOG = "enable_location_dialog";
    private Fragment context;
    public DialogManager dialogManager;

    public BluetoothManager(Fragment context, DialogManager dialogManager) {
        this.context = context;
        this.dialogManager = dialogManager;
    }

    public void showEnableBluetoothDialog(){
        dialogManager.dismissPopUpFragment();
        dialogManager.showDialog(context.getString(R.string.bluetooth_required_title), context.getString(R.string.permission_bluetooth_request), context.getString(R.string._accept), ENABLE_BlUETOOTH_DIALOG);
    }

    public void showEnableGPSDialog() {
        dialogManager.dismissPopUpFragment();
        dialogManager.showDialog(context.getString(R.string.gps_required_title), context.getString(R.string.permission_gps_request), context.getString(R.string._settings), ENABLE_LOCATION_DIALOG);
    }

    public void dialogSingleClick(String action){
        // Switching on a null action throws NullPointerException; an unknown label does nothing.
        switch (action){
            case ENABLE_BlUETOOTH_DIALOG:
                AppUtils.startOpenBluetoothForResult(context);
                break;
            case ENABLE_LOCATION_DIALOG:
                AppUtils.startAppLocationSettingsForResult(context);
                break;
        }
    }

    /**
     * Receives location results, general errors and the list of permissions found to be missing.
     */
    public interface Callback{
        void onLocation(Location location);
        void onError();

        void onPermissionFailed(List<String> missingPermissionsError);
    }


}
