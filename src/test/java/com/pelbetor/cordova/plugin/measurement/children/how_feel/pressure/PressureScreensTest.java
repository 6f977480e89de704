package com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.CheckBox;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.PressureDTO;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.DeviceScreens;
import com.zendatro.whealthService.FakeHealthMonitor;
import com.zendatro.whealthService.OnBLEService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The blood-pressure screens inside the app, on the simulated health monitor and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PressureScreensTest {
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

    private void stored(int systolic, int diastolic, long minutesAgo) throws Exception {
        long at = System.currentTimeMillis() - minutesAgo * 60000;
        screens.managers.getMeasurementsManager().addMeasure(PressureDTO.create(systolic, diastolic, 70, at, "user"), "HM-1");
    }

    private boolean shows(String... texts) {
        return screens.texts().containsAll(Arrays.asList(texts));
    }

    @Test
    public void lastValueIsHighOnlyWhenBothValuesAreOverTheLimits() throws Exception {
        stored(150, 85, 10);
        screens.open("blood-pressure/index");
        screens.waitFor(() -> shows("150", "85", "Normal"));

        stored(150, 95, 5);
        screens.open("blood-pressure/index");
        screens.waitFor(() -> shows("150", "95", "Alta"));
    }

    @Test
    public void historyChartHasASystolicAndADiastolicLine() throws Exception {
        stored(120, 80, 30);
        stored(135, 88, 20);
        stored(150, 95, 10);
        screens.open("blood-pressure/history");
        screens.waitFor(() -> screens.find(LineChart.class) != null && screens.find(LineChart.class).getData() != null);

        LineData data = screens.find(LineChart.class).getData();
        assertEquals(2, data.getDataSetCount());
        assertEquals("Sistólica", data.getDataSetByIndex(0).getLabel());
        assertEquals(Arrays.asList(120f, 135f, 150f), yValues(data, 0));
        assertEquals(Arrays.asList(80f, 88f, 95f), yValues(data, 1));
        assertTrue(shows("150", "95", "Alta"));

        // A tap on the first systolic point selects that measure and marks it on the chart.
        LineChart chart = screens.find(LineChart.class);
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        Entry first = data.getDataSetByIndex(0).getEntryForIndex(0);
        float[] point = {first.getX(), first.getY()};
        chart.getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(point);
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
        chart.draw(canvas);
        assertTrue(shows("120", "80", "Normal"));
    }

    private static List<Float> yValues(LineData data, int set) {
        List<Float> values = new ArrayList<>();
        for (int i = 0; i < data.getDataSetByIndex(set).getEntryCount(); i++) {
            values.add(data.getDataSetByIndex(set).getEntryForIndex(i).getY());
        }
        return values;
    }

    @Test
    public void systolicThenDiastolicEnteredByHandIsSaved() throws Exception {
        stored(150, 95, 10);
        screens.open("blood-pressure/index");
        screens.waitFor(() -> shows("150"));
        screens.click("Introducir a mano");
        for (String key : new String[]{"1", "2", "5", "8", "0"}) {
            screens.click(key);
        }
        assertTrue(shows("125", "80"));
        screens.click("Guardar");

        screens.waitFor(() -> shows(TAKE, "125", "80", "Normal"));
    }

    @Test
    public void measureAfterTheArmOrWristChoiceWhichCanBeRemembered() throws Exception {
        stored(150, 95, 10);
        FakeHealthMonitor.switchOn("HM-1");
        // The link "blood-pressure/start-measure" asks where the cuff is before measuring.
        screens.open("blood-pressure/start-measure");
        screens.waitFor(() -> shows("Muñeca"));
        screens.find(CheckBox.class).setChecked(true);
        screens.click("Muñeca");
        screens.waitFor(() -> "pressure wrist".equals(FakeHealthMonitor.getStartedMeasure()));

        FakeHealthMonitor.sendPressureResult(128, 82, 66);
        screens.waitFor(() -> shows("Guardar", "128", "82"));
        screens.click("Guardar");
        screens.waitFor(() -> shows(TAKE, "128", "82"));

        // The remembered choice: the next measure starts at once, on the wrist.
        FakeHealthMonitor.reset();
        FakeHealthMonitor.switchOn("HM-1");
        screens.click(TAKE);
        screens.waitFor(() -> "pressure wrist".equals(FakeHealthMonitor.getStartedMeasure()));
        assertFalse(shows("Muñeca"));
    }

    @Test
    public void airLeakAndMovementShowTheirReasons() throws Exception {
        stored(150, 95, 10);
        FakeHealthMonitor.switchOn("HM-1");
        screens.open("blood-pressure/index");
        screens.waitFor(() -> shows(TAKE, "150"));
        screens.click(TAKE);
        screens.waitFor(() -> shows("Brazo"));
        screens.click("Brazo");
        screens.waitFor(() -> "pressure arm".equals(FakeHealthMonitor.getStartedMeasure()));
        FakeHealthMonitor.sendPressureError(OnBLEService.NIBP_ERROR_AIR_LEAK);
        screens.waitFor(() -> shows("El manguito pierde aire: ajústalo bien y repite la medida."));

        screens.click("Repetir la medida");
        screens.waitFor(() -> shows("Brazo"));
        screens.click("Brazo");
        screens.waitFor(() -> shows("SN: HM-1"));
        FakeHealthMonitor.sendPressureError(OnBLEService.NIBP_ERROR_MOVEMENT);
        screens.waitFor(() -> shows("Te has movido durante la medida: quédate quieto y repite la medida."));
    }
}
