/*
 * Delivers deep-link data to JavaScript as "handle" events, using static state shared between the
 * plugin instance and static callers such as DeeplinkManager. trigger sends data at once while the
 * plugin is active and otherwise queues it in handleList; the "register" action marks the plugin
 * active and replays the queue. JavaScript subscribes and unsubscribes with "on" and "off", one
 * kept-alive callback per event name. The lifecycle hooks also track whether the activity is in
 * the foreground, ignoring stops caused by configuration changes.
 */
package com.pelbetor.cordova.plugin.deeplink;

import android.util.Log;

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

public class DeeplinkCDVPlugin extends CordovaPlugin {
    public static final String TAG = "PelbetorDeeplinkPlugin";

    /**
     * A synchronized list because trigger can add from any thread; iterating it still needs the
     * explicit lock taken in processHandleQueue.
     */
    private static List<Object> handleList = Collections.synchronizedList(new ArrayList<Object>());
    private static boolean isActive = false;
    private static boolean isInForeground = false;
    /**
     * An instance field, set in onStop so the following onStart can tell a configuration-change
     * restart from a real return to the foreground.
     */
    private boolean isActivityChangingConfigurations = false;
    /**
     * A plain HashMap, so every read and write below locks on the map itself.
     */
    private static HashMap<String, CallbackContext> callbackList = new HashMap<>();
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        Log.d(TAG, "Initialize Plugin");
        isActive = true;
        if(!isActivityChangingConfigurations){
            isInForeground = true;
        }
        super.initialize(cordova, webView);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        // After destroy, trigger queues data until a later initialize or register call sets the
        // flag again.
        isActive = false;
    }
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        switch (action) {
            case "register":
                this.register(args, callbackContext);
                break;
            case "on":
                this.on(args, callbackContext);
                break;
            case "off":
                this.off(args, callbackContext);
                break;
            default:
                return false;
        }
        return true;
    }
    public void register(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Sets active and replays queued data; no result is sent back on this callbackContext.
        isActive = true;

        processHandleQueue();
    }
    public static boolean isIsInForeground() {
        return isInForeground;
    }
    @Override
    public void onStart() {
        super.onStart();

        Log.d(TAG, "onStart");

        if(!isActivityChangingConfigurations){
            isInForeground = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.e(TAG, "onStop");
        // isChangingConfigurations is true when the activity stops as part of a configuration
        // change such as rotation, and then the foreground flag is left as it was.
        isActivityChangingConfigurations = cordova.getActivity().isChangingConfigurations();
        if(!isActivityChangingConfigurations){
            isInForeground = false;
        }
    }
    public void on(JSONArray args, CallbackContext callbackContext) throws JSONException {
        String event = args.getString(0);
        Log.d(TAG, "On event registered: " + event);
        synchronized(callbackList) {
            callbackList.put(event, callbackContext);
        }
    }
    public void off(JSONArray args, CallbackContext callbackContext) throws JSONException {
        String event = args.getString(0);
        Log.d(TAG, "On event unregistered: " + event);
        synchronized(callbackList) {
            if(callbackList.containsKey(event)){
                // A name with no registered callback is left alone.
                callbackList.remove(event);
            }
        }
    }
    public void processHandleQueue() {
        // The isEmpty check outside the lock only skips the work; iteration and clearing happen
        // under the list's lock.
        if(!handleList.isEmpty()) {
            Log.d(TAG, "Launching handle queue");
            synchronized(handleList) {
                for(Object o:handleList){
                    // If no "handle" listener is registered yet, doTrigger drops each item, and
                    // the clear below still discards them.
                    doTrigger("handle", o);
                }
                handleList.clear();
            }
        }
    }
    public static void trigger(Object data){
        // Active is set by initialize or register and cleared by onDestroy.
        if(isActive()){
            doTrigger("handle", data);
        } else {
            handleList.add(data);
        }
    }
    public static boolean isActive() {
        return DeeplinkCDVPlugin.isActive;
    }
    private static void doTrigger(String event){
        doTrigger(event, new Object());
    }
    public static void doTrigger(String event, Object data) {
        JSONObject json = new JSONObject();

        try {
            json.put("name", event);
            json.put("data", data);
        } catch (JSONException e) {
            Log.d(TAG, "Trigger JSONException");
        }

        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, json);
        pluginResult.setKeepCallback(true);
        synchronized(callbackList) {
            // A result for an event nobody listens to is silently dropped.
            if(callbackList.containsKey(event)){
                callbackList.get(event).sendPluginResult(pluginResult);
            }
        }
    }
}
