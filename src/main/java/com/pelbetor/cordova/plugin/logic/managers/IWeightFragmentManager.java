/*
 * Connects a Bluetooth scale for a fragment and manages the dialogs around that connection.
 * connect stores the user and last weight, then runs a permission chain: location before Android
 * 12, Bluetooth scan/connect from Android 12. Once that passes, it shows a loading dialog and
 * hands a UserWeight profile to the IWeightManager. Connection outcomes come back through the
 * OnBleConnectListener methods, and the host forwards dialog clicks, permission results and
 * activity results so the chain can resume. Some paths schedule a reconnect 3000 ms later on a
 * main-looper Handler. stop and onDestroy remove any pending reconnect before disconnecting.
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
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Weight;
import com.pelbetor.cordova.plugin.logic.domain_objects.user.GenderType;
import com.pelbetor.cordova.plugin.logic.domain_objects.user.User;
import com.pelbetor.cordova.plugin.logic.iweight.IWeightManager;
import com.pelbetor.cordova.plugin.logic.iweight.models.UserWeight;
import com.pelbetor.cordova.plugin.logic.iweight.types.WeightFailType;
import com.pelbetor.cordova.plugin.logic.utils.AppUtils;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring.MeasuringLoadingDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.measuring.WeightOnDialogViewController;
import com.pelbetor.cordova.plugin.videoroom.video.types.ConnectionFailType;

import java.util.Collection;

public class IWeightFragmentManager
    implements
        IWeightManager.OnBleConnectListener,
        WeightOnDialogViewController.Callback,
        PermissionsManager.PermissionsCallback
{
    private static final String PERMISSIONS_DIALOG = "permissions_permissions_dialog";
    protected final String LOG_TAG = getClass().getSimpleName();

    private Fragment context;
    private IWeightManager iWeightManager;
    private BluetoothManager bluetoothManager;
    private DialogManager dialogManager;
    private PermissionsDialogHelper permissionsDialogHelper;
    private PermissionsManager permissionsManager;
    /**
     * When false, startConnect skips the loading dialog but still starts the connection.
     */
    private boolean showLoading = true;
    private Callback callback;
    /**
     * user and weight are remembered so connect(), loadViewData, onActivityResult and the delayed
     * task reuse the last values; null makes connectIWeightManager fall back to its defaults.
     */
    private User user = null;
    private Weight weight = null;

    public IWeightFragmentManager(Fragment context,
                                  IWeightManager iWeightManager,
                                  DialogManager dialogManager,
                                  PermissionsManager permissionsManager,
                                  Callback callback
    ) {
        this.context = context;
        this.iWeightManager = iWeightManager;
        // BluetoothManager and PermissionsDialogHelper get the same dialogManager, so every dialog
        // this class triggers goes through one manager.
        this.bluetoothManager = new BluetoothManager(context, dialogManager);
        this.dialogManager = dialogManager;
        this.permissionsDialogHelper = new PermissionsDialogHelper(context.getActivity(), dialogManager);
        this.permissionsManager = permissionsManager;
        this.callback = callback;
    }

    /**
     * The pending connectTask is removed first so a queued reconnect cannot fire after the
     * measurement and connection are torn down.
     */
    public void stop() {
        this.connectHandler.removeCallbacks(this.connectTask);
        this.iWeightManager.stopMeasure();
        disconnect();
    }

    /**
     * Reconnects only when an attempt looks unfinished: either the loading dialog or the
     * device-off popup is still showing. The full connect path runs again, permission checks
     * included.
     */
    public void loadViewData() {
        if( dialogManager.isShowingLoading()|| isShowingDeviceOFFDialog()  ){
            connect(this.user,this.weight);
        }
    }

    public void onDestroy() {
        this.connectHandler.removeCallbacks(this.connectTask);
        disconnect();
    }

    @SuppressWarnings("unused")
    public void connect() {
        connect(this.user,this.weight);
    }

    @SuppressWarnings("unused")
    public void connect(User user, Weight weight) {
        this.user = user;
        this.weight = weight;
        checkLocationPermisions();
    }

    private void disconnect() {
        this.iWeightManager.disconnect();
    }

    /**
     * Clears any queued task and stops the current connection, then queues exactly one reconnect
     * 3000 ms later. The post comes after stop() because stop() itself removes connectTask.
     */
    @Override
    public void onWeightConnectClicked() {
        this.connectHandler.removeCallbacks(this.connectTask);
        stop();
        this.connectHandler.postDelayed(this.connectTask,3000);
    }

    @Override
    public void onWeightCancelClicked() {
        this.connectHandler.removeCallbacks(this.connectTask);
        disconnect();
    }

    /**
     * Default handling runs only when a callback is set and its onConnectionFail returns false;
     * returning true means the host handled the failure itself. With a null callback no dialog is
     * shown.
     */
    @Override
    public void onConnectionFail(ConnectionFailType reason) {
        if( callback != null && !callback.onConnectionFail(reason) ) {
            dialogManager.dismissPopUpFragment();
            switch (reason) {
                case BLE_NOT_SUPPORTED:
                    Log.d(LOG_TAG, "Bluetooth No Soportado!");
                    break;
                case BLE_OFF:
                    Log.d(LOG_TAG, "Bluetooth Apagado!");
                    // bluetoothManager owns the enable-Bluetooth and enable-GPS dialogs; their
                    // clicks come back through the default branch of onGenericDialogSingleClick.
                    this.bluetoothManager.showEnableBluetoothDialog();
                    break;
                case GPS_OFF:
                    this.bluetoothManager.showEnableGPSDialog();
                    Log.d(LOG_TAG, "GPS Apagado!");
                    break;
                case DEVICE_OFF:
                    showDeviceOFFDialog();
                    this.connectHandler.removeCallbacks(this.connectTask);
                    this.connectHandler.postDelayed(this.connectTask,3000);
                    Log.d(LOG_TAG, "Dispositivo Apagado!");
                    break;
                case NO_PERMISSIONS:
                    this.connectHandler.removeCallbacks(this.connectTask);
                    showNoPermissionsDialog();
                    break;
                case UNKNOW:
                    this.connectHandler.removeCallbacks(this.connectTask);
                    this.connectHandler.postDelayed(this.connectTask,3000);
                    Log.d(LOG_TAG, "Error Desconocido!");
                    break;
            }
        }
        // Runs for every reason, whether or not the callback handled it, so the manager is always
        // stopped and disconnected after a failure.
        stop();
    }

    @Override
    @SuppressWarnings("unused")
    public void onConnecting() {
        Log.d(LOG_TAG, "Conectando!");
        if( callback != null )
            callback.onConnecting();
    }

    @Override
    @SuppressWarnings("unused")
    public void onConnected() {
        hideAllDialogs();
        Log.d(LOG_TAG, "onConnected!");
        if( this.callback != null )
            this.callback.onConnected();
    }

    /**
     *
     * Check if is required to show the permissions description dialog or launch the request dialog
     *
     */
    private void checkLocationPermisions() {
        // Before Android 12, BLE scanning needs location permission. When a request is required,
        // only the explanatory dialog is shown here; the "location_permissions_dialog" click case
        // later makes the actual request.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.S ) {
            // request location permission (only for pre Android 12)
            if( this.permissionsManager.arePermissionRequestRequired(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, context) ) {
                hideAllDialogs();
                permissionsDialogHelper.showLocationPermissionsDialog();
            } else {
                // No request is required but the permissions are still missing, so asking again is
                // not possible and the never-ask dialog is shown instead of connecting.
                if (permissionsManager.arePermissionsGranted(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})) {
                    dialogManager.dismissPopUpFragment();
                    startConnect();
                } else {
                    hideAllDialogs();
                    permissionsDialogHelper.showNeverAskAgainLocationDialog();
                }
            }
        } else {
            // From Android 12 the location step is skipped entirely and the Bluetooth runtime
            // permissions are checked instead.
            checkBluetoothPermisions();
        }
    }

    /**
     *
     * Check if is required to show the bluetooth permissions description dialog
     * or launch the request dialog
     *
     */
    private void checkBluetoothPermisions() {
        // Also reached from locationPermissionResult on older versions. There the else branch
        // applies, because BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime permissions only from
        // Android 12.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (this.permissionsManager.arePermissionRequestRequired(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, context)) {
                permissionsDialogHelper.showBluetoothPermissionsDialog();
            } else {
                if (this.permissionsManager.arePermissionsGranted(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT})) {
                    dialogManager.dismissPopUpFragment();
                    startConnect();
                } else {
                    permissionsDialogHelper.showNeverAskBluetoothAgainDialog();
                }
            }
        } else {
            // nothing to request before Android 12
            this.dialogManager.dismissPopUpFragment();
            startConnect();
        }
    }

    /**
     * Only the denied and never-ask collections decide the outcome; the granted collection is not
     * read. Unknown request codes are ignored.
     */
    @Override
    public void onPermissionsRequested(int requestCode,
                                       Collection<String> grantedPermissions,
                                       Collection<String> deniedPermissions,
                                       Collection<String> neverAskPermissions
    ) {
        switch (requestCode) {
            case PermissionsManager.LOCATION_REQUEST_CODE:
                locationPermissionResult(deniedPermissions, neverAskPermissions);
                break;
            case PermissionsManager.BLUETOOTH_SCAN_REQUEST_CODE:
                bluetoothPermissionResult(deniedPermissions, neverAskPermissions);
                break;
        }
    }

    /**
     * The host forwards generic dialog clicks here. The no-permissions error dialog just closes,
     * the two permission explanation dialogs start the real system requests, and any other tag
     * goes to bluetoothManager.
     */
    @SuppressWarnings("unused")
    public void onGenericDialogSingleClick(String tag) {
        switch (tag) {
            case PERMISSIONS_DIALOG:
                break;

            case "bluetooth_scan_dialog":
                // The guard keeps the Android 12 permission request from being made on older
                // systems.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    this.permissionsManager.requestPermissions(context, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, this, PermissionsManager.BLUETOOTH_SCAN_REQUEST_CODE);
                }
                break;

            case "location_permissions_dialog":
                this.permissionsManager.requestPermissions(context, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, this, PermissionsManager.LOCATION_REQUEST_CODE);
                break;

            default:
                bluetoothManager.dialogSingleClick(tag);
                break;
        }
    }

    /**
     * Both never-ask dialogs send the user to the app's system settings; the result returns
     * through onActivityResult.
     */
    @SuppressWarnings("unused")
    public void onGenericDialogRightClick(String tag) {
        switch (tag) {
            case "never_ask_location_dialog":
            case "never_ask_bluetooth_scan_dialog":
                AppUtils.startAppDetailSettingsForResult(context);
                break;
        }
    }

    /**
     * Any result, whatever its code, dismisses the popup and reruns the whole connect chain with
     * the stored user and weight, so permissions changed in settings are rechecked.
     */
    @SuppressWarnings("unused")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.dialogManager.dismissPopUpFragment();
        connect();
    }

    /**
     * A never-ask answer takes precedence over a plain denial. Only when nothing was denied does
     * the chain move on to the Bluetooth check.
     */
    private void locationPermissionResult(Collection<String> deniedPermissions, Collection<String> neverAskPermissions) {
        if (!neverAskPermissions.isEmpty()) {
            hideAllDialogs();
            permissionsDialogHelper.showNeverAskAgainLocationDialog();
        } else if (deniedPermissions.isEmpty()) {
            checkBluetoothPermisions();
        } else {
            hideAllDialogs();
            permissionsDialogHelper.showLocationDeniedPermissionsDialog();
        }
    }

    /**
     * Same precedence as the location result; with nothing denied it connects directly.
     */
    private void bluetoothPermissionResult(Collection<String> deniedPermissions, Collection<String> neverAskPermissions) {
        if (!neverAskPermissions.isEmpty()) {
            permissionsDialogHelper.showNeverAskBluetoothAgainDialog();
        } else if (deniedPermissions.isEmpty()) {
            startConnect();
        } else {
            permissionsDialogHelper.showBluetoothDeniedPermissionsDialog();
        }
    }

    private void startConnect() {
        // The loading dialog is shown only once per attempt and replaces the device-off popup; the
        // connection call itself is made either way.
        if (!dialogManager.isShowingLoading() && showLoading()) {
            hideDeviceOFFDialog();
            this.dialogManager.showLoadingFragment(MeasuringLoadingDialogFragment.newInstance(R.drawable.ico_bascula_on, this.context.getString(R.string.weight_connecting_message)));
        }
        connectIWeightManager();
    }
    /**
     * Posting on the main looper makes connectTask run on the UI thread. The task calls
     * connectIWeightManager directly, skipping both the permission checks and the loading dialog.
     */
    private final Handler connectHandler = new Handler(Looper.getMainLooper());
    private final Runnable connectTask =
            () ->
            {
                Log.i(LOG_TAG, "connect");
                connectIWeightManager();
            };


    private void showNoPermissionsDialog() {
        hideAllDialogs();
        this.dialogManager
                .showDialog(this.context.getString(R.string.iweight_permission_error_title),
                        this.context.getString(R.string.iweight_permission_error_message),
                        this.context.getString(R.string._accept),
                        PERMISSIONS_DIALOG
                );
    }


    /**
     * A DEVICE_OFF measure error replaces any queued reconnect with a single new one after 3000
     * ms. KEEP_QUIET and ADC_ERROR only show an error dialog, and other reasons just dismiss the
     * popup.
     */
    @SuppressWarnings("unused")
    public void onMeasureError(WeightFailType reason) {
        this.dialogManager.dismissPopUpFragment();
        switch( reason){
            case DEVICE_OFF:
                showDeviceOFFDialog();
                this.connectHandler.removeCallbacks(this.connectTask);
                this.connectHandler.postDelayed(this.connectTask,3000);
                Log.d(LOG_TAG, "Dispositivo Apagado!");
                break;
            case KEEP_QUIET:
                this.dialogManager
                        .showErrorDialog(this.context.getString(R.string.iweight_error),
                                "Error");
                Log.d(LOG_TAG, "KEEP_QUIET!");
                break;
            case ADC_ERROR:
                this.dialogManager
                        .showErrorDialog(this.context.getString(R.string.iweight_adc_error),
                                "Error");
                Log.d(LOG_TAG, "ADC_ERROR!");
                break;
        }
    }

    /**
     * Also closes the tagged device-off popup, which the generic dismissPopUpFragment() call is
     * not given a tag for.
     */
    public void hideAllDialogs() {
        this.dialogManager.hideLoadingFragment();
        this.dialogManager.dismissPopUpFragment();
        hideDeviceOFFDialog();
    }

    /**
     * The device-off popup is tracked by the WeightOnDialogViewController simple name, the same
     * tag used to show, query and dismiss it.
     */
    private boolean isShowingDeviceOFFDialog() {
        return dialogManager.isShowingPopUpFragment(WeightOnDialogViewController.class.getSimpleName());
    }


    private void hideDeviceOFFDialog() {
        dialogManager.dismissPopUpFragment(WeightOnDialogViewController.class.getSimpleName());
    }

    /**
     * Keeps at most one device-off popup: if it is already shown, nothing happens; otherwise any
     * other popup is dismissed before it opens.
     */
    private void showDeviceOFFDialog() {
        if( !dialogManager.isShowingPopUpFragment(WeightOnDialogViewController.class.getSimpleName()) ) {
            dialogManager.dismissPopUpFragment();
            dialogManager.showPopUpFragment(WeightOnDialogViewController.newInstance(), WeightOnDialogViewController.class.getSimpleName());
        }
    }

    @SuppressWarnings("unused")
    protected void showErrorDialog(WeightFailType reason){
        switch (reason) {
            case DEVICE_OFF:
                showDeviceOFFDialog();
                break;
        }
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    protected boolean showLoading() {
        return this.showLoading;
    }

    /**
     * Unlike the other scheduling paths, this does not remove a pending task first, so two calls
     * queue two connection attempts.
     */
    public void connectDelayed() {
        this.connectHandler.postDelayed(this.connectTask, 3000);
    }

    public void startMeasure(IWeightManager.WeightListener measureListener) {
        this.iWeightManager.startMeasure(measureListener);
    }

    /**
     * A missing user falls back to id 0, male (1), age 37 and height 178, and a missing weight to
     * 780. Weight is sent in tenths, truncated by the int cast: 72.5 becomes 725, and the default
     * 780 stands for 78.0. Gender is 2 only for FEMALE, and a null years value alone also yields
     * 37.
     */
    private void connectIWeightManager() {
        this.iWeightManager.connect(
            UserWeight.create(
                this.user!= null ? this.user.getId() : 0,
                this.user!= null && this.user.getGender().equals(GenderType.FEMALE) ? 2 : 1, //gender male=1, woman=2, default=male
                this.user!= null && this.user.getYears()!= null ? this.user.getYears().intValue() : 37,
                this.user!= null ? this.user.getHeight().intValue() : 178,
                this.weight != null ? (int) (this.weight.getValue() * 10.0) : 780
            )
            ,this
        );
    }

    /**
     * onConnectionFail returns true when the host has handled the failure, which suppresses this
     * class's default dialogs. onConnected is called after all dialogs are hidden.
     */
    public interface Callback {

        void onConnected();

        void onConnecting();

        boolean onConnectionFail(ConnectionFailType reason);

    }
}
