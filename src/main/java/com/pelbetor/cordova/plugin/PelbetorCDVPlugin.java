/*
 * Abstract Cordova plugin base that lets JavaScript subscribe to named events and lets subclasses
 * push data to those subscribers. JavaScript calls the "on" action with an event name, and its
 * callback is stored under that name. A later trigger call wraps the name and data in one JSON
 * object and sends it as an OK result that keeps the callback open. Each event name holds one
 * callback.
 */
package com.pelbetor.cordova.plugin;

import android.util.Log;

import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PelbetorCDVPlugin extends CordovaPlugin {

    public static final String TAG = "Pelbetor.PelbetorCDVPlugin";

    private HashMap<String, CallbackContext> callbackList;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        Log.d(TAG, "Initialize Plugin");
        // The map is created here, so initialize must run before on or trigger.
        callbackList = new HashMap<>();
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        switch (action) {
            case "on":
                this.on(args, callbackContext);
                break;
            default:
                // Returning false tells Cordova the action is unknown to this plugin.
                return false;
        }

        return true;
    }

    public void on(JSONArray args, CallbackContext callbackContext) throws JSONException {
        String event = args.getString(0);

        Log.d(TAG, "On event registered: " + event);
        // Registering the same event name again replaces the earlier callback.
        callbackList.put(event, callbackContext);
    }

    public void trigger(String event){
        trigger(event, new JSONObject());
    }

    public void trigger(String event, Object data){
        JSONObject json = new JSONObject();

        try {
            json.put("name", event);
            json.put("data", data);
        } catch (JSONException e) {
            Log.d(TAG, "Trigger JSONException");
        }

        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, json);
        // Keeping the callback lets the same JavaScript listener receive every later trigger of
        // this event, not just the first.
        pluginResult.setKeepCallback(true);
        CallbackContext callbackContext = callbackList.get(event);
        // Events with no listener are logged and dropped, not queued for later registration.
        if (callbackContext == null) {
            Log.d(TAG, "No listener registered for event: " + event);
            return;
        }
        callbackContext.sendPluginResult(pluginResult);
    }
}
