/*
 * Activity that hands each incoming intent to the push manager and then finishes at once, without
 * showing anything. Its Callback methods forward to PushCDVPlugin's static state.
 */
package com.pelbetor.cordova.plugin.push;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelbetor.cordova.plugin.push.services.PelbetorMessagingService;

public class NotificationActivity extends AppCompatActivity implements PushManager.Callback {

    private static final String LOG_TAG = "NotificationActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PelbetorMessagingService.getPushManager(this, this).onStartCommand(getIntent(), 0, 0);

        // finish runs right after the hand-off, so the activity never stays on screen.
        finish();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // An intent delivered to a running instance is handled the same way as the first one.
        PelbetorMessagingService.getPushManager(this, this).onStartCommand(intent, 0, 0);

        finish();
    }

    @Override
    public boolean isInForeground() {
        return PushCDVPlugin.isIsInForeground();
    }

    @Override
    public void trigger(Object data) {
        PushCDVPlugin.trigger(data);
    }
}
