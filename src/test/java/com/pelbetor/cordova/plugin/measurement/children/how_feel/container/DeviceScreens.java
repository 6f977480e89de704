package com.pelbetor.cordova.plugin.measurement.children.how_feel.container;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.pelbetor.cordova.plugin.ConfigUtils;
import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.GenericDialogFragment;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.measurement.MeasurementViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.views.DrawWave;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.views.WaveSurfaceView;
import com.pelbetor.videoconsultamedica.CordovaPage;
import com.zendatro.whealthService.FakeHealthMonitor;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaPreferences;
import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The health monitor's screens from the app's start: the page starts the measurement plugin for
 * patient p-1 (the backend stand-in, client "1" with the health monitor), a device button of the
 * menu opens the device's container. The health monitor stand-in stays off until a test switches it
 * on; the app holds no permission until a test allows what it asks.
 */
public class DeviceScreens {
    public final BackendServer backend;
    public final CordovaPage page;
    /** The patient's managers, to store what was measured before. */
    public final ManagersProvider managers;
    private final String token;
    private final String apiUrl;
    private static final String PERMISSIONS_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSIONS_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSIONS_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    public DeviceScreens() throws Exception {
        FakeHealthMonitor.reset();
        backend = BackendServer.start(0);
        backend.putUser("p-1", JsonParser.parseString("{\"name\":\"Ana\"}").getAsJsonObject());
        backend.putClientConfig("1", JsonParser.parseString("{\"medical_devices\":[\"dc1\"]}").getAsJsonObject());
        token = backend.issueToken("p-1", 3600);
        page = CordovaPage.start();
        Application app = page.activity.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        // config.xml's ApiUrl names a fixed port; the app is pointed at this stand-in instead.
        apiUrl = ConfigUtils.getUrlBase(page.activity);
        preferences().set("ApiUrl", "http://127.0.0.1:" + backend.getPort() + "/");
        managers = ManagersProvider.createProvider(page.activity, "http://127.0.0.1:" + backend.getPort() + "/", token, "p-1", "1", null);
    }

    public void stop() throws Exception {
        preferences().set("ApiUrl", apiUrl);
        page.controller.destroy();
        backend.stop();
        FakeHealthMonitor.reset();
    }

    /** The app's config.xml preferences, as ConfigUtils holds them (tests point them elsewhere). */
    public static CordovaPreferences preferences() throws Exception {
        ConfigUtils.isTorlarel(RuntimeEnvironment.getApplication()); // read config.xml if not yet
        Field parser = ConfigUtils.class.getDeclaredField("parser");
        parser.setAccessible(true);
        return ((ConfigXmlParser) parser.get(null)).getPreferences();
    }

    /** The page's start call, the grant of the permissions the app asks, then the menu's device button. */
    public void open(String deviceButton) throws Exception {
        page.exec("PelbetorMeasurement", "start", new JSONArray().put("p-1").put(7).put(token).put(new JSONArray())
                .put("consultation-1").put(new JSONArray()).put(new JSONArray()).put(""));
        grantAsked();
        waitFor(() -> page.screenTexts().contains(deviceButton));
        ArrayList<View> found = new ArrayList<>();
        root().getView().findViewsWithText(found, deviceButton, View.FIND_VIEWS_WITH_TEXT);
        View button = found.get(0);
        while (!button.hasOnClickListeners()) {
            button = (View) button.getParent();
        }
        button.performClick();
        waitFor(() -> screen() != null && screen().getView() != null);
    }

    /**
     * Answers, as the system does (through the activity's result, so that it may ask again), every
     * permission request the app made: granted.
     */
    public void grantAsked() throws Exception {
        grantAsked(page);
    }

    /** The same on a page this fixture did not start. */
    public static void grantAsked(CordovaPage page) throws Exception {
        grantAsked(page.activity);
        page.idle();
    }

    /** The same on an activity that is not the page's (the call's screen). */
    public static void grantAsked(Activity screen) {
        ShadowActivity activity = shadowOf(screen);
        ShadowActivity.IntentForResult asked;
        while ((asked = activity.peekNextStartedActivityForResult()) != null
                && PERMISSIONS_REQUEST.equals(asked.intent.getAction())) {
            activity.getNextStartedActivityForResult();
            String[] names = asked.intent.getStringArrayExtra(PERMISSIONS_NAMES);
            activity.grantPermissions(names);
            activity.receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PERMISSIONS_NAMES, names).putExtra(PERMISSIONS_RESULTS, new int[names.length]));
        }
    }

    /**
     * Allows the app's next asks as its user does: the dialog in which the app tells why it asks
     * (its one button), then the system's request.
     */
    public void allow(int asks) throws Exception {
        for (int asked = 0; asked < asks; asked++) {
            waitFor(() -> asking(page.activity.getFragmentManager()) != null);
            asking(page.activity.getFragmentManager()).getDialog().findViewById(R.id.generic_dialog_single_button).performClick();
            grantAsked();
        }
    }

    /** The same on an activity that is not the page's (the call's screen). */
    public static void allow(Activity screen, int asks) throws Exception {
        for (int asked = 0; asked < asks; asked++) {
            for (int i = 0; i < 1000 && asking(screen.getFragmentManager()) == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
            asking(screen.getFragmentManager()).getDialog().findViewById(R.id.generic_dialog_single_button).performClick();
            grantAsked(screen);
            // the tapped dialog goes before the next ask is looked for
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The app's one-button dialog showing anywhere on the screen (a device's or the call's), or null. */
    private static DialogFragment asking(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof GenericDialogFragment && ((DialogFragment) fragment).getDialog() != null) return (DialogFragment) fragment;
            DialogFragment inner = fragment.isAdded() ? asking(fragment.getChildFragmentManager()) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    private MeasurementViewController root() {
        return (MeasurementViewController) page.activity.getFragmentManager().findFragmentByTag("measurementContainerViewController");
    }

    /** The screen the device's container shows. */
    public Fragment screen() {
        Fragment device = root() == null ? null : root().findFragment();
        return device instanceof HowFeelContainerViewController ? ((HowFeelContainerViewController) device).findFragment() : null;
    }

    /** The pop-up the shown screen has open (tutorial, measuring dialog, error), or null. */
    public DialogFragment popUp() {
        Fragment screen = screen();
        return screen == null ? null : (DialogFragment) screen.getChildFragmentManager().findFragmentByTag("POPUP_FRAGMENT_TAG");
    }

    public void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            page.idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    public boolean shows(String... texts) {
        return page.screenTexts().containsAll(List.of(texts));
    }

    public String text(int id) {
        return ((TextView) screen().getView().findViewById(id)).getText().toString();
    }

    /** Taps a view of the shown screen (ButterKnife takes one tap per main-thread turn). */
    public void click(int id) {
        screen().getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types a value on the manual-entry keypad and saves it. */
    public void enterByHand(int value) {
        int[] keys = {R.id.measure_manually_key_0, R.id.measure_manually_key_1, R.id.measure_manually_key_2,
                R.id.measure_manually_key_3, R.id.measure_manually_key_4, R.id.measure_manually_key_5,
                R.id.measure_manually_key_6, R.id.measure_manually_key_7, R.id.measure_manually_key_8,
                R.id.measure_manually_key_9};
        for (char digit : String.valueOf(value).toCharArray()) {
            click(keys[digit - '0']);
        }
        click(R.id.measure_manually_save_button);
    }

    /** How many samples a wave view draws (the points of the line it draws, as it would on screen). */
    public static int wavePoints(View wave) {
        Canvas canvas = canvasFor(wave);
        wave.draw(canvas);
        return points(canvas);
    }

    /** The same for a WaveSurfaceView: the system gives it a surface of its size, then one frame is drawn. */
    public static int liveWavePoints(View surface) {
        shadowOf((SurfaceView) surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.TRANSPARENT, surface.getWidth(), surface.getHeight());
        Canvas canvas = canvasFor(surface);
        try {
            Field wave = WaveSurfaceView.class.getDeclaredField("drawWave");
            wave.setAccessible(true);
            ((DrawWave<?>) wave.get(surface)).drawWave(canvas);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return points(canvas);
    }

    private static Canvas canvasFor(View view) {
        return new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
    }

    private static int points(Canvas canvas) {
        ShadowCanvas drawn = shadowOf(canvas);
        return drawn.getPathPaintHistoryCount() == 0 ? 0 : shadowOf(drawn.getDrawnPath(0)).getPoints().size();
    }
}
