/*
 * Cordova plugin that gives JavaScript its push features through action names that execute maps to
 * the public methods. on and off keep one CallbackContext per event name in the static
 * callbackList. doTrigger sends JSON events to those contexts with keepCallback set, so a single
 * context can receive many results. Native payloads enter through trigger as "handle" events and
 * wait in handleList while no instance is active, until register flushes the list. The static
 * isActive and isInForeground flags are shared with NotificationActivity.
 */
package com.pelbetor.cordova.plugin.push;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.push.services.NotificationIntentService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushCDVPlugin extends CordovaPlugin {

    public static final String TAG = "Pelbetor.PelbetorPushPlugin";

    // used to delay the plugin events until is ready
    private static List<Object> handleList = Collections.synchronizedList(new ArrayList<Object>());

    /**
     * Set by initialize and cleared by onDestroy; trigger reads it to choose between sending now
     * and queuing.
     */
    private static boolean isActive = false;
    /**
     * Static, so NotificationActivity can read it through isIsInForeground.
     */
    private static boolean isInForeground = false;

    /**
     * Holds one context per event name, and calling on again for a name replaces the earlier
     * context. All access is synchronized on the map.
     */
    private static HashMap<String, CallbackContext> callbackList = new HashMap<String, CallbackContext>();

    /**
     * Recorded in each onStop, telling whether the activity was stopped only to be recreated.
     */
    private boolean isActivityChangingConfigurations = false;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        Log.d(TAG, "Initialize Plugin");
        isActive = true;

        if(!isActivityChangingConfigurations)
            isInForeground = true;

        super.initialize(cordova, webView);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        isActive = false;
    }

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        // An unknown action sets result to false, so Cordova reports it.
        boolean result = true;

        // Names must match exactly. For example, "Notify" falls to default and returns false.
        switch (action) {
            case "register":
                register(data, callbackContext);
                break;
            case "notify":
                notify(data, callbackContext);
                break;
            case "clearNotification":
                clearNotification(data, callbackContext);
                break;
            case "clearNotifications":
                clearNotifications(data, callbackContext);
                break;
            case "hasPermission":
                hasPermission(data, callbackContext);
                break;
            case "on":
                on(data, callbackContext);
                break;
            case "off":
                off(data, callbackContext);
                break;
            default:
                result = false;
                break;

        }
        return result;
    }

    /**
     * The queue is flushed right away, before the token arrives, so queued events reach JavaScript
     * only if a "handle" listener is already registered.
     */
    public void register(JSONArray data, final CallbackContext callbackContext) throws JSONException {

        // The token arrives asynchronously. On failure a warning is logged and the callback
        // receives an error.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            callbackContext.error("getInstanceId failed");
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        Log.d(TAG, "Token received");

                        PluginResult r = new PluginResult(PluginResult.Status.OK, token);
                        r.setKeepCallback(true);
                        callbackContext.sendPluginResult(r);
                    }
                });

        //launch queued actions
        processHandleQueue();

    }

    public static boolean isIsInForeground() {
        return isInForeground;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG,  "onStart");
        // After a stop caused by a configuration change, the flag is left as it was, which is
        // still true.
        if(!isActivityChangingConfigurations)
            isInForeground = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "onStop");

        // isChangingConfigurations is true when the activity stops to be recreated, for example on
        // rotation, so the foreground flag is kept.
        isActivityChangingConfigurations = cordova.getActivity().isChangingConfigurations();
        if(!isActivityChangingConfigurations)
            isInForeground = false;
    }

    public void hasPermission(JSONArray data, final CallbackContext callbackContext) throws JSONException {

        // Reports true every time, and data is not read.
        PluginResult r = new PluginResult(PluginResult.Status.OK, true);
        r.setKeepCallback(true);
        callbackContext.sendPluginResult(r);

    }

    public void clearNotification(JSONArray data, final CallbackContext callbackContext) throws JSONException {

        // data[0] is the id that notify was given for the notification.
        int id = data.getInt(0);

        NotificationManager nm = (NotificationManager) cordova.getActivity().getSystemService (Context.NOTIFICATION_SERVICE);
        nm.cancel(id);

        callbackContext.success();

    }

    public void clearNotifications(JSONArray data, final CallbackContext callbackContext) throws JSONException {

        NotificationManager nm = (NotificationManager) cordova.getActivity().getSystemService (Context.NOTIFICATION_SERVICE);
        nm.cancelAll();

        callbackContext.success();

    }

    public void notify(JSONArray data, final CallbackContext callbackContext) throws JSONException {
        //int id, String title, String body, JSONObject payload
        int id = data.getInt(0);
        // Expects [id, title, body, payload]. A missing or mistyped element throws a JSONException
        // out of execute.
        String title = data.getString(1);
        String body = data.getString(2);
        JSONObject payload = data.getJSONObject(3);

        Class receiverClass;

        // From Android 12 (API 31) a notification tap targets NotificationActivity, and on older
        // versions it targets NotificationIntentService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            receiverClass = NotificationActivity.class;
        } else {
            receiverClass = NotificationIntentService.class;
        }

        int smallIcon = R.drawable.notification_icon;
        int largeIcon = R.drawable.notification_icon_sm;

        PushManager.showNotification(cordova.getActivity(), receiverClass, smallIcon, largeIcon, title, body, payload, id);

        callbackContext.success();

    }

    public void on(JSONArray data, final CallbackContext callbackContext) throws JSONException {
        String event = data.getString(0);

        Log.d(TAG, "On event registered: " + event);

        // register an observer for this events
        synchronized (callbackList) {
            callbackList.put(event, callbackContext);
        }

    }

    public void off(JSONArray data, final CallbackContext callbackContext) throws JSONException {

        String event = data.getString(0);

        Log.d(TAG, "On event unregistered: " + event);

        synchronized (callbackList) {
            if(callbackList.containsKey(event)) {
                callbackList.remove(event);
            }
        }

    }

    /**
     * isEmpty is read outside the lock. Then each queued item is sent as a "handle" event in
     * arrival order and the queue is cleared. If no "handle" listener exists at that moment,
     * nothing is sent and the items are still cleared.
     */
    public void processHandleQueue() {
        if(!handleList.isEmpty()) {
            Log.d(TAG, "Launching handle queue");
            synchronized (handleList){
                for (Object data:handleList) {
                    doTrigger("handle", data);
                }
                handleList.clear();
            }
        }
    }

    /**
     * For example, trigger(payload) while active sends {"name":"handle","data":payload} at once.
     * While inactive, the payload waits until register flushes the queue.
     */
    public static void trigger(Object data) {
        if (isActive()) {
            doTrigger("handle", data);
        } else {
            handleList.add(data);
        }
    }

    public static boolean isActive() {
        return isActive;
    }

    private static void doTrigger(String action){
        doTrigger(action, new Object());
    }

    /**
     * An action with no registered context is dropped. A JSONException while building is only
     * logged, and the result is sent anyway.
     */
    public static void doTrigger(String action, Object data){

        JSONObject result = new JSONObject();

        try {
            result.put("name", action);
            result.put("data", data);
        } catch (JSONException e) {
            Log.d(TAG, "Trigger JSONException");
        }

        PluginResult r = new PluginResult(PluginResult.Status.OK, result);
        r.setKeepCallback(true);

        synchronized (callbackList) {
            if(callbackList.containsKey(action)) {
                callbackList.get(action).sendPluginResult(r);
            }
        }

    }

}
