package com.pelbetor.videoconsultamedica;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the app under Robolectric and makes the bridge calls of the
 * file named by -Dcalls, one a line: Service action [JSON arguments]; a line whose first word is a
 * class name (with dots) calls that stand-in's static control method with the arguments as strings.
 * Prints every plugin result and event, then the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void run() throws Exception {
		CordovaPage page = CordovaPage.start();
		System.out.println("started " + page.activity.getClass().getName());
		int printed = 0;
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			String[] call = line.trim().split("\\s+", 3);
			if (call.length < 2 || call[0].startsWith("#")) {
				continue;
			}
			System.out.println("> " + line.trim());
			printed = print(page, printed);
			if (call[0].contains(".")) {
				JSONArray args = new JSONArray(call.length > 2 ? call[2] : "[]");
				Class<?>[] types = new Class<?>[args.length()];
				Object[] values = new Object[args.length()];
				for (int i = 0; i < values.length; i++) {
					types[i] = String.class;
					values[i] = args.getString(i);
				}
				Class.forName(call[0]).getMethod(call[1], types).invoke(null, values);
				page.idle();
				continue;
			}
			page.exec(call[0], call[1], new JSONArray(call.length > 2 ? call[2] : "[]"));
			allowRequestedPermissions(page);
			printed = print(page, printed);
		}
		page.idle();
		print(page, printed);
		System.out.println("screen:");
		for (String text : page.screenTexts()) {
			System.out.println("  " + text);
		}
	}

	private ShadowActivity.PermissionsRequest allowed;

	/** Answers a permission request the call made, as a user tapping Allow. */
	private void allowRequestedPermissions(CordovaPage page) throws Exception {
		ShadowActivity.PermissionsRequest request = shadowOf(page.activity).getLastRequestedPermission();
		if (request != null && request != allowed) {
			allowed = request;
			int[] grants = new int[request.requestedPermissions.length];
			page.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
			page.idle();
		}
	}

	private static int print(CordovaPage page, int from) {
		for (CordovaPage.Message message : page.messages.subList(from, page.messages.size())) {
			System.out.println("< " + message);
		}
		return page.messages.size();
	}
}
