/*
 * Entry activity for deep-link intents that brings MainActivity forward, passes the intent to
 * DeeplinkManager and closes itself. A fresh launch handles its start intent in onCreate, and a
 * reused instance handles later intents in onNewIntent.
 */
package com.pelbetor.cordova.plugin.deeplink;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelbetor.videoconsultamedica.MainActivity;

public class DeepLinkActivity extends AppCompatActivity {

	private static final String LOG_TAG = "DeepLinkActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_ACTIVITY_REORDER_TO_FRONT moves an existing MainActivity in the task to the front
		// instead of stacking a new copy.
		startActivity(this);

		DeeplinkManager.onNewIntent(getIntent());
		// Finishing right away keeps this activity off the back stack, so back does not return to
		// it.
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		DeeplinkManager.onNewIntent(intent);
		finish();
	}

	private void startActivity(Context context) {

		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);

	}
}
