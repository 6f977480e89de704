package com.pelbetor.videoconsultamedica;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import org.apache.cordova.ExposedJsApi;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The web page's part of the app, as cordova.js does it: starts MainActivity, opens the bridge with
 * the page's secret, sends cordova.exec calls and reads back every plugin result and event.
 */
public class CordovaPage {

	/** One plugin result or event as the native side queued it for the page. */
	public static class Message {
		public final String callbackId;
		public final boolean ok;
		public final boolean keepCallback;
		public final int status;
		public final String payload;

		Message(String encoded) {
			ok = encoded.charAt(0) == 'S';
			keepCallback = encoded.charAt(1) == '1';
			int space = encoded.indexOf(' ');
			int space2 = encoded.indexOf(' ', space + 1);
			status = Integer.parseInt(encoded.substring(2, space));
			callbackId = encoded.substring(space + 1, space2);
			payload = encoded.substring(space2 + 1);
		}

		@Override
		public String toString() {
			return callbackId + (ok ? " OK " : " ERROR ") + status + (keepCallback ? " keep " : " ") + payload;
		}
	}

	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	private final WebView webView;
	private final ExposedJsApi bridge;
	private final int secret;
	private int callbackCount = 0;
	public final List<Message> messages = new ArrayList<>();

	private CordovaPage(ActivityController<MainActivity> controller) {
		this.controller = controller;
		this.activity = controller.get();
		this.webView = find(activity.getWindow().getDecorView(), WebView.class);
		this.bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
		JsPromptResult result = new JsPromptResult(r -> { });
		shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "file:///android_asset/www/index.html", "", "gap_init:0", result);
		this.secret = Integer.parseInt(result.getStringResult());
	}

	public static CordovaPage start() {
		return new CordovaPage(Robolectric.buildActivity(MainActivity.class).setup());
	}

	/** cordova.exec(service, action, args): returns the call's callback id. */
	public String exec(String service, String action, JSONArray args) throws Exception {
		String callbackId = service + (++callbackCount);
		String answer = bridge.exec(secret, service, action, callbackId, args.toString());
		decode(answer);
		idle();
		return callbackId;
	}

	/** Lets the main thread and the plugins' threads run, then takes what they sent to the page. */
	public List<Message> idle() throws Exception {
		int before = messages.size();
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			decode(bridge.retrieveJsMessages(secret, false));
			Thread.sleep(20);
		}
		return messages.subList(before, messages.size());
	}

	/** The messages sent so far to one callback id. */
	public List<Message> to(String callbackId) {
		List<Message> list = new ArrayList<>();
		for (Message message : messages) {
			if (message.callbackId.equals(callbackId)) {
				list.add(message);
			}
		}
		return list;
	}

	private void decode(String encoded) {
		int at = 0;
		while (encoded != null && at < encoded.length()) {
			int space = encoded.indexOf(' ', at);
			int length = Integer.parseInt(encoded.substring(at, space));
			String message = encoded.substring(space + 1, space + 1 + length);
			if (message.charAt(0) == 'S' || message.charAt(0) == 'F') {
				messages.add(new Message(message));
			}
			at = space + 1 + length;
		}
	}

	/** The texts of the visible TextViews on the screen, in layout order. */
	public List<String> screenTexts() {
		List<String> texts = new ArrayList<>();
		collectTexts(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return (T) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of the visible TextViews under a view (a dialog's, say), in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		collectTexts(view, texts);
		return texts;
	}
}
