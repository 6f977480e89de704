/*
 * Receives Firebase Cloud Messaging events and passes them to one shared PushManager, with this
 * service acting as the manager's callback for foreground checks and event delivery. New tokens go
 * straight to the plugin as a "registration" event, while incoming messages go through the
 * manager. The manager is built lazily from configuration read through the given context and kept
 * in a static field, so the context and callback of the first call are the ones it keeps.
 */
package com.pelbetor.cordova.plugin.push.services;

import android.content.Context;
import android.os.Build;

import com.pelbetor.cordova.plugin.ConfigUtils;
import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.push.NotificationActivity;
import com.pelbetor.cordova.plugin.push.PushCDVPlugin;
import com.pelbetor.cordova.plugin.push.PushManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * The Class PelbetorMessagingService.
 */
public class PelbetorMessagingService extends FirebaseMessagingService implements PushManager.Callback {

    /** The push manager. */
    private static PushManager pushManager;

    /**
     * Gets the push manager.
     *
     * @param ctx     the ctx
     * @param trigger the trigger
     * @return the push manager
     */
    public static PushManager getPushManager(Context ctx, PushManager.Callback trigger) {
        if (pushManager == null) {
            // On API level S and above an activity class is passed as the notification target,
            // below it the intent service class.
            pushManager = new PushManager(ctx,
                    ConfigUtils.getUrlBase(ctx),
                    ConfigUtils.getOpentokApiKey(ctx),
                    ConfigUtils.getIWeightApiKey(ctx),
                    ConfigUtils.getIWeightApiSecret(ctx),
                    ConfigUtils.getClientId(ctx),
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                            ? NotificationActivity.class
                            : NotificationIntentService.class,
                    R.drawable.notification_icon,
                    R.drawable.notification_icon_sm,
                    ConfigUtils.getAppMainColor(ctx),
                    !ConfigUtils.isTorlarel(ctx),
                    trigger
            );
        }
        return pushManager;
    }


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        PushCDVPlugin.doTrigger("registration", token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // Passing this as callback only takes effect if this call creates the manager.
        PelbetorMessagingService.getPushManager(PelbetorMessagingService.this, this).onMessageReceived(message);
    }

    @Override
    public boolean isInForeground() {
        return PushCDVPlugin.isIsInForeground();
    }

    @Override
    public void trigger(Object event) {
        PushCDVPlugin.trigger(event);
    }
}
