package com.pelbetor.cordova.plugin.measurement.children.how_feel.temperature;

import android.Manifest;
import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.JsonParser;
import com.pelbetor.cordova.plugin.ConfigUtils;
import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.GenericDialogFragment;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.TemperatureDTO;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.measurement.MeasurementViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring.HealthMonitorOnDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.container.HowFeelContainerViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.temperature.historic.TemperatureHistoricalViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.temperature.home.TemperatureHomeViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.temperature.manually.TemperatureManuallyViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.temperature.measure_error.TemperatureErrorViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.temperature.measure_success.TemperatureSuccessViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.temperature.measuring.TemperatureMeasuringDialogViewController;
import com.pelbetor.videoconsultamedica.CordovaPage;
import com.zendatro.whealthService.FakeHealthMonitor;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaPreferences;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The temperature screens from the app's start: the menu's temperature button, then each job. */
@RunWith(RobolectricTestRunner.class)
public class TemperatureScreensTest {
    private static final String SERVICE = "PelbetorMeasurement";
    private static final long DAY = 24 * 3600_000L;

    private BackendServer backend;
    private CordovaPage page;
    private String apiUrl;
    private String token;

    @Before
    public void setUp() throws Exception {
        FakeHealthMonitor.reset();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        backend = BackendServer.start(0);
        backend.putUser("p-1", JsonParser.parseString("{\"name\":\"Ana\"}").getAsJsonObject());
        backend.putClientConfig("1", JsonParser.parseString("{\"medical_devices\":[\"dc1\"]}").getAsJsonObject());
        token = backend.issueToken("p-1", 3600);
        page = CordovaPage.start();
        apiUrl = ConfigUtils.getUrlBase(page.activity);
        preferences().set("ApiUrl", "http://127.0.0.1:" + backend.getPort() + "/");
    }

    @After
    public void tearDown() throws Exception {
        preferences().set("ApiUrl", apiUrl);
        page.controller.destroy();
        backend.stop();
    }

    private static CordovaPreferences preferences() throws Exception {
        Field parser = ConfigUtils.class.getDeclaredField("parser");
        parser.setAccessible(true);
        return ((ConfigXmlParser) parser.get(null)).getPreferences();
    }

    /** A temperature the patient took days ago, stored on the backend. */
    private void stored(double value, long daysAgo) throws Exception {
        ManagersProvider managers = ManagersProvider.createProvider(page.activity, "http://127.0.0.1:" + backend.getPort() + "/", token, "p-1", "1", null);
        managers.getMeasurementsManager().addMeasure(TemperatureDTO.create(value, System.currentTimeMillis() - daysAgo * DAY, "user"), "HM-1");
    }

    /** The page's start call, the grant of what the app asks the system, then the menu's temperature button. */
    private TemperatureHomeViewController openTemperature() throws Exception {
        page.exec(SERVICE, "start", new JSONArray().put("p-1").put(7).put(token).put(new JSONArray())
                .put("consultation-1").put(new JSONArray()).put(new JSONArray()).put(""));
        grantAsked();
        waitFor(() -> page.screenTexts().contains("Temperatura"));
        click(root().getView(), "Temperatura");
        waitFor(() -> screen() instanceof TemperatureHomeViewController && home().getView() != null
                && !text(home(), R.id.measure_value_text_view).isEmpty());
        return home();
    }

    /** Answers, as the system does, every permission request the app made: granted. */
    private void grantAsked() throws Exception {
        ShadowActivity activity = shadowOf(page.activity);
        ShadowActivity.IntentForResult asked;
        while ((asked = activity.getNextStartedActivityForResult()) != null) {
            String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            activity.grantPermissions(names);
            activity.receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
        }
        page.idle();
    }

    private void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            page.idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private MeasurementViewController root() {
        return (MeasurementViewController) page.activity.getFragmentManager().findFragmentByTag("measurementContainerViewController");
    }

    /** The screen the temperature container shows. */
    private Fragment screen() {
        Fragment device = root().findFragment();
        return device instanceof HowFeelContainerViewController ? ((HowFeelContainerViewController) device).findFragment() : null;
    }

    private TemperatureHomeViewController home() {
        return (TemperatureHomeViewController) screen();
    }

    private String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** Taps the view showing the text (or its nearest listening parent), then lets the app run. */
    private void click(View in, String text) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        in.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        page.idle();
    }

    private void tap(Fragment fragment, int id) throws Exception {
        fragment.getView().findViewById(id).performClick();
        page.idle();
    }

    private DialogFragment popUp(Fragment host) {
        return (DialogFragment) host.getChildFragmentManager().findFragmentByTag("POPUP_FRAGMENT_TAG");
    }

    @Test
    public void homeShowsTheLastTemperatureFromTheBackend() throws Exception {
        stored(36.2, 5);
        stored(38.1, 3);

        TemperatureHomeViewController home = openTemperature();

        assertEquals("38.1º", text(home, R.id.measure_value_text_view));
        assertEquals("Alta", text(home, R.id.measure_value_message_text_view));
        assertEquals("Hace 3 días", text(home, R.id.measure_home_message_text_view));
    }

    @Test
    public void historyChartsEveryStoredTemperature() throws Exception {
        stored(36.8, 9);
        stored(38.4, 6);
        stored(37.0, 2);

        tap(openTemperature(), R.id.measure_home_historic_button);
        waitFor(() -> screen() instanceof TemperatureHistoricalViewController
                && CordovaPage.find(screen().getView(), LineChart.class).getVisibility() == View.VISIBLE);

        ILineDataSet line = CordovaPage.find(screen().getView(), LineChart.class).getData().getDataSetByIndex(0);
        List<Float> values = new ArrayList<>();
        for (int i = 0; i < line.getEntryCount(); i++) {
            values.add(line.getEntryForIndex(i).getY());
        }
        assertEquals(Arrays.asList(36.8f, 38.4f, 37.0f), values);
        assertEquals("37.0º", text(screen(), R.id.measure_value_text_view));
    }

    @Test
    public void aTemperatureEnteredByHandBecomesTheLastOne() throws Exception {
        stored(36.5, 4);

        tap(openTemperature(), R.id.measure_home_manual_button);
        waitFor(() -> screen() instanceof TemperatureManuallyViewController);
        for (int key : new int[]{R.id.measure_manually_key_3, R.id.measure_manually_key_7, R.id.measure_manually_key_5}) {
            tap(screen(), key);
        }
        assertEquals("37.5", text(screen(), R.id.measure_value_text_view));
        tap(screen(), R.id.measure_manually_save_button);

        waitFor(() -> screen() instanceof TemperatureHomeViewController && home().getView() != null
                && "37.5º".equals(text(home(), R.id.measure_value_text_view)));
        assertEquals("Hace 0 días", text(home(), R.id.measure_home_message_text_view));
    }

    /** Accepts the app's permission dialog, then grants what the system is asked. */
    private void acceptPermission(Fragment host) throws Exception {
        waitFor(() -> popUp(host) instanceof GenericDialogFragment && popUp(host).getDialog() != null);
        popUp(host).getDialog().findViewById(R.id.generic_dialog_single_button).performClick();
        page.idle();
        grantAsked();
    }

    private TemperatureMeasuringDialogViewController measuring() {
        DialogFragment dialog = popUp(home());
        return dialog instanceof TemperatureMeasuringDialogViewController && dialog.getDialog() != null ? (TemperatureMeasuringDialogViewController) dialog : null;
    }

    @Test
    public void thermometerReadingsEndInTheSuccessScreenAndSaveStoresThem() throws Exception {
        stored(36.5, 4);
        FakeHealthMonitor.switchOn("HM-2041");

        TemperatureHomeViewController home = openTemperature();
        tap(home, R.id.measure_home_take_button);
        acceptPermission(home);
        acceptPermission(home);
        waitFor(() -> measuring() != null);
        for (double reading : new double[]{38.6, 37.1, 37.1, 37.1, 37.1}) {
            FakeHealthMonitor.sendTemperature(reading);
            page.idle();
        }

        waitFor(() -> screen() instanceof TemperatureSuccessViewController);
        assertEquals("37.1º", text(screen(), R.id.measure_value_text_view));
        tap(screen(), R.id.measure_sucess_save_button);
        waitFor(() -> screen() instanceof TemperatureHomeViewController && home().getView() != null
                && "37.1º".equals(text(home(), R.id.measure_value_text_view)));
    }

    private void idleFor(int seconds) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        page.idle();
    }

    @Test
    public void aDeviceOffAsksToTurnItOnAndATimeoutShowsTheErrorScreenWithRepeat() throws Exception {
        stored(36.5, 4);
        shadowOf(page.activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);

        TemperatureHomeViewController home = openTemperature();
        tap(home, R.id.measure_home_take_button);
        idleFor(11);
        DialogFragment turnOn = (DialogFragment) home.getChildFragmentManager().findFragmentByTag(HealthMonitorOnDialogFragment.class.getSimpleName());
        FakeHealthMonitor.switchOn("HM-2041");
        turnOn.getDialog().findViewById(R.id.dialog_healthmonitor_connect_button).performClick();
        waitFor(() -> measuring() != null);

        for (int second = 0; second <= 30; second += 5) {
            FakeHealthMonitor.sendTemperature(second % 10 == 0 ? 37.0 : 38.0);
            idleFor(5);
        }
        waitFor(() -> screen() instanceof TemperatureErrorViewController);
        Fragment error = screen();
        assertEquals("La temperatura no se ha estabilizado a tiempo. Revisa el tutorial e inténtalo de nuevo.", text(error, R.id.measure_error_message_textview));
        assertEquals("Ver el tutorial", text(error, R.id.measure_error_repeat_button_textview));

        tap(error, R.id.measure_error_repeat_button);
        waitFor(() -> popUp(error) != null && popUp(error).getDialog() != null);
        popUp(error).getDialog().findViewById(R.id.measure_tutorial_close_button).performClick();
        waitFor(() -> screen() instanceof TemperatureHomeViewController && measuring() != null);
    }
}
