/*
 * Runs the connect flow for a stethoscope device from a fragment, driving permission checks, the
 * connection, retry timing and the status dialogs. connect() starts a chain of location checks
 * (skipped on Android 12 and later), then storage, then Bluetooth checks (only on Android 12 and
 * later), and ends in startConnect, which shows a loading dialog and calls the stethoscope manager
 * with this object as the listener. Permission results, dialog button clicks and activity results
 * come back through the callback methods and either resume the chain or show a dialog that
 * explains the denial. Connection failures are offered to the outer callback first and only
 * handled here when it declines them. Retries share one main-thread Handler and Runnable that
 * reconnect after 3000 ms, and the dialogs are told apart by string tags.
 */
package com.pelbetor.cordova.plugin.logic.managers;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.MeasureFailType;
import com.pelbetor.cordova.plugin.logic.torlarel.StethoConnectListener;
import com.pelbetor.cordova.plugin.logic.torlarel.TorlaRelManager;
import com.pelbetor.cordova.plugin.logic.torlarel.StethoMeasureListener;
import com.pelbetor.cordova.plugin.logic.stethoscope.StethoscopeManager;
import com.pelbetor.cordova.plugin.logic.utils.AppUtils;
import com.pelbetor.cordova.plugin.logic.utils.StringManager;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring.HealthMonitorChargingDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring.MeasuringLoadingDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.MeasureTutorialDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.measure_success.StethoscopeSuccessDialogViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.measuring.TorlaRelMeasuringDialogViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.measuring.StethoscopeOnDialogViewController;
import com.pelbetor.cordova.plugin.video.customs.CustomAudioListener;
import com.pelbetor.cordova.plugin.videoroom.video.types.ConnectionFailType;

import java.util.Collection;

public class StethoscopeFragmentManager extends StethoFragmentManager implements StethoConnectListener,
        StethoscopeOnDialogViewController.Callback, PermissionsManager.PermissionsCallback {



    private static final String UPDATED_REQUIRED_DIALOG = "updated_required_dialog";
    public static final String UPDATED_AVAILABLE_DIALOG = "updated_available_dialog";
    public static final String UPDATED_ERROR_DIALOG = "updated_error_dialog";
    public static final String UPDATED_SUCCESS_DIALOG = "updated_success_dialog";
    /**
     * Built from getClass(), so a subclass logs under its own simple name.
     */
    protected final String LOG_TAG = this.getClass().getSimpleName();
    private Fragment context;
    private BluetoothManager bluetoothManager;
    private PermissionsManager permissionsManager;
    private PermissionsDialogHelper permissionsDialogHelper;
    private DialogManager dialogManager;
    /**
     * Starts true; when false, startConnect still connects but never shows the loading dialog.
     */
    private boolean showLoading = true;
    private StethoscopeManager stethoscopeManager;
    private StethoFragmentManager.Callback callback;

    public StethoscopeFragmentManager(Fragment context, ManagersProvider managersProvider, DialogManager dialogManager, StethoFragmentManager.Callback callback) {

        this.context = context;
        stethoscopeManager = managersProvider.getStethoscopeManager();
        // The Bluetooth helper and the permissions dialog helper are created here, and both share
        // the given DialogManager. getActivity() is read once, at construction time.
        bluetoothManager = new BluetoothManager(context, dialogManager);
        this.dialogManager = dialogManager;
        permissionsDialogHelper = new PermissionsDialogHelper(context.getActivity(), dialogManager);
        permissionsManager = managersProvider.getPermissionsManager();
        this.callback = callback;
    }


    public void loadViewData() {
        // Connects only when checkShowingAnyDialog is true. In practice, an open measuring or
        // success dialog blocks reconnecting unless a loading, charging or device-off dialog is
        // also up.
        if (checkShowingAnyDialog()) {
            connect();
        }
    }

    /*------------------ Default Methods -------------------*/


    public boolean checkShowingAnyDialog() {
        // && binds tighter than ||, so the last term is (!measuring && !success). For example,
        // with only the measuring dialog open, every term is false and the result is false.
        return dialogManager.isShowingLoading()
                || isShowingChargingDialog()
                || isShowingDeviceOFFDialog()
                || !isShowingStethoscopeDialogFragment() && !isShowingStethoscopeSuccessDialogFragment();
    }

    @Override
    public void stop() {
        disconnect();
    }

    @Override
    public void onDestroy() {
        // Disconnects first and then drops any queued delayed connect, so no retry fires after
        // destruction.
        disconnect();
        connectHandler.removeCallbacks(connectTask);

    }

    @Override
    public void connect() {
        //LOCATION - STORAGE - BLUETOOTH PERMISIONS
        checkLocationPermisions();

    }

    private void disconnect() {
        stethoscopeManager.disconnect();
    }


    @Override
    public void onConnectionFail(ConnectionFailType reason) {
        // With a null callback nothing here runs, not even the popup dismissal. A callback that
        // returns true has handled the failure itself. Any reason not listed below, such as
        // UPDATE_ERROR, only dismisses the popup.
        if (callback != null && !callback.onConnectionFail(reason)) {
            dialogManager.dismissPopUpFragment();
            switch (reason) {
                case GPS_OFF:
                    bluetoothManager.showEnableGPSDialog();
                    Log.d(LOG_TAG, "GPS Apagado!");
                    break;
                case CHARGING:
                    // Just schedules a retry in 3 s; no charging dialog is shown from this path.
                    connectDelayed();
                    break;
                case BLE_OFF:
                    Log.d(LOG_TAG, "Bluetooth Apagado!");
                    bluetoothManager.showEnableBluetoothDialog();
                    break;
                case DEVICE_OFF:
                    showDeviceOFFDialog();
                    // Clears any pending retry before queuing one, so this branch leaves exactly
                    // one connect queued.
                    connectHandler.removeCallbacks(connectTask);
                    connectDelayed();
                    Log.d(LOG_TAG, "Dispositivo Apagado!");
                    break;
                case BLE_NOT_SUPPORTED:
                    Log.d(LOG_TAG, "Bluetooth No Soportado!");
                    break;
                case UNKNOW:
                    connectDelayed();
                    Log.d(LOG_TAG, "Error Desconocido!");
                    break;
                case NO_PERMISSIONS:
                    Log.d(LOG_TAG, "Sin Permisos!");
                    hideAllDialogs();
                    // Hides everything and restarts the full permission chain from the location
                    // step.
                    checkLocationPermisions();
            }
        }
    }

    @Override
    public void onConnecting() {
        Log.d(LOG_TAG, "onConnecting!");
        if (callback != null) {
            callback.onConnecting();
        }
    }

    @Override
    public void onConnected() {
        // Clears loading, popup, charging and device-off dialogs before the callback hears of the
        // connection.
        hideAllDialogs();
        Log.d(LOG_TAG, "onConnected!");
        if (callback != null) {
            callback.onConnected();
        }
    }


    private void checkLocationPermisions() {
        //ANDROID 12 OR HIGHER -> LOCATION PERMISSIONS ARE SKIPPED
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            checkStoragePermisions();
        } else {
            // Three outcomes: a request is still possible, so explain and ask; already granted, so
            // continue to storage; otherwise the user chose never ask again, so point to settings.
            // A click on the dialog tagged location_permissions_dialog issues the actual request.
            if (permissionsManager.arePermissionRequestRequired(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, context)) {

                hideAllDialogs();
                permissionsDialogHelper.showLocationPermissionsDialog();

            } else if (permissionsManager
                    .arePermissionsGranted(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION})) {
                checkStoragePermisions();
            } else {
                hideAllDialogs();
                permissionsDialogHelper.showNeverAskAgainLocationDialog();
            }
        }
    }

    private void checkStoragePermisions() {
        // When no request is needed, the permission is either granted or permanently denied. Only
        // the granted case moves on to the Bluetooth step.
        if (!permissionsManager.isPermissionRequestRequired(Manifest.permission.WRITE_EXTERNAL_STORAGE, context)
        ) {

            if (permissionsManager.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                checkBluetoothPermisions();
            } else {
                showNeverAskWriteStorageAgainDialog();
            }

        } else {
            showWriteStoragePermissionsDialog();
        }
    }

    private void checkBluetoothPermisions() {
        //CHECK ANDROID 12 OR HIGHER
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Same three-way split as the location step, but for BLUETOOTH_SCAN and
            // BLUETOOTH_CONNECT.
            if (permissionsManager.arePermissionRequestRequired(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, context)) {
                permissionsDialogHelper.showBluetoothPermissionsDialog();
            } else if (permissionsManager
                    .arePermissionsGranted(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT})) {
                // Dismissing the popup removes any permission dialog that is still open before the
                // loading dialog appears.
                dialogManager.dismissPopUpFragment();
                startConnect();
            } else {
                permissionsDialogHelper.showNeverAskBluetoothAgainDialog();
            }
        } else {
            // Before Android 12 there are no runtime Bluetooth permissions, so the flow connects
            // straight away.
            dialogManager.dismissPopUpFragment();
            startConnect();
        }
    }

    private void startConnect() {
        // Guards against stacking a second loading dialog. Charging and device-off dialogs are
        // hidden first so only the loading dialog is visible. The connect call below runs whether
        // or not the loading dialog is shown.
        if (!dialogManager.isShowingLoading() && isShowLoading()) {
            hideChargingDialog();
            hideDeviceOFFDialog();
            showLoadingFragment();
        }
        stethoscopeManager.connect(this);
    }


    @Override
    public void onPermissionsRequested(int requestCode, Collection<String> grantedPermissions, Collection<String> deniedPermissions, Collection<String> neverAskPermissions) {
        // Routes by request code to the matching result handler. Any other code is ignored.
        switch (requestCode) {
            case PermissionsManager.WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE:
                writePermissionResult(deniedPermissions, neverAskPermissions);
                break;
            case PermissionsManager.BLUETOOTH_SCAN_REQUEST_CODE:
                bluetoothPermissionResult(deniedPermissions, neverAskPermissions);
                break;
            case PermissionsManager.LOCATION_REQUEST_CODE:
                locationPermissionResult(deniedPermissions, neverAskPermissions);
                break;
        }
    }

    @Override
    public void onGenericDialogSingleClick(String tag) {
        // A String switch throws NullPointerException on a null tag. Tags not matched below go to
        // the BluetoothManager.
        switch (tag) {
            case UPDATED_REQUIRED_DIALOG:
                // The update-required dialog's button does nothing here.
                break;
            case UPDATED_ERROR_DIALOG:
                // UPDATE_ERROR is offered to callback first. onTorlaRelUpdateFail runs only if the
                // callback does not handle it, and neither runs when callback is null.
                if (callback != null && !callback.onConnectionFail(ConnectionFailType.UPDATE_ERROR)) {
                    callback.onTorlaRelUpdateFail();
                }
                break;
            case UPDATED_SUCCESS_DIALOG:
                // After a successful update, the whole permission chain and connection start
                // again.
                connect();
                break;
            case "bluetooth_scan_dialog":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // The request is made only on Android 12 and later, matching where
                    // checkBluetoothPermisions shows this dialog.
                    permissionsManager.requestPermissions(context, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, this, PermissionsManager.BLUETOOTH_SCAN_REQUEST_CODE);
                }
                break;
            case "location_permissions_dialog":
                permissionsManager.requestPermissions(context, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION}, this, PermissionsManager.LOCATION_REQUEST_CODE);
                break;
            case "write_storage_dialog":
                permissionsManager.requestPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, this, PermissionsManager.WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
                break;
            default:
                bluetoothManager.dialogSingleClick(tag);
                break;
        }
    }


    @Override
    public void onGenericDialogLeftClick(String tag) {
        switch (tag) {
            case UPDATED_AVAILABLE_DIALOG:
                // A left click on the update-available dialog is treated as a finished connection:
                // dialogs are hidden and the callback's onConnected runs.
                onConnected();
                break;
        }

    }

    @Override
    public void onGenericDialogRightClick(String tag) {
        switch (tag) {
            case "never_ask_location_dialog":
            case "never_ask_bluetooth_scan_dialog":
            case "never_ask_storage_dialog":
                // All three permanent-denial dialogs open the app's system settings page so the
                // user can grant the permission by hand.
                AppUtils.startAppDetailSettingsForResult(context);
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores the request and result codes. Every activity result dismisses the popup and
        // reruns the chain, so permissions changed in settings are checked again.
        dialogManager.dismissPopUpFragment();
        connect();
    }

    /*------------------ Private Methods -------------------*/
    private void locationPermissionResult(Collection<String> deniedPermissions,
                                          Collection<String> neverAskPermissions) {
        // A permanent denial wins over a plain denial. For example, neverAsk={FINE} shows the
        // settings dialog even when denied is also non-empty, while denied={FINE} with neverAsk
        // empty shows the denied dialog. Both empty moves on to storage.
        if (!neverAskPermissions.isEmpty()) {
            hideAllDialogs();
            permissionsDialogHelper.showNeverAskAgainLocationDialog();
        } else {
            if (deniedPermissions.isEmpty()) {
                checkStoragePermisions();
            } else {
                hideAllDialogs();
                permissionsDialogHelper.showLocationDeniedPermissionsDialog();
            }
        }
    }

    private void writePermissionResult(Collection<String> deniedPermissions,
                                       Collection<String> neverAskPermissions) {

        // Same order as the location result: never ask, then denied, then the Bluetooth step.
        if (!neverAskPermissions.isEmpty()) {
            showNeverAskWriteStorageAgainDialog();
        } else {
            if (deniedPermissions.isEmpty()) {
                checkBluetoothPermisions();
            } else {
                showWriteStorageDeniedPermissionsDialog();

            }
        }
    }

    private void bluetoothPermissionResult(Collection<String> deniedPermissions,
                                           Collection<String> neverAskPermissions) {

        //GET PERMSISSIONS RESPONSE
        if (!neverAskPermissions.isEmpty()) {
            permissionsDialogHelper.showNeverAskBluetoothAgainDialog();
        } else {
            if (deniedPermissions.isEmpty()) {
                startConnect();
            } else {
                permissionsDialogHelper.showBluetoothDeniedPermissionsDialog();

            }
        }
    }


    /**
     * The required variant has one button tagged UPDATED_REQUIRED_DIALOG, whose click is a no-op.
     * The available variant has two buttons, and its left click counts as connected.
     */
    private void showUpdatedDialog(boolean required) {
        hideAllDialogs();
        //Device do not have last version.
        if (required) {

            String message =
                    context.getString(R.string.torlarel_update_required_message);

            dialogManager.showDialog(
                    context.getString(R.string.torlarel_update_required_title),
                    message,
                    context.getString(R.string._accept),
                    UPDATED_REQUIRED_DIALOG);

        } else {
            //Device have a older version.
            dialogManager.showDialog(
                    context.getString(R.string.torlarel_update_available_title),
                    context.getString(R.string.torlarel_update_available_message),
                    context.getString(R.string._cancel),
                    context.getString(R.string._accept),
                    UPDATED_AVAILABLE_DIALOG);
        }


    }

    /**
     * The success dialog's click reconnects. The error dialog's click offers UPDATE_ERROR to the
     * callback.
     */
    private void showUpdatedFinish(boolean isSuccessful) {
        hideAllDialogs();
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

    @Override
    public void onMeasureError(MeasureFailType reason) {
        // Any reason other than the two below only dismisses the popup.
        dialogManager.dismissPopUpFragment();
        switch (reason) {
            case DEVICE_OFF:
                // Reconnects right away, not through the delayed task, and then shows the
                // device-off dialog.
                stethoscopeManager.connect(this);
                Log.d(LOG_TAG, "Dispositivo Apagado!");
                showDeviceOFFDialog();
                break;
            case CHARGING:
                showChargingDialog();
                // Unlike DEVICE_OFF, the retry is delayed by 3 s while the charging dialog stays
                // up.
                connectDelayed();
                Log.d(LOG_TAG, "Cargando!");
                break;
        }
    }

    private void showWriteStoragePermissionsDialog() {
        // The tag write_storage_dialog makes the button click request the storage permission.
        dialogManager.showDialog(
                context.getString(R.string.write_storage_permission_required_title),
                context.getString(R.string.write_storage_permission_required_message),
                context.getString(R.string._accept),
                "write_storage_dialog");
    }

    private void showWriteStorageDeniedPermissionsDialog() {
        // Same tag as the first storage dialog, so a click on the denied dialog asks again.
        dialogManager.showDialog(context.getString(R.string.write_storage_permission_required_title),
                context.getString(R.string.write_storage_permission_not_granted),
                context.getString(R.string._accept),
                "write_storage_dialog");
    }


    private void showNeverAskWriteStorageAgainDialog() {
        // The two buttons are cancel and settings. The never_ask_storage_dialog tag ties the right
        // click to the settings screen.
        dialogManager.showDialog(context.getString(R.string.generic_error_title_permissions_denied),
                new StringManager(context.getActivity()).getString(R.string.write_storage_permission_not_granted_permanetly),
                context.getString(R.string._cancel),
                context.getString(R.string._settings),
                "never_ask_storage_dialog");
    }



    @Override
    public void hideAllDialogs() {
        // Loading is cleared first, then the generic popup, then the two status dialogs by their
        // tags.
        dialogManager.hideLoadingFragment();
        dialogManager.dismissPopUpFragment();
        hideChargingDialog();
        hideDeviceOFFDialog();
    }

    /**
     * Charging
     **/
    private boolean isShowingChargingDialog() {
        // Popups are keyed by the simple class name of their fragment. The show, hide and query
        // methods for each dialog must use the same name.
        return dialogManager.isShowingPopUpFragment(HealthMonitorChargingDialogFragment.class.getSimpleName());

    }

    private void hideChargingDialog() {
        dialogManager.dismissPopUpFragment(HealthMonitorChargingDialogFragment.class.getSimpleName());

    }

    private void showChargingDialog() {
        // Does nothing if it is already showing, which avoids duplicates on repeated CHARGING
        // events. It also hides the device-off dialog, so at most one of the two status dialogs is
        // open.
        if (!dialogManager.isShowingPopUpFragment(HealthMonitorChargingDialogFragment.class.getSimpleName())) {
            dialogManager.dismissPopUpFragment();
            hideDeviceOFFDialog();
            dialogManager.showPopUpFragment(
                    HealthMonitorChargingDialogFragment.newInstance(),
                    HealthMonitorChargingDialogFragment.class.getSimpleName());
        }
    }


    /**
     * DeviceOff
     **/


    private boolean isShowingDeviceOFFDialog() {
        // The device-off state is shown with StethoscopeOnDialogViewController, so its class name
        // is the key.
        return dialogManager.isShowingPopUpFragment(StethoscopeOnDialogViewController.class.getSimpleName());
    }


    private boolean isShowingStethoscopeDialogFragment() {
        // Keyed by the measuring dialog's class name. checkShowingAnyDialog uses this to avoid
        // reconnecting during a measurement.
        return dialogManager.isShowingPopUpFragment(TorlaRelMeasuringDialogViewController.class.getSimpleName());
    }

    public boolean isShowingMeasureTutorialDialogFragment() {
        return dialogManager.isShowingPopUpFragment(MeasureTutorialDialogFragment.class.getSimpleName());
    }

    private boolean isShowingStethoscopeSuccessDialogFragment() {
        return dialogManager.isShowingPopUpFragment(StethoscopeSuccessDialogViewController.class.getSimpleName());


    }

    private void hideDeviceOFFDialog() {
        dialogManager.dismissPopUpFragment(StethoscopeOnDialogViewController.class.getSimpleName());

    }

    private void showDeviceOFFDialog() {
        // Mirrors showChargingDialog: guarded against duplicates, and hides the charging dialog
        // first.
        if (!dialogManager.isShowingPopUpFragment(StethoscopeOnDialogViewController.class.getSimpleName())) {
            dialogManager.dismissPopUpFragment();
            hideChargingDialog();
            StethoscopeOnDialogViewController dialogFragment = StethoscopeOnDialogViewController.newInstance();
            dialogManager.showPopUpFragment(dialogFragment,
                    StethoscopeOnDialogViewController.class.getSimpleName());
        }
    }


    /*------------------ Protected Methods -------------------*/

    protected void showErrorDialog(MeasureFailType reason) {

        // equals is called on reason, so a null reason throws. Values other than DEVICE_OFF and
        // CHARGING show nothing.
        if (reason.equals(MeasureFailType.DEVICE_OFF)) {
            showDeviceOFFDialog();
        } else if (reason.equals(MeasureFailType.CHARGING)) {
            showChargingDialog();
        }
    }

    /*------------------ Getter / Setter -------------------*/

    @Override
    public void setShowLoading(boolean showLoading) {
        // Takes effect on the next startConnect. A loading dialog that is already showing is not
        // touched.
        this.showLoading = showLoading;
    }

    protected boolean isShowLoading() {
        return showLoading;
    }

    /*------------------ Stetho Category -------------------*/

    protected void showLoadingFragment() {
        // Shows the stethoscope image with the connection hint text through DialogManager's
        // loading slot, which isShowingLoading and hideLoadingFragment query and clear.
        dialogManager.showLoadingFragment(
                MeasuringLoadingDialogFragment.newInstance(
                        R.drawable.stethoscope_blue,
                        context.getString(R.string.stethoscope_check_connected)));
    }

    /*------------------ Delayed Connection -------------------*/

    private Runnable connectTask = new Runnable() {
        // Shared by every delayed retry. Because the same instance is posted each time,
        // removeCallbacks(connectTask) cancels all queued runs at once.
        @Override
        public void run() {
            Log.i(LOG_TAG, "connect");
            // The qualified this passes the outer manager, not the Runnable, as the connect
            // listener.
            stethoscopeManager.connect(StethoscopeFragmentManager.this);
        }
    };
    /**
     * Bound to the main looper, so connectTask always runs on the UI thread even when posted from
     * another thread.
     */
    private final Handler connectHandler = new Handler(Looper.getMainLooper());

    void connectDelayed() {
        // Each call queues another run without clearing earlier ones. For example, two CHARGING
        // failures within 3 s give two connect attempts.
        connectHandler.postDelayed(connectTask, 3000);
    }

    /*------------------ StethoDialog Callbacks  -------------------*/


    @Override
    public void startMeasure(StethoMeasureListener measureListener, CustomAudioListener torlaRelAudioListener) {
        // The audio listener is set before measuring starts, so audio from the first samples can
        // reach it.
        stethoscopeManager.setTorlaRelAudioListener(torlaRelAudioListener);
        stethoscopeManager.startMeasure(measureListener);

    }

    void startMeasure(TorlaRelManager.TorlaRelMeasureListener measureListener) {
        // This overload leaves the audio listener as it is and only starts the measurement.
        stethoscopeManager.startMeasure(measureListener);
    }

    @Override
    public void onTorlaRelConnectClicked() {
        // Cancels queued retries and connects at once, skipping the permission chain because it is
        // assumed to have already passed.
        connectHandler.removeCallbacks(connectTask);
        startConnect();
    }

    @Override
    public void onStethoCancelClicked() {
        // Cancels queued retries first, so a pending run cannot reconnect right after the user
        // cancels.
        connectHandler.removeCallbacks(connectTask);
        disconnect();
    }
}
