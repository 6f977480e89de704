/*
 * Starts MainActivity through CordovaPage and checks startup: the WebView loads the bundled index
 * page, ConfigUtils gives the configured base URL, and the deeplink plugin is active. tearDown
 * destroys the activity controller after each test.
 */
package com.pelbetor.videoconsultamedica;

import android.webkit.WebView;

import com.pelbetor.cordova.plugin.ConfigUtils;
import com.pelbetor.cordova.plugin.deeplink.DeeplinkCDVPlugin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	private CordovaPage page;

	@After
	public void tearDown() {
		// page is set inside the test, so this relies on CordovaPage.start() having returned.
		page.controller.destroy();
	}

	@Test
	public void startLoadsTheConfiguredPageAndTheOnloadPlugins() {
		page = CordovaPage.start();

		WebView webView = CordovaPage.find(page.activity.getWindow().getDecorView(), WebView.class);
		assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
		assertEquals("http://127.0.0.1:8090/", ConfigUtils.getUrlBase(page.activity));
		assertTrue(DeeplinkCDVPlugin.isActive());
	}
}
