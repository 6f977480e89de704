/*
 * Robolectric tests drive the PelbetorPush plugin from a started page. setUp installs
 * FakePlayServices and Firebase's init provider, then calls "on", so every later handle event
 * lands on the one callback that handled() reads. receive() hands a built RemoteMessage to a new
 * PelbetorMessagingService on its own thread and idles the page afterwards. Pushes in front are
 * checked as handle events, and pushes in the background as notifications by id. The call tests
 * start a BackendServer on 8090 and send a video_call_init push with the backend call's ids, then
 * check the ringing notification, its accept, reject and end paths, and the measures asked for
 * during the call.
 */
package com.pelbetor.cordova.plugin.push;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.FakePlayServices;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.opentok.android.Session;
import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.container.DeviceScreens;
import com.pelbetor.cordova.plugin.push.services.NotificationIntentService;
import com.pelbetor.cordova.plugin.push.services.PelbetorMessagingService;
import com.pelbetor.cordova.plugin.videoroom.VideoActivity;
import com.pelbetor.cordova.plugin.videoroom.VideoMeasurementTest;
import com.pelbetor.cordova.plugin.videoroom.VideoRoomCDVPluginTest;
import com.pelbetor.videoconsultamedica.CordovaPage;
import com.zendatro.whealthService.FakeHealthMonitor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import lt.zenvenix.stethoscope.FakeStethoscopePeripheral;
import lt.zenvenix.stethoscope.StethoscopeTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push from the app's start: the page listens to handle, pushes are handed to the messaging service. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Sender id used both to address pushes and to look up the token FakePlayServices issued for
     * it.
     */
    private static final String SENDER = "100000000001";
    /**
     * Matches the notId "12" that incomingCall sends; the ringing notification is posted under
     * this id.
     */
    private static final int CALL_NOTIFICATION = 12;

    /**
     * The Robolectric application, shared by the notification, service and activity lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private FakePlayServices playServices;
    private BackendServer backend;
    private CordovaPage page;
    /**
     * Callback id of the "on" call; every handle event is read from it.
     */
    private String handle;

    /** The device: Play services installed; the system starts the app's providers, Firebase's among them. */
    @Before
    public void setUp() throws Exception {
        // a new process: the messaging service builds its push manager from this test's settings
        ReflectionHelpers.setStaticField(PelbetorMessagingService.class, "pushManager", null);
        // Installed before Firebase's provider and the page are started.
        playServices = FakePlayServices.install(app);
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.pelbetor.videoconsultamedica.firebaseinitprovider");
        page = CordovaPage.start();
        // Registers once for "handle" and keeps the returned callback id.
        handle = page.exec("PelbetorPush", "on", new JSONArray("[\"handle\"]"));
    }

    @After
    public void tearDown() {
        page.controller.destroy();
        // Only the call tests start a backend, so it is stopped only when one exists.
        if (backend != null) {
            backend.stop();
        }
        // Session, FakeHealthMonitor and the Firebase instances are reached statically, so they
        // are reset here to keep one test's state out of the next.
        Session.reset();
        FakeHealthMonitor.reset();
        FirebaseInstanceId.clearInstancesForTest();
        FirebaseApp.clearInstancesForTest();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void waitUntil(String what, BooleanSupplier condition) throws Exception {
        // Up to 100 page idles, with no simulated time passing; the message names what was awaited
        // when the assertion fails.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            page.idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** What FCM does with a push: the app's messaging service gets it on a worker thread. */
    private void receive(String... keysAndValues) throws Exception {
        // The message is addressed to SENDER at fcm.googleapis.com.
        RemoteMessage.Builder message = new RemoteMessage.Builder(SENDER + "@fcm.googleapis.com");
        // Arguments are read as key, value pairs; an odd count would index past the end.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        // A new service is created for each push.
        PelbetorMessagingService service = Robolectric.buildService(PelbetorMessagingService.class).create().get();
        // Joining the worker means onMessageReceived has returned before the page is idled for
        // what it posted.
        Thread worker = new Thread(() -> service.onMessageReceived(message.build()));
        worker.start();
        worker.join();
        page.idle();
    }

    /** The data of the handle events sent so far. */
    private List<JSONObject> handled() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        // Each message to the handle callback must be a JSON event named "handle"; its data
        // objects are collected in the order they were sent.
        for (CordovaPage.Message message : page.to(handle)) {
            JSONObject event = new JSONObject(message.payload);
            assertEquals("handle", event.getString("name"));
            events.add(event.getJSONObject("data"));
        }
        return events;
    }

    private static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    private static String text(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void registerAnswersTheTokenPlayServicesIssued() throws Exception {
        // The callback id of register is kept to read its answer.
        String register = page.exec("PelbetorPush", "register", new JSONArray());
        waitUntil("a token", () -> !page.to(register).isEmpty());

        // The answer is the issued token with an "s" in front, and the callback is kept open.
        assertEquals("s" + playServices.tokenOf(app.getPackageName(), SENDER), page.to(register).get(0).payload);
        assertTrue(page.to(register).get(0).keepCallback);
    }

    @Test
    public void notifyPostsANotificationWhoseTapSendsHandleWithItsPayload() throws Exception {
        // notify takes an id, a title, a text and a payload object.
        page.exec("PelbetorPush", "notify", new JSONArray("[21, \"Cita\", \"Mañana\", {\"appointment\": \"a1\"}]"));
        page.exec("PelbetorPush", "notify", new JSONArray("[22, \"Receta\", \"Nueva\", {\"prescription\": \"p2\"}]"));
        assertEquals("Cita", title(notifications().getNotification(21)));
        assertEquals("Nueva", text(notifications().getNotification(22)));

        // Each notification's tap carries its own payload.
        for (int id : new int[]{22, 21}) {
            // The taps go 22 then 21, so the handle events are expected in tap order: p2 first,
            // then a1.
            notifications().getNotification(id).contentIntent.send();
            Intent tap = shadowOf(app).getNextStartedActivity();
            // Each tap opens NotificationActivity, which is expected to be finishing right after
            // its setup.
            Activity target = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
            assertTrue(target.isFinishing());
        }
        page.idle();
        assertEquals("p2", handled().get(0).getString("prescription"));
        assertEquals("a1", handled().get(1).getString("appointment"));

        // A value with a space reaches the page as sent.
        String sent = "{\"from\":\"Dr. Gil\",\"thread\":\"t-7\"}";
        page.exec("PelbetorPush", "notify", new JSONArray("[7, \"Mensaje\", \"Nuevo\", " + sent + "]"));
        notifications().getNotification(7).contentIntent.send();
        Robolectric.buildActivity(NotificationActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        page.idle();
        // Compared as parsed JSON, so key order and spacing don't matter while the "Dr. Gil" value
        // must match.
        assertEquals(JsonParser.parseString(sent), JsonParser.parseString(handled().get(2).toString()));
    }

    @Test
    public void aPushInFrontReachesThePageAsSent() throws Exception {
        String payload = "{\"id\":\"c-1\",\"note\":\"Dr. Gil\"}";
        receive("type", "assistance_taken", "subType", "en curso", "payload", payload);
        assertEquals("en curso", handled().get(0).getString("subType"));
        // The payload comes back as the same string, not as a parsed object.
        assertEquals(payload, handled().get(0).get("payload"));
    }

    @Test
    public void clearNotificationAndClearNotificationsRemoveThem() throws Exception {
        for (int id = 31; id <= 33; id++) {
            page.exec("PelbetorPush", "notify", new JSONArray("[" + id + ", \"t\", \"b\", {}]"));
        }
        String clear = page.exec("PelbetorPush", "clearNotification", new JSONArray("[32]"));
        // The clear call answers ok, and one of the three notifications is gone, leaving 2.
        assertTrue(page.to(clear).get(0).ok);
        assertNull(notifications().getNotification(32));
        assertEquals(2, notifications().size());

        page.exec("PelbetorPush", "clearNotifications", new JSONArray());
        assertEquals(0, notifications().size());
    }

    @Test
    public void eachPushTypeGoesToTheAppInFrontOrToANotificationBehindIt() throws Exception {
        String[] toTheApp = {"assistance_taken", "assistance_critical_emergency", "assistance_end", "assistance_to_appointment",
                "assistance_to_online", "assistance_to_face_to_face", "app_logout", "app_reload"};
        for (String type : toTheApp) {
            receive("type", type, "subType", "infirmary");
        }
        // In front, each of the 8 types gives one handle event, in order, and no notification.
        assertEquals(toTheApp.length, handled().size());
        for (int i = 0; i < toTheApp.length; i++) {
            assertEquals(toTheApp[i], handled().get(i).getString("type"));
        }
        assertEquals(0, notifications().size());

        // Pausing and stopping the activity puts the app behind for the pushes below.
        page.controller.pause().stop();
        receive("type", "inbox", "display", "{\"header\":\"Mensaje\",\"body\":\"Tiene un mensaje\"}");
        receive("type", "custom", "display", "{\"header\":\"Aviso\",\"body\":\"Revise su perfil\"}");
        receive("type", "treatment_alarm", "display", "{\"name\":\"Ibuprofeno\"}");
        receive("type", "tracing_poll", "display", "{\"name\":\"Dolor\"}");
        for (String type : toTheApp) {
            receive("type", type, "subType", "infirmary");
        }
        // Still 8 events, so nothing received in the background reaches the page.
        assertEquals(toTheApp.length, handled().size());
        assertEquals("Tiene un mensaje", text(notifications().getNotification(1)));
        assertEquals("Aviso", title(notifications().getNotification(14)));
        assertEquals(app.getString(R.string.treatment_alarm_content, "Ibuprofeno"), text(notifications().getNotification(2)));
        assertEquals(app.getString(R.string.tracing_poll_content, "Dolor"), text(notifications().getNotification(3)));
        // The online-assistance title is the header string formatted with the text for its
        // infirmary subType.
        assertEquals(app.getString(R.string.assistance_to_online_header, app.getString(R.string.assistance_to_online_infirmary)),
                title(notifications().getNotification(8)));
        // Ids 4 to 9: the assistance ones; logout and reload matter only while the app is open.
        assertEquals(4 + 6, notifications().size());
    }

    //region The incoming video call
    private JsonObject call;

    /** A call the doctor's side requested, and its push reaching the app in the background. */
    private void incomingCall() throws Exception {
        // Fixed port 8090, because callStatus builds its URL with that port.
        backend = BackendServer.start(8090);
        call = backend.createVideoCall("u1");
        // The app is sent to the background before the push, so the call arrives behind it.
        page.controller.pause().stop();
        // Bluetooth and location are on.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // The phone is locked: the call screen shows over the lock screen.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        JsonObject payload = new JsonObject();
        // Only these four call fields go into the push payload, plus an expiry 600 s from now in
        // Unix seconds.
        for (String key : new String[]{"id", "user_id", "auth_id", "auth_code"}) {
            payload.add(key, call.get(key));
        }
        payload.addProperty("auth_code_expires_at", System.currentTimeMillis() / 1000 + 600);
        // notId 12 matches CALL_NOTIFICATION, and the display's caller is expected as the
        // notification title.
        receive("type", "video_call_init", "notId", "12", "display", "{\"caller\":\"Dra. Ruiz\"}", "payload", payload.toString());
    }

    private String callStatus() throws Exception {
        // Reads the call from the backend with a token newly issued for u1.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8090/v1/video-calls/" + call.get("id").getAsString()).openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + backend.issueToken("u1", 60));
        String body = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The status sits at data.status.data.path, and its last segment after '/' is returned, so
        // a path ending in /accepted gives "accepted".
        String path = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data")
                .getAsJsonObject("status").getAsJsonObject("data").get("path").getAsString();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Accept on the ringing notification: the call's screen opens and what it asks (camera, microphone, Bluetooth) is allowed. */
    private ActivityController<VideoActivity> accept() throws Exception {
        press(R.id.notification_accept_button);
        // The accept button must start VideoActivity, which is checked before the activity is
        // built with that intent.
        Intent accept = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), accept.getComponent().getClassName());
        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, accept).setup();
        // the screen's own start comes first among the activities started for a result
        shadowOf(screen.get()).getNextStartedActivityForResult();
        // allow(…, 3) answers the screen's three asks in turn.
        DeviceScreens.allow(screen.get(), 3);
        return screen;
    }

    /** The ringing notification's button, as the notification shade shows it, pressed. */
    private void press(int button) throws Exception {
        Notification ringing = notifications().getNotification(CALL_NOTIFICATION);
        // The notification's RemoteViews are inflated into a FrameLayout, so clicking the button
        // fires the pending intent the app set on it.
        View view = ringing.contentView.apply(app, new FrameLayout(app));
        view.findViewById(button).performClick();
    }

    @Test
    public void anIncomingCallInTheBackgroundIsReceivedAndRingsAndAcceptOpensIt() throws Exception {
        incomingCall();

        // Before any answer, the backend reports the call as calling.
        assertEquals("calling", callStatus());
        Notification ringing = notifications().getNotification(CALL_NOTIFICATION);
        assertNotNull(ringing.fullScreenIntent);
        // The ringing must carry a full-screen intent and the insistent flag.
        assertTrue((ringing.flags & Notification.FLAG_INSISTENT) != 0);
        assertEquals("Dra. Ruiz", title(ringing));

        ActivityController<VideoActivity> screen = accept();
        // Joining happens later; the wait lasts until Session lists a connected session.
        waitUntil("the call's session joined", () -> !Session.connectedSessions().isEmpty());

        assertEquals("accepted", callStatus());
        assertEquals(call.get("session_id").getAsString(), Session.connectedSessions().get(0).getSessionId());
        // Accepting removes the ringing notification.
        assertNull(notifications().getNotification(CALL_NOTIFICATION));
        screen.destroy();
    }

    /** Lets the call's time pass until the app has sent that many signals that read so (type, then data), 30 s at most. */
    private void waitForSignals(int count, String signal) throws Exception {
        // Each round sleeps 1 ms of real time, so work off the main looper can progress, and
        // advances the main looper by 10 ms; 3000 rounds at most.
        for (int i = 0; i < 3000 && sentSignals(signal) < count; i++) {
            Thread.sleep(1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // The failure message lists every signal sent so far.
        assertEquals(signal + " in " + Session.sentSignals(), count, sentSignals(signal));
    }

    private static long sentSignals(String signal) {
        // Counts each signal sent so far whose text contains the string, so the counts grow across
        // the whole call.
        return Session.sentSignals().stream().filter(sent -> sent.toString().contains(signal)).count();
    }

    @Test
    public void theDoctorsMeasurementsAreAnsweredInACallAcceptedFromThePush() throws Exception {
        // Start of the device-connected signal; each measurement below adds one, hence the counts
        // 1, 2 and 3.
        String connected = "hm-connected {\"status\":\"true\"";
        VideoMeasurementTest.microphone();
        // The AppStethoscope preference is saved here and put back in finally.
        String appStethoscope = DeviceScreens.preferences().getString("AppStethoscope", "Torlarel");
        FakeStethoscopePeripheral stethoscope = VideoRoomCDVPluginTest.otherStethoscope();
        try {
            incomingCall();
            ActivityController<VideoActivity> screen = accept();
            // The app sends camera-info once the call is up, and only then does the other party
            // join.
            waitForSignals(1, "camera-info");
            Session.otherPartyJoins();

            FakeHealthMonitor.switchOn("HM-1");
            // take-temperature needs one more ask answered on the call screen.
            Session.receiveSignal("take-temperature", "");
            DeviceScreens.allow(screen.get(), 1);
            waitForSignals(1, connected);
            for (int i = 0; i < 3; i++) FakeHealthMonitor.sendTemperature(37.1);
            // Three equal 37.1 readings give three value signals, followed by a final one.
            waitForSignals(3, "{\"value\":37.1,\"timestamp\"");
            waitForSignals(1, "\"final\":true");
            Session.receiveSignal("take-spo2h", "");
            // take-spo2h brings the running connected count to 2.
            waitForSignals(2, connected);
            FakeHealthMonitor.sendSpO2Result(97, 72);
            waitForSignals(1, "{\"spo2h\":97,\"heart_rate\":72");
            // The other stethoscope: its samples are heard in place of the microphone until the recording ends.
            Session.receiveSignal("take-auscultation", "");
            waitForSignals(3, connected);
            VideoRoomCDVPluginTest.recordTone(stethoscope, 20);
            waitForSignals(1, "hm-measurement {\"status\":\"finish\"");
            // The 20 passed to recordTone is expected to give 20 × 512 = 10,240 samples in place
            // of the microphone.
            assertEquals(20 * 512, VideoMeasurementTest.heardInPlaceOfTheMicrophone().length);

            FakeHealthMonitor.switchOff();
            Session.receiveSignal("take-temperature", "");
            // With the monitor off, a new temperature request fails with device-off.
            waitForSignals(1, "hm-connection-fail {\"status\":\"device-off\"");
            screen.destroy();
        } finally {
            // Put back, and the stethoscope tool uninitialized, even when a step fails.
            DeviceScreens.preferences().set("AppStethoscope", appStethoscope);
            StethoscopeTool.unInit();
        }
    }

    @Test
    public void rejectHangsTheCallUp() throws Exception {
        incomingCall();

        press(R.id.notification_cancel_button);
        // Firebase's own service starts come first; Reject's is the last one.
        Intent reject = null;
        // The loop keeps only the last started service.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            reject = started;
        }
        assertEquals(NotificationIntentService.class.getName(), reject.getComponent().getClassName());
        // Runs the reject intent in a service built for it, with start id 1.
        Robolectric.buildService(NotificationIntentService.class, reject).create().startCommand(0, 1);
        waitUntil("the call hung up", () -> {
            // A BooleanSupplier can't throw a checked exception, so an HTTP failure is rethrown
            // unchecked.
            try {
                return "finished".equals(callStatus());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The ringing notification must be gone once the call is finished.
        waitUntil("the ringing stopped", () -> notifications().getNotification(CALL_NOTIFICATION) == null);
    }

    @Test
    public void aCallEndPushStopsTheRingingAndClosesTheCallScreen() throws Exception {
        incomingCall();
        // The intent saved in the full-screen PendingIntent opens the call screen directly,
        // without pressing a button.
        Intent fullScreen = shadowOf(notifications().getNotification(CALL_NOTIFICATION).fullScreenIntent).getSavedIntent();
        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, fullScreen).setup();
        assertEquals("Dra. Ruiz", ((TextView) screen.get().findViewById(R.id.waiting_call_caller)).getText().toString());

        // A video_call_end push with notId 13.
        receive("type", "video_call_end", "notId", "13");

        assertNull(notifications().getNotification(CALL_NOTIFICATION));
        assertEquals(app.getString(R.string.video_call_end_header), title(notifications().getNotification(13)));
        // The end push finishes the open call screen, and the ringing is replaced by an end
        // notification under id 13.
        assertTrue(screen.get().isFinishing());
        screen.destroy();
    }
    //endregion
}
