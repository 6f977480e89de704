/*
 * Checks the glucose, cholesterol and uric acid screens through DeviceScreens, which holds the
 * page, the managers and the backend server, while FakeHealthMonitor plays the device. Readings
 * are stored straight through the measurements manager. Each test then opens a kind from the menu,
 * ending whatever was open first, and reads its home, history, measuring, success or error screen.
 * The measuring tests pick a strip code in the measuring dialog's spinner, then push the monitor's
 * strip, blood and error events one at a time and wait for each message the dialog shows.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.bloodmeasure;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.google.gson.JsonParser;
import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.GenericDialogFragment;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.BloodMeasureType;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.BloodMeasureDTO;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.bloodmeasure.historic.BloodHistoricalViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.bloodmeasure.home.BloodMeasureHomeViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.bloodmeasure.measure_error.BloodErrorViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.bloodmeasure.measure_success.BloodSuccessViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.bloodmeasure.measuring.BloodMeasuringDialogViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.container.DeviceScreens;
import com.pelbetor.videoconsultamedica.CordovaPage;
import com.zendatro.whealthService.FakeHealthMonitor;
import com.zendatro.whealthService.OnBLEService;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Glucose, cholesterol and uric acid screens from the app's start, on the simulated health monitor and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BloodMeasureScreensTest {
    /**
     * A new harness for each test; tearDown stops it.
     */
    private DeviceScreens screens;

    @Before
    public void setUp() throws Exception {
        screens = new DeviceScreens();
        // The client's devices include the strip tests (dc2).
        screens.backend.putClientConfig("1", JsonParser.parseString("{\"medical_devices\":[\"dc1\",\"dc2\"]}").getAsJsonObject());
    }

    @After
    public void tearDown() throws Exception {
        screens.stop();
    }

    private void stored(BloodMeasureType type, double value, long minutesAgo) throws Exception {
        // For example, minutesAgo 5 dates the reading 300000 ms before now.
        long at = System.currentTimeMillis() - minutesAgo * 60000;
        // "HM-1" is the device id that the measuring tests switch on.
        screens.managers.getMeasurementsManager().addMeasure(BloodMeasureDTO.create(value, at, "user"), type, "HM-1");
    }

    /** The menu's button for one kind (after finishing what was open), then its home with the last value loaded. */
    private void openHome(String kind) throws Exception {
        // Closing what is open first makes every call start from the menu, even when a kind's
        // screen is already shown.
        screens.page.exec("PelbetorMeasurement", "finish", new JSONArray());
        screens.open(kind);
        // Waits until the value text is filled, so the last stored value has loaded.
        screens.waitFor(() -> screens.screen() instanceof BloodMeasureHomeViewController && screens.screen().getView() != null
                && !screens.text(R.id.measure_value_text_view).isEmpty());
    }

    private List<String> value() {
        // The value with its unit, then its rating, for example "7.5 mmol/L" and "Alta".
        return Arrays.asList(screens.text(R.id.measure_value_text_view), screens.text(R.id.measure_value_message_text_view));
    }

    private BloodMeasuringDialogViewController<?> measuring() {
        // Null while the pop-up is missing or is some other dialog, so waits can poll it.
        return screens.popUp() instanceof BloodMeasuringDialogViewController ? (BloodMeasuringDialogViewController<?>) screens.popUp() : null;
    }

    private String measuringMessage() {
        return ((TextView) measuring().getView().findViewById(R.id.measuring_message_textview)).getText().toString();
    }

    /** Takes a measure and picks the strip code at position in the list (0 is the prompt). */
    private void measureWithStrip(int position) throws Exception {
        screens.click(R.id.measure_home_take_button);
        screens.allow(2);
        // The dialog must be resumed before its spinner can be used.
        screens.waitFor(() -> measuring() != null && measuring().isResumed());
        ((Spinner) measuring().getView().findViewById(R.id.measuring_spinner)).setSelection(position);
        // Runs the work the selection set off, which starts the measure with that strip code.
        screens.page.idle();
    }

    @Test
    public void lastValueInItsUnitWithHighOrLow() throws Exception {
        // Three readings on different sides of their limits: glucose 7.5 is above the 7.0 limit,
        // cholesterol 1.0 is rated low, and uric acid 300 is between 200.0 and 430.0.
        stored(BloodMeasureType.GLUCOSE, 7.5, 5);
        stored(BloodMeasureType.CHOLESTEROL, 1.0, 5);
        stored(BloodMeasureType.URIC_ACID, 300, 5);

        openHome("Glucosa");
        assertEquals(Arrays.asList("7.5 mmol/L", "Alta"), value());
        assertTrue(screens.shows("Un valor de 7.0 mmol/L o más se considera alto, y de 3.9 mmol/L o menos, bajo."));
        // Blood tests have no manual entry.
        assertFalse(screens.shows(screens.page.activity.getString(R.string.measure_enter_manually)));
        openHome("Colesterol");
        assertEquals(Arrays.asList("1.0 mmol/L", "Baja"), value());
        openHome("Ácido úrico");
        assertEquals(Arrays.asList("300.0 μmol/L", "Normal"), value());
        assertTrue(screens.shows("Un valor de 430.0 μmol/L o más se considera alto, y de 200.0 μmol/L o menos, bajo."));
    }

    @Test
    public void historyChartOfEachKind() throws Exception {
        // Two glucose readings, 20 and 10 minutes ago; the chart must show them oldest first.
        stored(BloodMeasureType.GLUCOSE, 5.0, 20);
        stored(BloodMeasureType.GLUCOSE, 6.5, 10);
        stored(BloodMeasureType.CHOLESTEROL, 4.0, 10);
        stored(BloodMeasureType.URIC_ACID, 300, 10);
        // The expected chart values for each kind, as floats because chart entries hold float
        // values.
        Object[][] kinds = {{"Glucosa", Arrays.asList(5.0f, 6.5f)}, {"Colesterol", Arrays.asList(4.0f)}, {"Ácido úrico", Arrays.asList(300f)}};
        for (Object[] kind : kinds) {
            openHome((String) kind[0]);
            screens.click(R.id.measure_home_historic_button);
            // The chart's data loads after the screen appears, so the wait also needs the data to
            // be set.
            screens.waitFor(() -> screens.screen() instanceof BloodHistoricalViewController
                    && CordovaPage.find(screens.screen().getView(), LineChart.class).getData() != null);
            LineData data = CordovaPage.find(screens.screen().getView(), LineChart.class).getData();
            // Each chart has a single data set.
            assertEquals(1, data.getDataSetCount());
            List<Float> values = new ArrayList<>();
            for (int i = 0; i < data.getDataSetByIndex(0).getEntryCount(); i++) {
                values.add(data.getDataSetByIndex(0).getEntryForIndex(i).getY());
            }
            assertEquals(kind[1], values);
        }
    }

    @Test
    public void measurePicksTheStripCodeThenStripThenBloodAndSavesTheResult() throws Exception {
        stored(BloodMeasureType.GLUCOSE, 5.0, 10);
        // Two glucose codes; with the prompt at 0, position 2 picks G-02.
        FakeHealthMonitor.setTestPaperCodes(OnBLEService.BLOOD_GLUCOSE, "G-01", "G-02");
        FakeHealthMonitor.switchOn("HM-1");
        openHome("Glucosa");
        measureWithStrip(2);
        // The started measure records its kind and the chosen strip code.
        assertEquals("blood " + OnBLEService.BLOOD_GLUCOSE + " G-02", FakeHealthMonitor.getStartedMeasure());

        // The app goes to the background and back: the measure goes on with the chosen strip.
        screens.page.controller.pause().stop();
        // Back in the foreground after pause and stop; the measuring dialog must still be there to
        // receive the events below.
        screens.page.controller.start().resume();
        screens.page.idle();
        // Each device event changes the dialog's message, and the next event is sent only after it
        // appears.
        FakeHealthMonitor.sendBloodEvent(OnBLEService.BLOOD_EVENT_PAPER_IN);
        screens.waitFor(() -> "Tira reactiva introducida.".equals(measuringMessage()));
        FakeHealthMonitor.sendBloodEvent(OnBLEService.BLOOD_EVENT_PAPER_READ);
        screens.waitFor(() -> "Pon una gota de sangre en la tira.".equals(measuringMessage()));
        FakeHealthMonitor.sendBloodEvent(OnBLEService.BLOOD_EVENT_BLOOD_DETECTING);
        screens.waitFor(() -> "Analizando la muestra…".equals(measuringMessage()));
        // The progress bar shows while the sample is analysed.
        assertEquals(View.VISIBLE, measuring().getView().findViewById(R.id.measuring_progressbar).getVisibility());
        // 5.6 is between the 3.9 and 7.0 glucose limits, so the success screen rates it "Normal".
        FakeHealthMonitor.sendBloodResult(5.6);
        screens.waitFor(() -> screens.screen() instanceof BloodSuccessViewController && screens.screen().getView() != null);
        assertEquals(Arrays.asList("5.6 mmol/L", "Normal"), value());

        // The first save finds no network; the retry sends it.
        ConnectivityManager connectivity = (ConnectivityManager) screens.page.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Without a network the save fails and the single-button dialog appears.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        screens.click(R.id.measure_sucess_save_button);
        screens.waitFor(() -> screens.popUp() instanceof GenericDialogFragment && screens.popUp().getDialog() != null);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The network is back before the dialog's button is pressed, so the retry can reach the
        // server.
        screens.popUp().getDialog().findViewById(R.id.generic_dialog_single_button).performClick();
        // The home screen now shows the saved 5.6 as its last value.
        screens.waitFor(() -> screens.screen() instanceof BloodMeasureHomeViewController && screens.screen().getView() != null
                && "5.6 mmol/L".equals(screens.text(R.id.measure_value_text_view)));
    }

    @Test
    public void aUsedStripIsRetriedAndAMissingBloodSampleShowsTheErrorScreen() throws Exception {
        stored(BloodMeasureType.CHOLESTEROL, 4.0, 10);
        // One cholesterol code, so position 1 picks C-07.
        FakeHealthMonitor.setTestPaperCodes(OnBLEService.BLOOD_CHOLESTEROL, "C-07");
        FakeHealthMonitor.switchOn("HM-1");
        openHome("Colesterol");
        measureWithStrip(1);

        // A used strip only changes the dialog's message, and the measure waits for a new strip.
        FakeHealthMonitor.sendBloodError(OnBLEService.BLOOD_ERROR_PAPER_USED);
        screens.waitFor(() -> "Esta tira ya se ha usado: pon una nueva.".equals(measuringMessage()));
        // Lets two seconds of looper time pass before the new strip goes in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        FakeHealthMonitor.sendBloodEvent(OnBLEService.BLOOD_EVENT_PAPER_IN);
        screens.waitFor(() -> "Tira reactiva introducida.".equals(measuringMessage()));

        // A missing blood sample first shows its message in the dialog, then leads to the error
        // screen with its repeat button.
        FakeHealthMonitor.sendBloodError(OnBLEService.BLOOD_ERROR_NO_BLOOD_SAMPLE);
        screens.waitFor(() -> "No se ha detectado la muestra de sangre a tiempo.".equals(measuringMessage()));
        screens.waitFor(() -> screens.screen() instanceof BloodErrorViewController && screens.screen().getView() != null);
        assertEquals("No se ha podido tomar la medida.", screens.text(R.id.measure_error_message_textview));
        assertEquals("Repetir la medida", screens.text(R.id.measure_error_repeat_button_textview));
    }
}
