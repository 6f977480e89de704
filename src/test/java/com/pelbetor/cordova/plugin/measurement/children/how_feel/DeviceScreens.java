package com.pelbetor.cordova.plugin.measurement.children.how_feel;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.pelbetor.cordova.plugin.ConfigUtils;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.measurement.MeasurementViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.container.HowFeelContainerViewController;
import com.pelbetor.videoconsultamedica.CordovaPage;
import com.zendatro.whealthService.FakeHealthMonitor;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaPreferences;
import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The health monitor's device screens from the app's start: the page's start call with a link
 * ("blood-pressure/start-measure", "glucose/history", ...), against the backend stand-in and the
 * simulated health monitor, with Bluetooth on and the permissions the measures need granted.
 */
public class DeviceScreens {
    private static final String SERVICE = "PelbetorMeasurement";
    public final BackendServer backend;
    public final CordovaPage page;
    /** The patient's managers, to store earlier measures on the backend. */
    public final ManagersProvider managers;
    private final String token;
    private final String apiUrl;
    private boolean started;

    public DeviceScreens() throws Exception {
        FakeHealthMonitor.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        backend = BackendServer.start(0);
        backend.putUser("p-1", JsonParser.parseString("{\"name\":\"Ana\"}").getAsJsonObject());
        backend.putClientConfig("1", JsonParser.parseString("{\"medical_devices\":[\"dc1\",\"dc2\"]}").getAsJsonObject());
        token = backend.issueToken("p-1", 3600);
        page = CordovaPage.start();
        // config.xml's ApiUrl names a fixed port; the app is pointed at this test's stand-in instead.
        apiUrl = ConfigUtils.getUrlBase(page.activity);
        preferences().set("ApiUrl", "http://127.0.0.1:" + backend.getPort() + "/");
        managers = ManagersProvider.createProvider(page.activity, "http://127.0.0.1:" + backend.getPort() + "/", token, "p-1", "1", null);
    }

    public void stop() throws Exception {
        preferences().set("ApiUrl", apiUrl);
        page.controller.destroy();
        backend.stop();
    }

    private static CordovaPreferences preferences() throws Exception {
        Field parser = ConfigUtils.class.getDeclaredField("parser");
        parser.setAccessible(true);
        return ((ConfigXmlParser) parser.get(null)).getPreferences();
    }

    /** The page's start call with link (after finishing an earlier one), then the device's first screen. */
    public void open(String link) throws Exception {
        if (started) page.exec(SERVICE, "finish", new JSONArray());
        started = true;
        page.exec(SERVICE, "start", new JSONArray().put("p-1").put(7).put(token).put(new JSONArray())
                .put("consultation-1").put(new JSONArray()).put(new JSONArray()).put(link));
        ShadowActivity.PermissionsRequest request = shadowOf(page.activity).getLastRequestedPermission();
        int[] granted = new int[request.requestedPermissions.length];
        page.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        waitFor(() -> screen() != null && screen().getView() != null);
    }

    /** The screen the device's container shows. */
    public Fragment screen() {
        Fragment root = page.activity.getFragmentManager().findFragmentByTag("measurementContainerViewController");
        Fragment device = root instanceof MeasurementViewController ? ((MeasurementViewController) root).findFragment() : null;
        return device instanceof HowFeelContainerViewController ? ((HowFeelContainerViewController) device).findFragment() : null;
    }

    public void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            page.idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The screen's root views: the activity's, then those of the dialogs shown over it. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        roots.add(page.activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
        }
        return roots;
    }

    /** The visible texts, the shown dialogs' included. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : roots()) collect(root, texts, null);
        return texts;
    }

    /** Taps the visible view showing exactly text (the topmost), or its nearest listening parent. */
    public void click(String text) throws Exception {
        List<View> found = new ArrayList<>();
        for (View root : roots()) collect(root, new ArrayList<>(), found);
        for (int i = found.size() - 1; i >= 0; i--) {
            View view = found.get(i);
            if (((TextView) view).getText().toString().equals(text)) {
                while (!view.hasOnClickListeners()) view = (View) view.getParent();
                view.performClick();
                page.idle();
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + texts());
    }

    public <T extends View> T find(Class<T> type) {
        for (View root : roots()) {
            T view = CordovaPage.find(root, type);
            if (view != null && view.isShown()) return view;
        }
        return null;
    }

    private static void collect(View view, List<String> texts, List<View> views) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
            if (views != null) views.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, views);
            }
        }
    }
}
