package com.pelbetor.cordova.plugin.video;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.webkit.WebView;

import com.opentok.android.BaseVideoCapturer;
import com.opentok.android.Session;
import com.pelbetor.videoconsultamedica.CordovaPage;
import com.pelbetor.videoconsultamedica.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The room inside the app's activity, added as VideoRoomCDVPlugin adds it, with the video stand-in's other party. */
@RunWith(RobolectricTestRunner.class)
public class VideoRoomViewControllerTest {

    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<String> tokenQueries = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private CordovaPage page;
    private VideoRoomViewController room;

    private final VideoInterface videoInterface = new VideoInterface() {
        public void onPublisherConnected() { events.add("publisherConnected"); }
        public void onSubscriberDisconnect() { events.add("subscriberDisconnected"); }
        public void onVideoCallEndWithError() { events.add("videoCallEndWithError"); }
        public void onHangupButtonPush() { events.add("hangupButtonPushed"); }
    };

    /** Grants every permission at once, as the real delegate's chain ends, and records what reaches it. */
    private final VideoMeasurementInterface delegate = new VideoMeasurementInterface() {
        public void checkPermisions() { room.initVideo(); }
        public void setSession(Session session) { }
        public void setCredentials(String token, long expiresAt) { }
        public void sendCamerasInfo(boolean usb) { events.add("cameras usb=" + usb); }
        public void loadViewData() { }
        public void setSessionConnected(boolean value) { }
        public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) { }
        public void onActivityResult(int requestCode, int resultCode, Intent data) { }
        public void sendCameraChangedFail() { events.add("cameraChangedFail"); }
        public void onSignalReceived(String signal) { events.add("signal " + signal); }
    };

    @Before
    public void setUp() throws Exception {
        Session.reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/token", exchange -> {
            tokenQueries.add(exchange.getRequestURI().getQuery());
            byte[] bytes = "{\"token\":\"token-1\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        page = CordovaPage.start();
    }

    @After
    public void tearDown() {
        page.controller.destroy();
        server.stop(0);
        Session.reset();
    }

    private void startRoom() throws Exception {
        WebView webView = CordovaPage.find(page.activity.getWindow().getDecorView(), WebView.class);
        room = new VideoRoomViewController.Builder(page.activity, "http://127.0.0.1:" + server.getAddress().getPort() + "/",
                "key-1", "session-1", videoInterface)
                .setRootView(webView)
                .setAppLogo(page.activity.getDrawable(R.drawable.app_logo))
                .setSubtitles(true)
                .setBadInternetConnectionText("Sin conexión")
                .setVideoMeasureInterface(() -> delegate)
                .build();
        page.activity.getFragmentManager().beginTransaction().add(room, "VideoRoomViewController").commitAllowingStateLoss();
        waitFor("publisherConnected");
    }

    private void waitFor(String event) throws Exception {
        for (int i = 0; i < 50 && !events.contains(event); i++) {
            page.idle();
        }
        assertTrue(event + " in " + events, events.contains(event));
    }

    @Test
    public void startJoinsTheSessionAndTheOtherPartyComesSpeaksAndGoes() throws Exception {
        startRoom();
        assertEquals("session_id=session-1", tokenQueries.get(0));
        assertEquals(1, Session.connectedSessions().get(0).getPublishers().size());
        assertTrue(room.initialized);

        Session.otherPartyJoins();
        page.idle();
        assertTrue(page.screenTexts().contains("Other party"));
        Session.otherPartySays("Buenos días");
        page.idle();
        assertTrue(page.screenTexts().contains("Buenos días"));

        Session.otherPartyLeaves();
        waitFor("subscriberDisconnected");
        assertFalse(page.screenTexts().contains("Other party"));
    }

    @Test
    public void hangingUpAndALostConnectionAreReported() throws Exception {
        startRoom();
        page.activity.findViewById(R.id.video_hangup_button).performClick();
        assertTrue(events.contains("hangupButtonPushed"));

        Session.dropConnection();
        waitFor("videoCallEndWithError");
    }

    @Test
    public void theRoomKeepsChangeCameraAndHandsOtherSignalsToTheDelegate() throws Exception {
        startRoom();
        Session.receiveSignal("take-spo2h", "");
        Session.receiveSignal("change-camera", "");
        page.idle();

        assertTrue(events.contains("signal take-spo2h"));
        assertFalse(events.contains("signal change-camera"));
        // No USB camera to change to: the doctor's side is told.
        assertTrue(events.contains("cameraChangedFail"));
    }

    @Test
    public void changeCameraSwitchesToTheUsbCamera() throws Exception {
        UsbDevice camera = new UsbDevice.Builder("/dev/bus/usb/001/002", 1, 2, 14, 1, 0, "maker", "camera", "1",
                new UsbConfiguration[0], "serial", false, false, false, false, false).build(new IUsbSerialReader.Default());
        UsbManager usbManager = (UsbManager) page.activity.getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(camera, true);
        startRoom();
        waitFor("cameras usb=true");

        Session.receiveSignal("change-camera", "");
        page.idle();

        BaseVideoCapturer capturer = Session.connectedSessions().get(0).getPublishers().get(0).getCapturer();
        assertEquals(10, ((BaseVideoCapturer.CaptureSwitch) capturer).getCameraIndex());
        assertFalse(events.contains("cameraChangedFail"));
    }
}
