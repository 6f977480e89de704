/*
 * Connects a stethoscope device through TorlaRelManager, but only after a chain of runtime
 * permission checks, and keeps the dialogs for permissions, connection state, firmware updates and
 * measurement errors in step with that connection. connect() starts the chain at location; dialog
 * clicks and onPermissionsRequested pick it up again at the matching step, and it ends in
 * startConnect. Results come back from the device manager as listener callbacks. Several failure
 * cases retry by posting connectTask on a main-looper Handler after 3000 ms, and onDestroy,
 * onTorlaRelConnectClicked and onStethoCancelClicked cancel that retry. The showLoading flag
 * decides whether a loading overlay appears and whether an optional update is offered at all.
 */
package com.pelbetor.cordova.plugin.logic.managers;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.BLUETOOTH_SCAN;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.MeasureFailType;
import com.pelbetor.cordova.plugin.logic.torlarel.TorlaRelManager;
import com.pelbetor.cordova.plugin.logic.torlarel.StethoMeasureListener;
import com.pelbetor.cordova.plugin.logic.utils.AppUtils;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring.HealthMonitorChargingDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring.MeasuringLoadingDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.MeasureTutorialDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.measure_success.StethoscopeSuccessDialogViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.measuring.TorlaRelMeasuringDialogViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.measuring.TorlaRelOnDialogViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.measuring.StethoscopeOnDialogViewController;
import com.pelbetor.cordova.plugin.video.customs.CustomAudioListener;
import com.pelbetor.cordova.plugin.videoroom.video.types.ConnectionFailType;
import com.torlarel.ui.LungsExaminationView;
import com.torlarel.ui.RecordingIndicatorView;

import java.util.Collection;

public class TorlaRelFragmentManager extends StethoFragmentManager implements TorlaRelManager.TorlaRelConnectListener, TorlaRelOnDialogViewController.Callback,
        StethoscopeOnDialogViewController.Callback, PermissionsManager.PermissionsCallback, TorlaRelManager.TorlaRelUpdateListener {
    /**
     * Built from the runtime class, so a subclass logs under its own simple name.
     */
    protected final String LOG_TAG = getClass().getSimpleName();

    /**
     * Dialog tags are passed to DialogManager.showDialog and matched again in the click callbacks
     * to tell which dialog was answered.
     */
    public static final String UPDATED_AVAILABLE_DIALOG = "updated_available_dialog";
    public static final String UPDATED_SUCCESS_DIALOG = "updated_success_dialog";
    public static final String UPDATED_ERROR_DIALOG = "updated_error_dialog";

    /**
     * Tag of the one-button dialog for a required update, whose click starts the update.
     */
    private static final String UPDATED_REQUIRED_DIALOG = "updated_required_dialog";

    /**
     * The hosting fragment; it supplies strings, is the target of permission requests and launches
     * the app settings screen.
     */
    private Fragment context;
    private TorlaRelManager torlaRelManager;
    private BluetoothManager bluetoothManager;
    private DialogManager dialogManager;
    private PermissionsDialogHelper permissionsDialogHelper;
    private PermissionsManager permissionsManager;
    /**
     * May be null; each use checks it first.
     */
    private StethoFragmentManager.Callback callback;

    /**
     * Starts true; startConnect reads it to decide on the loading overlay, and onUpdateAvailable
     * reads it to decide whether an optional update is offered.
     */
    private boolean showLoading = true;

    /**
     * Calls the device manager's connect directly, so a retry skips the permission chain and the
     * loading overlay; keeping one instance lets removeCallbacks cancel a pending post.
     */
    private Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            Log.i(LOG_TAG, "connect");

            torlaRelManager.connect(TorlaRelFragmentManager.this);
        }
    };

    /**
     * Bound to the main looper so that delayed retries run on the UI thread, where the dialogs are
     * shown.
     */
    private final Handler connectHandler = new Handler(Looper.getMainLooper());

    /**
     * The device and permission managers come shared from the provider, while BluetoothManager and
     * PermissionsDialogHelper are built here around the same dialogManager; the helper is given
     * the fragment's activity as it is at construction.
     */
    public TorlaRelFragmentManager(Fragment context, ManagersProvider managersProvider, DialogManager dialogManager, StethoFragmentManager.Callback callback) {
        super();
        this.context = context;
        torlaRelManager = managersProvider.getTorlaRelManager();
        bluetoothManager = new BluetoothManager(context, dialogManager);
        this.dialogManager = dialogManager;
        permissionsDialogHelper = new PermissionsDialogHelper(context.getActivity(), dialogManager);
        permissionsManager = managersProvider.getPermissionsManager();
        this.callback = callback;
    }


    /**
     * Connects only when checkShowingAnyDialog is true, so an open measuring or success dialog is
     * left alone unless a loading, charging or device-off dialog is also up.
     */
    public void loadViewData() {
        if (checkShowingAnyDialog()) {
            connect();
        }
    }

    /**
     * True if a loading, charging or device-off dialog shows, or if neither the measuring nor the
     * success dialog shows. For example, only the measuring dialog open gives false, and no dialog
     * at all gives true.
     */
    public boolean checkShowingAnyDialog() {
        return dialogManager.isShowingLoading() ||
                isShowingChargingDialog() ||
                isShowingDeviceOFFDialog() ||
                (!isShowingStethoscopeDialogFragment() &&
                        !isShowingStethoscopeSuccessDialogFragment());
    }

    /**
     * Stops any running measurement before dropping the connection.
     */
    @Override
    public void stop() {
        torlaRelManager.stopMeasure();
        disconnect();
    }

    @Override
    public void onDestroy() {
        // Pending retries are removed first so that a delayed connect cannot run after the
        // disconnect.
        connectHandler.removeCallbacks(connectTask);
        disconnect();
    }

    @Override
    public void connect() {
        // The public entry point goes through the full permission chain rather than straight to
        // the device.
        checkLocationPermisions();
    }

    private void disconnect() {
        torlaRelManager.disconnect();
    }


    @Override
    public void onConnectionFail(ConnectionFailType reason) {
        // The callback gets the first say: if it returns true it has handled the failure and
        // nothing here runs. With a null callback the whole block is skipped.
        if (callback != null && !callback.onConnectionFail(reason)) {
            // Clears the current pop-up before a reason-specific dialog or retry.
            dialogManager.dismissPopUpFragment();

            switch (reason) {
                case BLE_OFF:
                    Log.d(LOG_TAG, "Bluetooth Apagado!");

                    bluetoothManager.showEnableBluetoothDialog();
                    break;
                case GPS_OFF:
                    bluetoothManager.showEnableGPSDialog();
                    Log.d(LOG_TAG, "GPS Apagado!");

                    break;
                case DEVICE_OFF:
                    // Keeps retrying every 3 s while the device is off; removing before posting
                    // keeps at most one retry pending.
                    showDeviceOFFDialog();
                    connectHandler.removeCallbacks(connectTask);
                    connectHandler.postDelayed(connectTask, 3000);
                    Log.d(LOG_TAG, "Dispositivo Apagado!");
                    break;
                case CHARGING:
                    // Unlike DEVICE_OFF, no earlier post is removed and no dialog is shown here,
                    // so repeated failures can queue several retries.
                    connectHandler.postDelayed(connectTask, 3000);
                    break;
                case BLE_NOT_SUPPORTED:
                    Log.d(LOG_TAG, "Bluetooth No Soportado!");
                    // Only logged; no retry is scheduled.
                    break;
                case UNKNOW:
                    // Like CHARGING, this posts a retry without removing an earlier one.
                    connectHandler.postDelayed(connectTask, 3000);
                    Log.d(LOG_TAG, "Error Desconocido!");
                    break;
                case NO_PERMISSIONS:
                    Log.d(LOG_TAG, "Sin Permisos!");
                    hideAllDialogs();
                    // Starts the permission chain again from location.
                    checkLocationPermisions();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onConnecting() {
        Log.d(LOG_TAG, "Conectando!");

        // Calls the callback only when it is set.
        if (callback != null)
            callback.onConnecting();
    }

    @Override
    public void onConnected() {
        // Hides the loading overlay and every status dialog before the callback hears of the
        // connection.
        hideAllDialogs();
        Log.d(LOG_TAG, "onConnected!");

        if (callback != null)
            callback.onConnected();
    }

    @Override
    public void onUpdateAvailable(boolean required) {
        // A required update always shows a dialog. An optional one is offered only while
        // showLoading is true: with showLoading false and required false the device counts as
        // connected at once, and with showLoading true it shows the available dialog.
        if (!showLoading() && !required) {
            onConnected();
        } else {
            showUpdatedDialog(required);
        }
    }

    @Override
    public void onUpdateStarted() {
        // The progress overlay starts at 0 in the resource's format string; onUpdateProgress then
        // replaces only its text.
        dialogManager.showLoadingFragment(String.format(context.getString(R.string.torlarel_update_progress), 0));

    }

    @Override
    public void onUpdateProgress(int percentage) {
        dialogManager.updateLoadingFragment(String.format(context.getString(R.string.torlarel_update_progress), percentage));
    }

    @Override
    public void onFirmwareUpdateFinished(boolean isSuccessful) {
        if (!isSuccessful) {
            // Only a failed update drops the connection. After success the device stays connected,
            // and the success dialog's click runs connect() again.
            torlaRelManager.disconnect();
        }

        showUpdatedFinish(isSuccessful);
    }

    /**
     * The permission chain always runs in this order: location (on every version, as the SDK's
     * connect requires it), write storage, phone state, Bluetooth scan and connect (only on S and
     * above), then startConnect.
     * Every check and every result handler continues at the next step, so a change in order must
     * be made in both places.
     */
    private void checkLocationPermisions() {
        // Each step has three outcomes: a rationale dialog when a request is needed, the next step
        // when already granted, or otherwise a never-ask dialog that leads to app settings. Only
        // the location step hides all dialogs before showing its own.
        if (permissionsManager.arePermissionRequestRequired(new String[]{ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION}, context)) {
            hideAllDialogs();
            permissionsDialogHelper.showLocationPermissionsDialog();
        } else if (permissionsManager.arePermissionsGranted(new String[]{ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION})) {
            checkStoragePermisions();
        } else {
            hideAllDialogs();
            permissionsDialogHelper.showNeverAskAgainLocationDialog();
        }

    }

    private void checkStoragePermisions() {
        // Same three-way check for a single permission; the dialogs here are shown without hiding
        // the others first.
        if (permissionsManager.isPermissionRequestRequired(WRITE_EXTERNAL_STORAGE, context)) {
            permissionsDialogHelper.showWriteStoragePermissionsDialog();
        } else if (permissionsManager.isPermissionGranted(WRITE_EXTERNAL_STORAGE)) {
            checkPhoneStatePermisions();
        } else {
            permissionsDialogHelper.showNeverAskWriteStorageAgainDialog();
        }
    }

    private void checkPhoneStatePermisions() {
        // A granted phone-state permission moves on to the Bluetooth step.
        if (permissionsManager.isPermissionRequestRequired(READ_PHONE_STATE, context)) {
            permissionsDialogHelper.showPhoneStatePermissionsDialog();
        } else if (permissionsManager.isPermissionGranted(READ_PHONE_STATE)) {
            checkBluetoothPermisions();
        } else {
            permissionsDialogHelper.showNeverAskPhoneStateAgainDialog();
        }

    }

    private void checkBluetoothPermisions() {
        // Below Android S there are no runtime Bluetooth permissions, so the chain goes straight
        // to connecting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (permissionsManager.arePermissionRequestRequired(new String[]{BLUETOOTH_SCAN, BLUETOOTH_CONNECT}, context)) {
                permissionsDialogHelper.showBluetoothPermissionsDialog();
            } else if (permissionsManager.arePermissionsGranted(new String[]{BLUETOOTH_SCAN, BLUETOOTH_CONNECT})) {
                // Dismisses the pop-up, such as a rationale dialog, before connecting.
                dialogManager.dismissPopUpFragment();
                startConnect();
            } else {
                permissionsDialogHelper.showNeverAskBluetoothAgainDialog();
            }
        } else {
            dialogManager.dismissPopUpFragment();
            startConnect();
        }
    }


    private void startConnect() {
        // The overlay is added only if none is showing and showLoading is true; the charging and
        // device-off dialogs are cleared so that it replaces them. The connect call below runs
        // either way.
        if (!dialogManager.isShowingLoading() && showLoading()) {

            hideChargingDialog();
            hideDeviceOFFDialog();

            dialogManager.showLoadingFragment(MeasuringLoadingDialogFragment.newInstance(R.drawable.img_mediciones_sthetoscope_1, context.getString(R.string.stethoscope_check_connected)));
        }

        // The result comes back through this class's connect listener methods, such as onConnected
        // and onConnectionFail.
        torlaRelManager.connect(this);
    }

    @Override
    public void onPermissionsRequested(int requestCode, Collection<String> grantedPermissions, Collection<String> deniedPermissions, Collection<String> neverAskAgainPermissions) {
        // Each request code goes to the result handler of its step, which either continues the
        // chain or shows a dialog; codes not listed are ignored.
        switch (requestCode) {
            case PermissionsManager.LOCATION_REQUEST_CODE:
                locationPermissionResult(deniedPermissions, neverAskAgainPermissions);
                break;
            case PermissionsManager.READ_PHONE_STATE_PERMISSION_REQUEST_CODE:
                phoneStatePermissionResult(deniedPermissions, neverAskAgainPermissions);
                break;
            case PermissionsManager.WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE:
                writePermissionResult(deniedPermissions, neverAskAgainPermissions);
                break;
            case PermissionsManager.BLUETOOTH_SCAN_REQUEST_CODE:
                bluetoothPermissionResult(deniedPermissions, neverAskAgainPermissions);
                break;
        }
    }

    @Override
    public void onGenericDialogSingleClick(String tag) {
        // Rationale dialogs ask for their permissions here, and the answer comes back through
        // onPermissionsRequested. Update tags start the update or reconnect, and any other tag
        // goes to bluetoothManager.
        switch (tag) {
            case "location_permissions_dialog":
                permissionsManager.requestPermissions(context, new String[]{ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION}, this, PermissionsManager.LOCATION_REQUEST_CODE);
                break;
            case "phone_state_dialog":
                permissionsManager.requestPermission(context, READ_PHONE_STATE, this, PermissionsManager.READ_PHONE_STATE_PERMISSION_REQUEST_CODE);
                break;
            case "write_storage_dialog":
                permissionsManager.requestPermission(context, WRITE_EXTERNAL_STORAGE, this, PermissionsManager.WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
                break;
            case "bluetooth_scan_dialog":
                // Requests only on S and above, matching checkBluetoothPermisions, which never
                // shows this dialog below S.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    permissionsManager.requestPermissions(context, new String[]{BLUETOOTH_SCAN, BLUETOOTH_CONNECT}, this, PermissionsManager.BLUETOOTH_SCAN_REQUEST_CODE);
                }
                break;
            case UPDATED_REQUIRED_DIALOG:
                torlaRelManager.update(this);
                break;
            case UPDATED_SUCCESS_DIALOG:
                // After a successful update, the full permission chain and connection run again.
                connect();
                break;
            case UPDATED_ERROR_DIALOG:
                // onTorlaRelUpdateFail is called only when a callback is set and does not handle
                // UPDATE_ERROR itself.
                if (callback != null && !callback.onConnectionFail(ConnectionFailType.UPDATE_ERROR))
                    callback.onTorlaRelUpdateFail();
                break;
            default:
                // Tags not matched above are handled by bluetoothManager.
                bluetoothManager.dialogSingleClick(tag);
                break;
        }
    }

    @Override
    public void onGenericDialogLeftClick(String tag) {
        switch (tag) {
            // This button on the optional update dialog skips the update and goes on as if
            // connected.
            case UPDATED_AVAILABLE_DIALOG:
                onConnected();
                break;
        }
    }

    @Override
    public void onGenericDialogRightClick(String tag) {
        switch (tag) {
            case UPDATED_AVAILABLE_DIALOG:
                // The other button starts the optional update; progress arrives through
                // onUpdateStarted and onUpdateProgress.
                torlaRelManager.update(this);
                break;
            case "never_ask_location_dialog":
            case "never_ask_storage_dialog":
            case "never_ask_phone_state_dialog":
            case "never_ask_bluetooth_scan_dialog":
                // Each never-ask dialog opens the app's settings screen; on return
                // onActivityResult restarts the chain.
                AppUtils.startAppDetailSettingsForResult(context);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any activity result, whatever its codes, runs the whole chain again from location.
        connect();
    }

    private void locationPermissionResult(Collection<String> deniedPermissions, Collection<String> neverAskAgainPermissions) {
        // Never-ask is checked first, so one permanently refused permission shows the settings
        // dialog even if the other was granted. Only when both collections are empty does the
        // chain move on.
        if (!neverAskAgainPermissions.isEmpty()) {
            hideAllDialogs();
            permissionsDialogHelper.showNeverAskAgainLocationDialog();
        } else if (deniedPermissions.isEmpty()) {
            checkStoragePermisions();
        } else {
            hideAllDialogs();
            permissionsDialogHelper.showLocationDeniedPermissionsDialog();
        }
    }

    private void writePermissionResult(Collection<String> deniedPermissions, Collection<String> neverAskAgainPermissions) {
        if (!neverAskAgainPermissions.isEmpty()) {
            // Same order as the location result: never-ask first, then all granted moves on to
            // phone state, else the denied dialog.
            permissionsDialogHelper.showNeverAskWriteStorageAgainDialog();
        } else if (deniedPermissions.isEmpty()) {
            checkPhoneStatePermisions();
        } else {
            permissionsDialogHelper.showWriteStorageDeniedPermissionsDialog();
        }
    }

    private void phoneStatePermissionResult(Collection<String> deniedPermissions, Collection<String> neverAskAgainPermissions) {
        if (!neverAskAgainPermissions.isEmpty()) {
            // All granted moves on to the Bluetooth step; otherwise the dialog matches the kind of
            // refusal.
            permissionsDialogHelper.showNeverAskPhoneStateAgainDialog();
        } else if (deniedPermissions.isEmpty()) {
            checkBluetoothPermisions();
        } else {
            permissionsDialogHelper.showPhoneStateDeniedPermissionsDialog();
        }
    }

    private void bluetoothPermissionResult(Collection<String> deniedPermissions, Collection<String> neverAskAgainPermissions) {
        if (!neverAskAgainPermissions.isEmpty()) {
            permissionsDialogHelper.showNeverAskBluetoothAgainDialog();
        } else if (deniedPermissions.isEmpty()) {
            // Full grant connects at once, without the pop-up dismissal that
            // checkBluetoothPermisions does first.
            startConnect();
        } else {
            permissionsDialogHelper.showBluetoothDeniedPermissionsDialog();
        }
    }

    private void showUpdatedDialog(boolean required) {
        // Clears everything first so the update dialog is the only one shown. The required form
        // has one button tagged UPDATED_REQUIRED_DIALOG, and the optional form two buttons tagged
        // UPDATED_AVAILABLE_DIALOG.
        hideAllDialogs();
        if (required) {
            dialogManager.showDialog(
                    context.getString(R.string.torlarel_update_required_title),
                    context.getString(R.string.torlarel_update_required_message),
                    context.getString(R.string._accept),
                    UPDATED_REQUIRED_DIALOG);

        } else {
            dialogManager.showDialog(
                    context.getString(R.string.torlarel_update_available_title),
                    context.getString(R.string.torlarel_update_available_message),
                    context.getString(R.string._cancel),
                    context.getString(R.string._accept),
                    UPDATED_AVAILABLE_DIALOG);
        }
    }

    private void showUpdatedFinish(boolean isSuccessful) {
        hideAllDialogs();
        // The success dialog's click reconnects through connect(); the error dialog's click
        // reports UPDATE_ERROR to the callback.
        if (isSuccessful) {
            dialogManager.showDialog(
                    context.getString(R.string.torlarel_update_title),
                    context.getString(R.string.torlarel_update_success),
                    context.getString(R.string._accept),
                    UPDATED_SUCCESS_DIALOG);

        } else {
            dialogManager.showDialog(
                    context.getString(R.string.torlarel_update_ko_title),
                    context.getString(R.string.torlarel_update_ko_message),
                    context.getString(R.string._accept),
                    UPDATED_ERROR_DIALOG);
        }
    }

    /**********************************************************************************************
     * MEASURE
     *********************************************************************************************/

    @Override
    public void onMeasureError(MeasureFailType reason) {
        // Dismisses the pop-up for every reason. DEVICE_OFF reconnects at once with no delay and
        // shows the device-off dialog. CHARGING shows the charging dialog and retries after 3 s,
        // and other reasons do nothing more.
        dialogManager.dismissPopUpFragment();

        switch (reason) {
            case DEVICE_OFF:
                torlaRelManager.connect(this);
                Log.d(LOG_TAG, "Dispositivo Apagado!");
                showDeviceOFFDialog();
                break;
            case CHARGING:
                showChargingDialog();
                connectHandler.postDelayed(connectTask, 3000);
                Log.d(LOG_TAG, "Cargando!");
                break;
            default:
                break;
        }
    }

    /**********************************************************************************************
     * MEASURE DIALOGS AND LOADING
     *********************************************************************************************/

    @Override
    public void hideAllDialogs() {
        // Hides the loading overlay, then the current pop-up, then the two named status dialogs.
        dialogManager.hideLoadingFragment();
        dialogManager.dismissPopUpFragment();
        hideChargingDialog();
        hideDeviceOFFDialog();
    }

     /* CHARGING DIALOG */

    private boolean isShowingChargingDialog() {
        // Pop-ups are tagged with their class's simple name, and the same name is used to show,
        // query and dismiss them.
        return dialogManager.isShowingPopUpFragment(HealthMonitorChargingDialogFragment.class.getSimpleName());
    }

    private void hideChargingDialog() {
        dialogManager.dismissPopUpFragment(HealthMonitorChargingDialogFragment.class.getSimpleName());
    }

    private void showChargingDialog() {
        // Skips a second copy if one is already up; otherwise it clears the other pop-ups so that
        // one status dialog shows at a time.
        if (!dialogManager.isShowingPopUpFragment(HealthMonitorChargingDialogFragment.class.getSimpleName())) {
            dialogManager.dismissPopUpFragment();
            hideDeviceOFFDialog();

            dialogManager.showPopUpFragment(HealthMonitorChargingDialogFragment.newInstance(), HealthMonitorChargingDialogFragment.class.getSimpleName());
        }
    }

    /* DEVICE_OFF DIALOG */

    private boolean isShowingDeviceOFFDialog() {
        // The device-off dialog is the TorlaRelOnDialogViewController pop-up, not a separate
        // class.
        return dialogManager.isShowingPopUpFragment(TorlaRelOnDialogViewController.class.getSimpleName());
    }

    private boolean isShowingStethoscopeDialogFragment() {
        // The measuring dialog counts as showing when the TorlaRelMeasuringDialogViewController
        // pop-up is up.
        return dialogManager.isShowingPopUpFragment(TorlaRelMeasuringDialogViewController.class.getSimpleName());
    }

    /**
     * Public, unlike the other checks, so it can be queried from outside this class.
     */
    public boolean isShowingMeasureTutorialDialogFragment() {
        return dialogManager.isShowingPopUpFragment(MeasureTutorialDialogFragment.class.getSimpleName());
    }

    private boolean isShowingStethoscopeSuccessDialogFragment() {
        return dialogManager.isShowingPopUpFragment(StethoscopeSuccessDialogViewController.class.getSimpleName());
    }

    private void hideDeviceOFFDialog() {
        dialogManager.dismissPopUpFragment(TorlaRelOnDialogViewController.class.getSimpleName());
    }

    private void showDeviceOFFDialog() {
        // Mirrors showChargingDialog: skipped if already up, and the charging dialog is hidden
        // first.
        if (!dialogManager.isShowingPopUpFragment(TorlaRelOnDialogViewController.class.getSimpleName())) {
            dialogManager.dismissPopUpFragment();
            hideChargingDialog();

            TorlaRelOnDialogViewController stethoscopeDialogFragment = TorlaRelOnDialogViewController.newInstance();

            dialogManager.showPopUpFragment(stethoscopeDialogFragment, TorlaRelOnDialogViewController.class.getSimpleName());
        }
    }

    /**********************************************************************************************
     * MEASURECONTROLLER
     *********************************************************************************************/

    protected void showErrorDialog(MeasureFailType reason) {
        // Only DEVICE_OFF and CHARGING show a dialog; other reasons do nothing.
        if (reason.equals(MeasureFailType.DEVICE_OFF))
            showDeviceOFFDialog();
        else if (reason.equals(MeasureFailType.CHARGING)) {
            showChargingDialog();
        }
    }

    @Override
    public void setShowLoading(boolean show) {
        // Affects later startConnect calls and update offers, not an overlay already shown.
        this.showLoading = show;
    }

    protected boolean showLoading() {
        return showLoading;
    }

    /**
     * Package-private; posts the retry without removing an earlier one.
     */
    void connectDelayed() {
        connectHandler.postDelayed(connectTask, 3000);
    }

    @Override
    public void startMeasure(StethoMeasureListener measureListener, CustomAudioListener torlaRelAudioListener) {
        // The measurement is set up before it starts: uploads disabled, the lung auscultation mode
        // set, and the audio listener attached.
        this.torlaRelManager.setUploadDisable();
        this.torlaRelManager.setProLungsAuscultationMode();
        this.torlaRelManager.setTorlaRelAudioListener(torlaRelAudioListener);
        // measureListener must also implement TorlaRelManager.TorlaRelMeasureListener, or this
        // cast throws ClassCastException. No progress or examination views are passed, and redo is
        // false.
        torlaRelManager.startMeasure(null, null, (TorlaRelManager.TorlaRelMeasureListener) measureListener, false);
    }

    /**
     * Passes its views and redo flag straight through, without the setup calls of the public
     * overload.
     */
    void startMeasure(RecordingIndicatorView rivProgress, LungsExaminationView leExamination, TorlaRelManager.TorlaRelMeasureListener measureListener, boolean redo) {
        torlaRelManager.startMeasure(rivProgress, leExamination, measureListener, redo);
    }

    /**********************************************************************************************
     * DIALOG CALLBACK
     *********************************************************************************************/

    @Override
    public void onTorlaRelConnectClicked() {
        // Cancels any scheduled retry so that the manual connect does not overlap a delayed one;
        // unlike connect(), it skips the permission chain.
        connectHandler.removeCallbacks(connectTask);
        startConnect();
    }

    @Override
    public void onStethoCancelClicked() {
        // Cancelling also stops the retry loop before disconnecting.
        connectHandler.removeCallbacks(connectTask);
        disconnect();
    }
}
