/*
 * Drives the video room plugin end to end under Robolectric. Each test builds a DeviceScreens,
 * whose backend and CordovaPage it uses, and creates a video call for "p-1". It then registers
 * five plugin events before anything else runs. Tests call start through the page's bridge, answer
 * the permission request and the room's Bluetooth ask, and step the main looper until the expected
 * event shows up among the page's kept-callback messages. Session holds static state (connected
 * sessions, sent signals) that would carry over between tests, so it is reset both before and
 * after each test.
 */
package com.pelbetor.cordova.plugin.videoroom;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.opentok.android.BaseVideoCapturer;
import com.opentok.android.Session;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorUnauthorizedException;
import com.pelbetor.cordova.plugin.logic.rest.RestServices;
import com.pelbetor.cordova.plugin.logic.stethoscope.StethoscopeManager;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.container.DeviceScreens;
import com.pelbetor.videoconsultamedica.CordovaPage;
import com.pelbetor.videoconsultamedica.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import lt.zenvenix.obj.Constants;
import lt.zenvenix.stethoscope.FakeStethoscopePeripheral;
import lt.zenvenix.stethoscope.StethoscopeTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video room from the app's start, through the bridge, with the backend and video stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VideoRoomCDVPluginTest {
    /**
     * CordovaPage builds each callback id from this name plus a running count. The five "on" calls
     * in setUp take "PelbetorVideoRoom1" to "PelbetorVideoRoom5", so the first start of a test
     * answers to "PelbetorVideoRoom6".
     */
    private static final String SERVICE = "PelbetorVideoRoom";

    /**
     * Rebuilt for every test in setUp; backend and page are taken from this object rather than
     * built apart.
     */
    private DeviceScreens screens;
    private BackendServer backend;
    private CordovaPage page;
    /**
     * The backend's record of the video call; start passes its session_id to the room.
     */
    private JsonObject call;

    @Before
    public void setUp() throws Exception {
        // Drops sessions and signals that an earlier test in the same JVM may have left in
        // Session's static state.
        Session.reset();
        screens = new DeviceScreens();
        backend = screens.backend;
        page = screens.page;
        // Must come before start, which reads the session id from this call.
        call = backend.createVideoCall("p-1");
        // Registers each event name with the plugin's "on" action before start, so events raised
        // while starting are already delivered; events() later finds them by their name field.
        for (String event : new String[]{"authLost", "hangupButtonPushed", "publisherConnected", "videoCallEndWithError", "subscriberDisconnected"}) {
            page.exec(SERVICE, "on", new JSONArray().put(event));
        }
    }

    @After
    public void tearDown() throws Exception {
        // Sent whether or not the test started or already finished a room, so no room outlives the
        // test when screens.stop() runs.
        page.exec(SERVICE, "finish", new JSONArray());
        screens.stop();
        Session.reset();
    }

    /**
     * Base address with a trailing slash; tests append paths such as "v1/server-time" to it.
     */
    private String url() {
        return "http://127.0.0.1:" + backend.getPort() + "/";
    }

    /** The page's start call, then the system's answer to the plugin's permission request and the room's Bluetooth ask, allowed. */
    private String start(String token, long expiresAt) throws Exception {
        // Positional arguments: the session id comes from the call made in setUp, and the token
        // and the expiry (seconds since the epoch) come from the caller.
        JSONArray args = new JSONArray().put(url()).put("key-1").put(call.get("session_id").getAsString())
                .put("Sin conexión").put(1).put(token).put(expiresAt).put("p-1").put("1");
        String callback = page.exec(SERVICE, "start", args);
        // The permission answer can only follow exec, because start is what raises the request;
        // allow(1) then answers the room's Bluetooth ask.
        screens.grantAsked();
        screens.allow(1);
        return callback;
    }

    private String startInRoom() throws Exception {
        // The expiry is an hour ahead in epoch seconds, e.g. 1,700,000,000 becomes 1,700,003,600,
        // so no token timer fires during a test.
        String callback = start(backend.issueToken("p-1", 3600), System.currentTimeMillis() / 1000 + 3600);
        // publisherConnected marks the room as joined; every test that uses this helper starts
        // from that point.
        waitFor("publisherConnected");
        return callback;
    }

    private void waitFor(String event) throws Exception {
        // Up to 200 steps of 20 ms looper time, 4 s in all, each followed by page.idle(), which
        // drains the bridge five times with 20 ms real sleeps.
        for (int i = 0; i < 200 && !events().contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            page.idle();
        }
        // The failure message lists the events that did arrive, so a timeout shows how far the
        // room got.
        assertTrue(event + " in " + events(), events().contains(event));
    }

    /** The room's signals of this type sent so far. */
    private static String sent(String type) {
        // Filtering a copy leaves the list that Session returns untouched.
        List<Session.Signal> signals = new ArrayList<>(Session.sentSignals());
        signals.removeIf(signal -> !signal.type.equals(type));
        // Tests match on this text with contains, so a check depends on how a signal prints.
        return signals.toString();
    }

    /** The names of the events sent so far. */
    private List<String> events() throws Exception {
        List<String> list = new ArrayList<>();
        for (CordovaPage.Message message : page.messages) {
            // Only messages that keep their callback count as events. A kept payload without a
            // "name" field makes getString throw JSONException.
            if (message.keepCallback) {
                list.add(new JSONObject(message.payload).getString("name"));
            }
        }
        return list;
    }

    @Test
    public void startJoinsTheRoomAndASecondStartIsRefused() throws Exception {
        String first = startInRoom();
        assertTrue(page.to(first).get(0).ok);
        // Exactly one session is connected after a single start.
        assertEquals(1, Session.connectedSessions().size());

        // A second start, with another session id, while the first room is still joined is
        // answered with an error.
        String second = page.exec(SERVICE, "start", new JSONArray().put(url()).put("key-1").put("s-2").put("x").put(0)
                .put("t").put(0).put("p-1").put("1"));
        assertFalse(page.to(second).get(0).ok);
        assertTrue(page.to(second).get(0).payload.contains("already initialized"));
    }

    @Test
    public void theOtherPartyJoiningShowsItWithSubtitlesAndLeavingSendsSubscriberDisconnected() throws Exception {
        startInRoom();
        // Each signal is followed by page.idle() so the room's screen updates before the visible
        // texts are read.
        Session.otherPartyJoins();
        page.idle();
        assertTrue(page.screenTexts().contains("Other party"));
        Session.otherPartySays("Buenos días");
        page.idle();
        assertTrue(page.screenTexts().contains("Buenos días"));

        Session.otherPartyLeaves();
        // waitFor rather than a single idle, because the disconnect event may need looper time
        // before it is sent.
        waitFor("subscriberDisconnected");
        assertFalse(page.screenTexts().contains("Other party"));
    }

    @Test
    public void aLostConnectionSendsVideoCallEndWithErrorAndLeavesTheRoom() throws Exception {
        startInRoom();
        Session.dropConnection();
        waitFor("videoCallEndWithError");
        // Lets the room finish leaving after the error event before the session list is checked.
        page.idle();
        assertTrue(Session.connectedSessions().isEmpty());
    }

    @Test
    public void hangingUpSendsHangupButtonPushedAndFinishLeavesTheRoom() throws Exception {
        startInRoom();
        // The hangup click only raises the event; the room is left only by the finish call that
        // follows.
        page.activity.findViewById(R.id.video_hangup_button).performClick();
        waitFor("hangupButtonPushed");

        String callback = page.exec(SERVICE, "finish", new JSONArray());
        page.idle();
        assertTrue(page.to(callback).get(0).ok);
        assertTrue(Session.connectedSessions().isEmpty());
        // The room's fragment, found by its tag, must be gone once finish has run.
        assertEquals(null, page.activity.getFragmentManager().findFragmentByTag("VideoRoomViewController"));
    }

    @Test
    public void setCredentialsHandsTheTokenAndItsExpiryToTheRoomsDelegate() throws Exception {
        startInRoom();
        // A token with lifetime 0 and an expiry ten seconds in the past replaces the valid one
        // from startInRoom.
        String expired = backend.issueToken("p-1", 0);
        String callback = page.exec(SERVICE, "setCredentials", new JSONArray().put(expired).put(System.currentTimeMillis() / 1000 - 10));
        assertTrue(page.to(callback).get(0).ok);
        // The delegate's token timer runs on the new expiry, and the backend calls carry the new token.
        waitFor("authLost");
        // A data-source call made after the swap is refused as unauthorized.
        assertThrows(PelbetorUnauthorizedException.class, () -> RestServices.providesMeasurementsDataSource(page.activity)
                .getServerTime(url() + "v1/server-time"));
    }

    @Test
    public void theRoomChangesTheCameraAndHandsOtherSignalsToTheDelegate() throws Exception {
        startInRoom();
        // Before any USB camera is attached, a change-camera request is answered with a
        // camera-changed-error signal.
        Session.receiveSignal("change-camera", "");
        page.idle();
        assertTrue(sent("camera-changed-error").contains("camera-changed-error"));

        // A USB camera is plugged in: the doctor is told, and change-camera switches to it.
        UsbDevice camera = new UsbDevice.Builder("/dev/bus/usb/001/002", 1, 2, 14, 1, 0, "maker", "camera", "1",
                new UsbConfiguration[0], "serial", false, false, false, false, false).build(new IUsbSerialReader.Default());
        // The shadow UsbManager must list the device, with permission granted, before the attach
        // broadcast reaches the room.
        shadowOf((UsbManager) page.activity.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(camera, true);
        page.activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
        page.idle();
        assertTrue(sent("camera-info"), sent("camera-info").contains("usb"));
        Session.receiveSignal("change-camera", "");
        page.idle();
        // Takes the first publisher of the only connected session; its capturer must implement
        // CaptureSwitch for the cast to succeed.
        BaseVideoCapturer capturer = Session.connectedSessions().get(0).getPublishers().get(0).getCapturer();
        assertEquals(10, ((BaseVideoCapturer.CaptureSwitch) capturer).getCameraIndex());

        // A measurement signal reaches the delegate, which shows the device connecting.
        Session.receiveSignal("take-spo2h", "");
        page.idle();
        // The take-spo2h signal has to make the video_home_doctor view visible.
        assertEquals(View.VISIBLE, page.activity.findViewById(R.id.video_home_doctor).getVisibility());
    }

    /** The stethoscope that is not TorlaRel, chosen in the settings (the caller puts the old choice back) and advertising. */
    public static FakeStethoscopePeripheral otherStethoscope() throws Exception {
        // Writing "Generic" selects the other stethoscope. The setting persists, so the caller
        // saves and restores it.
        DeviceScreens.preferences().set("AppStethoscope", "Generic");
        FakeStethoscopePeripheral stethoscope = new FakeStethoscopePeripheral("00:11:22:33:44:55", "SN0123456789DEV00001AKEY0001", 87, 4, Constants.ECHO_MODE_HS);
        // Advertising makes the peripheral visible to a scan started later by the room.
        stethoscope.advertise();
        return stethoscope;
    }

    /**
     * A 100 Hz sound the stethoscope sends while it records, packets of 256 samples at 8 kHz every
     * 32 ms (100 packets: 3.2 s), then the time the recording takes to end (RECORD_TIME).
     */
    public static void recordTone(FakeStethoscopePeripheral stethoscope, int packets) {
        // packets × 256 samples, e.g. 100 packets give 25,600 samples, which is 3.2 s at 8 kHz.
        short[] sound = new short[packets * 256];
        // A 100 Hz sine of amplitude 3000 at 8000 samples a second: 80 samples per cycle, 200 zero
        // crossings a second.
        for (int i = 0; i < sound.length; i++) sound[i] = (short) (3000 * Math.sin(2 * Math.PI * 100 * i / 8000.0));
        for (int start = 0; start < sound.length; start += 256) {
            // Each packet takes the 256 samples from start; sendAudio must accept every one.
            assertTrue(stethoscope.sendAudio(FakeStethoscopePeripheral.packet(sound, start)));
            // 32 ms of looper time per packet matches 256 / 8000 s, so audio arrives at its real
            // pace.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(32));
        }
        // After the last packet, RECORD_TIME ms more lets the recording reach its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StethoscopeManager.RECORD_TIME));
    }

    @Test
    public void theOtherStethoscopesSoundIsHeardInPlaceOfTheMicrophoneWhileItRecords() throws Exception {
        VideoMeasurementTest.microphone();
        // The current choice, with "Torlarel" as the default when unset, is restored in the
        // finally block.
        String appStethoscope = DeviceScreens.preferences().getString("AppStethoscope", "Torlarel");
        FakeStethoscopePeripheral stethoscope = otherStethoscope();
        // The finally block restores the setting and uninitialises StethoscopeTool even when an
        // assertion fails.
        try {
            startInRoom();
            Session.otherPartyJoins();
            // The doctor's auscultation request comes after the other party joins; allow(1)
            // answers the room's Bluetooth ask.
            Session.receiveSignal("take-auscultation", "");
            screens.allow(1);
            // Up to 300 rounds of 20 ms looper time plus 5 ms real sleep, until an hm-connected
            // signal containing "true" has been sent.
            for (int i = 0; i < 300 && !sent("hm-connected").contains("true"); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(5);
            }
            assertTrue(sent("hm-connected").contains("true"));
            assertTrue(page.activity.findViewById(R.id.video_home_doctor_indicator).isActivated());
            // 100 packets: 3.2 s of tone.
            recordTone(stethoscope, 100);

            short[] heard = VideoMeasurementTest.heardInPlaceOfTheMicrophone();
            int crossings = 0;
            int loudest = 0;
            for (int i = 1; i < heard.length; i++) {
                // Counts sign changes between neighbouring samples; loudest keeps the highest
                // positive sample.
                crossings += (heard[i - 1] < 0) != (heard[i] < 0) ? 1 : 0;
                loudest = Math.max(loudest, heard[i]);
            }
            // Expected crossings: 2 per cycle × 100 Hz × 3.2 s = 640, give or take 10.
            assertEquals(2 * 100 * 3.2, crossings, 10);
            // The peak must stay near the tone's amplitude of 3000, within 300.
            assertEquals(3000, loudest, 300);
            // The recording's end reaches the doctor and takes the measuring indicator off.
            assertTrue(sent("hm-measurement"), sent("hm-measurement").contains("finish"));
            assertFalse(page.activity.findViewById(R.id.video_home_doctor_indicator).isActivated());
        } finally {
            DeviceScreens.preferences().set("AppStethoscope", appStethoscope);
            StethoscopeTool.unInit();
        }
    }

    @Test
    public void anExpiredTokenSendsAuthLost() throws Exception {
        // The token has already expired when the room starts, so authLost is awaited without
        // publisherConnected.
        start(backend.issueToken("p-1", 0), System.currentTimeMillis() / 1000 - 10);
        waitFor("authLost");
    }
}
