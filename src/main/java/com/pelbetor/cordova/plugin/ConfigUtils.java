/*
 * Reads app settings from the Cordova config.xml preferences through one shared parser that
 * getParser creates and parses on first use and then reuses, so the Context given on later calls
 * is ignored. Each getter supplies its own fallback: a default API URL, null for the client id and
 * video key, an empty string after trying an Android-prefixed key for the scale SDK key and
 * secret, a default color, and a default stethoscope name.
 */
package com.pelbetor.cordova.plugin;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaPreferences;

public class ConfigUtils {

	private static ConfigXmlParser parser = null;

	public static String getUrlBase(Context context) {
		CordovaPreferences defaultSharedPrefs = getParser(context).getPreferences();
		String urlBase = defaultSharedPrefs.getString("ApiUrl", "https://api.service.example/");

		//Check last char of urlBase
		if (urlBase.charAt(urlBase.length() - 1) != '/') {
			urlBase += "/";
		}

		return urlBase;
	}

	public static String getClientId(Context context) {
		return getParser(context).getPreferences().getString("ApiClientID", null);
	}

	public static String getOpentokApiKey(Context context) {
		return getParser(context).getPreferences().getString("OpentokApiKey", null);
	}

	public static String getIWeightApiKey(Context context) {
		String apiKey = getParser(context).getPreferences().getString("IWeightSdkKey", "");
		// The generic key wins, and the Android-prefixed key is read only when the generic one is
		// missing or empty; if both are missing the result is "".
		if (apiKey.isEmpty()) {
			apiKey = getParser(context).getPreferences().getString("AndroidIWeightSdkKey", "");
		}
		return apiKey;
	}

	public static String getIWeightApiSecret(Context context) {
		String apiKey = getParser(context).getPreferences().getString("IWeightSdkSecret", "");
		if (apiKey.isEmpty()) {
			apiKey = getParser(context).getPreferences().getString("AndroidIWeightSdkSecret", "");
		}
		return apiKey;
	}

	public static Integer getAppMainColor(Context context) {
		Integer color = null;
		try {
			String colorString = getParser(context).getPreferences().getString("AppMainColor", "#06bef2");
			// Color.parseColor throws on text it cannot parse, e.g. "blue-ish", and the catch then
			// returns the default color instead, so callers never get null.
			color = Color.parseColor(colorString);
		} catch (Exception e) {
			Log.e("ConfigUtils", e.toString());
			color = Color.parseColor("#06bef2");
		}

		return color;
	}

	public static Boolean isTorlarel(Context context) {
		String appStethoscope = "Torlarel";
		try {
			appStethoscope = getParser(context).getPreferences().getString("AppStethoscope", "Torlarel");
		} catch (Exception e) {
			Log.e("ConfigUtils", e.toString());
		}

		// The comparison ignores case, so "torlarel" or "TORLAREL" give true; if the preference
		// lookup throws, the default is kept and the result is also true.
		return "Torlarel".equalsIgnoreCase(appStethoscope);
	}

	/**
	 * The parser is static and is filled only once, on the first call from any getter; the check
	 * and assignment are not synchronized.
	 */
	private static ConfigXmlParser getParser(Context context) {
		if (parser == null) {
			parser = new ConfigXmlParser();
			parser.parse(context);
		}
		return parser;
	}
}
