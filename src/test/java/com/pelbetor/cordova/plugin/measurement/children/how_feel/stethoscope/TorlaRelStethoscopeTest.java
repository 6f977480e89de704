/*
 * Drives the stethoscope screens for TorlaRel devices, starting from the measurement plugin's
 * start call with a stethoscope link inside the app's activity. setUp builds a DeviceScreens,
 * lists the stethoscope in the client config, and starts one MiddlewareServer for the class on the
 * port from the app's server-address string. It then enables location and creates a
 * FakeTorlaRelStethoscope with the middleware's device key. Tests open the home through
 * openStethoscopeToMeasure, record examination points through examine by pressing the device's
 * button, and count POST visit requests on the middleware. The dialogs are found in the home's
 * child fragment manager. The private waitFor advances the main looper in steps while sleeping in
 * real time, so the app's background threads and the servers can answer.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.GenericDialogFragment;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.TorlarelData;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.TorlarelMeasureDTO;
import com.pelbetor.cordova.plugin.measurement.MeasurementViewController;
import com.pelbetor.cordova.plugin.measurement.children.TakeCareMenuViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.MeasureTutorialDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.container.DeviceScreens;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.home.StethoscopeHomeViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.measure_success.StethoscopeSuccessDialogViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.measuring.TorlaRelMeasuringDialogViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.measuring.TorlaRelOnDialogViewController;
import com.pelbetor.videoconsultamedica.CordovaPage;
import com.torlarel.lib.FakeTorlaRelStethoscope;
import com.torlarel.ui.LungsExaminationView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.MiddlewareServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The TorlaRel stethoscope's screens from the app's start (the measurement screen, a link to the
 * stethoscope), inside MainActivity, against the backend stand-in (token service, measures), the
 * middleware stand-in and the stethoscope stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TorlaRelStethoscopeTest {
    /**
     * Shared by every test of the class: started by the first setUp that finds it null and stopped
     * in stopMiddleware. Upload counts are always compared with a count taken earlier, never with
     * zero.
     */
    private static MiddlewareServer middleware;

    private DeviceScreens screens;
    private BackendServer backend;
    private CordovaPage page;
    /**
     * One test replaces it with a device on an older firmware; tearDown switches off whichever
     * device is current.
     */
    private FakeTorlaRelStethoscope device;

    @Before
    public void setUp() throws Exception {
        screens = new DeviceScreens();
        backend = screens.backend;
        page = screens.page;
        backend.putClientConfig("1", JsonParser.parseString("{\"medical_devices\":[\"stethoscope\"]}").getAsJsonObject());
        // At the SDK's server address setting; another run on this machine may hold the port a while
        for (long end = System.currentTimeMillis() + 600000; middleware == null; Thread.sleep(1000)) {
            try {
                // The port comes from the app's own server-address string, so the app's client
                // reaches this server.
                URI address = URI.create(page.activity.getString(R.string.torlarel_server_address));
                middleware = MiddlewareServer.start(address.getPort(), MiddlewareServer.DEFAULT_DEVICE_KEY);
            } catch (java.net.BindException e) {
                assertTrue("middleware port busy", System.currentTimeMillis() < end);
            }
        }
        shadowOf((LocationManager) page.activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // The same key as the middleware, so the device can be authorized. The update test swaps
        // in firmware "6.1.0" to get an update offer.
        device = new FakeTorlaRelStethoscope("00:11:22:33:44:55", "2.4.0", "6.2.21", "TR-0001", MiddlewareServer.DEFAULT_DEVICE_KEY);
    }

    @After
    public void tearDown() throws Exception {
        device.switchOff();
        screens.stop();
    }

    @AfterClass
    public static void stopMiddleware() {
        // It stays null when no setUp got as far as starting the server.
        if (middleware != null) middleware.stop();
        middleware = null;
    }

    //region Jobs
    @Test
    public void connectsAfterTheTurnOnDialog() throws Exception {
        StethoscopeHomeViewController home = openStethoscopeToMeasure();

        // The home is opened while the device is still off, so the turn-on dialog must appear
        // before the connect button is pressed.
        waitFor(() -> dialog(home, TorlaRelOnDialogViewController.class) != null);
        device.switchOn();
        click(dialog(home, TorlaRelOnDialogViewController.class).getView(), R.id.dialog_torlarel_connect_button);

        waitFor(() -> dialog(home, TorlaRelMeasuringDialogViewController.class) != null);
        assertTrue(texts(dialog(home, TorlaRelMeasuringDialogViewController.class)).contains(page.activity.getString(R.string.torlarel_measuring_subtitle)));
        // Authorization happens against the middleware with the shared device key.
        assertTrue(device.isAuthorized());
    }

    @Test
    public void lungsExaminationPointByPointShowsTheResultWithItsLegend() throws Exception {
        StethoscopeHomeViewController home = connected();

        // Eight points, all with breathing audio.
        examine(home, BREATHING, BREATHING, BREATHING, BREATHING, BREATHING, BREATHING, BREATHING, BREATHING);

        StethoscopeSuccessDialogViewController result = dialog(home, StethoscopeSuccessDialogViewController.class);
        assertEquals(page.activity.getString(R.string.stethoscope_no_alarm_result), texts(result.getView(), R.id.torlarel_success_subtitle_textview));
        // The legend must hold exactly one text, the no-alarm result, and no redo button is shown.
        assertEquals(List.of(page.activity.getString(R.string.stethoscope_no_alarm_result)), texts(result.getView(), R.id.torlarel_success_llLegend));
        assertEquals(View.GONE, result.getView().findViewById(R.id.measuring_redo_button).getVisibility());
    }

    @Test
    public void theResultIsStoredAndTheHomeTakesItAsTheLastOne() throws Exception {
        StethoscopeHomeViewController home = connected();
        examine(home, BREATHING, BREATHING, BREATHING, BREATHING, BREATHING, BREATHING, BREATHING, BREATHING);
        click(dialog(home, StethoscopeSuccessDialogViewController.class).getView(), R.id.measuring_cancel_button);
        waitFor(() -> root().findFragment() instanceof TakeCareMenuViewController);

        // The visit id is the last path segment of the last upload; for example "POST
        // /v2/pulmonary/visit/123" gives "123".
        String visit = lastUpload().replaceAll(".*/", "");
        List<TorlarelMeasureDTO> stored = screens.managers.getMeasurementsManager().getTorlarel(true).getResponseData().getMeasuresDTOs();
        // The newest stored measure from getTorlarel(true) must carry that visit as its external
        // id.
        assertEquals(visit, stored.get(0).getMeasure().getExternalId());

        // The stethoscope's button of the menu: its home reads the last one, and with a last
        // examination taking a measure skips the tutorial and connects
        ArrayList<View> button = new ArrayList<>();
        root().getView().findViewsWithText(button, page.activity.getString(R.string.stethoscope), View.FIND_VIEWS_WITH_TEXT);
        View tap = button.get(0);
        while (!tap.hasOnClickListeners()) tap = (View) tap.getParent();
        tap.performClick();
        // The home's last measure is only visible through its private field, so the wait goes
        // through lastOne.
        waitFor(() -> home() != null && lastOne(home()) instanceof TorlarelData);
        assertEquals(visit, ((TorlarelData) lastOne(home())).getExternalId());
        click(home().getView(), R.id.measure_home_take_button);
        waitFor(() -> dialog(home(), TorlaRelMeasuringDialogViewController.class) != null);
        assertEquals(null, dialog(home(), MeasureTutorialDialogFragment.class));
    }

    @Test
    public void aResultWithoutSignalIsRedone() throws Exception {
        StethoscopeHomeViewController home = connected();
        // The third point gets NOISE, which is loud enough to record but has no breathing, so the
        // result asks for a redo.
        examine(home, BREATHING, BREATHING, NOISE, BREATHING, BREATHING, BREATHING, BREATHING, BREATHING);
        StethoscopeSuccessDialogViewController result = dialog(home, StethoscopeSuccessDialogViewController.class);
        assertTrue(texts(result).contains(page.activity.getString(R.string.stethoscope_bad_signal_error)));

        click(result.getView(), R.id.measuring_redo_button);
        waitFor(() -> dialog(home, TorlaRelMeasuringDialogViewController.class) != null);
        assertTrue(texts(dialog(home, TorlaRelMeasuringDialogViewController.class)).contains(page.activity.getString(R.string.torlarel_measuring_redo_subtitle)));
        // only the point without breathing is recorded again
        examine(home, BREATHING);

        result = dialog(home, StethoscopeSuccessDialogViewController.class);
        assertEquals(page.activity.getString(R.string.stethoscope_no_alarm_result), texts(result.getView(), R.id.torlarel_success_subtitle_textview));
        assertEquals(View.GONE, result.getView().findViewById(R.id.measuring_redo_button).getVisibility());
    }

    @Test
    public void cancellingTheExaminationStopsTheRecordingAndLeaves() throws Exception {
        StethoscopeHomeViewController home = connected();
        int uploads = uploads();
        // The device is streaming audio for a point when cancel is pressed, and no upload has been
        // made for it yet.
        device.setAudio(BREATHING);
        // pressButton is retried until it returns true.
        waitFor(device::pressButton);
        waitFor(device::isStreamingAudio);

        click(dialog(home, TorlaRelMeasuringDialogViewController.class).getView(), R.id.measuring_cancel_button);
        waitFor(() -> !device.isStreamingAudio() && !dialogShowing(home));
        assertTrue(root().findFragment() instanceof TakeCareMenuViewController);
        assertEquals(null, screens.managers.getMeasurementsManager().getTorlarel(true).getResponseData().getMeasuresDTOs().stream().findFirst().orElse(null));
        // Cancelling stores no measure and sends no upload.
        assertEquals(uploads, uploads());
    }

    @Test
    public void aFirmwareUpdateTheStethoscopeIsOfferedIsRunFromTheScreen() throws Exception {
        // Firmware "6.1.0" makes the home offer an update; the device is on before the home opens.
        device = new FakeTorlaRelStethoscope("00:11:22:33:44:55", "2.4.0", "6.1.0", "TR-0001", MiddlewareServer.DEFAULT_DEVICE_KEY);
        device.switchOn();
        StethoscopeHomeViewController home = openStethoscopeToMeasure();

        waitFor(() -> dialog(home, GenericDialogFragment.class) != null);
        assertTrue(texts(dialog(home, GenericDialogFragment.class)).contains(page.activity.getString(R.string.torlarel_update_available_title)));
        click(dialog(home, GenericDialogFragment.class).getView(), R.id.generic_dialog_right_button);

        waitFor(() -> dialog(home, GenericDialogFragment.class) != null);
        assertTrue(texts(dialog(home, GenericDialogFragment.class)).contains(page.activity.getString(R.string.torlarel_update_success)));
        byte[] image = page.activity.getResources().openRawResource(R.raw.torlarel_2_4_0_6_2_21).readAllBytes();
        // Only the first image.length bytes of the flash are compared, so a larger flash still
        // passes.
        assertArrayEquals(image, Arrays.copyOf(device.getFlash(), image.length));

        // after Aceptar it connects on the written image's version, with no new offer
        click(dialog(home, GenericDialogFragment.class).getView(), R.id.generic_dialog_single_button);
        waitFor(() -> dialog(home, TorlaRelMeasuringDialogViewController.class) != null);
        assertEquals(null, dialog(home, GenericDialogFragment.class));
    }
    //endregion

    //region The device, the examination
    /** 12 kHz breathing: noise swelling and fading 15 times a minute, never loud enough to click. */
    private static final short[] BREATHING = new short[12000 * 4];
    /** Steady noise: loud enough to record, but no breathing in it. */
    private static final short[] NOISE = new short[12000 * 4];

    static {
        // Seed 1 makes both arrays the same on every run. NOISE is filled first from the shared
        // generator, so the order of the loops fixes the exact values.
        java.util.Random random = new java.util.Random(1);
        for (int i = 0; i < NOISE.length; i++) {
            // Uniform in the range -1000 to 1000.
            NOISE[i] = (short) (1000 * (2 * random.nextDouble() - 1));
        }
        for (int i = 0; i < BREATHING.length; i++) {
            // sin² rises from 0 to 1 and back once over the array, so the envelope runs 0.2 → 1.0
            // → 0.2. That is peaks of 600 to 3000, and one swell in 48,000 samples: 4 s at 12 kHz,
            // one breath at 15 a minute.
            double envelope = 0.2 + 0.8 * Math.pow(Math.sin(Math.PI * i / BREATHING.length), 2);
            BREATHING[i] = (short) (3000 * envelope * (2 * random.nextDouble() - 1));
        }
    }

    /** The stethoscope, on from the start, connected from the home's automatic connect. */
    private StethoscopeHomeViewController connected() throws Exception {
        // Switched on before the home opens, so no turn-on dialog is expected.
        device.switchOn();
        StethoscopeHomeViewController home = openStethoscopeToMeasure();
        waitFor(() -> dialog(home, TorlaRelMeasuringDialogViewController.class) != null);
        return home;
    }

    /**
     * Records the points one by one with the device's button, each with its audio, until the
     * examination's result is shown.
     */
    private void examine(StethoscopeHomeViewController home, short[]... audio) throws Exception {
        // The baseline makes the waits independent of uploads left from earlier tests on the
        // shared middleware.
        int uploadsBefore = uploads();
        for (int point = 0; point < audio.length; point++) {
            device.setAudio(audio[point]);
            waitFor(device::pressButton);
            // With a baseline of 8, the third point (point 2) waits for 11 uploads.
            int uploaded = uploadsBefore + point + 1;
            // the upload's answer has come back when the body view stops waiting for it
            waitFor(() -> uploads() == uploaded && !bodyView(home).isWaitingForData(), 100);
        }
        // The success dialog is awaited only after the last point's upload has been answered.
        waitFor(() -> dialog(home, StethoscopeSuccessDialogViewController.class) != null);
    }

    /** The SDK's body view in the examination dialog. */
    private static LungsExaminationView bodyView(StethoscopeHomeViewController home) {
        // Expects the measuring dialog to be showing.
        return dialog(home, TorlaRelMeasuringDialogViewController.class).getView().findViewById(R.id.torlarel_measuring_lungsExaminationView);
    }

    private static String lastUpload() {
        String last = null;
        for (String request : middleware.requests()) {
            // The whole request line must match, so only POSTs to a numeric visit path count.
            // lastUpload returns null when there is none.
            if (request.matches("POST /v2/pulmonary/visit/\\d+")) last = request;
        }
        return last;
    }

    private static int uploads() {
        int uploads = 0;
        for (String request : middleware.requests()) {
            if (request.matches("POST /v2/pulmonary/visit/\\d+")) uploads++;
        }
        return uploads;
    }
    //endregion

    //region The app's start and the screens
    /**
     * The page starts the measurement screen with a link to take a stethoscope measure: the
     * device's container opens the stethoscope's home, which asks for location, storage, phone
     * state and Bluetooth (allowed), then connects.
     */
    private StethoscopeHomeViewController openStethoscopeToMeasure() throws Exception {
        // The last element, "stethoscope/start-measure", is the link that opens the stethoscope to
        // measure. The token is issued by the backend for the same id "p-1".
        JSONArray args = new JSONArray().put("p-1").put(7).put(backend.issueToken("p-1", 3600))
                .put(new JSONArray()).put("consultation-1").put(new JSONArray()).put(new JSONArray()).put("stethoscope/start-measure");
        page.exec("PelbetorMeasurement", "start", args);
        // Grants the permissions asked at start. The four further prompts are allowed once the
        // home shows.
        screens.grantAsked();
        waitFor(() -> home() != null);
        screens.allow(4);
        return home();
    }

    /** The stethoscope's home the device's container shows. */
    private StethoscopeHomeViewController home() {
        Fragment screen = screens.screen();
        // Null while any other screen is showing.
        return screen instanceof StethoscopeHomeViewController ? (StethoscopeHomeViewController) screen : null;
    }

    private MeasurementViewController root() {
        // Found by its tag in the activity's fragment manager.
        return (MeasurementViewController) page.activity.getFragmentManager().findFragmentByTag("measurementContainerViewController");
    }

    /** The dialog of that class the home shows, if one is showing. */
    private static <T extends DialogFragment> T dialog(StethoscopeHomeViewController home, Class<T> type) {
        for (Fragment fragment : home.getChildFragmentManager().getFragments()) {
            // Skips dialogs that are being removed or have no view yet, so a closing dialog is not
            // mistaken for a showing one. The first match in list order wins.
            if (type.isInstance(fragment) && fragment.isAdded() && !fragment.isRemoving() && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** The texts a dialog shows. */
    private static List<String> texts(DialogFragment dialog) {
        List<String> texts = new ArrayList<>();
        collectTexts(dialog.getView(), texts);
        return texts;
    }

    /** The texts shown inside one view of a dialog. */
    private static Object texts(View dialogView, int id) {
        List<String> texts = new ArrayList<>();
        collectTexts(dialogView.findViewById(id), texts);
        // Returns a single String when the id names a plain view with one text, otherwise the
        // list. This is why some assertions compare with a String and others with a List.
        return texts.size() == 1 && !(dialogView.findViewById(id) instanceof ViewGroup) ? texts.get(0) : texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // An invisible view hides its whole subtree; empty texts are kept.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static boolean dialogShowing(StethoscopeHomeViewController home) {
        // Any DialogFragment counts, whatever its class.
        return dialog(home, DialogFragment.class) != null;
    }

    /** The last measure the home has read (it shows it only through what it offers). */
    private static Object lastOne(StethoscopeHomeViewController home) {
        try {
            // Reads the home's private "measure" field through reflection; a missing field becomes
            // an IllegalStateException.
            Field measure = StethoscopeHomeViewController.class.getDeclaredField("measure");
            measure.setAccessible(true);
            return measure.get(home);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void click(View root, int id) throws Exception {
        root.findViewById(id).performClick();
        // Lets the page settle after the click before the caller goes on.
        page.idle();
    }

    /** Lets the app's time pass on the main looper while its threads and the stand-ins work. */
    private void waitFor(BooleanSupplier condition) throws Exception {
        // 10 ms steps, so the real-time answers arrive before the app's timeouts.
        waitFor(condition, 10);
    }

    /**
     * The app's time runs in steps of the given length; while connecting, short ones, so that the
     * stand-ins' answers in real time come before the app's timeouts.
     */
    private void waitFor(BooleanSupplier condition, int stepMs) throws Exception {
        // The condition is checked before each round, so nothing idles when it already holds. Each
        // round advances the looper by stepMs of app time and then sleeps 2 ms of real time. A
        // real-time deadline of 60 s fails the test with "timed out".
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean(); Thread.sleep(2)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
        }
        // Settles the page once more after the condition holds.
        page.idle();
    }
    //endregion
}
