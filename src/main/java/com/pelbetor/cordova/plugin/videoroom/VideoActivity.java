/*
 * Full-screen activity for an incoming video call started from an intent. onCreate reads the
 * notification id, the caller data (JSON parsed with Gson) and the credentials from the extras,
 * builds the manager and use-case providers, and registers a priority receiver so that a later
 * NOTIFICATION broadcast closes the screen. All of this runs before super.onCreate, so the fields
 * are set before the base class runs. prepareInterface shows a WaitingCallViewController, or hangs
 * up when there is no call data. Picking up swaps in a VideoContainerViewController with the
 * session id and token. Hanging up, errors, call end, the broadcast and onStop all end the
 * activity through finish posted to the main looper.
 */
package com.pelbetor.cordova.plugin.videoroom;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.BaseActivity;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.use_cases.UseCaseProvider;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseHandler;
import com.pelbetor.cordova.plugin.logic.utils.ScreenUtils;
import com.pelbetor.cordova.plugin.logic.utils.metadata.ManifestMetadata;
import com.pelbetor.cordova.plugin.logic.utils.metadata.ResourceType;
import com.pelbetor.cordova.plugin.push.logic.NotificationDataDTO;
import com.pelbetor.cordova.plugin.videoroom.children.WaitingCallViewController;
import com.pelbetor.cordova.plugin.videoroom.container.VideoContainerViewController;
import com.google.gson.Gson;

public class VideoActivity extends BaseActivity implements WaitingCallViewController.Callback, VideoContainerViewController.Callback {
    protected final String TAG = getClass().getSimpleName();
    /**
     * Public extra keys; onCreate and prepareInterface read the launching intent with them.
     */
    public static final String ARG_ACCESS_TOKEN = "access_token";
    public static final String ARG_BASE_URL = "baseURL";
    public static final String ARG_NOTID = "notId";
    public static final String ARG_DATA = "data";
    public static final String ARG_NOTIFICATION_ID = "notification_id";
    public static final String ARG_BUTTON_RESULT = "button_result";
    public static final String ARG_PAYLOAD = "payload";
    public final static String ARG_APIKEY = "apiKey";
    public final static String ARG_CLIENT_ID = "client_id";
    public final static String ARG_IWEIGHT_SDK_KEY = "iweightSdkKey";
    public final static String ARG_IWEIGHT_SDK_SECRET = "iweightSdkSecret";
    public static final String ARG_DISPLAY = "display";
    public static final String ARG_TYPE = "type";
    public static final String ARG_SUBTYPE = "subType";
    public static final String ARG_APP_MAIN_COLOR = "AppMainColor";
    public static final String ARG_NEW_STETHOSCOPE = "AppNewStethoscope";

    private String baseURL;
    private String accessToken;
    private String apiKey;
    private String iweightSdkKey;
    private String iweightSdkSecret;
    private String clientId;
    private NotificationDataDTO notificationDataDTO;
    /**
     * Action the receiver listens for; a broadcast with it closes this screen.
     */
    public static final String NOTIFICATION_INTENT_ACTION = "VideoActivity.NOTIFICATION";
    /**
     * Stays -1 unless the intent carries notification_id; cancelNotification passes it to
     * NotificationManager.cancel as it stands.
     */
    private Integer notificationID = -1;
    /**
     * Stays null when the manifest metadata lookup throws.
     */
    private Drawable logo = null;
    /**
     * Stays null unless the intent has a data extra; then it defaults to #06bef2 when no color
     * extra is given.
     */
    private Integer toolbarColor = null;
    private Boolean newStethoscope = false;

    // Closes the call screen when an ordered notification broadcast arrives and stops its propagation
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(LOG_TAG, "notificationReceiver");
            finishActivity();
            // This has an effect only for an ordered broadcast, where it keeps lower-priority
            // receivers from getting the same intent.
            abortBroadcast();
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_main;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Any exception from the metadata lookup is only logged, and the screen then runs
            // without a logo.
            logo = (Drawable) ManifestMetadata.get(this)
                    .getValue("com.pelbetor.cordova.plugin.logo",
                            true, ResourceType.Drawable, Drawable.class);
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        ScreenUtils.unlockScreen(this);

        IntentFilter intentFilter = new IntentFilter(NOTIFICATION_INTENT_ACTION);
        // Priority 1 ranks this receiver above receivers at the default priority 0 for an ordered
        // broadcast, so its abortBroadcast can stop them.
        intentFilter.setPriority(1);
        registerReceiver(notificationReceiver, intentFilter);

        if (getIntent() != null && getIntent().getExtras() != null) {
            // The key is checked first, so the -1 default is kept when the extra is absent.
            if (getIntent().getExtras().containsKey(ARG_NOTIFICATION_ID)) {
                notificationID = getIntent().getIntExtra(ARG_NOTIFICATION_ID, -1);
            }
        }

        // Without a data extra, notificationDataDTO and the credentials stay null; if no button
        // result is given, prepareInterface then hangs up.
        if (getIntent() != null && getIntent().hasExtra(ARG_DATA)) {
            String data = getIntent().getStringExtra(ARG_DATA);
            // The parsed JSON must contain a payload, because its user id is read a few lines
            // below to build the managers provider.
            notificationDataDTO = new Gson().fromJson(data, NotificationDataDTO.class);
            accessToken = getIntent().getStringExtra(ARG_ACCESS_TOKEN);
            baseURL = getIntent().getStringExtra(ARG_BASE_URL);
            apiKey = getIntent().getStringExtra(ARG_APIKEY);
            iweightSdkKey = getIntent().getStringExtra(ARG_IWEIGHT_SDK_KEY);
            iweightSdkSecret = getIntent().getStringExtra(ARG_IWEIGHT_SDK_SECRET);
            clientId = getIntent().getStringExtra(ARG_CLIENT_ID);
            toolbarColor = getIntent().getIntExtra(ARG_APP_MAIN_COLOR, Color.parseColor("#06bef2"));
            newStethoscope = getIntent().getBooleanExtra(ARG_NEW_STETHOSCOPE, false);
            // managersProvider, useCaseProvider and useCaseHandler belong to the base class; they
            // are set here, before super.onCreate runs.
            managersProvider = ManagersProvider.createProvider(this, baseURL, accessToken, notificationDataDTO.getPayloadDTO().getUserId(), clientId, null);

            useCaseProvider = new UseCaseProvider(getApplicationContext(), managersProvider);
            useCaseHandler = new UseCaseHandler(getLoaderManager());
        }
        // Called last so that the base class sees the logo, the extras and the providers already
        // set.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the foreground cancels the notification and closes the call screen, so it does
        // not stay in the background.
        cancelNotification();
        finishActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; any exception here is ignored.
        try {
            unregisterReceiver(notificationReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void prepareInterface() {
        // A new screen is built only when findFragment returns null.
        if (findFragment() == null) {
            if (getIntent() != null && getIntent().getExtras() != null
                    && getIntent().getExtras().containsKey(ARG_BUTTON_RESULT)) {
                boolean result = getIntent().getBooleanExtra(VideoActivity.ARG_BUTTON_RESULT, false);
                // The extra is removed so the button choice is used once; a later call with the
                // same intent takes the goToHome branch instead.
                getIntent().removeExtra(VideoActivity.ARG_BUTTON_RESULT);
                WaitingCallViewController waitingViewController = WaitingCallViewController.newInstance(result, getVideoCallId(this.notificationDataDTO), this.notificationDataDTO.getDisplayDTO().getCaller());
                waitingViewController.setCustomUI(logo, toolbarColor);
                replaceFragment(waitingViewController);
            } else if (notificationDataDTO != null && notificationDataDTO.getPayloadDTO() != null) {
                goToHome();
            } else {
                // There is no payload to show, so this is treated like a hang-up.
                this.onHangUp();
            }
        }
    }

    @Override
    public void goToHome() {
        // Passes null as the result, where prepareInterface passes the button choice read from the
        // intent.
        WaitingCallViewController waitingViewController = WaitingCallViewController.newInstance(null, getVideoCallId(this.notificationDataDTO), this.notificationDataDTO.getDisplayDTO().getCaller());
        waitingViewController.setCustomUI(logo, toolbarColor);
        replaceFragment(waitingViewController);
    }

    @Override
    public void onHangUp() {
        cancelNotification();
        finishActivity();
    }

    private void cancelNotification() {
        NotificationManager notificationManager;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // With no notification_id extra this cancels id -1.
        notificationManager.cancel(this.notificationID);
    }

    @Override
    public void onPickUp(String sessionID, String token) {
        // Only the notification is cancelled; the activity stays open and the waiting fragment is
        // replaced by the call fragment.
        cancelNotification();
        // The expiry and user id come from the parsed payload; the bad-connection text comes from
        // the string resources.
        VideoContainerViewController videoViewController = VideoContainerViewController.newInstance(this, getVideoCallId(this.notificationDataDTO), baseURL, apiKey, sessionID, token, getString(R.string.bad_internet_connection), false, accessToken, notificationDataDTO.getPayloadDTO().getExpiresAt(), notificationDataDTO.getPayloadDTO().getUserId(), clientId, iweightSdkKey, iweightSdkSecret, newStethoscope);
        videoViewController.setCustomUI(logo);
        replaceFragment(videoViewController);
    }

    @Override
    public void onError() {
        cancelNotification();
        finishActivity();
    }

    @Override
    public void onVideoCallEnd() {
        Log.d(LOG_TAG, "onVideoCallEnd");
        // The notification is not cancelled here; onStop, which runs as the activity finishes,
        // cancels it.
        finishActivity();
    }

    private String getVideoCallId(NotificationDataDTO notificationDataDTO) {
        // The call id is the payload's id; both the waiting and the call fragments receive it.
        return notificationDataDTO.getPayloadDTO().getId();
    }

    private void finishActivity() {
        // finish is posted to the main looper, so the receiver and the callbacks can call this
        // from any thread; it runs on a later pass of the loop.
        new Handler(Looper.getMainLooper()).post(() ->
                finish()
        );
    }
}
