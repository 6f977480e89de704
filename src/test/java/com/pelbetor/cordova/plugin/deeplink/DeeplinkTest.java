/*
 * Tests the path from a VIEW intent to the page's handle event. Each test starts a CordovaPage,
 * opens DeepLinkActivity with an intent, and reads what the "PelbetorDeeplink" plugin sends to the
 * callback returned by its "on" action. Whether "register" runs before or after the link arrives
 * decides if the link is delivered at once or queued.
 */
package com.pelbetor.cordova.plugin.deeplink;

import android.content.Intent;
import android.net.Uri;

import com.pelbetor.videoconsultamedica.CordovaPage;
import com.pelbetor.videoconsultamedica.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeeplinkTest {

	private static final String LINK = "videoconsultamedica://consultation/42?code=abc";

	private CordovaPage page;

	/**
	 * Runs after every test, so each test must assign page before it ends.
	 */
	@After
	public void tearDown() {
		page.controller.destroy();
	}

	private static DeepLinkActivity open(Intent intent) {
		return Robolectric.buildActivity(DeepLinkActivity.class, intent).setup().get();
	}

	/**
	 * Subscribes first and registers second, so a link that arrives later already has a callback;
	 * page.to uses the returned handle to find that callback's messages.
	 */
	private String listen() throws Exception {
		String handle = page.exec("PelbetorDeeplink", "on", new JSONArray("[\"handle\"]"));
		page.exec("PelbetorDeeplink", "register", new JSONArray());
		return handle;
	}

	/**
	 * The payload is a JSON event whose name must be handle and whose data holds the link string.
	 */
	private static String linkOf(CordovaPage.Message message) throws Exception {
		JSONObject event = new JSONObject(message.payload);
		assertEquals("handle", event.getString("name"));
		return event.getString("data");
	}

	@Test
	public void aLinkBringsTheAppForwardAndReachesTheHandleEvent() throws Exception {
		page = CordovaPage.start();
		String handle = listen();

		DeepLinkActivity link = open(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)));
		page.idle();

		Intent started = shadowOf(link).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		// The flag brings the existing MainActivity to the front instead of starting another copy.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		assertTrue(link.isFinishing());
		List<CordovaPage.Message> events = page.to(handle);
		assertEquals(1, events.size());
		// keepCallback leaves the callback open, so later links can reach the same handle.
		assertTrue(events.get(0).keepCallback);
		assertEquals(LINK, linkOf(events.get(0)));
	}

	@Test
	public void aLinkBeforeTheAppStartsIsQueuedAndReplayedOnRegister() throws Exception {
		open(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)));
		page = CordovaPage.start();
		String handle = page.exec("PelbetorDeeplink", "on", new JSONArray("[\"handle\"]"));
		// Subscribing alone delivers nothing, because the queued link waits for register.
		assertTrue(page.to(handle).isEmpty());

		page.exec("PelbetorDeeplink", "register", new JSONArray());

		assertEquals(1, page.to(handle).size());
		assertEquals(LINK, linkOf(page.to(handle).get(0)));
	}

	@Test
	public void aViewIntentWithoutALinkSendsNothing() throws Exception {
		page = CordovaPage.start();
		String handle = listen();

		// The intent has no data URI, so no event may follow.
		open(new Intent(Intent.ACTION_VIEW));
		page.idle();

		assertTrue(page.to(handle).isEmpty());
	}
}
