package com.pelbetor.cordova.plugin.videoroom;

import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.LocationManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.opentok.android.Session;
import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.container.DeviceScreens;
import com.pelbetor.videoconsultamedica.CordovaPage;
import com.torlarel.lib.FakeTorlaRelStethoscope;
import com.zendatro.whealthService.FakeHealthMonitor;

import org.json.JSONArray;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.MiddlewareServer;
import zalvotia.net.cn.iweightlibrary.wby.WBYService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Measurements the doctor asks for during the video call, from the app's start: the page starts the
 * room through the bridge, the doctor's signals come through the video stand-in and the devices'
 * stand-ins answer; what the app sends back is read from the stand-in's sent signals.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoMeasurementTest {
    /**
     * Every sample the fake microphone yields; audio fed in place of the microphone must never
     * contain this value, or trimming would cut into it.
     */
    static final short MICROPHONE = 7777;
    /**
     * Static so it is started at most once for the whole class, the first time the auscultation
     * test runs, and stopped after all tests.
     */
    private static MiddlewareServer middleware;

    private DeviceScreens screens;
    private BackendServer backend;
    private CordovaPage page;
    /**
     * Created in setUp so the app's bind to the service reaches this same instance, which the
     * weight test then starts and tearDown destroys.
     */
    private ServiceController<WBYService> scale;
    /**
     * Set only by the auscultation test; it stays null elsewhere, which is why tearDown checks it.
     */
    private FakeTorlaRelStethoscope stethoscope;

    @Before
    public void setUp() throws Exception {
        // Clears the recorded signals and audio first, since sent() and measures() read the whole
        // list and would count a previous test's replies.
        Session.reset();
        // Installed before the room starts, so every audio read in the call returns the steady
        // value.
        microphone();
        screens = new DeviceScreens();
        backend = screens.backend;
        page = screens.page;
        // The client id "1" is the one passed as the last start argument.
        backend.putClientConfig("1", JsonParser.parseString("{\"medical_devices\":[\"dc1\",\"nutricenter\",\"stethoscope\"]}").getAsJsonObject());
        // The backend's session id is what the room is started with.
        String sessionId = backend.createVideoCall("p-1").get("session_id").getAsString();
        String url = "http://127.0.0.1:" + backend.getPort() + "/";
        Application app = page.activity.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        scale = Robolectric.buildService(WBYService.class).create();
        // Any bind to the scale service's component is answered with the binder of the service
        // created just above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WBYService.class), scale.get().onBind(new Intent()));
        // Listeners are registered before start so events raised while starting are not missed.
        for (String event : new String[]{"authLost", "hangupButtonPushed", "publisherConnected", "videoCallEndWithError", "subscriberDisconnected"}) {
            page.exec("PelbetorVideoRoom", "on", new JSONArray().put(event));
        }
        // The token lasts 3600 seconds and its expiry is given in epoch seconds, now plus 3600;
        // the last two arguments are the patient id used for the call and the client id whose
        // config was set.
        page.exec("PelbetorVideoRoom", "start", new JSONArray().put(url).put("key-1").put(sessionId).put("Sin conexión").put(0)
                .put(backend.issueToken("p-1", 3600)).put(System.currentTimeMillis() / 1000 + 3600).put("p-1").put("1"));
        screens.grantAsked();
        screens.allow(1);
        // The first camera-info shows the room is up; the USB camera test reads this first report.
        waitFor(() -> !sent("camera-info").isEmpty());
        Session.otherPartyJoins();
    }

    @After
    public void tearDown() throws Exception {
        if (stethoscope != null) stethoscope.switchOff();
        page.exec("PelbetorVideoRoom", "finish", new JSONArray());
        WBYService.switchOff();
        scale.destroy();
        screens.stop();
        Session.reset();
    }

    @AfterClass
    public static void stopMiddleware() {
        if (middleware != null) middleware.stop();
        middleware = null;
    }

    /** The microphone, as Robolectric's AudioRecord gives it: a steady MICROPHONE. */
    public static void microphone() {
        // Fills exactly the requested slice and reports the whole size as read, so recording never
        // runs short.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offset, int size, boolean isBlocking) {
                Arrays.fill(audioData, offset, offset + size, MICROPHONE);
                return size;
            }
        });
    }

    /** What the other party heard in place of the microphone, which it heard before and after. */
    public static short[] heardInPlaceOfTheMicrophone() {
        short[] heard = Session.heardAudio();
        int first = 0;
        int last = heard.length - 1;
        while (first < heard.length && heard[first] == MICROPHONE) first++;
        while (last >= 0 && heard[last] == MICROPHONE) last--;
        // For heard [7777, 7777, 5, 6, 7777], first becomes 2 and last 3, so [5, 6] is returned;
        // the check needs microphone samples at both ends and at least two other samples between
        // them.
        assertTrue("the microphone, something else, the microphone again", 0 < first && first < last && last < heard.length - 1);
        return Arrays.copyOfRange(heard, first, last + 1);
    }

    /** Lets the app's time pass on the main looper and real time for the stand-ins' threads, a minute at most. */
    private void waitFor(BooleanSupplier condition) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        List<Session.Signal> sent = Session.sentSignals();
        // On timeout the failure shows the last five signals sent, or fewer if fewer were sent.
        assertTrue("last sent " + sent.subList(Math.max(0, sent.size() - 5), sent.size()), condition.getAsBoolean());
    }

    /** The doctor's signal, once the app has taken it in. */
    private void doctorSends(String signal) {
        // The signal carries empty data; idling the looper runs what the app posts in response
        // before the test goes on.
        Session.receiveSignal(signal, "");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The data of the signals of that type the app has sent. */
    private static List<JsonObject> sent(String type) {
        List<JsonObject> found = new ArrayList<>();
        for (Session.Signal signal : Session.sentSignals()) {
            // Each matching signal's data is parsed as a JSON object.
            if (signal.type.equals(type)) found.add(JsonParser.parseString(signal.data).getAsJsonObject());
        }
        return found;
    }

    /** The values of the hm-measurement signals of one measurement type. */
    private static List<JsonObject> measures(String measurementType) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject measure : sent("hm-measurement")) {
            // Signals without a measurement_type, or of another type, are skipped; only the nested
            // data object is kept.
            if (measure.has("measurement_type") && measure.get("measurement_type").getAsString().equals(measurementType)) {
                found.add(measure.getAsJsonObject("data"));
            }
        }
        return found;
    }

    private static boolean connected(int times) {
        // Counts only connections reported as "true" and needs an exact match, so connected(1)
        // turns false once a second connection is sent.
        return sent("hm-connected").stream().filter(s -> s.get("status").getAsString().equals("true")).count() == times;
    }

    @Test
    public void temperatureIsTakenOnceTheRoomAsksForStorageAndEndsOnThreeSteadyReadings() throws Exception {
        FakeHealthMonitor.switchOn("HM-1");
        doctorSends("take-temperature");
        Fragment room = page.activity.getFragmentManager().findFragmentByTag("VideoRoomViewController");
        // The popup shown after the signal has a single button, which is pressed before the
        // permission request is granted.
        waitFor(() -> room.getChildFragmentManager().findFragmentByTag("POPUP_FRAGMENT_TAG") != null);
        ((DialogFragment) room.getChildFragmentManager().findFragmentByTag("POPUP_FRAGMENT_TAG")).getDialog()
                .findViewById(R.id.generic_dialog_single_button).performClick();
        screens.grantAsked();
        waitFor(() -> connected(1));

        // Index 0 is 36.4 and indexes 1 to 4 are the four 37.1 readings, so index 4 is the third
        // reading unchanged since the change.
        for (double celsius : new double[]{36.4, 37.1, 37.1, 37.1, 37.1}) {
            FakeHealthMonitor.sendTemperature(celsius);
            // Idling after each reading has the app handle them one by one.
            page.idle();
        }
        // One hm-measurement is expected per reading, final or not.
        waitFor(() -> measures("temperature").size() == 5);
        JsonObject last = measures("temperature").get(4);
        assertEquals(37.1, last.get("value").getAsDouble(), 0.0);
        assertTrue(last.get("final").getAsBoolean());
        // The change from 36.4 to 37.1 is not steady: only the third 37.1 after it ends the measure.
        assertTrue(!measures("temperature").get(3).get("final").getAsBoolean());
    }

    @Test
    public void spo2IsSentAndCancelMeasurementStopsTheNextOne() throws Exception {
        FakeHealthMonitor.switchOn("HM-1");
        doctorSends("take-spo2h");
        screens.allow(1);
        waitFor(() -> connected(1));
        FakeHealthMonitor.sendSpO2Result(97, 72);
        waitFor(() -> measures("spo2h").size() == 1);
        assertEquals(97, measures("spo2h").get(0).get("spo2h").getAsInt());
        assertEquals(72, measures("spo2h").get(0).get("heart_rate").getAsInt());

        doctorSends("take-spo2h");
        // The second request has to connect again before the cancel is sent.
        waitFor(() -> connected(2));
        doctorSends("cancel-measurement");
        FakeHealthMonitor.sendSpO2Result(90, 60);
        // Five seconds of app time give the late result 90/60 room to be sent, if it ever were.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, measures("spo2h").size());
    }

    @Test
    public void bloodPressureAsksArmOrWristAndMeasuresThere() throws Exception {
        FakeHealthMonitor.switchOn("HM-1");
        doctorSends("take-blood-pressure");
        Fragment room = page.activity.getFragmentManager().findFragmentByTag("VideoRoomViewController");
        waitFor(() -> room.getChildFragmentManager().findFragmentByTag("PressureSelectionDialogFragment") != null);
        ((DialogFragment) room.getChildFragmentManager().findFragmentByTag("PressureSelectionDialogFragment")).getDialog()
                .findViewById(R.id.dialog_selection_pressure_left_button).performClick();
        screens.allow(1);
        waitFor(() -> connected(1));
        assertEquals("pressure arm", FakeHealthMonitor.getStartedMeasure());

        FakeHealthMonitor.sendPressureResult(128, 84, 70);
        waitFor(() -> measures("blood_pressure").size() == 1);
        JsonObject pressure = measures("blood_pressure").get(0);
        assertEquals(List.of(128, 84, 70), List.of(pressure.get("systolic_pressure").getAsInt(),
                pressure.get("diastolic_pressure").getAsInt(), pressure.get("heart_rate").getAsInt()));
    }

    @Test
    public void ecgWaveGoesInBatchesOf300ThenTheResult() throws Exception {
        FakeHealthMonitor.switchOn("HM-1");
        doctorSends("take-ecg");
        screens.allow(1);
        waitFor(() -> connected(1));
        float[] wave = new float[310];
        // Samples run 0.4, 1.4, … 49.4 and repeat every 50; sample 49 is 49.4, read as the int 49.
        for (int i = 0; i < wave.length; i++) wave[i] = i % 50 + 0.4f;
        FakeHealthMonitor.sendEcgWave(wave);
        FakeHealthMonitor.sendEcgResult(900, 700, 75, 45, 2, 16, 30000);
        // 310 samples give one batch of 300, one of 10, and then the result, three measures in
        // all.
        waitFor(() -> measures("ecg").size() == 3);

        List<JsonObject> ecg = measures("ecg");
        assertEquals(300, ecg.get(0).getAsJsonArray("wave_array").size());
        assertEquals(49, ecg.get(0).getAsJsonArray("wave_array").get(49).getAsInt());
        assertEquals(10, ecg.get(1).getAsJsonArray("wave_array").size());
        // Heart rate and hrv are the third and fourth values given to the result.
        assertEquals(List.of(75, 45), List.of(ecg.get(2).get("heart_rate").getAsInt(), ecg.get(2).get("hrv").getAsInt()));
    }

    @Test
    public void weightSendsTheScalesInterimAndFinalWeights() throws Exception {
        doctorSends("take-weight");
        BluetoothAdapter adapter = page.activity.getSystemService(BluetoothManager.class).getAdapter();
        // Waits until the app has begun a Bluetooth LE scan.
        waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // Iterates a copy because a callback may stop the scan and change the registered list
        // while it runs.
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(adapter.getRemoteDevice("C4:7C:8D:6A:11:22"), -60, WBYService.advertise(2));
        }
        Application app = page.activity.getApplication();
        // Robolectric only records started services, so each start carrying a device address is
        // replayed on the scale controller.
        for (Intent it = shadowOf(app).getNextStartedService(); it != null; it = shadowOf(app).getNextStartedService()) {
            if (it.hasExtra("zalvotia.net.cn.fatscale.extra.DEVICE_ADDRESS")) scale.withIntent(it).startCommand(0, 0);
        }
        waitFor(() -> connected(1));

        WBYService.weigh(71.0, 500, 70.2);
        // Polls until the latest weight is marked final; the interim weights come before it.
        waitFor(() -> !measures("weight").isEmpty() && measures("weight").get(measures("weight").size() - 1).get("final").getAsBoolean());
        List<JsonObject> weights = measures("weight");
        // The first weight reported is 70.2 and the final one 71.0 together with bfr.
        assertEquals(70.2, weights.get(0).get("weight").getAsDouble(), 0.0);
        assertEquals(71.0, weights.get(weights.size() - 1).get("weight").getAsDouble(), 0.0);
        assertTrue(weights.get(weights.size() - 1).has("bfr"));
    }

    @Test
    public void auscultationWithTheTorlaRelStethoscopeIsHeardInPlaceOfTheMicrophoneAndEndsWithFinish() throws Exception {
        if (middleware == null) {
            // The port comes from the app's configured server address, so the app reaches this
            // local server.
            middleware = MiddlewareServer.start(URI.create(page.activity.getString(R.string.torlarel_server_address)).getPort(), MiddlewareServer.DEFAULT_DEVICE_KEY);
        }
        // Built with the same device key the middleware was started with.
        stethoscope = new FakeTorlaRelStethoscope("00:11:22:33:44:56", "2.4.0", "6.2.21", "TR-0001", MiddlewareServer.DEFAULT_DEVICE_KEY);
        stethoscope.switchOn();
        doctorSends("take-auscultation");
        screens.allow(3);
        waitFor(() -> connected(1));
        // Authorization with the middleware is done by the time the connection is reported.
        assertTrue(stethoscope.isAuthorized());

        // 48000 samples of 3000·sin(i/7); their magnitude stays at most 3000, below 7777, so
        // trimming never removes stethoscope audio.
        short[] breathing = new short[12000 * 4];
        for (int i = 0; i < breathing.length; i++) breathing[i] = (short) (3000 * Math.sin(i / 7.0));
        stethoscope.setAudio(breathing);
        waitFor(stethoscope::pressButton);
        waitFor(() -> sent("hm-measurement").stream().anyMatch(s -> s.has("status") && s.get("status").getAsString().equals("finish")));
        // A further 100 ms lets trailing audio reach the session before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Every sample the stethoscope streamed, and nothing else, reached the other party.
        Set<Short> fed = new HashSet<>();
        Set<Short> heard = new HashSet<>();
        for (short sample : breathing) fed.add(sample);
        for (short sample : heardInPlaceOfTheMicrophone()) heard.add(sample);
        // The two are sets, so order and repeats are not compared, only which sample values
        // appear.
        assertEquals(fed, heard);
    }

    @Test
    public void aHealthMonitorThatIsOffAnswersConnectionFail() throws Exception {
        // No monitor is switched on in this test, so the request has no device to reach.
        doctorSends("take-temperature");
        screens.allow(1);
        waitFor(() -> !sent("hm-connection-fail").isEmpty());
        assertEquals("device-off", sent("hm-connection-fail").get(0).get("status").getAsString());
        assertTrue(measures("temperature").isEmpty());
    }

    @Test
    public void aUsbCameraPluggedInDuringTheCallIsReported() throws Exception {
        // Before anything is plugged in, only the front camera is reported.
        assertEquals("[\"front\"]", sent("camera-info").get(0).get("devices").toString());
        UsbDevice camera = new UsbDevice.Builder("/dev/bus/usb/001/002", 1, 2, 14, 1, 0, "maker", "camera", "1",
                new UsbConfiguration[0], "serial", false, false, false, false, false).build(new IUsbSerialReader.Default());
        // The device is registered with permission granted before the attach broadcast, which is
        // limited to the app's own package.
        shadowOf((UsbManager) page.activity.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(camera, true);
        page.activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, camera)
                .setPackage(page.activity.getPackageName()));
        // A second camera-info is expected in response to the attach.
        waitFor(() -> sent("camera-info").size() == 2);
        assertEquals("[\"front\",\"usb\"]", sent("camera-info").get(1).get("devices").toString());
    }
}
