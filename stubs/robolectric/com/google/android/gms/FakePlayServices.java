package com.google.android.gms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Google Play services on the device, on Robolectric's package-manager and
 * bind-service shadows: the package com.google.android.gms (at the version the basement library
 * names) with its instance-ID registration service, which Firebase's token requests reach through
 * a Messenger. It issues one token per app, sender and installation id and keeps it until it is
 * deleted. The push sender is not here: a push is handed to the app's messaging service.
 */
public class FakePlayServices {

    public static final String PACKAGE = "com.google.android.gms";
    private static final String REGISTER = "com.google.android.c2dm.intent.REGISTER";
    private static final int VERSION = 12451000;

    private final Map<String, String> tokens = new HashMap<>();

    /** Installs Play services on the device of the running test. */
    public static FakePlayServices install(Context context) {
        FakePlayServices playServices = new FakePlayServices();
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.setLongVersionCode(VERSION);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        // Play services hold the permission to send the app its pushes and tokens.
        info.requestedPermissions = new String[]{"com.google.android.c2dm.permission.SEND"};
        info.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(context.getPackageManager()).installPackage(info);

        ComponentName service = new ComponentName(PACKAGE, PACKAGE + ".iid.RegistrationService");
        shadowOf(context.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(context.getPackageManager()).addIntentFilterForService(service, new IntentFilter(REGISTER));
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), playServices::answer));
        shadowOf((Application) context.getApplicationContext()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(REGISTER).setPackage(PACKAGE), service, messenger.getBinder());
        return playServices;
    }

    /** The token issued to this app for the sender, or null. */
    public String tokenOf(String packageName, String sender) {
        for (Map.Entry<String, String> entry : tokens.entrySet()) {
            if (entry.getKey().startsWith(packageName + "|" + sender + "|")) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * A request carries pkg and data (sender, appid = the installation id, delete); the answer
     * goes back to replyTo under the request's arg1, its result under data.
     */
    private boolean answer(Message request) {
        Bundle envelope = request.getData();
        Bundle data = envelope.getBundle("data");
        String key = envelope.getString("pkg") + "|" + data.getString("sender") + "|" + data.getString("appid");
        Bundle result = new Bundle();
        if ("1".equals(data.getString("delete"))) {
            tokens.remove(key);
            result.putString("unregistered", envelope.getString("pkg"));
        } else {
            String token = tokens.computeIfAbsent(key, k -> data.getString("appid") + ":" + UUID.randomUUID().toString().replace("-", ""));
            result.putString("registration_id", token);
        }
        Message reply = Message.obtain();
        reply.arg1 = request.arg1;
        Bundle out = new Bundle();
        out.putBundle("data", result);
        reply.setData(out);
        try {
            request.replyTo.send(reply);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }
}
