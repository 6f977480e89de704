package com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope;

import android.Manifest;
import android.app.DialogFragment;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.pelbetor.cordova.plugin.ConfigUtils;
import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.TorlarelData;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.TorlarelMeasureDTO;
import com.pelbetor.cordova.plugin.measurement.MeasurementViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.MeasureTutorialDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.container.HowFeelContainerViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.home.StethoscopeHomeViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.measure_success.StethoscopeSuccessDialogViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.measuring.TorlaRelMeasuringDialogViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.measuring.TorlaRelOnDialogViewController;
import com.pelbetor.videoconsultamedica.CordovaPage;
import com.torlarel.lib.FakeTorlaRelStethoscope;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaPreferences;
import org.json.JSONArray;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.MiddlewareServer;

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
    private static MiddlewareServer middleware;

    private BackendServer backend;
    private CordovaPage page;
    private String apiUrl;
    private FakeTorlaRelStethoscope device;
    private final List<String> homeCalls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        backend.putUser("p-1", JsonParser.parseString("{\"name\":\"Ana\"}").getAsJsonObject());
        backend.putClientConfig("1", JsonParser.parseString("{\"medical_devices\":[\"stethoscope\"]}").getAsJsonObject());
        page = CordovaPage.start();
        if (middleware == null) {
            URI address = URI.create(page.activity.getString(R.string.torlarel_server_address));
            middleware = MiddlewareServer.start(address.getPort(), MiddlewareServer.DEFAULT_DEVICE_KEY);
        }
        apiUrl = ConfigUtils.getUrlBase(page.activity);
        preferences().set("ApiUrl", "http://127.0.0.1:" + backend.getPort() + "/");
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) page.activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        device = new FakeTorlaRelStethoscope("00:11:22:33:44:55", "2.4.0", "6.2.21", "TR-0001", MiddlewareServer.DEFAULT_DEVICE_KEY);
    }

    @After
    public void tearDown() throws Exception {
        device.switchOff();
        preferences().set("ApiUrl", apiUrl);
        page.controller.destroy();
        backend.stop();
    }

    @AfterClass
    public static void stopMiddleware() {
        if (middleware != null) middleware.stop();
        middleware = null;
    }

    //region Jobs
    @Test
    public void connectsAfterTheTurnOnDialog() throws Exception {
        StethoscopeHomeViewController home = openStethoscopeToMeasure();

        waitFor(() -> dialog(home, TorlaRelOnDialogViewController.class) != null);
        device.switchOn();
        click(dialog(home, TorlaRelOnDialogViewController.class).getView(), R.id.dialog_torlarel_connect_button);

        waitFor(() -> dialog(home, TorlaRelMeasuringDialogViewController.class) != null);
        assertTrue(texts(dialog(home, TorlaRelMeasuringDialogViewController.class)).contains(page.activity.getString(R.string.torlarel_measuring_subtitle)));
        assertTrue(device.isAuthorized());
    }

    @Test
    public void lungsExaminationPointByPointShowsTheResultWithItsLegend() throws Exception {
        StethoscopeHomeViewController home = connected();

        examine(home, BREATHING, BREATHING, BREATHING, BREATHING, BREATHING, BREATHING, BREATHING, BREATHING);

        StethoscopeSuccessDialogViewController result = dialog(home, StethoscopeSuccessDialogViewController.class);
        List<String> texts = texts(result);
        assertEquals(page.activity.getString(R.string.stethoscope_no_alarm_result), texts(result.getView(), R.id.torlarel_success_subtitle_textview));
        assertEquals(List.of(page.activity.getString(R.string.stethoscope_no_alarm_result)), texts(result.getView(), R.id.torlarel_success_llLegend));
        assertEquals(View.GONE, result.getView().findViewById(R.id.measuring_redo_button).getVisibility());
    }

    @Test
    public void theResultIsStoredAndTheHomeTakesItAsTheLastOne() throws Exception {
        StethoscopeHomeViewController home = connected();
        examine(home, BREATHING, BREATHING, BREATHING, BREATHING, BREATHING, BREATHING, BREATHING, BREATHING);
        click(dialog(home, StethoscopeSuccessDialogViewController.class).getView(), R.id.measuring_cancel_button);
        assertEquals(List.of("back"), homeCalls);

        String visit = lastUpload().replaceAll(".*/", "");
        ManagersProvider managers = ManagersProvider.createProvider(page.activity, "http://127.0.0.1:" + backend.getPort() + "/",
                backend.issueToken("p-1", 3600), "p-1", "1", null);
        List<TorlarelMeasureDTO> stored = managers.getMeasurementsManager().getTorlarel(true).getResponseData().getMeasuresDTOs();
        assertEquals(visit, stored.get(0).getMeasure().getExternalId());

        // Back on the home, which reads the last one again: with a last examination, taking a
        // measure skips the tutorial and connects
        page.controller.pause().resume();
        waitFor(() -> lastOne(home) instanceof TorlarelData);
        assertEquals(visit, ((TorlarelData) lastOne(home)).getExternalId());
        click(home.getView(), R.id.measure_home_take_button);
        waitFor(() -> dialog(home, TorlaRelMeasuringDialogViewController.class) != null);
        assertEquals(null, dialog(home, MeasureTutorialDialogFragment.class));
    }
    //endregion

    //region The device, the examination
    /** 12 kHz breathing: noise swelling and fading 15 times a minute, never loud enough to click. */
    private static final short[] BREATHING = new short[12000 * 4];
    private static final short[] SILENCE = new short[12000];

    static {
        java.util.Random random = new java.util.Random(1);
        for (int i = 0; i < BREATHING.length; i++) {
            double envelope = 0.2 + 0.8 * Math.pow(Math.sin(Math.PI * i / BREATHING.length), 2);
            BREATHING[i] = (short) (3000 * envelope * (2 * random.nextDouble() - 1));
        }
    }

    /** The stethoscope, on from the start, connected from the home's automatic connect. */
    private StethoscopeHomeViewController connected() throws Exception {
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
        int uploadsBefore = uploads();
        for (int point = 0; point < audio.length; point++) {
            device.setAudio(audio[point]);
            waitFor(device::pressButton);
            int uploaded = uploadsBefore + point + 1;
            waitFor(() -> uploads() == uploaded);
        }
        waitFor(() -> dialog(home, StethoscopeSuccessDialogViewController.class) != null);
    }

    private static String lastUpload() {
        String last = null;
        for (String request : middleware.requests()) {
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
    private static CordovaPreferences preferences() throws Exception {
        Field parser = ConfigUtils.class.getDeclaredField("parser");
        parser.setAccessible(true);
        return ((ConfigXmlParser) parser.get(null)).getPreferences();
    }

    /**
     * The page starts the measurement screen with a link to take a stethoscope measure; the
     * container's navigator opens the home, whose calls to the container are recorded.
     */
    private StethoscopeHomeViewController openStethoscopeToMeasure() throws Exception {
        JSONArray args = new JSONArray().put("p-1").put(7).put(backend.issueToken("p-1", 3600))
                .put(new JSONArray()).put("consultation-1").put(new JSONArray()).put(new JSONArray()).put("stethoscope/start-measure");
        page.exec("PelbetorMeasurement", "start", args);
        ShadowActivity.PermissionsRequest request = shadowOf(page.activity).getLastRequestedPermission();
        if (request != null) {
            page.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        waitFor(() -> root() != null && root().findFragment() instanceof HowFeelContainerViewController);
        HowFeelContainerViewController container = (HowFeelContainerViewController) root().findFragment();
        waitFor(() -> container.findFragment() instanceof StethoscopeHomeViewController);
        StethoscopeHomeViewController home = (StethoscopeHomeViewController) container.findFragment();
        home.setCallback(new StethoscopeHomeViewController.Callback() {
            public void onBackClick() { homeCalls.add("backClick"); }
            public boolean onBackPressed() { homeCalls.add("back"); return true; }
            public void onHistoricalClick() { homeCalls.add("historical"); }
        });
        return home;
    }

    private MeasurementViewController root() {
        return (MeasurementViewController) page.activity.getFragmentManager().findFragmentByTag("measurementContainerViewController");
    }

    /** The dialog of that class the home shows, if one is showing. */
    private static <T extends DialogFragment> T dialog(StethoscopeHomeViewController home, Class<T> type) {
        for (Fragment fragment : home.getChildFragmentManager().getFragments()) {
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
        return texts.size() == 1 && !(dialogView.findViewById(id) instanceof ViewGroup) ? texts.get(0) : texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The last measure the home has read (it shows it only through what it offers). */
    private static Object lastOne(StethoscopeHomeViewController home) {
        try {
            Field measure = StethoscopeHomeViewController.class.getDeclaredField("measure");
            measure.setAccessible(true);
            return measure.get(home);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void click(View root, int id) throws Exception {
        root.findViewById(id).performClick();
        page.idle();
    }

    /** Lets the app's time pass on the main looper while its threads and the stand-ins work. */
    private void waitFor(BooleanSupplier condition) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean(); Thread.sleep(2)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        page.idle();
    }
    //endregion
}
