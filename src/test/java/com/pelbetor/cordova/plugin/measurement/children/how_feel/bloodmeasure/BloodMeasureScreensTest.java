package com.pelbetor.cordova.plugin.measurement.children.how_feel.bloodmeasure;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.BloodMeasureType;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.BloodMeasureDTO;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.DeviceScreens;
import com.zendatro.whealthService.FakeHealthMonitor;
import com.zendatro.whealthService.OnBLEService;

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

/** Glucose, cholesterol and uric acid screens inside the app, on the simulated health monitor and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BloodMeasureScreensTest {
    private static final String TAKE = "Tomar medida";
    private DeviceScreens screens;

    @Before
    public void setUp() throws Exception {
        screens = new DeviceScreens();
    }

    @After
    public void tearDown() throws Exception {
        screens.stop();
    }

    private void stored(BloodMeasureType type, double value, long minutesAgo) throws Exception {
        long at = System.currentTimeMillis() - minutesAgo * 60000;
        screens.managers.getMeasurementsManager().addMeasure(BloodMeasureDTO.create(value, at, "user"), type, "HM-1");
    }

    private boolean shows(String... texts) {
        return screens.texts().containsAll(Arrays.asList(texts));
    }

    @Test
    public void lastValueInItsUnitWithHighOrLow() throws Exception {
        stored(BloodMeasureType.GLUCOSE, 7.5, 5);
        stored(BloodMeasureType.CHOLESTEROL, 1.0, 5);
        stored(BloodMeasureType.URIC_ACID, 300, 5);

        screens.open("glucose/index");
        screens.waitFor(() -> shows("Glucosa", "7.5 mmol/L", "Alta"));
        screens.open("cholesterol/index");
        screens.waitFor(() -> shows("Colesterol", "1.0 mmol/L", "Baja"));
        screens.open("uric-acid/index");
        screens.waitFor(() -> shows("Ácido úrico", "300.0 μmol/L", "Normal"));
    }

    @Test
    public void historyChartOfEachKind() throws Exception {
        stored(BloodMeasureType.GLUCOSE, 5.0, 20);
        stored(BloodMeasureType.GLUCOSE, 6.5, 10);
        stored(BloodMeasureType.CHOLESTEROL, 4.0, 10);
        stored(BloodMeasureType.URIC_ACID, 300, 10);
        Object[][] kinds = {{"glucose", Arrays.asList(5.0f, 6.5f)},
                {"cholesterol", Arrays.asList(4.0f)}, {"uric-acid", Arrays.asList(300f)}};
        for (Object[] kind : kinds) {
            screens.open(kind[0] + "/history");
            screens.waitFor(() -> screens.find(LineChart.class) != null && screens.find(LineChart.class).getData() != null);
            LineData data = screens.find(LineChart.class).getData();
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
        FakeHealthMonitor.setTestPaperCodes(OnBLEService.BLOOD_GLUCOSE, "G-01", "G-02");
        FakeHealthMonitor.switchOn("HM-1");
        screens.open("glucose/index");
        screens.waitFor(() -> shows(TAKE, "5.0 mmol/L"));
        screens.click(TAKE);
        screens.waitFor(() -> shows("Elige el código de la tira reactiva."));
        screens.find(Spinner.class).setSelection(2);
        screens.waitFor(() -> ("blood " + OnBLEService.BLOOD_GLUCOSE + " G-02").equals(FakeHealthMonitor.getStartedMeasure()));

        // The app goes to the background and back: the measure goes on with the chosen strip.
        screens.page.idle();
        screens.page.controller.pause().stop();
        screens.page.controller.start().resume();
        screens.page.idle();
        FakeHealthMonitor.sendBloodEvent(OnBLEService.BLOOD_EVENT_PAPER_IN);
        screens.waitFor(() -> shows("Tira reactiva introducida."));
        FakeHealthMonitor.sendBloodEvent(OnBLEService.BLOOD_EVENT_PAPER_READ);
        screens.waitFor(() -> shows("Pon una gota de sangre en la tira."));
        FakeHealthMonitor.sendBloodEvent(OnBLEService.BLOOD_EVENT_BLOOD_DETECTING);
        screens.waitFor(() -> shows("Analizando la muestra…") && screens.find(ProgressBar.class) != null);
        FakeHealthMonitor.sendBloodResult(5.6);
        screens.waitFor(() -> shows("Guardar", "5.6 mmol/L", "Normal"));

        // The first save finds no network; the retry sends it.
        ConnectivityManager connectivity = (ConnectivityManager) screens.page.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        screens.click("Guardar");
        screens.waitFor(() -> shows("Aceptar"));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        screens.click("Aceptar");
        screens.waitFor(() -> shows(TAKE, "5.6 mmol/L"));
    }

    @Test
    public void aUsedStripIsRetriedAndAMissingBloodSampleShowsTheErrorScreen() throws Exception {
        stored(BloodMeasureType.CHOLESTEROL, 4.0, 10);
        FakeHealthMonitor.setTestPaperCodes(OnBLEService.BLOOD_CHOLESTEROL, "C-07");
        FakeHealthMonitor.switchOn("HM-1");
        screens.open("cholesterol/index");
        screens.waitFor(() -> shows(TAKE, "4.0 mmol/L"));
        screens.click(TAKE);
        screens.waitFor(() -> screens.find(Spinner.class) != null);
        screens.find(Spinner.class).setSelection(1);
        screens.waitFor(() -> FakeHealthMonitor.getStartedMeasure() != null);

        FakeHealthMonitor.sendBloodError(OnBLEService.BLOOD_ERROR_PAPER_USED);
        screens.waitFor(() -> shows("Esta tira ya se ha usado: pon una nueva."));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        FakeHealthMonitor.sendBloodEvent(OnBLEService.BLOOD_EVENT_PAPER_IN);
        screens.waitFor(() -> shows("Tira reactiva introducida."));

        FakeHealthMonitor.sendBloodError(OnBLEService.BLOOD_ERROR_NO_BLOOD_SAMPLE);
        screens.waitFor(() -> shows("No se ha detectado la muestra de sangre a tiempo."));
        screens.waitFor(() -> shows("Error", "No se ha podido tomar la medida.", "Repetir la medida"));
        assertFalse(shows("Tira reactiva introducida."));
        assertTrue(screens.find(Spinner.class) == null);
    }
}
