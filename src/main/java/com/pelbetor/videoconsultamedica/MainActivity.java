package com.pelbetor.videoconsultamedica;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The Cordova host's start screen: loads the page that config.xml names, with the plugins it lists.
 */
public class MainActivity extends CordovaActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadUrl(launchUrl);
	}
}
