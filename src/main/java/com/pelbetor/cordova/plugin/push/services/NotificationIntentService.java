package com.pelbetor.cordova.plugin.push.services;

import android.app.IntentService;
import android.content.Intent;

import com.pelbetor.cordova.plugin.push.PushCDVPlugin;
import com.pelbetor.cordova.plugin.push.PushManager;

/**
 * Target of the notifications below Android 12 (NotificationActivity from 12 on). A plain tap
 * carries "data" and is handled at once by onStartCommand; the call's Accept and Reject carry
 * notification_id and an action, and reach onHandleIntent on the service's worker thread, where
 * Reject may call the backend.
 */
public class NotificationIntentService extends IntentService implements PushManager.Callback {

    public NotificationIntentService() {
        super("NotificationIntentService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PelbetorMessagingService.getPushManager(this, this).onStartCommand(intent, flags, startId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PelbetorMessagingService.getPushManager(this, this).onHandleIntent(intent);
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
