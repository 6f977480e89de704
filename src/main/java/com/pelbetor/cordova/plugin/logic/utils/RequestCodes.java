/*
 * Integer codes passed with activity and permission requests, so a result handler can match each
 * result to the request that caused it. Every value must stay distinct, and AppUtils sends the
 * settings and Bluetooth codes.
 */
package com.pelbetor.cordova.plugin.logic.utils;

public abstract class RequestCodes {
	public final static int APPLICATION_DETAIL_SETTINGS_REQUEST_CODE = 3450;
	public static final int LOCATION_PERMISSION_REQUEST_CODE = 3451;
	public static final int SETTINGS_REQUEST_CODE = 3452;
	public static final int READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 3457;
	public static final int READ_PHONE_STATE_PERMISSION_REQUEST_CODE = 3458;
	public static final int READ_SMS_PERMISSION_REQUEST_CODE = 3459;
	public static final int CAMERA_PERMISSION_REQUEST_CODE = 3460;
	public static final int READ_PHONE_CONTACTS = 3461;
	public static final int REQUEST_OPEN_BT = 3462;
}
