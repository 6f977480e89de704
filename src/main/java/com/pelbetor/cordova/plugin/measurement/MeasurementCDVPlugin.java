/*
 * Bridges JavaScript calls from the Cordova web view to a native measurement screen that is shown
 * as a fragment over the activity. execute hands each action name to a handler. start parses the
 * argument array, builds a MeasurementViewController and asks for permissions; once they are
 * answered, or straight away below Android M, doStart adds the controller through the
 * FragmentManager on the UI thread. The controller field and fragmentManager are shared state, so
 * start must run before finish, setCredentials or backPressed have a controller to act on. The
 * controller's callbacks come back through MeasurementInterface and are passed to JavaScript as
 * events through trigger.
 */
package com.pelbetor.cordova.plugin.measurement;

import android.Manifest;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.Log;

import com.pelbetor.cordova.plugin.ConfigUtils;
import com.pelbetor.cordova.plugin.PelbetorCDVPlugin;
import com.pelbetor.cordova.plugin.PermissionsInterface;
import com.pelbetor.cordova.plugin.logic.objects.MeasureLinkArg;
import com.pelbetor.cordova.plugin.logic.objects.OperativeActionType;
import com.pelbetor.cordova.plugin.logic.objects.OperativeType;
import com.pelbetor.videoconsultamedica.R;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;

public class MeasurementCDVPlugin  extends PelbetorCDVPlugin implements MeasurementInterface, PermissionsInterface {

    public static final String TAG = "Pelbetor.MesCDVPlugin";
    /**
     * Holds the one live controller: start sets it, finish clears it, and setCredentials,
     * backPressed and the permission callback read it; null means no measurement screen is active.
     */
    MeasurementViewController measurementContainerViewController;

    /**
     * These permissions are requested before the screen is shown; when the result arrives, doStart
     * runs without checking whether they were granted.
     */
    private static final String[] perms = {
            Manifest.permission.INTERNET,
    };

    /**
     * Marks a permission result as belonging to start; every other request code is passed to the
     * controller, which makes its own requests through requestPermissions.
     */
    private static final int REQUEST_PERMISSION_MEASUREMENT = 10001;
    /**
     * Set in start and reused by doStart and finishMeasurementContainer, so neither may run before
     * start has been called.
     */
    private FragmentManager fragmentManager;

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions,
                                          int[] grantResults) throws JSONException {
        // A result for start's own request completes the deferred show; a result with any other
        // code goes to the active controller and is dropped when there is none.
        if (requestCode == REQUEST_PERMISSION_MEASUREMENT){
            doStart();
        }else if(measurementContainerViewController != null){
            measurementContainerViewController.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Reports the actions listed here as handled; any other action reports the base class result.
        switch (action) {
            case "start":
                this.start(args, callbackContext);
                break;
            case "finish":
                this.finish(args, callbackContext);
                break;
            case "setCredentials":
                this.setCredentials(args, callbackContext);
                break;
            case "setInboxBadge":
                this.setInboxBadge(args, callbackContext);
                break;
            case "backPressed":
                this.backPressed(args, callbackContext);
                break;
            default:
                return super.execute(action, args, callbackContext);
        }
        return true;
    }

    /**
     * Reads args in this order: correlation id, patient code as a long, patient token, patient
     * data lists, consultation correlation id, physician data lists, physician filter list, and a
     * link argument of the form "type/action". A missing or wrongly typed entry throws
     * JSONException before any controller is built. Success is reported once the controller exists
     * and permissions are requested, before the fragment is actually added.
     */
    public void start(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Log.i(TAG, "Start called");
        fragmentManager = this.cordova.getActivity().getFragmentManager();

        // A second start is rejected only while the current controller is initialized; a
        // controller that is not yet initialized is overwritten by the new one.
        if(this.measurementContainerViewController != null && this.measurementContainerViewController.initialized){
            callbackContext.error("MeasurementViewController was already initialized");
            return;
        }

        String correlationId = args.getString(0);
        long patientCode = args.getLong(1);
        String patientToken = args.getString(2);
        JSONArray patientDataListsArray = args.getJSONArray(3);
        String[] patientDataLists = new String[patientDataListsArray.length()];
        for (int i = 0; i < patientDataListsArray.length(); i++) {
            patientDataLists[i] = patientDataListsArray.getString(i);
        }
        String consultationCorrelationId = args.getString(4);
        JSONArray patientDataListsPhysicianArray = args.getJSONArray(5);
        String[] patientDataListsPhysician = new String[patientDataListsPhysicianArray.length()];
        for (int i = 0; i < patientDataListsPhysicianArray.length(); i++) {
            patientDataListsPhysician[i] = patientDataListsPhysicianArray.getString(i);
        }
        JSONArray filterPhysicianListArray = args.getJSONArray(6);
        String[] filterPhysicianListArrayStrings = new String[filterPhysicianListArray.length()];
        for (int i = 0; i < filterPhysicianListArray.length(); i++) {
            filterPhysicianListArrayStrings[i] = filterPhysicianListArray.getString(i);
        }
        String arg = args.getString(7);

        // Example: "scale/measure" splits into type "scale" and action "measure". "scale",
        // "scale/" or an empty string leave measureLinkArg null, and any segments after the second
        // are ignored.
        MeasureLinkArg measureLinkArg = null;
        if(arg != null && arg.length() > 0){
            String[] argSplit = arg.split("\\/");
            if(argSplit.length > 1){
                measureLinkArg = new MeasureLinkArg(argSplit[0], argSplit[1]);
            }
        }

        // Mixes the per-call arguments with values read from ConfigUtils; the boolean passed is
        // the negation of isTorlarel, and the plugin fills both of the last two slots so the
        // controller can call back into it.
        MeasurementViewController measurementViewController =
                MeasurementViewController.newInstance(webView.getView(), ConfigUtils.getUrlBase(this.cordova.getContext()), correlationId,
                        patientCode, patientToken, ConfigUtils.getClientId(this.cordova.getContext()),
                        ConfigUtils.getIWeightApiKey(this.cordova.getContext()), ConfigUtils.getIWeightApiSecret(this.cordova.getContext()),
                        patientDataLists, patientDataListsPhysician, filterPhysicianListArrayStrings, consultationCorrelationId, !ConfigUtils.isTorlarel(this.cordova.getContext()),
                        this, this);
        // Must be stored before permissions are requested, because doStart reads this field when
        // the result arrives.
        this.measurementContainerViewController = measurementViewController;
        measurementViewController.setCustomUI(R.drawable.app_logo, ConfigUtils.getAppMainColor(this.cordova.getContext()));

        // The link's path segments become OperativeType and OperativeActionType values, which
        // preset the action the controller opens with.
        if(measureLinkArg != null){
            measurementViewController.setOperativeAction(OperativeType.findByPath(measureLinkArg.getMeasurementType()), OperativeActionType.findByPath(measureLinkArg.getMeasurementAction()));
        }

        // Runtime permissions exist only from Android M, so there showing the screen waits for
        // onRequestPermissionResult; older versions add the fragment directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cordova.requestPermissions(MeasurementCDVPlugin.this, REQUEST_PERMISSION_MEASUREMENT, perms);
        }else{
            doStart();
        }

        callbackContext.success();

    }

    public void finish(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Log.i(TAG, "Finish called");
        finishMeasurementContainer();
        callbackContext.success();
    }

    /**
     * Adds whichever controller is in the field when the Runnable runs, under a fixed tag.
     * commitAllowingStateLoss lets the commit go through even after the activity has saved its
     * state.
     */
    private void doStart(){
        this.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(MeasurementCDVPlugin.this.measurementContainerViewController, "measurementContainerViewController");
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
    }
    /**
     * Clears the field first so later calls see no controller, then destroys and removes the
     * captured instance on the UI thread. With no controller it does nothing, and any exception is
     * logged, not passed on.
     */
    private void finishMeasurementContainer(){
        final MeasurementViewController measurementContainerViewController = this.measurementContainerViewController;
        this.measurementContainerViewController = null;
        this.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(measurementContainerViewController != null) {
                        measurementContainerViewController.destroy();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.remove(measurementContainerViewController);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                }catch(Exception e){
                    Log.e(TAG, "Error finishing MeasurementViewController", e);
                }

            }
        });
    }

    /**
     * Reads args [patientToken, patientId] before the null check, so malformed args throw even
     * when no controller exists.
     */
    public void setCredentials(JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.i(TAG, "SetCredentials called");
        String patientToken = args.getString(0);
        long patientId = args.getLong(1);
        MeasurementViewController controller = measurementContainerViewController;
        if(controller == null){
            callbackContext.error("MeasurementViewController is not initialized");
            return;
        }
        controller.setCredentials(patientToken, patientId);
        callbackContext.success();
    }

    public void setInboxBadge(JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.i(TAG, "SetInboxBadge called");
        // Only checks that index 1 holds an int, throwing JSONException otherwise, then reports
        // success.
        args.getInt(1);
        callbackContext.success();
    }

    /**
     * The controller gets first chance at the back press on the UI thread, and onClose fires only
     * when it reports that it did not handle it. Success is reported at once, before that work
     * runs, and a null callbackContext is allowed.
     */
    public void backPressed(JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.i(TAG, "BackPressed called");
        this.cordova.getActivity().runOnUiThread(() -> {
            MeasurementViewController controller = this.measurementContainerViewController;
            if(controller != null && !controller.onBackPressed()){
                onClose();
            }
        });
        if(callbackContext != null) {
            callbackContext.success();
        }
    }

    @Override
    public void onAuthLost() {
        Log.i(TAG, "authLost called");
        this.trigger("authLost");
    }

    @Override
    public void onClose() {
        // Lets the activity follow the sensor in every orientation before JavaScript is told the
        // screen closed.
        this.cordova.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        Log.i(TAG, "close called");
        this.trigger("close");
    }

    @Override
    public void onButtonClick(String buttonId) {
        Log.i(TAG, "button click called");
        this.trigger("buttonClick", buttonId);
    }

    @Override
    public void requestPermissions(int requestCode, String[] permissions) {
        // Sends the controller's permission requests through Cordova with this plugin as the
        // receiver, so their results reach onRequestPermissionResult and are forwarded by request
        // code.
        this.cordova.requestPermissions(MeasurementCDVPlugin.this, requestCode, permissions);
    }

    @Override
    public boolean hasPermission(String permission) {
        return this.cordova.hasPermission(permission);
    }
}
