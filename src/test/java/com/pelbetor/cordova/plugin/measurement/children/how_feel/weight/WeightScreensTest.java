/*
 * Robolectric tests run the weight screens the way the web page opens them: a start call to the
 * PelbetorMeasurement service with a "weight/..." link. They run against a local BackendServer
 * holding one patient and one client config, with a WBYService bound as the scale. setUp points
 * the app's ApiUrl preference at that backend and turns on Bluetooth LE, location and the adapter;
 * tearDown restores the URL and destroys the page, the scale and the backend. Helpers store and
 * read weights through a ManagersProvider built for the same patient, find the shown screen
 * through the container fragments, and poll with simulated time. scaleFound walks the connection
 * path that each scale test needs before it sends weighings.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.weight;

import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.JsonParser;
import com.pelbetor.cordova.plugin.ConfigUtils;
import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.GenericDialogFragment;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Weight;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.WeightType;
import com.pelbetor.cordova.plugin.logic.iweight.models.WeightDTO;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.WeightMeasureDTO;
import com.pelbetor.cordova.plugin.measurement.MeasurementViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.container.HowFeelContainerViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.home.WeightHomeViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.measure_success.WeightSuccessViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.measuring.WeightMeasuringDialogViewController;
import com.pelbetor.videoconsultamedica.CordovaPage;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.container.DeviceScreens;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import zalvotia.net.cn.iweightlibrary.wby.WBYService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The weight screens from the app's start (a weight link, as the page opens them), on the backend and scale stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class WeightScreensTest {
    /**
     * Service name that the page's start call is sent to.
     */
    private static final String SERVICE = "PelbetorMeasurement";
    /**
     * One hour in ms, 3,600,000, used to order stored weighings in time.
     */
    private static final long HOUR = 3600_000L;
    /**
     * The patient's birth date; it goes into the backend user and is used again to derive the age
     * the app should apply to a scale weighing.
     */
    private static final LocalDate BIRTH = LocalDate.of(1966, 5, 1);

    private BackendServer backend;
    private CordovaPage page;
    /**
     * The ApiUrl the app had before the test, restored in tearDown so that later tests don't keep
     * pointing at this backend.
     */
    private String apiUrl;
    private String token;
    /**
     * Created in setUp and registered as the binding for WBYService's component, so the app's bind
     * reaches this instance.
     */
    private ServiceController<WBYService> scale;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        // Gender 2 and height 160 match the values weighing() feeds to BodyFatData, so the
        // expected body figures agree with the app's.
        backend.putUser("p-1", JsonParser.parseString("{\"name\":\"Ana\",\"gender\":2,\"height\":160,\"birth\":\"" + BIRTH + "\"}").getAsJsonObject());
        // Client "1" lists nutricenter among its medical devices; open() and stored() use the same
        // client id.
        backend.putClientConfig("1", JsonParser.parseString("{\"medical_devices\":[\"nutricenter\"]}").getAsJsonObject());
        // This token for patient p-1 is reused by the start call and by every ManagersProvider the
        // test builds.
        token = backend.issueToken("p-1", 3600);
        page = CordovaPage.start();
        // Read before the preference is overwritten on the next line.
        apiUrl = ConfigUtils.getUrlBase(page.activity);
        DeviceScreens.preferences().set("ApiUrl", "http://127.0.0.1:" + backend.getPort() + "/");
        Application app = RuntimeEnvironment.getApplication();
        // BLE support, high-accuracy location mode and an enabled adapter are set up front for the
        // scale tests, which scan for the scale over Bluetooth LE.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        scale = Robolectric.buildService(WBYService.class).create();
        // The binder returned by the created service is what a bind to WBYService's component
        // receives, so the app talks to the same instance that scaleFound later starts with the
        // device address.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WBYService.class), scale.get().onBind(new Intent()));
    }

    @After
    public void tearDown() throws Exception {
        // The URL is restored first, before the page and the backend go away.
        DeviceScreens.preferences().set("ApiUrl", apiUrl);
        page.controller.destroy();
        WBYService.switchOff();
        scale.destroy();
        backend.stop();
    }

    private void stored(WeightDTO weight) throws Exception {
        // A provider is built on each call with the backend's port and the patient's token and
        // ids, so weights are stored without going through the screens; the null last argument is
        // passed as given.
        ManagersProvider.createProvider(page.activity, "http://127.0.0.1:" + backend.getPort() + "/", token, "p-1", "1", null)
                .getMeasurementsManager().addMeasure(weight);
    }

    private WeightMeasureDTO lastStored() throws Exception {
        // getWeights(true) is read at entry 0, which the tests compare against the weight they
        // have just saved.
        return ManagersProvider.createProvider(page.activity, "http://127.0.0.1:" + backend.getPort() + "/", token, "p-1", "1", null)
                .getMeasurementsManager().getWeights(true).getResponseData().getMeasuresDTOs().get(0);
    }

    /** The page's start call with a weight link (weight/index, weight/history, weight/start-measure), the app's permissions granted. */
    private void open(String action) throws Exception {
        // Arguments in order: patient id, 7, token, an empty array, a consultation id, two empty
        // arrays and the weight link; only the link changes between tests.
        page.exec(SERVICE, "start", new JSONArray().put("p-1").put(7).put(token).put(new JSONArray())
                .put("consultation-1").put(new JSONArray()).put(new JSONArray()).put("weight/" + action));
        // Grants whatever permissions the start asked for, so the container can go on to show its
        // screen.
        DeviceScreens.grantAsked(page);
        // Both the screen and its view are required, because click() and the chart lookups read
        // screen().getView().
        waitFor(() -> screen() != null && screen().getView() != null);
    }

    /** The screen the weight container shows. */
    private Fragment screen() {
        // Goes down two container levels, by tag and then by findFragment; a missing level yields
        // null, so waitFor can poll this while the screens are still being built.
        Fragment root = page.activity.getFragmentManager().findFragmentByTag("measurementContainerViewController");
        Fragment device = root != null ? ((MeasurementViewController) root).findFragment() : null;
        return device instanceof HowFeelContainerViewController ? ((HowFeelContainerViewController) device).findFragment() : null;
    }

    private void click(int id) throws Exception {
        screen().getView().findViewById(id).performClick();
        // Idling after the click runs the navigation or entry work it posts.
        page.idle();
    }

    /** The texts of the pop-up the screen shows under a tag, or none. */
    private List<String> popup(String tag) {
        Fragment dialog = screen().getChildFragmentManager().findFragmentByTag(tag);
        // Returns an empty list instead of null when the dialog is absent or has no view yet, so
        // callers can use contains while polling.
        return dialog != null && dialog.getView() != null ? CordovaPage.texts(dialog.getView()) : new ArrayList<>();
    }

    private void waitFor(BooleanSupplier condition) throws Exception {
        // Up to 300 rounds of 50 ms simulated time, 15 s at most, each followed by page idling.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            page.idle();
        }
        // The final check fails the test with an assertion if the condition never held.
        assertTrue(condition.getAsBoolean());
    }

    /** A weighing of the patient (a woman, 160 cm) of the given age, with the stand-in algorithm's body composition. */
    private static WeightDTO weighing(double kg, int age, long timestamp) {
        // Body composition comes from BodyFatData given gender 2, the age, the weight, height 160
        // and 500; each getter below is copied into the DTO with the timestamp and the source
        // "device".
        cn.net.zalvotia.algorithmutil.BodyFatData b = new cn.net.zalvotia.algorithmutil.BodyFatData(2, age, kg, 160, 500);
        return WeightDTO.create(kg, b.getBmi(), b.getBfr(), b.getSfr(), b.getUvi(), b.getRom(), b.getBmr(), b.getBm(),
                b.getVwc(), b.getBodyAge(), b.getPp(), timestamp, "device");
    }

    /** The app's Bluetooth ask is allowed, the scan finds the stand-in scale switched on, and the scale service links to it. */
    private void scaleFound() throws Exception {
        // The first pop-up after start-measure is the Bluetooth prompt; its single button is
        // clicked so that the app goes on to ask for permissions.
        waitFor(() -> screen().getChildFragmentManager().findFragmentByTag("POPUP_FRAGMENT_TAG") instanceof GenericDialogFragment);
        ((DialogFragment) screen().getChildFragmentManager().findFragmentByTag("POPUP_FRAGMENT_TAG")).getDialog().findViewById(R.id.generic_dialog_single_button).performClick();
        DeviceScreens.grantAsked(page);
        BluetoothAdapter adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        // The scan has started once the adapter holds a LE scan callback.
        waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // The callback list is copied before the loop, so callbacks that change the registered
        // list can't disturb the iteration.
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            // Each callback gets the same address, signal -60 and WBYService.advertise(2) as the
            // scan record, so the app sees a single scale.
            callback.onLeScan(adapter.getRemoteDevice("C4:7C:8D:6A:11:22"), -60, WBYService.advertise(2));
        }
        Application app = RuntimeEnvironment.getApplication();
        // Started services are drained in order; only a start that carries the device-address
        // extra is handed to the scale's startCommand.
        for (Intent it = shadowOf(app).getNextStartedService(); it != null; it = shadowOf(app).getNextStartedService()) {
            if (it.hasExtra("zalvotia.net.cn.fatscale.extra.DEVICE_ADDRESS")) scale.withIntent(it).startCommand(0, 0);
        }
        // The scale counts as found once the measuring dialog is up with a view.
        waitFor(() -> measuring() != null);
    }

    private WeightMeasuringDialogViewController measuring() {
        Fragment dialog = screen().getChildFragmentManager().findFragmentByTag("POPUP_FRAGMENT_TAG");
        // Null unless the tag holds the measuring dialog with a view; the error dialogs use the
        // same tag later, so the type check tells them apart.
        return dialog instanceof WeightMeasuringDialogViewController && dialog.getView() != null ? (WeightMeasuringDialogViewController) dialog : null;
    }

    @Test
    public void lastWeightShowsOneValueWhenManualAndTheBodyRowsAfterTheScale() throws Exception {
        long now = System.currentTimeMillis();
        // A manual weight two hours old, with no body data.
        stored(WeightDTO.create(68.4, now - 2 * HOUR, "user"));
        open("index");
        waitFor(() -> page.screenTexts().contains("68.4 kg"));
        // With only a manual weight, the home shows the single value and the weight_ok label.
        assertTrue(page.screenTexts().contains(page.activity.getString(R.string.weight_ok_weight)));

        // Dated one hour ago, this weighing is newer than the manual entry and becomes the last
        // weight.
        WeightDTO last = weighing(71.0, 59, now - HOUR);
        stored(last);
        // The title tap leaves the weight home; the view whose text is the weight string is then
        // found anywhere in the window, and its parent is clicked to open the home again.
        click(R.id.measure_home_title_text_view);
        ArrayList<View> menuButton = new ArrayList<>();
        page.activity.getWindow().getDecorView().findViewsWithText(menuButton, page.activity.getString(R.string.weight), View.FIND_VIEWS_WITH_TEXT);
        ((View) menuButton.get(0).getParent()).performClick();
        // The expected strings come from a Weight built from the same DTO, so their formatting
        // follows the app's own.
        Weight shown = new Weight(last);
        waitFor(() -> page.screenTexts().contains(shown.getFormattedBodyFatRate()));
        assertTrue(page.screenTexts().containsAll(List.of("71.0 kg", shown.getFormattedBodyMassIndex(), shown.getFormattedBasalMetabolicRate(),
                shown.getFormattedProteinPercentage(), page.activity.getString(R.string.body_age), shown.getFormattedPhysicalBodyAge())));
    }

    @Test
    public void historyChartsTheChosenMetric() throws Exception {
        long now = System.currentTimeMillis();
        for (double kg : new double[]{70.0, 72.0, 75.0}) {
            // The weighings of 70, 72 and 75 kg land 10, 8 and 5 hours ago, so weight rises with
            // time and 70 is the minimum.
            stored(weighing(kg, 59, now - (long) (80 - kg) * HOUR));
        }
        open("history");
        LineChart chart = CordovaPage.find(screen().getView(), LineChart.class);
        // The chart data is filled after the screen opens; the wait needs exactly one data set.
        waitFor(() -> chart.getData() != null && chart.getData().getDataSetCount() == 1);
        assertTrue(page.screenTexts().contains(page.activity.getString(R.string.weight) + " - Kg"));
        assertEquals(70f, chart.getData().getYMin(), 0f);

        // Selecting weight again keeps the data's minimum at 70 and maximum at 75, with the left
        // axis asserted at 60 to 87.
        click(R.id.weight_historic_weight_image_view);
        assertEquals(70f, chart.getData().getYMin(), 0f);
        assertEquals(75f, chart.getData().getYMax(), 0f);
        assertEquals(60f, chart.getAxisLeft().getAxisMinimum(), 0f);
        assertEquals(87f, chart.getAxisLeft().getAxisMaximum(), 0f);

        click(R.id.weight_historic_bfr_image_view);
        // The expected body-fat bounds are recomputed with the same age; BodyFatData takes no
        // timestamp, so passing now changes nothing.
        assertEquals(weighing(70.0, 59, now).getBodyFatRate(), chart.getData().getYMin(), 0.01);
        assertEquals(weighing(75.0, 59, now).getBodyFatRate(), chart.getData().getYMax(), 0.01);
        assertTrue(page.screenTexts().contains(page.activity.getString(R.string.bfr) + " - %"));
    }

    @Test
    public void weightEnteredByHandIsSavedAndShownAtHome() throws Exception {
        open("index");
        waitFor(() -> page.screenTexts().contains(page.activity.getString(R.string.weight_empty)));
        // The empty-home text is confirmed first; the two entries then run in turn, and the second
        // replaces the first as the last stored weight.
        enterByHand("72.5", R.id.measure_manually_key_7, R.id.measure_manually_key_2, R.id.measure_manually_button_down, R.id.measure_manually_key_5);
        enterByHand("102.5", R.id.measure_manually_key_1, R.id.measure_manually_key_0, R.id.measure_manually_key_2, R.id.measure_manually_key_5);
    }

    /** The home's manual entry: the keys typed show the weight, which is saved, shown at home and stored. */
    private void enterByHand(String weight, int... keys) throws Exception {
        // Each entry starts from the home's manual button.
        click(R.id.measure_home_manual_button);
        for (int key : keys) {
            click(key);
        }
        // The typed keys must show this exact string before saving.
        assertTrue(page.screenTexts().contains(weight));
        click(R.id.measure_manually_save_button);
        waitFor(() -> screen() instanceof WeightHomeViewController && page.screenTexts().contains(weight + " kg"));
        // The backend's newest weight must equal the typed number exactly.
        assertEquals(Double.parseDouble(weight), lastStored().getMeasure().getWeight(), 0.0);
    }

    @Test
    public void scaleGivesInterimWeightsThenTheBodyCompositionOfThePatientWhichIsSaved() throws Exception {
        open("start-measure");
        // The Bluetooth prompt, permissions, scan and service start are all done before the scale
        // weighs.
        scaleFound();

        // Weighs 71.0 with 500, then passes 70.2 and 70.8; the test expects these two while
        // measuring and 71.0 on the success screen.
        WBYService.weigh(71.0, 500, 70.2, 70.8);
        Set<String> shownWhileMeasuring = new LinkedHashSet<>();
        while (measuring() != null) {
            shownWhileMeasuring.addAll(CordovaPage.texts(measuring().getView()));
            // Runs one main-looper task at a time, so interim texts that are shown only briefly
            // are collected before the dialog closes; the set keeps each text once, in the order
            // first seen.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(shownWhileMeasuring.containsAll(List.of("70.2 kg", "70.8 kg")));

        // Whole years from BIRTH to today, the age the app is expected to take from the backend's
        // birth date.
        int age = Period.between(BIRTH, LocalDate.now()).getYears();
        // Timestamp 0 doesn't matter here; only the formatted body values are compared.
        Weight patient = new Weight(weighing(71.0, age, 0));
        String bfr = patient.getFormattedBodyFatRate();
        waitFor(() -> screen() instanceof WeightSuccessViewController && page.screenTexts().contains(bfr));
        assertTrue(page.screenTexts().containsAll(List.of("71.0 kg", patient.getFormattedBodyMassIndex(), patient.getFormattedBasalMetabolicRate(),
                patient.getFormattedProteinPercentage(), page.activity.getString(R.string.body_age), patient.getFormattedPhysicalBodyAge())));

        click(R.id.weight_sucess_save_button);
        waitFor(() -> screen() instanceof WeightHomeViewController && page.screenTexts().contains(bfr));
        // The saved body-fat rate is compared within 0.01.
        assertEquals(patient.getValue(WeightType.BFR), lastStored().getMeasure().getBfr(), 0.01);
    }

    @Test
    public void scaleErrorsShowTheirDialogs() throws Exception {
        // A stored weighing gives the home a previous value before the errors.
        stored(weighing(70.0, 59, System.currentTimeMillis() - HOUR));
        open("start-measure");
        scaleFound();

        // A wobbling reading is expected to end in the general scale error pop-up.
        WBYService.wobble(69.5);
        waitFor(() -> popup("POPUP_FRAGMENT_TAG").contains(page.activity.getString(R.string.iweight_error)));

        // Each error leaves the home showing, and its take button starts a new measure and a new
        // dialog.
        click(R.id.measure_home_take_button);
        waitFor(() -> measuring() != null);
        // Passing 0 where the successful weighing passed 500 is expected to raise the ADC error
        // pop-up.
        WBYService.weigh(70.0, 0);
        waitFor(() -> popup("POPUP_FRAGMENT_TAG").contains(page.activity.getString(R.string.iweight_adc_error)));

        click(R.id.measure_home_take_button);
        waitFor(() -> measuring() != null);
        // Switching the scale off mid-measure is expected to show the turn-on dialog, found under
        // its own class-name tag instead of the shared one.
        WBYService.switchOff();
        waitFor(() -> popup("WeightOnDialogViewController").contains(page.activity.getString(R.string.weight_turn_on_connect)));
    }
}
