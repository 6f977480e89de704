/*
 * Drives the connection to a Bluetooth Low Energy health monitor from a fragment. `connect` first
 * walks a chain of runtime permission checks: location below Android 12, then write storage, then
 * Bluetooth scan and connect on Android 12 and later. Where a permission is missing it shows an
 * explanation or go-to-settings dialog, and once every check passes it opens the connection behind
 * a loading dialog. Connection and measurement failures become charging, device-off or error
 * dialogs, and several failure reasons schedule a retry on the main thread three seconds later.
 * The owning fragment must forward dialog clicks, permission results and activity results here,
 * and call `stop` or `onDestroy` to cancel pending retries and disconnect.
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
import com.pelbetor.cordova.plugin.logic.health_monitor.HealthMonitorManager;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.MeasureFailType;
import com.pelbetor.cordova.plugin.logic.utils.AppUtils;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring.HealthMonitorChargingDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring.HealthMonitorOnDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring.MeasuringLoadingDialogFragment;
import com.pelbetor.cordova.plugin.videoroom.video.types.ConnectionFailType;

import java.util.Collection;

/**
 * One instance listens to BLE connection events, the device-off and charging dialogs' buttons, and
 * permission results, so every step of the connect flow comes back through this object.
 */
public class HealthMonitorFragmentManager implements HealthMonitorManager.OnBleConnectListener, HealthMonitorOnDialogFragment.Callback, HealthMonitorChargingDialogFragment.Callback, PermissionsManager.PermissionsCallback {

    protected final String LOG_TAG = getClass().getSimpleName();

    private HealthMonitorManager healthMonitorManager;
    private BluetoothManager bluetoothManager;
    private PermissionsManager permissionsManager;
    private DialogManager dialogManager;
    private PermissionsDialogHelper permissionsDialogHelper;

    /**
     * When false, `startConnect` connects without showing the loading dialog; changed through
     * `setShowLoading`.
     */
    private boolean showLoading = true;
    private Fragment context;
    private Callback callback;

    public HealthMonitorFragmentManager(Fragment context,
                                        HealthMonitorManager healthMonitorManager,
                                        DialogManager dialogManager,
                                        PermissionsManager permissionsManager,
                                        Callback callback) {
        this.context = context;
        this.healthMonitorManager = healthMonitorManager;
        this.bluetoothManager = new BluetoothManager(context, dialogManager);
        this.dialogManager = dialogManager;
        // `getActivity()` is read once here, so the helper keeps the activity the fragment had at
        // construction time.
        this.permissionsDialogHelper = new PermissionsDialogHelper(context.getActivity(), dialogManager);
        this.permissionsManager = permissionsManager;
        this.callback = callback;
    }

    /**
     * Reconnects only while a loading, charging or device-off dialog is still up, meaning an
     * attempt was in progress; otherwise nothing happens.
     */
    public void loadViewData() {
        if (isShowingAnyDialog()) connect();
    }

    public boolean isShowingAnyDialog() {
        return dialogManager.isShowingLoading() || isShowingChargingDialog() || isShowingDeviceOFFDialog();
    }

    public void stop() {
        // The pending retry is removed first, so `connectTask` cannot reconnect after the
        // disconnect below.
        connectHandler.removeCallbacks(connectTask);
        healthMonitorManager.stopMeasure();
        disconnect();
    }

    public void onDestroy() {
        // Same cancel-then-disconnect order as `stop`, but an ongoing measurement is not stopped
        // here.
        connectHandler.removeCallbacks(connectTask);
        disconnect();
    }

    public void connect() {
        // Starts the permission chain; the connection only begins at its last step.
        checkLocationPermisions();
    }

    @Override
    public void onConnectClicked() {
        // Cancels any scheduled retry, so the manual attempt is not followed by a second connect
        // three seconds later.
        connectHandler.removeCallbacks(connectTask);
        startConnect();
    }

    private void disconnect() {
        healthMonitorManager.disconnect();
    }

    @Override
    public void onCancelClicked() {
        connectHandler.removeCallbacks(connectTask);
        disconnect();
    }

    @Override
    public void onConnectionFail(ConnectionFailType reason) {

        // The callback decides first, and returning true skips all handling below, including the
        // retry. With no callback set the method also returns here.
        if (callback == null || callback.onConnectionFail(reason)) {
            return;
        }

        // Clears the current popup before the dialog for this reason is chosen.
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
            // Only logs; no retry is scheduled for this case, nor for `BLE_OFF` or `GPS_OFF`,
            // which leave the next step to the user's answer in the enable dialog.
            case BLE_NOT_SUPPORTED:
                Log.d(LOG_TAG, "Bluetooth No Soportado!");
                break;
            case DEVICE_OFF:
                showDeviceOFFDialog();
                // `DEVICE_OFF`, `CHARGING` and any unlisted reason retry by posting `connectTask`
                // 3000 ms later, so the retries continue while each attempt fails this way.
                connectHandler.postDelayed(connectTask, 3000);
                Log.d(LOG_TAG, "Dispositivo Apagado!");
                break;
            case CHARGING:
                showChargingDialog();
                connectHandler.postDelayed(connectTask, 3000);
                break;
            default:
                connectHandler.postDelayed(connectTask, 3000);
                Log.d(LOG_TAG, "Error Desconocido!");
                break;
        }
    }

    @Override
    public void onConnecting() {
        Log.d(LOG_TAG, "Conectando!");
        if (callback != null)
            callback.onConnecting();
    }

    @Override
    public void onConnected() {
        // A successful connection closes the loading, popup, charging and device-off dialogs
        // together.
        hideAllDialogs();
        Log.d(LOG_TAG, "onConnected!");
        if (callback != null)
            callback.onConnected();
    }

    private void checkLocationPermisions() {

        // Below Android 12 (API S) location permission is checked. There are three outcomes: a
        // request is still possible, so an explanation dialog is shown; a request is not possible
        // but the permission is missing, so a never-ask dialog is shown; or it is granted, so the
        // chain moves to storage. On Android 12 and later this step is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            if (!permissionsManager.arePermissionRequestRequired(
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, context)) {
                if (permissionsManager.arePermissionsGranted(
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})) {
                    checkStoragePermisions();
                } else {
                    hideAllDialogs();
                    permissionsDialogHelper.showNeverAskAgainLocationDialog();
                }
            } else {
                hideAllDialogs();
                permissionsDialogHelper.showLocationPermissionsDialog();
            }
        } else {
            checkStoragePermisions();
        }
    }

    private void checkStoragePermisions() {
        // Uses the same three-way pattern as location, but leaves other dialogs open.
        if (!permissionsManager.isPermissionRequestRequired(Manifest.permission.WRITE_EXTERNAL_STORAGE, context)) {
            if (permissionsManager.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                checkBluetoothPermisions();
            } else {
                permissionsDialogHelper.showNeverAskWriteStorageAgainDialog();
            }
        } else {
            permissionsDialogHelper.showWriteStoragePermissionsDialog();
        }
    }

    private void checkBluetoothPermisions() {
        // On Android 12 and later both `BLUETOOTH_SCAN` and `BLUETOOTH_CONNECT` must be granted.
        // On older versions the earlier steps are enough and the connection starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!permissionsManager.arePermissionRequestRequired(
                    new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, context)) {
                if (permissionsManager.arePermissionsGranted(
                        new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT})) {
                    // Removes any permission popup still showing before the loading dialog
                    // appears.
                    dialogManager.dismissPopUpFragment();
                    startConnect();
                } else {
                    permissionsDialogHelper.showNeverAskBluetoothAgainDialog();
                }
            } else {
                permissionsDialogHelper.showBluetoothPermissionsDialog();
            }
        } else {
            dialogManager.dismissPopUpFragment();
            startConnect();
        }
    }

    @Override
    public void onPermissionsRequested(int code, Collection<String> granted, Collection<String> denied, Collection<String> neverAsk) {
        // Resumes the chain at the step that issued the request; unlisted codes are ignored.
        switch (code) {
            case PermissionsManager.LOCATION_REQUEST_CODE:
                locationPermissionResult(denied, neverAsk);
                break;
            case PermissionsManager.WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE:
                writePermissionResult(denied, neverAsk);
                break;
            case PermissionsManager.BLUETOOTH_SCAN_REQUEST_CODE:
                bluetoothPermissionResult(denied, neverAsk);
                break;
        }
    }

    /**
     * Handles the single button of the explanation dialogs by issuing the system request with a
     * code that returns through `onPermissionsRequested`. Any other identifier goes to
     * `BluetoothManager`. Below Android 12 `"bluetooth_scan_dialog"` does nothing.
     */
    public void onGenericDialogSingleClick(String identification) {
        switch (identification) {
            case "location_permissions_dialog":
                permissionsManager.requestPermissions(context, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, this, PermissionsManager.LOCATION_REQUEST_CODE);
                break;
            case "write_storage_dialog":
                permissionsManager.requestPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, this, PermissionsManager.WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
                break;
            case "bluetooth_scan_dialog":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    permissionsManager.requestPermissions(context, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, this, PermissionsManager.BLUETOOTH_SCAN_REQUEST_CODE);
                }
                break;
            default:
                bluetoothManager.dialogSingleClick(identification);
                break;
        }
    }

    public void onGenericDialogRightClick(String identification) {
        switch (identification) {
            case "never_ask_location_dialog":
            case "never_ask_storage_dialog":
            case "never_ask_bluetooth_scan_dialog":
                // All three never-ask dialogs open the app's system settings page, and the return
                // from it arrives at `onActivityResult`.
                AppUtils.startAppDetailSettingsForResult(context);
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result, whatever its codes, restarts the whole chain from the location
        // step, so all permissions are re-checked after returning from settings.
        dialogManager.dismissPopUpFragment();
        connect();
    }

    private void locationPermissionResult(Collection<String> denied, Collection<String> neverAsk) {
        // `neverAsk` wins over `denied`: for example, `denied={FINE}` with `neverAsk={COARSE}`
        // shows the never-ask dialog, not the denied one. The chain continues only when both
        // collections are empty.
        if (!neverAsk.isEmpty()) {
            hideAllDialogs();
            permissionsDialogHelper.showNeverAskAgainLocationDialog();
        } else if (denied.isEmpty()) {
            checkStoragePermisions();
        } else {
            hideAllDialogs();
            permissionsDialogHelper.showLocationDeniedPermissionsDialog();
        }
    }

    private void writePermissionResult(Collection<String> denied, Collection<String> neverAsk) {
        if (!neverAsk.isEmpty()) {
            permissionsDialogHelper.showNeverAskWriteStorageAgainDialog();
        } else if (denied.isEmpty()) {
            checkBluetoothPermisions();
        } else {
            permissionsDialogHelper.showWriteStorageDeniedPermissionsDialog();
        }
    }

    /**
     * Last step of the chain: an empty `denied` together with an empty `neverAsk` goes straight to
     * `startConnect`.
     */
    private void bluetoothPermissionResult(Collection<String> denied, Collection<String> neverAsk) {
        if (!neverAsk.isEmpty()) {
            permissionsDialogHelper.showNeverAskBluetoothAgainDialog();
        } else if (denied.isEmpty()) {
            startConnect();
        } else {
            permissionsDialogHelper.showBluetoothDeniedPermissionsDialog();
        }
    }

    /**
     * Retry body: connects directly, without the loading dialog that `startConnect` may show.
     */
    private Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            Log.i(LOG_TAG, "connect");
            healthMonitorManager.connect(HealthMonitorFragmentManager.this);
        }
    };

    /**
     * Bound to the main looper, so delayed retries run on the UI thread whichever thread posted
     * them.
     */
    private final Handler connectHandler = new Handler(Looper.getMainLooper());

    private void startConnect() {
        // The loading dialog is added only when it is not already up and `showLoading` is true;
        // the charging and device-off dialogs are removed first so loading replaces them. The
        // connect call below runs in every case.
        if (!dialogManager.isShowingLoading() && showLoading()) {
            hideChargingDialog();
            hideDeviceOFFDialog();

            dialogManager.showLoadingFragment(MeasuringLoadingDialogFragment.newInstance(R.drawable.ico_monitor, context.getString(R.string.health_monitor_check_connected)));
        }
        healthMonitorManager.connect(this);
    }

    /**
     * For measurement failures, a device-off device is reconnected at once, while a charging one
     * is retried after 3000 ms. Any other reason shows the error dialog and disconnects with no
     * retry.
     */
    public void onMeasureError(MeasureFailType reason) {
        dialogManager.dismissPopUpFragment();
        switch (reason) {
            case DEVICE_OFF:
                showDeviceOFFDialog();
                healthMonitorManager.connect(this);
                Log.d(LOG_TAG, "Dispositivo Apagado!");
                break;
            case CHARGING:
                showChargingDialog();
                connectHandler.postDelayed(connectTask, 3000);
                Log.d(LOG_TAG, "Cargando!");
                break;
            default:
                dialogManager.showErrorDialog(context.getString(R.string.health_monitor_connection_error), "Error");
                disconnect();
                break;
        }
    }

    /**
     * Closes every dialog this class can open: loading, the generic popup, charging and
     * device-off.
     */
    public void hideAllDialogs() {
        dialogManager.hideLoadingFragment();
        dialogManager.dismissPopUpFragment();
        hideChargingDialog();
        hideDeviceOFFDialog();
    }

    private boolean isShowingChargingDialog() {
        return dialogManager.isShowingPopUpFragment(HealthMonitorChargingDialogFragment.class.getSimpleName());
    }

    private void hideChargingDialog() {
        if (isShowingChargingDialog()) {
            dialogManager.dismissPopUpFragment(HealthMonitorChargingDialogFragment.class.getSimpleName());
        }
    }

    private void showChargingDialog() {
        // The check skips showing a second copy on repeated failures; otherwise any generic popup
        // and the device-off dialog are removed so only the charging dialog remains.
        if (!dialogManager.isShowingPopUpFragment(HealthMonitorChargingDialogFragment.class.getSimpleName())) {
            dialogManager.dismissPopUpFragment();
            hideDeviceOFFDialog();
            dialogManager.showPopUpFragment(HealthMonitorChargingDialogFragment.newInstance(), HealthMonitorChargingDialogFragment.class.getSimpleName());
        }
    }

    private boolean isShowingDeviceOFFDialog() {
        return dialogManager.isShowingPopUpFragment(HealthMonitorOnDialogFragment.class.getSimpleName());
    }

    private void hideDeviceOFFDialog() {
        if (isShowingDeviceOFFDialog()) {
            dialogManager.dismissPopUpFragment(HealthMonitorOnDialogFragment.class.getSimpleName());
        }
    }

    private void showDeviceOFFDialog() {
        // Mirrors `showChargingDialog`: the charging dialog is removed so the two status dialogs
        // never show together.
        if (!dialogManager.isShowingPopUpFragment(HealthMonitorOnDialogFragment.class.getSimpleName())) {
            dialogManager.dismissPopUpFragment();
            hideChargingDialog();
            dialogManager.showPopUpFragment(HealthMonitorOnDialogFragment.newInstance(), HealthMonitorOnDialogFragment.class.getSimpleName());
        }
    }

    /**
     * Unlike `onMeasureError`, this only shows dialogs and never reconnects or schedules a retry;
     * reasons other than the three listed do nothing.
     */
    public void showErrorDialog(MeasureFailType reason) {
        if (reason.equals(MeasureFailType.DEVICE_OFF)) showDeviceOFFDialog();
        else if (reason.equals(MeasureFailType.CHARGING)) showChargingDialog();
        else if (reason.equals(MeasureFailType.UNKNOW)) {
            dialogManager.showErrorDialog(context.getString(R.string.health_monitor_connection_error), "Error");
            disconnect();
        }
    }

    /**
     * Lets the owner observe connection progress and override the default handling of failures.
     */
    public interface Callback {

        void onConnecting();

        void onConnected();

        /**
         * Return true if you don't want the manager to do anything
         */
        boolean onConnectionFail(ConnectionFailType reason);
    }

    public void setShowLoading(boolean show){
        this.showLoading = show;
    }

    protected boolean showLoading() {
        return this.showLoading;
    }

    public void connectDelayed() {
        // Schedules one connect attempt 3000 ms later; `stop`, `onDestroy`, `onConnectClicked` and
        // `onCancelClicked` cancel it.
        connectHandler.postDelayed(connectTask, 3000);
    }

    public void startMeasure(HealthMonitorManager.MeasureListener measureListener) {
        // Passes the listener straight through; `stop` is what ends the measurement on this side.
        this.healthMonitorManager.startMeasure(measureListener);
    }
}
