/*
 * Shows permission prompts for storage, phone state, location, Bluetooth scan, audio and camera
 * through a DialogManager, with all texts read from the given Context's string resources. Each
 * permission has three dialogs. The explanation dialog has one accept button. The denied notice
 * has the same title and also one accept button. The never-ask-again notice has a generic title
 * plus cancel and settings buttons. Every call ends with a tag constant; the explanation and
 * denied dialogs of one permission pass the same tag, while the never-ask dialog passes its own.
 */
package com.pelbetor.cordova.plugin.logic.managers;

import android.content.Context;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.utils.StringManager;

public class PermissionsDialogHelper {

    /**
     * Tags shared by each permission's explanation and denied dialogs; the two dialogs differ only
     * in message text, so their tag alone does not tell them apart.
     */
    public static final String WRITE_STORAGE_DIALOG = "write_storage_dialog";
    public static final String PHONE_STATE_DIALOG = "phone_state_dialog";
    public static final String LOCATION_DIALOG = "location_permissions_dialog";
    public static final String BLUETOOTH_SCAN_DIALOG = "bluetooth_scan_dialog";
    public static final String AUDIO_DIALOG = "audio_permissions_dialog";
    public static final String CAMERA_DIALOG = "camera_permissions_dialog";

    /**
     * Tags for the two-button never-ask-again dialogs, one per permission, each distinct from the
     * matching tag above.
     */
    public static final String NEVER_ASK_WRITE_STORAGE_DIALOG = "never_ask_storage_dialog";
    public static final String NEVER_ASK_LOCATION_DIALOG = "never_ask_location_dialog";
    public static final String NEVER_ASK_CAMERA_DIALOG = "never_ask_camera_dialog";
    public static final String NEVER_ASK_PHONE_STATE_DIALOG = "never_ask_phone_state_dialog";

    /**
     * Bluetooth scan and audio complete the set of six never-ask tags.
     */
    public static final String NEVER_ASK_BLUETOOTH_SCAN_DIALOG = "never_ask_bluetooth_scan_dialog";
    public static final String NEVER_ASK_AUDIO_DIALOG = "never_ask_audio_dialog";

    /**
     * Every title, message and button label is read from this Context at the moment a dialog is
     * shown; nothing is cached.
     */
    private Context context;
    private DialogManager dialogManager;

    public PermissionsDialogHelper(Context context, DialogManager dialogManager) {
        this.context = context;
        this.dialogManager = dialogManager;
    }

    /**
     * Explanation dialog: the four-argument showDialog overload gives it a single accept button.
     */
    public void showWriteStoragePermissionsDialog(){
        dialogManager.showDialog(
                context.getString(R.string.write_storage_permission_required_title),
                context.getString(R.string.write_storage_permission_required_message),
                context.getString(R.string._accept),
                WRITE_STORAGE_DIALOG);
    }

    /**
     * Same title and tag as the explanation dialog, but with the not-granted message.
     */
    public void showWriteStorageDeniedPermissionsDialog(){
        dialogManager.showDialog(
                context.getString(R.string.write_storage_permission_required_title),
                context.getString(R.string.write_storage_permission_not_granted),
                context.getString(R.string._accept),
                WRITE_STORAGE_DIALOG);
    }

    /**
     * Five-argument overload with cancel and settings labels. The message comes through a new
     * StringManager rather than context.getString. Phone state and Bluetooth do the same, but
     * location, audio and camera do not.
     */
    public void showNeverAskWriteStorageAgainDialog(){
        dialogManager.showDialog(
                context.getString(R.string.generic_error_title_permissions_denied),
               new StringManager(context).getString(R.string.write_storage_permission_not_granted_permanetly),
                context.getString(R.string._cancel),
                context.getString(R.string._settings),
                NEVER_ASK_WRITE_STORAGE_DIALOG);
    }

    /**
     * Phone-state explanation dialog, tagged PHONE_STATE_DIALOG like its denied counterpart below.
     */
    public void showPhoneStatePermissionsDialog(){
        dialogManager.showDialog(
                context.getString(R.string.phone_state_permission_required_title),
                context.getString(R.string.phone_state_permission_required_message),
                context.getString(R.string._accept),
                PHONE_STATE_DIALOG);
    }

    /**
     * Reuses the explanation title; only the message switches to the not-granted text.
     */
    public void showPhoneStateDeniedPermissionsDialog(){
        dialogManager.showDialog(
                context.getString(R.string.phone_state_permission_required_title),
                context.getString(R.string.phone_state_permission_not_granted),
                context.getString(R.string._accept),
                PHONE_STATE_DIALOG);
    }

    /**
     * A new StringManager is built on each call just to read the permanent-denial message.
     */
    public void showNeverAskPhoneStateAgainDialog(){
        dialogManager.showDialog(
                context.getString(R.string.generic_error_title_permissions_denied),
                new StringManager(context).getString(R.string.phone_state_permission_not_granted_permanetly),
                context.getString(R.string._cancel),
                context.getString(R.string._settings),
                NEVER_ASK_PHONE_STATE_DIALOG);
    }

    /**
     * Location explanation dialog with a single accept button.
     */
    public void showLocationPermissionsDialog(){
        dialogManager.showDialog(
                context.getString(R.string.location_permission_required_title),
                context.getString(R.string.location_permission_required_message),
                context.getString(R.string._accept),
                LOCATION_DIALOG);
    }

    /**
     * Shares LOCATION_DIALOG with the explanation dialog above.
     */
    public void showLocationDeniedPermissionsDialog(){
        dialogManager.showDialog(
                context.getString(R.string.location_permission_required_title),
                context.getString(R.string.location_permission_not_granted),
                context.getString(R.string._accept),
                LOCATION_DIALOG);
    }

    /**
     * Reads its message straight from the Context, unlike the storage, phone-state and Bluetooth
     * never-ask dialogs.
     */
    public void showNeverAskAgainLocationDialog(){
        dialogManager.showDialog(
                context.getString(R.string.generic_error_title_permissions_denied),
                context.getString(R.string.location_permission_not_granted_permanetly),
                context.getString(R.string._cancel),
                context.getString(R.string._settings),
                NEVER_ASK_LOCATION_DIALOG);
    }

    /**
     * Declared before its explanation counterpart, but passes the same BLUETOOTH_SCAN_DIALOG tag
     * and the same title.
     */
    public void showBluetoothDeniedPermissionsDialog(){
        dialogManager.showDialog(
                context.getString(R.string.bluetooth_scan_permission_required_title),
                context.getString(R.string.bluetooth_scan_permission_not_granted),
                context.getString(R.string._accept),
                BLUETOOTH_SCAN_DIALOG);
    }

    /**
     * Bluetooth scan explanation dialog with one accept button.
     */
    public void showBluetoothPermissionsDialog(){
        dialogManager.showDialog(
                context.getString(R.string.bluetooth_scan_permission_required_title),
                context.getString(R.string.bluetooth_scan_permission_required_message),
                context.getString(R.string._accept),
                BLUETOOTH_SCAN_DIALOG);
    }

    /**
     * Uses StringManager for the message, like the storage and phone-state never-ask dialogs.
     */
    public void showNeverAskBluetoothAgainDialog(){
        dialogManager.showDialog(
                context.getString(R.string.generic_error_title_permissions_denied),
                new StringManager(context).getString(R.string.bluetooth_scan_permission_not_granted_permanetly),
                context.getString(R.string._cancel),
                context.getString(R.string._settings),
                NEVER_ASK_BLUETOOTH_SCAN_DIALOG);
    }

    /**
     * Audio explanation dialog, tagged AUDIO_DIALOG.
     */
    public void showAudioPermissionsDialog(){
        dialogManager.showDialog(
                context.getString(R.string.audio_permission_required_title),
                context.getString(R.string.audio_permission_required_message),
                context.getString(R.string._accept),
                AUDIO_DIALOG);
    }

    /**
     * Same title and tag as the audio explanation; only the message differs.
     */
    public void showAudioDeniedPermissionsDialog(){
        dialogManager.showDialog(
                context.getString(R.string.audio_permission_required_title),
                context.getString(R.string.audio_permission_not_granted),
                context.getString(R.string._accept),
                AUDIO_DIALOG);
    }

    /**
     * Message read directly via context.getString; buttons are cancel then settings.
     */
    public void showNeverAskAgainAudioDialog(){
        dialogManager.showDialog(
                context.getString(R.string.generic_error_title_permissions_denied),
                context.getString(R.string.audio_permission_not_granted_permanetly),
                context.getString(R.string._cancel),
                context.getString(R.string._settings),
                NEVER_ASK_AUDIO_DIALOG);
    }

    /**
     * Camera explanation dialog with one accept button.
     */
    public void showCameraPermissionsDialog(){
        dialogManager.showDialog(
                context.getString(R.string.camera_permission_required_title),
                context.getString(R.string.camera_permission_required_message),
                context.getString(R.string._accept),
                CAMERA_DIALOG);
    }

    /**
     * Shares CAMERA_DIALOG with the explanation dialog.
     */
    public void showCameraDeniedPermissionsDialog(){
        dialogManager.showDialog(
                context.getString(R.string.camera_permission_required_title),
                context.getString(R.string.camera_permission_not_granted),
                context.getString(R.string._accept),
                CAMERA_DIALOG);
    }

    /**
     * Last never-ask dialog: generic denied title, camera permanent-denial message, cancel and
     * settings labels.
     */
    public void showNeverAskAgainCameraDialog(){
        dialogManager.showDialog(
                context.getString(R.string.generic_error_title_permissions_denied),
                context.getString(R.string.camera_permission_not_granted_permanetly),
                context.getString(R.string._cancel),
                context.getString(R.string._settings),
                NEVER_ASK_CAMERA_DIALOG);
    }
}
