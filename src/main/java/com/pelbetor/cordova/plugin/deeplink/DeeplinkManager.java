/*
 * Forwards the data URI of an incoming intent to DeeplinkCDVPlugin.trigger, ignoring null intents
 * and intents that carry no data.
 */
package com.pelbetor.cordova.plugin.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class DeeplinkManager {
	protected static final String LOG_TAG = "DeeplinkManager";
	public static void onNewIntent(Intent intent) {
		Log.d(LOG_TAG,"onNewIntent");
		if(null!=intent){
			intent.getAction();
			Uri data = intent.getData(); //deeplink url
			if(null!= data){
				Log.d(LOG_TAG,"DeeplinkCDVPlugin.trigger -> "+data);
				// trigger sends the URI now or queues it until the JavaScript side registers.
				DeeplinkCDVPlugin.trigger(data);
			}
		}
	}
}
