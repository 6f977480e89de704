/*
 * Launches system screens from a fragment: the app-details settings page, location settings and
 * the Bluetooth-enable prompt. Each launch carries its own code from RequestCodes, so the
 * fragment's onActivityResult can tell which screen returned. It also resolves the app's package
 * name for the settings URI and falls back to an empty string when that lookup fails.
 */
package com.pelbetor.cordova.plugin.logic.utils;

import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

public class AppUtils {

	private static final String LOG_TAG = AppUtils.class.getSimpleName();

	private static Intent getSafeIntent(String action, Uri uri){
	   Intent intent = getSafeIntent();
	   intent.setAction(action);
	   if (uri != null) {
		   intent.setData(uri);
	   }
	   return intent;
	}
	private static Intent getSafeIntent(String action){
		return getSafeIntent(action, null);
	 }
	/**
	 * The URI has the form package:<name>. If the fragment has no activity yet, getPackageName
	 * receives null and the URI carries an empty package name.
	 */
	public static void startAppDetailSettingsForResult(Fragment fragment){
		   Intent intent = new Intent();
		   intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		   Uri uri = Uri.fromParts("package", getPackageName(fragment.getActivity()), null);
		   intent.setData(uri);
		    fragment.startActivityForResult(intent, RequestCodes.APPLICATION_DETAIL_SETTINGS_REQUEST_CODE);
	}

	/**
	 * Reads the name back through PackageManager. A null context or any lookup failure yields ""
	 * after logging, so callers always get a non-null string.
	 */
	public static String getPackageName(Context context){
		if (context == null){
			return "";
		}
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.packageName;
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage());
		}
		return "";
	}

	private static Intent getSafeIntent(){
	   Intent intent = new Intent();
	   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	   return intent;
	}

	/**
	 * Opens the device location-source settings. The user's return is reported with
	 * SETTINGS_REQUEST_CODE.
	 */
	public static void startAppLocationSettingsForResult(Fragment fragment){
		   Intent intent = new Intent();
		   intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		   fragment.startActivityForResult(intent, RequestCodes.SETTINGS_REQUEST_CODE);

	}
	/**
	 * The system dialog asks the user to turn Bluetooth on, and the outcome arrives with
	 * REQUEST_OPEN_BT.
	 */
	public static void startOpenBluetoothForResult(Fragment fragment){
		Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		fragment.startActivityForResult(intent, RequestCodes.REQUEST_OPEN_BT);
	}
}
