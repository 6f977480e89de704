package com.pelbetor.cordova.plugin.measurement.children.how_feel.weight;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.JsonParser;
import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseContainerViewController;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Weight;
import com.pelbetor.cordova.plugin.logic.domain_objects.user.User;
import com.pelbetor.cordova.plugin.logic.iweight.IWeightManager;
import com.pelbetor.cordova.plugin.logic.iweight.models.WeightDTO;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.objects.OperativeActionType;
import com.pelbetor.cordova.plugin.logic.use_cases.UseCaseProvider;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseHandler;
import com.pelbetor.cordova.plugin.measurement.MeasurementInterface;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.manually.MeasureManuallyViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measure_error.MeasureErrorViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measure_success.MeasureSuccessViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.home.WeightHomeViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.measure_success.WeightSuccessViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.measuring.WeightMeasuringDialogViewController;
import com.pelbetor.videoconsultamedica.CordovaPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.text.DecimalFormat;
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

/** The weight screens inside MainActivity, on the backend stand-in and the stand-in scale. */
@RunWith(RobolectricTestRunner.class)
public class WeightScreensTest {
    private static final long HOUR = 3600_000L;
    private static final LocalDate BIRTH = LocalDate.of(1966, 5, 1);

    private BackendServer backend;
    private CordovaPage page;
    private ManagersProvider managers;
    private ServiceController<WBYService> scale;
    private Flow flow;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        backend.putUser("7", JsonParser.parseString("{\"name\":\"Ana\",\"gender\":2,\"height\":160,\"birth\":\"" + BIRTH + "\"}").getAsJsonObject());
        page = CordovaPage.start();
        managers = ManagersProvider.createProvider(page.activity, "http://127.0.0.1:" + backend.getPort() + "/",
                backend.issueToken("7", 3600), "7", "c1", null);
        IWeightManager.bind(page.activity, "key", "secret");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        scale = Robolectric.buildService(WBYService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WBYService.class), scale.get().onBind(new Intent()));
    }

    @After
    public void tearDown() {
        page.controller.destroy();
        WBYService.switchOff();
        scale.destroy();
        backend.stop();
    }

    /** Stands in for HowFeelContainerViewController (it compiles only with every device's screens): the weight navigator and the callbacks it routes, as there. */
    public static class Flow extends BaseContainerViewController<BaseCallback> implements WeightHomeViewController.Callback,
            MeasureSuccessViewController.Callback, MeasureErrorViewController.Callback, MeasureManuallyViewController.Callback {
        OperativeActionType action;
        WeightNavigator navigator;

        @Override protected int getContentView() { return R.layout.fragment_operative_container; }
        @Override protected void instanceNavigator() { navigator = new WeightNavigator(this); }
        @Override protected void loadViewData() {
            if (action == OperativeActionType.START_MEASURE) navigator.goToTakeMeasure();
            else if (action == OperativeActionType.HYSTORY) navigator.goToHistorical();
            else navigator.goToHome();
        }
        @Override public void onMeasureTakenError(boolean mustShowError) { navigator.goToMeasureTakenError(mustShowError); }
        @Override public void onMeasureTakenSuccess(User user, Object measure) { navigator.goToMeasureTakenSuccess(user, (Weight) measure); }
        @Override public void onHistoricalClick() { navigator.goToHistorical(); }
        @Override public void onEnterMeasureManuallyClick() { navigator.goToEnterMeasureManually(); }
        @Override public void onBackClick() { }
        @Override public void measureRepeatMeasure() { navigator.goToTakeMeasure(); }
        @Override public void measureSuccessBack() { navigator.goToHome(); }
        @Override public void measureErrorBack() { navigator.goToHome(); }
        @Override public void measureManuallyBack() { navigator.goToHome(); }
    }

    /** Brings up the weight flow for an action (for now inside MainActivity, later from the measurement root). */
    private void open(OperativeActionType action) {
        flow = new Flow();
        flow.action = action;
        flow.setDependencies(new MeasurementInterface() {
            public void onAuthLost() { }
            public void onClose() { }
            public void onButtonClick(String buttonId) { }
        }, new UseCaseProvider(page.activity.getApplicationContext(), managers), new UseCaseHandler(page.activity.getLoaderManager()), managers);
        page.activity.getFragmentManager().beginTransaction().add(android.R.id.content, flow).commitNow();
    }

    private Fragment screen() {
        return flow.findFragment();
    }

    private void click(int id) {
        screen().getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the pop-up the screen shows under a tag, or none. */
    private List<String> popup(String tag) {
        Fragment dialog = screen().getChildFragmentManager().findFragmentByTag(tag);
        return dialog != null && dialog.getView() != null ? CordovaPage.texts(dialog.getView()) : new ArrayList<>();
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static WeightDTO weighing(double kg, long timestamp) {
        cn.net.zalvotia.algorithmutil.BodyFatData b = new cn.net.zalvotia.algorithmutil.BodyFatData(2, 59, kg, 160, 500);
        return WeightDTO.create(kg, b.getBmi(), b.getBfr(), b.getSfr(), b.getUvi(), b.getRom(), b.getBmr(), b.getBm(),
                b.getVwc(), b.getBodyAge(), b.getPp(), timestamp, "device");
    }

    /** The scan finds the stand-in scale switched on, and the scale service links to it. */
    private void scaleFound() throws InterruptedException {
        BluetoothAdapter adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(adapter.getRemoteDevice("C4:7C:8D:6A:11:22"), -60, WBYService.advertise(2));
        }
        Application app = RuntimeEnvironment.getApplication();
        for (Intent it = shadowOf(app).getNextStartedService(); it != null; it = shadowOf(app).getNextStartedService()) {
            if (it.hasExtra("zalvotia.net.cn.fatscale.extra.DEVICE_ADDRESS")) scale.withIntent(it).startCommand(0, 0);
        }
        waitFor(() -> measuring() != null);
    }

    private WeightMeasuringDialogViewController measuring() {
        Fragment dialog = screen().getChildFragmentManager().findFragmentByTag("POPUP_FRAGMENT_TAG");
        return dialog instanceof WeightMeasuringDialogViewController && dialog.getView() != null ? (WeightMeasuringDialogViewController) dialog : null;
    }

    @Test
    public void lastWeightShowsOneValueWhenManualAndTheBodyRowsAfterTheScale() throws Exception {
        long now = System.currentTimeMillis();
        managers.getMeasurementsManager().addMeasure(WeightDTO.create(68.4, now - 2 * HOUR, "user"));
        open(OperativeActionType.INDEX);
        waitFor(() -> page.screenTexts().contains("68.4 kg"));
        assertTrue(page.screenTexts().contains(page.activity.getString(R.string.weight_ok_weight)));

        WeightDTO last = weighing(71.0, now - HOUR);
        managers.getMeasurementsManager().addMeasure(last);
        flow.getFragmentManager().beginTransaction().remove(flow).commitNow();
        open(OperativeActionType.INDEX);
        Weight shown = new Weight(last);
        waitFor(() -> page.screenTexts().contains(shown.getFormattedBodyFatRate()));
        assertTrue(page.screenTexts().containsAll(List.of("71.0 kg", shown.getFormattedBodyMassIndex(),
                page.activity.getString(R.string.body_age), shown.getFormattedPhysicalBodyAge())));
    }

    @Test
    public void historyChartsTheChosenMetric() throws Exception {
        long now = System.currentTimeMillis();
        for (double kg : new double[]{70.0, 72.0, 75.0}) {
            managers.getMeasurementsManager().addMeasure(weighing(kg, now - (long) (80 - kg) * HOUR));
        }
        open(OperativeActionType.HYSTORY);
        LineChart chart = CordovaPage.find(screen().getView(), LineChart.class);
        waitFor(() -> chart.getData() != null && chart.getData().getDataSetCount() == 1);

        click(R.id.weight_historic_weight_image_view);
        assertEquals(70f, chart.getData().getYMin(), 0f);
        assertEquals(75f, chart.getData().getYMax(), 0f);
        assertEquals(60f, chart.getAxisLeft().getAxisMinimum(), 0f);
        assertEquals(87f, chart.getAxisLeft().getAxisMaximum(), 0f);

        click(R.id.weight_historic_bfr_image_view);
        assertEquals(weighing(70.0, now).getBodyFatRate(), chart.getData().getYMin(), 0.01);
        assertEquals(weighing(75.0, now).getBodyFatRate(), chart.getData().getYMax(), 0.01);
        assertTrue(page.screenTexts().contains(page.activity.getString(R.string.bfr) + " - %"));
    }

    @Test
    public void weightEnteredByHandIsSavedAndShownAtHome() throws Exception {
        open(OperativeActionType.INDEX);
        waitFor(() -> page.screenTexts().contains(page.activity.getString(R.string.weight_empty)));
        click(R.id.measure_home_manual_button);
        for (int key : new int[]{R.id.measure_manually_key_7, R.id.measure_manually_key_2, R.id.measure_manually_button_down, R.id.measure_manually_key_5}) {
            click(key);
        }
        assertTrue(page.screenTexts().contains("72.5"));
        click(R.id.measure_manually_save_button);

        waitFor(() -> screen() instanceof WeightHomeViewController && page.screenTexts().contains("72.5 kg"));
        assertEquals(72.5, managers.getMeasurementsManager().getWeights(true).getResponseData().getMeasuresDTOs().get(0).getMeasure().getWeight(), 0.0);
    }

    @Test
    public void scaleGivesInterimWeightsThenTheBodyCompositionOfThePatientWhichIsSaved() throws Exception {
        open(OperativeActionType.START_MEASURE);
        scaleFound();

        WBYService.weigh(71.0, 500, 70.2, 70.8);
        Set<String> shownWhileMeasuring = new LinkedHashSet<>();
        while (measuring() != null) {
            shownWhileMeasuring.addAll(CordovaPage.texts(measuring().getView()));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(shownWhileMeasuring.containsAll(List.of("70.2 kg", "70.8 kg")));

        int age = Period.between(BIRTH, LocalDate.now()).getYears();
        cn.net.zalvotia.algorithmutil.BodyFatData patient = new cn.net.zalvotia.algorithmutil.BodyFatData(2, age, 71.0, 160, 500);
        String bfr = new DecimalFormat("#0.0").format(patient.getBfr()) + " %";
        waitFor(() -> screen() instanceof WeightSuccessViewController && page.screenTexts().contains(bfr));
        assertTrue(page.screenTexts().containsAll(List.of("71.0 kg", String.valueOf(patient.getBmi()), bfr)));
        assertEquals(11, CordovaPage.find(screen().getView(), RecyclerView.class).getAdapter().getItemCount());

        click(R.id.weight_sucess_save_button);
        waitFor(() -> screen() instanceof WeightHomeViewController && page.screenTexts().contains(bfr));
        assertEquals(patient.getBfr(), managers.getMeasurementsManager().getWeights(true).getResponseData().getMeasuresDTOs().get(0).getMeasure().getBfr(), 0.01);
    }

    @Test
    public void scaleErrorsShowTheirDialogs() throws Exception {
        managers.getMeasurementsManager().addMeasure(weighing(70.0, System.currentTimeMillis() - HOUR));
        open(OperativeActionType.START_MEASURE);
        scaleFound();

        WBYService.wobble(69.5);
        waitFor(() -> popup("POPUP_FRAGMENT_TAG").contains(page.activity.getString(R.string.iweight_error)));

        click(R.id.measure_home_take_button);
        waitFor(() -> measuring() != null);
        WBYService.weigh(70.0, 0);
        waitFor(() -> popup("POPUP_FRAGMENT_TAG").contains(page.activity.getString(R.string.iweight_adc_error)));

        click(R.id.measure_home_take_button);
        waitFor(() -> measuring() != null);
        WBYService.switchOff();
        waitFor(() -> popup("WeightOnDialogViewController").contains(page.activity.getString(R.string.weight_turn_on_connect)));
    }
}
