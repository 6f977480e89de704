/*
 * Turns incoming push data messages into one of three outcomes: the payload goes to the plugin
 * through Callback when the app is in the foreground, an ordinary notification is posted, or, for
 * an incoming video call, a ringing full-screen call notification with accept and reject buttons
 * is posted. onMessageReceived copies the known keys and processNotification picks the outcome
 * from the message type. The showNotification overloads and showFullScreenNotification then build
 * the pending intents that carry the data back in. Taps return through onStartCommand (plain
 * notifications, which have no notification_id) or onHandleIntent (call buttons, which carry
 * notification_id and an action). The constructor's configuration is copied into every call intent
 * so the receiving side can read it from the intent.
 */
package com.pelbetor.cordova.plugin.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.managers.AuthenticationManager;
import com.pelbetor.cordova.plugin.logic.managers.VideoCallsManager;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.rest.RestServices;
import com.pelbetor.cordova.plugin.logic.rest.dto.video_calls.VideoCallDTO;
import com.pelbetor.cordova.plugin.push.logic.AssistanceSubtype;
import com.pelbetor.cordova.plugin.push.logic.DisplayDTO;
import com.pelbetor.cordova.plugin.push.logic.NotificationDataDTO;
import com.pelbetor.cordova.plugin.push.logic.NotificationType;
import com.pelbetor.cordova.plugin.push.services.NotificationIntentService;
import com.pelbetor.cordova.plugin.videoroom.VideoActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One instance holds the server URL, SDK keys, client id, icons and colour used to build both
 * kinds of notification, plus the Callback that links it to the plugin.
 */
public class PushManager {

    /**
     * The tag is the runtime class's simple name, so a subclass logs under its own name; several
     * methods below log under the fixed tag "PushManager" instead.
     */
    protected final String LOG_TAG = getClass().getSimpleName();

    private Context context;
    private Callback callback;
    private Class<?> notificationIntent;
    private String urlBase;
    private String opentokApiKey;
    private String iweightSdkKey;
    private String iweightSdkSecret;
    private String clientId;
    /**
     * The only constructor overwrites these resource and colour defaults, so they only show the
     * expected kind of value.
     */
    private int notification_icon = R.drawable.notification_icon;
    private int notification_small_icon = R.drawable.notification_icon_sm;
    private int appMainColor = Color.parseColor("#06bef2"); // default color
    private boolean newStethoscope = false;

    /**
     * onMessageReceived sets this key to "click" on every incoming message, and bypassToPlugin
     * strips it, so only data that reaches the app through a notification tap still carries it.
     */
    public static final String ARG_USER_ACTION = "user_action"; // Notification argument
    /**
     * onHandleIntent switches on these two action strings to tell the accept and reject buttons of
     * the call notification apart.
     */
    public static final String ACTION_ACCEPT = "accept";
    public static final String ACTION_CANCEL = "cancel";

    /**
     * Stores configuration only; no notification or network work happens until onMessageReceived
     * is called.
     */
    public PushManager (Context context, String urlBase, String opentokApiKey, String iweightSdkKey,
                        String iweightSdkSecret, String clientId, Class<?> notificationIntent, int notification_icon,
                        int notification_small_icon, int appMainColor, boolean newStethoscope, Callback callback) {
        this.context                = context;
        this.urlBase                = urlBase;
        this.opentokApiKey          = opentokApiKey;
        this.iweightSdkKey          = iweightSdkKey;
        this.iweightSdkSecret       = iweightSdkSecret;
        this.clientId               = clientId;
        this.notificationIntent     = notificationIntent;
        this.notification_icon      = notification_icon;
        this.notification_small_icon = notification_small_icon;
        this.appMainColor            = appMainColor;
        this.newStethoscope          = newStethoscope;
        this.callback               = callback;
    }

    /**
     * Callback to work with !!foreground and !!background
     */
    public interface Callback {
        /**
         * Receives a JSONObject: bypassToPlugin passes the message map without user_action, and
         * onStartCommand passes the parsed "data" extra of a tapped notification.
         */
        void trigger(Object data);
        /**
         * Queried for each message type whose handling depends on whether the app is visible;
         * processNotification has no other source for that decision.
         */
        boolean isInForeground();
    }

    //region MANAGE RECEIVE MESSAGES
    public void onMessageReceived(RemoteMessage remoteMessage) {
        RemoteMessage.Notification androidNotification = remoteMessage.getNotification();
        Map<String, String> data = remoteMessage.getData();

        // A message with an empty data map produces no output at all, even if it has a
        // notification part.
        if (!data.isEmpty()) {
            // Only these five keys are copied, into a fresh mutable map that later steps may
            // change (bypassToPlugin removes a key); a key absent from the message is stored with
            // a null value.
            Map<String, String> map = new HashMap<>();
                map.put("type",     data.get("type"));
                map.put("subType",  data.get("subType"));
                map.put("notId",    data.get("notId"));
                map.put("display",  data.get("display"));
                map.put("payload",  data.get("payload"));
                map.put(ARG_USER_ACTION, "click");

            processNotification(context ,androidNotification, map);
        }
    }

    /**
     * Chooses the handling from the "type" value. INBOX and CUSTOM take their title and body from
     * the display JSON, and TREATMENT_ALARM and TRACING_POLL put the display name into a string
     * resource; these four are shown as notifications even in the foreground. The assistance types
     * forward to the plugin in the foreground and notify otherwise. The default branch does
     * nothing.
     */
    private void processNotification(Context context, RemoteMessage.Notification androidNotification, Map<String, String> data) {

        NotificationType notificationType = NotificationType.findByType(data.get("type"));

        switch (notificationType) {
            case INBOX:
                showNotification(context,
                        getCustomHeader(data), // Title of Notification
                        getCustomBody(data), // Body of Notification
                        data,
                        notificationType.getNotificationId());
                break;
            case CUSTOM:
                showNotification(context,
                        getCustomHeader(data), // Title of Notification
                        getCustomBody(data), // Body of Notification
                        data,
                        notificationType.getNotificationId());
                break;
            case TREATMENT_ALARM:
                showNotification(context,
                        context.getString(R.string.treatment_alarm_header), // Title of Notification
                        String.format(context.getString(R.string.treatment_alarm_content), getName(data)), // Body of Notification
                        data,
                        notificationType.getNotificationId());
                break;
            case TRACING_POLL:
                showNotification(context,
                        context.getString(R.string.tracing_poll_header), // Title of Notification
                        String.format(context.getString(R.string.tracing_poll_content), getName(data)), // Body of Notification
                        data,
                        notificationType.getNotificationId());
                break;
            case ASSITANCE_TAKEN:
                checkInForeground(
                        context.getString(R.string.assistance_taken_header), // Title of Notification
                        context.getString(R.string.assistance_taken_content), // Body of Notification
                        data,
                        notificationType.getNotificationId()
                );
                break;
            case ASSITANCE_CRITICAL_EMERGENCY:
                checkInForeground(
                        context.getString(R.string.assistance_critical_header), // Title of Notification
                        context.getString(R.string.assistance_critical_content), // Body of Notification
                        data,
                        notificationType.getNotificationId()
                );
                break;
            case ASSITANCE_END:
                checkInForeground(
                        context.getString(R.string.assistance_end_header), // Title of Notification
                        context.getString(R.string.assistance_end_content), // Body of Notification
                        data,
                        notificationType.getNotificationId()
                );
                break;
            case ASSITANCE_TO_APPOINTMENT:
                checkInForeground(
                        context.getString(R.string.assistance_to_appointment_header), // Title of Notification
                        context.getString(R.string.assistance_to_appointment_content), // Body of Notification
                        data,
                        notificationType.getNotificationId()
                );
                break;
            case ASSITANCE_TO_ONLINE:
                String assistanceType;
                assistanceType = getAssitanceSubtype(data);
                checkInForeground(
                        String.format(context.getString(R.string.assistance_to_online_header),
                                assistanceType), // Title of Notification
                        context.getString(R.string.assistance_to_online_content), // Body of Notification
                        data,
                        notificationType.getNotificationId()
                );
                break;
            case ASSITANCE_TO_FACE_TO_FACE:
                checkInForeground(
                        context.getString(R.string.assistance_to_face_header), // Title of Notification
                        context.getString(R.string.assistance_to_face_content), // Body of Notification
                        data,
                        notificationType.getNotificationId()
                );
                break;
            case APP_LOGOUT:
                // Only relevant while the app is open
                if (isIsInForeground()) {
                    bypassToPlugin(data);
                }
                break;
            // As with APP_LOGOUT, a reload request that arrives in the background is dropped, and
            // nothing is kept for later.
            case APP_RELOAD:
                if (isIsInForeground()) {
                    bypassToPlugin(data);
                }
                break;
            // In the background an incoming call first clears any earlier call notification and
            // signals VideoActivity. It then shows the full-screen ringing notification under the
            // VIDEO_CALL_INIT id, so a new call replaces the earlier one.
            case VIDEO_CALL_INIT:
                if (isIsInForeground()) {
                    bypassToPlugin(data);
                } else {
                    cancelVideoActivity();
                    showFullScreenNotification(
                            context,
                            getCaller(data), // Title of Notification
                            context.getString(R.string.video_call_init_content), // Body of Notification
                            data,
                            notificationType.getNotificationId()
                    );
                }
                break;
            // A call that ends while the app is in the background stops the ringing call
            // notification through cancelVideoActivity, then posts a plain "call ended"
            // notification under the VIDEO_CALL_END id.
            case VIDEO_CALL_END:
                if (isIsInForeground()) {
                    bypassToPlugin(data);
                } else {
                    cancelVideoActivity();
                    showNotification(
                            context,
                            context.getString(R.string.video_call_end_header), // Title of Notification
                            context.getString(R.string.video_call_end_content), // Body of Notification
                            data,
                            notificationType.getNotificationId()
                    );
                }
                break;
            default:
                break;
        }
    }

    /**
     * Cancels by the fixed VIDEO_CALL_INIT id, not by the id of the message being handled. The
     * ordered broadcast carries only the action string and has no receiver permission, and
     * matching receivers are called one at a time in priority order.
     */
    private void cancelVideoActivity() {
        NotificationManager mNotifyMgr = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Cancel VIDEO_CALL_INIT notification.
        mNotifyMgr.cancel(NotificationType.VIDEO_CALL_INIT.getNotificationId());

        // Notify VideoActivity
        Intent videoCallEndIntent = new Intent("VideoActivity.NOTIFICATION");
        context.getApplicationContext().sendOrderedBroadcast(videoCallEndIntent, null);
    }
    //endregion

    private String getAccessToken(Context context, Map<String, String> data) {

        // Exchanges the payload's authId and authCode, together with clientId, for an access token
        // through AuthenticationManager; the call returns its response directly, on the calling
        // thread. Returns null if the map does not parse, the server reports failure, or the call
        // throws.
        NotificationDataDTO notificationDataDTO = null;
        try {
            // Gson parses the map's toString form, "{key=value, ...}", into NotificationDataDTO; a
            // parse failure is turned into null here so it does not propagate.
            notificationDataDTO = new Gson().fromJson(data.toString(), NotificationDataDTO.class);
        } catch (Exception e) {
            notificationDataDTO = null;
        }

        if (notificationDataDTO != null) {
            String authId   = notificationDataDTO.getPayloadDTO().getAuthId();
            String authCode = notificationDataDTO.getPayloadDTO().getAuthCode();

            // A fresh manager is built per call, bound to the urlBase given to the constructor.
            AuthenticationManager authenticationManager = new AuthenticationManager(RestServices.providesAuthenticationDataSource(context.getApplicationContext()),urlBase);

            try {
                PelbetorResponse<String> pelbetorResponse = authenticationManager.getAccessToken(authId, authCode, clientId);

                if (pelbetorResponse.isSuccess()) {
                    return pelbetorResponse.getResponseData();
                } else {
                    return null;
                }
            } catch (Exception e) {
                Log.e("PushManager", e.toString());
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * This getter and the three below reparse the whole map into NotificationDataDTO on every call
     * and have no catch, so a parse failure reaches the caller instead of becoming null as in
     * getAccessToken.
     */
    private Integer getNotificationId(Map<String, String> data) {
        return new Gson().fromJson(data.toString(), NotificationDataDTO.class).getNotId();
    }

    private String getVideoCallId(Map<String, String> data) {
        return new Gson().fromJson(data.toString(), NotificationDataDTO.class).getPayloadDTO().getId();
    }

    private String getAuthCode(Map<String, String> data) {
        return new Gson().fromJson(data.toString(), NotificationDataDTO.class).getPayloadDTO().getAuthCode();
    }

    private String getAuthId(Map<String, String> data) {
        return new Gson().fromJson(data.toString(), NotificationDataDTO.class).getPayloadDTO().getAuthId();
    }

    /**
     * Maps "subType" to the localized label placed in the ASSITANCE_TO_ONLINE title: CONSULTATION
     * and INFIRMARY get their own strings, and any other value falls back to the customer-support
     * label.
     */
    private String getAssitanceSubtype(Map<String, String> data) {
        String assistanceType;
        AssistanceSubtype assistanceSubtype = AssistanceSubtype.findByType(data.get("subType"));
        switch (assistanceSubtype) {
            case CONSULTATION:
                assistanceType = context.getString(R.string.assistance_to_online_consultation);
                break;
            case INFIRMARY:
                assistanceType = context.getString(R.string.assistance_to_online_infirmary);
                break;
            default:
                assistanceType = context.getString(R.string.assistance_to_online_customer_support);
                break;
        }

        return assistanceType;
    }

    /**
     * getName, getCaller, getCustomBody and getCustomHeader each parse the "display" JSON string
     * into DisplayDTO and read one field; when "display" is missing or parses to null, the result
     * is an empty string.
     */
    private String getName(Map<String, String> data) {
        String name = "";

        String display = data.get("display");
        if (display != null) {
            DisplayDTO displayDTO = new Gson().fromJson(display, DisplayDTO.class);
            if (displayDTO != null) {
                name = displayDTO.getName();
            }
        }

        return name;
    }

    /**
     * Supplies the title of the incoming-call notification, so a missing display gives a call
     * notification with an empty title.
     */
    private String getCaller(Map<String, String> data) {
        String caller = "";

        String display = data.get("display");
        if (display != null) {
            DisplayDTO displayDTO = new Gson().fromJson(display, DisplayDTO.class);
            if (displayDTO != null) {
                caller = displayDTO.getCaller();
            }
        }

        return caller;
    }

    private String getCustomBody(Map<String, String> data) {
        String body = "";

        String display = data.get("display");
        if (display != null) {
            DisplayDTO displayDTO = new Gson().fromJson(display, DisplayDTO.class);
            if (displayDTO != null) {
                body = displayDTO.getBody();
            }
        }

        return body;
    }

    private String getCustomHeader(Map<String, String> data) {
        String header = "";

        String display = data.get("display");
        if (display != null) {
            DisplayDTO displayDTO = new Gson().fromJson(display, DisplayDTO.class);
            if (displayDTO != null) {
                header = displayDTO.getHeader();
            }
        }

        return header;
    }

    /**
     * Shared rule for the assistance types: in the foreground the plugin receives the raw data;
     * otherwise the given title and body are shown under notificationID.
     */
    private void checkInForeground(String header, String content, Map<String, String> data, int notificationID) {
        if (isIsInForeground()) {
            bypassToPlugin(data);
        } else {
            showNotification(context, header, content, data, notificationID);
        }
    }

    /**
     * Queries the callback twice, once for the log line and once for the result, so the value
     * returned is the second answer.
     */
    private boolean isIsInForeground() {
        if (callback.isInForeground()) {
            Log.d(LOG_TAG, "App in Foreground!");
        } else {
            Log.d(LOG_TAG, "App in Background!");
        }
        return callback.isInForeground();
    }

    /**
     * user_action is removed so that foreground deliveries are not reported as taps.
     */
    private void bypassToPlugin(Map<String, String> data) {
        // The removal changes the map passed in, which is the one built in onMessageReceived.
        data.remove(ARG_USER_ACTION);
        // inform !!foreground
        callback.trigger(new JSONObject(data));
    }

    /**
     * This entry point lets callers outside this class post a notification from a JSONObject. The
     * map Gson reads from it goes on as JSON.
     */
    public static void showNotification(Context context,  Class<?> notificationIntent, int notification_icon, int notification_small_icon,  String header, String content, JSONObject data, int notificationID) {
        HashMap<String, String> map = new Gson().fromJson(data.toString(), HashMap.class);
        showNotification(context, notificationIntent, notification_icon, notification_small_icon,header, content, map, notificationID);
    }

    /**
     * Instance shortcut that fills in the stored intent class and icons.
     */
    private void showNotification(Context context, String header, String content, Map<String, String> data, int notificationID) {
        showNotification(context, notificationIntent, notification_icon, notification_small_icon,header, content, data, notificationID);
    }

    /**
     * Builds a plain, auto-cancelling notification. A tap delivers the map as a JSON string in the
     * "data" extra and adds no notification_id, which is what onStartCommand looks for. Any
     * notification already posted under the same notificationID is cancelled first, so each
     * notification type shows at most one entry.
     */
    private static void showNotification(Context context,  Class<?> notificationIntent, int notification_icon, int notification_small_icon, String header, String content, Map<String, String> data, int notificationID) {
        NotificationManager notificationManager;

        Bitmap iconRemote = BitmapFactory.decodeResource(context.getResources(), notification_icon);

        PendingIntent resultPendingIntent;

        // From API 31 (S) the tap opens notificationIntent as an activity with its parent stack.
        // Below that, the same class is started as a service through PendingIntent.getService, so
        // the class passed in has to serve whichever branch the device takes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

            Intent notIntent = new Intent(context, notificationIntent);
            notIntent.setAction(Intent.ACTION_VIEW);
            notIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            notIntent.putExtra("data", new JSONObject(data).toString());

            stackBuilder.addNextIntentWithParentStack(notIntent);

            // Obtén el PendingIntent que apunta a la pila de actividades
            // One request code per notification id, so that each tap carries its own data.
            resultPendingIntent = stackBuilder.getPendingIntent(
                    notificationID,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
            );
        } else {
            Intent notIntent = new Intent(context, notificationIntent);
            if (data != null) {
                notIntent.putExtra("data", new JSONObject(data).toString());
            }

            // Request code notificationID with FLAG_UPDATE_CURRENT means a newer notification of
            // the same type replaces the extras of the earlier pending intent, and FLAG_ONE_SHOT
            // lets it fire once.
            resultPendingIntent = PendingIntent.getService(
                    context,
                    notificationID,
                    notIntent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
            );
        }

        // Create android channel notification
        String channelID = "my_channel_notification_01";
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationID);

        // Channel notification is create for API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String description = "channel description";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Creating a channel whose id already exists changes at most its name and description;
            // importance, lights and vibration stay as first created.
            NotificationChannel channel = new NotificationChannel(   channelID, "channel_name", importance);
            channel.setDescription(description);
            channel.setShowBadge(true);
            channel.canShowBadge();
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }

        // On API 26+ the channel decides sound, lights, vibration and importance; the builder's
        // settings for these apply on older versions.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelID)
                .setContentTitle(header)// required
                .setContentText(content) // required
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(resultPendingIntent)
                .setContentInfo(header)
                .setLargeIcon(iconRemote)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setLights(Color.RED, 1000, 300)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setSmallIcon(notification_small_icon)
                .setAutoCancel(true)
                .setOngoing(false);
        Notification notification = notificationBuilder.build();

        notificationManager.notify(notificationID, notification);
    }

    /*
	 * NOTIFICATION
	 * */
    private void showFullScreenNotification(Context context, String header, String content, Map<String, String> data, int notificationID) {

        // Before anything is shown, the token is fetched and set as the REST credentials, and then
        // the server is told the call was received. Without a token the method returns, and the
        // call produces no notification at all.
        final String accessToken = getAccessToken(context, data);

        if (accessToken != null) {
            RestServices.setCredentials(accessToken);
            sendVideoCallReceived(getVideoCallId(data));
        } else {
            return;
        }

        // The full-screen intent launches VideoActivity directly and clears its task. It carries
        // the same configuration extras as the accept and reject intents, and its "data" is the
        // map's toString form.
        Intent fullScreenIntent = new Intent(context, VideoActivity.class);
        fullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        fullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        fullScreenIntent.putExtra("notification_id", notificationID);
        fullScreenIntent.putExtra("access_token", accessToken);
        fullScreenIntent.putExtra("baseURL", urlBase);
        fullScreenIntent.putExtra("apiKey", opentokApiKey);
        fullScreenIntent.putExtra("iweightSdkKey", iweightSdkKey);
        fullScreenIntent.putExtra("iweightSdkSecret", iweightSdkSecret);
        fullScreenIntent.putExtra("AppMainColor", appMainColor);
        fullScreenIntent.putExtra("AppNewStethoscope", newStethoscope);
        fullScreenIntent.putExtra("client_id", clientId);
        fullScreenIntent.putExtra("data", data.toString());

        PendingIntent fullScreenPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // FLAG_IMMUTABLE is required from API 31. All these pending intents share request code
            // 0, but they stay distinct because their intents differ (full screen: no action; cancel:
            // ACTION_CANCEL; accept: ACTION_VIEW here, ACTION_ACCEPT below API 31). FLAG_UPDATE_CURRENT
            // then swaps in the extras of the newest call.
            fullScreenPendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    fullScreenIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );
        } else {
            fullScreenPendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    fullScreenIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
        }

        // The custom layout holds the accept and reject buttons; header and content also go into
        // the standard title and text set on the builder.
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
        remoteView.setTextViewText(R.id.notification_name_textview, header);
        remoteView.setTextViewText(R.id.notification_subtext_textview, content);
        remoteView.setImageViewResource(R.id.notification_icon_imageview, notification_icon);

        // Reject needs no screen, so it goes to NotificationIntentService on every version, whose
        // onHandleIntent receives this intent with its notification_id extra.
        Intent cancelIntent = new Intent(context, NotificationIntentService.class);
        cancelIntent.setAction(ACTION_CANCEL);
        cancelIntent.putExtra("notification_id", notificationID);
        cancelIntent.putExtra("access_token", accessToken);
        cancelIntent.putExtra("baseURL", urlBase);
        cancelIntent.putExtra("apiKey", opentokApiKey);
        cancelIntent.putExtra("iweightSdkKey", iweightSdkKey);
        cancelIntent.putExtra("iweightSdkSecret", iweightSdkSecret);
        cancelIntent.putExtra("AppMainColor", appMainColor);
        cancelIntent.putExtra("AppNewStethoscope", newStethoscope);
        cancelIntent.putExtra("client_id", clientId);

        cancelIntent.putExtra("data", data.toString());

        PendingIntent cancelPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            cancelPendingIntent = PendingIntent.getService(
                    context,
                    0,
                    cancelIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );
        } else {
            cancelPendingIntent = PendingIntent.getService(
                    context,
                    0,
                    cancelIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
        }

        remoteView.setOnClickPendingIntent(R.id.notification_cancel_button, cancelPendingIntent);

        // On API 31+ accept opens VideoActivity directly with button_result true. Below that it
        // targets the notificationIntent class as a service with ACTION_ACCEPT; onHandleIntent,
        // given such an intent, starts the same screen.
        PendingIntent acceptPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

            // Agrega el intent a la pila de actividades
            stackBuilder.addNextIntentWithParentStack(getGoVideoCallScreenIntent(true, notificationID, data.toString(), accessToken, urlBase, opentokApiKey, iweightSdkKey, iweightSdkSecret, clientId, appMainColor, newStethoscope));

            // Obtén el PendingIntent que apunta a la pila de actividades
            acceptPendingIntent = stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );
        } else {
            Intent acceptIntent = new Intent(context, notificationIntent);
            acceptIntent.setAction(ACTION_ACCEPT);
            acceptIntent.putExtra("notification_id", notificationID);
            acceptIntent.putExtra("access_token", accessToken);
            acceptIntent.putExtra("baseURL", urlBase);
            acceptIntent.putExtra("apiKey", opentokApiKey);
            acceptIntent.putExtra("iweightSdkKey", iweightSdkKey);
            acceptIntent.putExtra("iweightSdkSecret", iweightSdkSecret);
            acceptIntent.putExtra("AppMainColor", appMainColor);
            acceptIntent.putExtra("AppNewStethoscope", newStethoscope);
            acceptIntent.putExtra("client_id", clientId);

            acceptIntent.putExtra("data", data.toString());

            acceptPendingIntent = PendingIntent.getService(context,
                    0,
                    acceptIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        remoteView.setOnClickPendingIntent(R.id.notification_accept_button, acceptPendingIntent);

        NotificationManager notificationManager;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationID);

        // Ringtone sound with ringtone usage attributes, used by the channel on API 26+ and by
        // setSound on older versions.
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .build();

        // Create notification android channel
        String channelId = "my_channel_call_notification_01";
        // Channel notification is create for API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "My Notifications";
            String description = "Channel description";
            // IMPORTANCE_HIGH lets the call appear as a heads-up notification; using its own
            // channel id keeps it apart from the default-importance channel of plain
            // notifications.
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel notificationChannel =
                    new NotificationChannel(
                            channelId,
                            name,
                            importance);
            notificationChannel.setDescription(description);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(getVibrationPattern());
            notificationChannel.setSound(soundUri, attributes);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder notificationBuilder  = new NotificationCompat.Builder(context, channelId);
        // With setFullScreenIntent's second argument true, the system may open VideoActivity
        // straight away, for example on a locked screen; otherwise the call appears as a
        // notification with the custom buttons.
        notificationBuilder.setAutoCancel(true)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(notification_small_icon)
                .setTicker(header)
                .setPriority(Notification.PRIORITY_MAX) // this is deprecated in API 26 but you can still use for below 26
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setContentTitle(header)
                .setContentText(content)
                .setAutoCancel(true)
                .setCustomContentView(remoteView)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setVibrate(getVibrationPattern())
                .setSound(soundUri)
                .setFullScreenIntent(fullScreenPendingIntent, true)
                .setContentInfo("Info");

        Notification notification = notificationBuilder.build();
        // Keep ringing until the notification is cancelled
        notification.flags |= Notification.FLAG_INSISTENT;
        notificationManager.notify(notificationID, notification);
    }

    /**
     * Index 0 is a zero delay, then odd indexes vibrate for 1000 ms and even indexes pause for 500
     * ms. The loop fills two slots per pass starting at 1, so its last pass writes 511 and 512 and
     * length 513 keeps it in bounds. That makes 256 pairs of 1.5 s, 384 s or about 6.4 minutes in
     * all.
     */
    private long[] getVibrationPattern() {
        long[] vibrationPattern = new long[513];
        vibrationPattern[0] = 0;

        int i = 1;
        while (i < 513) {
            vibrationPattern[i++] = 1000;
            vibrationPattern[i++] = 500;
        }

        return vibrationPattern;
    }

    /**
     * Reports receipt using the credentials that showFullScreenNotification set just before. The
     * result is only logged, and a failure does not stop the notification from being shown.
     */
    private void sendVideoCallReceived(String videoCallId) {
        VideoCallsManager videoCallsManager = new VideoCallsManager(RestServices.providesVideoCallsDataSource(context.getApplicationContext()), urlBase);
        try {
            if (videoCallsManager.videoCallReceived(new VideoCallDTO(videoCallId), null).isSuccess()) {
                Log.d("PushManager", "videoCallReceived success");
            } else {
                Log.e("PushManager", "videoCallReceived error");
            }
        } catch (Exception e) {
            Log.e("PushManager", "videoCallReceived error");
        }
    }

    /**
     * Handles a tap on a plain notification: the intent has "data" but no notification_id, which
     * separates it from the call-button intents handled by onHandleIntent. The JSON goes to the
     * callback first, and then the app's launcher activity is opened with the same data string.
     */
    public void onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null && intent.getExtras() != null && intent.hasExtra("data") && !intent.getExtras().containsKey("notification_id")) {

            String data = intent.getStringExtra("data");
            try {
                JSONObject j = new JSONObject(data);
                Log.d(LOG_TAG, j.toString());
                // send bypass!
                callback.trigger(j);
            } catch (Exception e) {
                // A parse failure is only logged; the launcher activity is still started.
                Log.e(LOG_TAG, e.toString());
            }

            // getLauncherActivity adds FLAG_ACTIVITY_NEW_TASK because this start uses the stored
            // Context rather than an activity.
            this.context.startActivity(getLauncherActivity(this.context, data));
        }
    }

    /**
     * Handles the call buttons and requires notification_id and an action. Accept posts the start
     * of VideoActivity to the main looper, built from the configuration extras that
     * showFullScreenNotification copied into the intent; reject hangs up the call. In both cases
     * the notification with that id is cancelled afterwards, which also ends the insistent
     * ringing.
     */
    public void onHandleIntent(Intent intent) {


        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("notification_id") && intent.getAction() != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            int notificationID = intent.getIntExtra("notification_id", -1);
            String data = intent.getStringExtra("data");

            String accessToken = intent.getStringExtra("access_token");
            String baseURL = intent.getStringExtra("baseURL");
            String apiKey = intent.getStringExtra("apiKey");
            String iweightSdkKey = intent.getStringExtra("iweightSdkKey");
            String iweightSdkSecret = intent.getStringExtra("iweightSdkSecret");
            String clientId = intent.getStringExtra("client_id");
            // Without the colour extra, the same default as the field initialiser is used.
            int appMainColor = intent.getIntExtra("AppMainColor", Color.parseColor("#06bef2")); // default color
            boolean newStethoscope = intent.getBooleanExtra("AppNewStethoscope", false);

            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case ACTION_ACCEPT: {
                        handler.post(() -> {
                            context.startActivity(getGoVideoCallScreenIntent(true, notificationID, data, accessToken, baseURL, apiKey, iweightSdkKey, iweightSdkSecret, clientId, appMainColor, newStethoscope));
                        });
                        break;
                    }
                    case ACTION_CANCEL: {
                        // hangUpVideoCall catches its own exceptions, so the cancel below still
                        // runs after a failed hang-up.
                        hangUpVideoCall(data);
                    }

                }
            }

            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifyMgr.cancel(notificationID);

        }
    }

    /**
     * Parses the "data" extra with Gson to get the payload's call id and asks the server to hang
     * up, using urlBase from this instance rather than from the intent. Any failure, including a
     * parse error, is only logged.
     */
    private void hangUpVideoCall(String data) {
        try {

            NotificationDataDTO notificationDataDTO = new Gson().fromJson(data, NotificationDataDTO.class);

            VideoCallsManager videoCallsManager =
                    new VideoCallsManager(
                            RestServices.providesVideoCallsDataSource(context.getApplicationContext()), urlBase);
            videoCallsManager.videoCallHangUp(new VideoCallDTO(notificationDataDTO.getPayloadDTO().getId()), null);
        } catch (Exception e) {
            Log.e("PushManager", e.toString());
        }
    }

    /**
     * Builds the VideoActivity intent for both the API 31+ accept button and the accept path of
     * onHandleIntent; both of these callers pass buttonResult true.
     */
    private Intent getGoVideoCallScreenIntent(boolean buttonResult, int notificationID, String data, String accessToken, String baseURL, String apiKey, String iweightSdkKey, String iweightSdkSecret, String clientId, Integer appMainColor, boolean newStethoscope) {

        Intent intent = new Intent(context, VideoActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // REORDER_TO_FRONT brings an existing VideoActivity forward instead of stacking a second
        // one, and NEW_TASK allows the start from outside an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        intent.putExtra("notification_id", notificationID);
        intent.putExtra("data", data);
        intent.putExtra("access_token", accessToken);
        intent.putExtra("baseURL", baseURL);
        intent.putExtra("apiKey", apiKey);
        intent.putExtra("iweightSdkKey", iweightSdkKey);
        intent.putExtra("iweightSdkSecret", iweightSdkSecret);
        intent.putExtra("client_id", clientId);
        intent.putExtra("button_result", buttonResult);

        intent.putExtra("AppMainColor", appMainColor);
        intent.putExtra("AppNewStethoscope", newStethoscope);

        return intent;
    }

    /**
     * Returns null when the package has no launch activity. makeMainActivity gives a MAIN/LAUNCHER
     * intent for that component, and its action is then replaced by ACTION_VIEW while the launcher
     * category stays.
     */
    private Intent getLauncherActivity(Context context, String data) {

        String packageName = context.getPackageName();
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);

        if (launchIntent != null) {
            Intent intent = Intent.makeMainActivity(launchIntent.getComponent());
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            intent.putExtra("data", data);

            return intent;
        }

        return null;
    }
}
