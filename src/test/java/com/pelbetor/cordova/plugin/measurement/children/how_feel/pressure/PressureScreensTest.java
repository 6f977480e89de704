/*
 * Drives the blood-pressure screens ("Tensión arterial" in the menu) through DeviceScreens: the
 * last value and its message at home, the two-line history chart and its tap selection, manual
 * entry, and measures on FakeHealthMonitor. Measures are stored beforehand through the patient's
 * measurements manager, with times given in minutes before now. A measure first asks where the
 * cuff goes, arm or wrist, and that answer can be remembered so later measures skip the question.
 * Errors sent by the monitor lead to an error screen whose message names the reason and which
 * offers a repeat.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.CheckBox;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.PressureDTO;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.container.DeviceScreens;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure.historic.PressureHistoricalViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure.home.PressureHomeViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure.measure_error.PressureErrorViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure.measure_success.PressureSuccessViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure.measuring.PressureMeasuringDialogViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure.measuring.PressureSelectionDialogFragment;
import com.pelbetor.videoconsultamedica.CordovaPage;
import com.zendatro.whealthService.FakeHealthMonitor;
import com.zendatro.whealthService.OnBLEService;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The blood-pressure screens from the app's start, on the simulated health monitor and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PressureScreensTest {
    /**
     * The menu button's text for this device.
     */
    private static final String PRESSURE = "Tensión arterial";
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
        // Minutes turn into milliseconds, so 10 minutes ago is 600000 ms before now.
        long at = System.currentTimeMillis() - minutesAgo * 60000;
        // Each measure carries 70 as its third value and the device name "HM-1", the name later
        // switched on.
        screens.managers.getMeasurementsManager().addMeasure(PressureDTO.create(systolic, diastolic, 70, at, "user"), "HM-1");
    }

    /** The menu's pressure button, then its home with the last value loaded. */
    private void openHome() throws Exception {
        screens.open(PRESSURE);
        waitForHome();
    }

    private void waitForHome() throws Exception {
        // Home counts as loaded only when the diastolic text is filled in, not just when the
        // fragment is shown.
        screens.waitFor(() -> screens.screen() instanceof PressureHomeViewController && screens.screen().getView() != null
                && !screens.text(R.id.measure_value2_text_view).isEmpty());
    }

    private DialogFragment dialog(Class<? extends DialogFragment> type) {
        // The screen's dialogs are tagged with their class's simple name in its child fragment
        // manager; null while no screen is shown.
        return screens.screen() == null ? null
                : (DialogFragment) screens.screen().getChildFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    /** Answers the arm/wrist question, remembering the answer or not. */
    private void choose(int button, boolean remember) throws Exception {
        screens.waitFor(() -> dialog(PressureSelectionDialogFragment.class) != null && dialog(PressureSelectionDialogFragment.class).getView() != null);
        ((CheckBox) dialog(PressureSelectionDialogFragment.class).getView().findViewById(R.id.dialog_selection_pressure_checkbox)).setChecked(remember);
        dialog(PressureSelectionDialogFragment.class).getView().findViewById(button).performClick();
        screens.page.idle();
    }

    private void waitForMeasuring() throws Exception {
        // Waiting for the measuring pop-up to be resumed, not just added, before the test sends
        // anything to the monitor.
        screens.waitFor(() -> screens.popUp() instanceof PressureMeasuringDialogViewController && screens.popUp().isResumed());
    }

    @Test
    public void lastValueIsHighWhenEitherValueIsOverItsLimit() throws Exception {
        stored(150, 85, 10);
        openHome();
        // 150 over 85: the systolic value alone puts the reading at "Alta".
        assertEquals(Arrays.asList("150", "85", "Alta"), Arrays.asList(screens.text(R.id.measure_value_text_view),
                screens.text(R.id.measure_value2_text_view), screens.text(R.id.measure_value_message_text_view)));

        stored(150, 95, 5);
        // Closing the container makes openHome go through the menu again, so home loads the newer
        // 150 over 95 measure.
        screens.page.exec("PelbetorMeasurement", "finish", new JSONArray());
        openHome();
        assertEquals(Arrays.asList("150", "95", "Alta"), Arrays.asList(screens.text(R.id.measure_value_text_view),
                screens.text(R.id.measure_value2_text_view), screens.text(R.id.measure_value_message_text_view)));
    }

    @Test
    public void historyChartHasASystolicAndADiastolicLine() throws Exception {
        stored(120, 80, 30);
        stored(135, 88, 20);
        // Stored oldest first, 30, 20 and 10 minutes ago; the chart keeps that order in both
        // lines.
        stored(150, 95, 10);
        openHome();
        screens.click(R.id.measure_home_historic_button);
        screens.waitFor(() -> screens.screen() instanceof PressureHistoricalViewController
                && CordovaPage.find(screens.screen().getView(), LineChart.class).getData() != null);

        LineChart chart = CordovaPage.find(screens.screen().getView(), LineChart.class);
        LineData data = chart.getData();
        // One data set for systolic values, labelled "Sistólica", and one for diastolic values.
        assertEquals(2, data.getDataSetCount());
        assertEquals("Sistólica", data.getDataSetByIndex(0).getLabel());
        assertEquals(Arrays.asList(120f, 135f, 150f), yValues(data, 0));
        assertEquals(Arrays.asList(80f, 88f, 95f), yValues(data, 1));
        // Before any tap the newest measure, 150 over 95, is the one described.
        assertEquals("Alta", screens.text(R.id.measure_value_message_text_view));

        // A tap on the first systolic point selects that measure and marks it on the chart.
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        Entry first = data.getDataSetByIndex(0).getEntryForIndex(0);
        float[] point = {first.getX(), first.getY()};
        // Converts the first systolic entry from chart values to pixels with the left axis'
        // transformer, giving where to tap.
        chart.getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(point);
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        // A down and an up at the same spot 50 ms apart make a tap; the chart is drawn again so
        // the highlight is applied.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
        chart.draw(canvas);
        // The tapped point selects the oldest measure, 120 over 80, read as "Normal".
        assertEquals(Arrays.asList("120", "80", "Normal"), Arrays.asList(screens.text(R.id.measure_value_text_view),
                screens.text(R.id.measure_value2_text_view), screens.text(R.id.measure_value_message_text_view)));
    }

    private static List<Float> yValues(LineData data, int set) {
        // Collects the y value of every entry of one data set, in chart order.
        List<Float> values = new ArrayList<>();
        for (int i = 0; i < data.getDataSetByIndex(set).getEntryCount(); i++) {
            values.add(data.getDataSetByIndex(set).getEntryForIndex(i).getY());
        }
        return values;
    }

    @Test
    public void systolicThenDiastolicEnteredByHandIsSaved() throws Exception {
        stored(150, 95, 10);
        openHome();
        screens.click(R.id.measure_home_manual_button);
        // Types the digits 1, 2, 5, 8, 0 and saves; the screen reads them as 125 systolic and 80
        // diastolic.
        screens.enterByHand(12580);

        screens.waitFor(() -> screens.screen() instanceof PressureHomeViewController && screens.screen().getView() != null
                && "125".equals(screens.text(R.id.measure_value_text_view)));
        assertEquals("80", screens.text(R.id.measure_value2_text_view));
    }

    @Test
    public void measureAfterTheArmOrWristChoiceWhichCanBeRemembered() throws Exception {
        stored(150, 95, 10);
        FakeHealthMonitor.switchOn("HM-1");
        // The link "blood-pressure/start-measure" asks where the cuff is before measuring.
        screens.page.exec("PelbetorMeasurement", "start", new JSONArray().put("p-1").put(7).put(screens.backend.issueToken("p-1", 3600))
                .put(new JSONArray()).put("consultation-1").put(new JSONArray()).put(new JSONArray()).put("blood-pressure/start-measure"));
        // Answers the permission requests of the start call before the cuff question appears.
        screens.grantAsked();
        // The right button with remember ticked; the monitor is then started on the wrist.
        choose(R.id.dialog_selection_pressure_right_button, true);
        // Two asks, each a dialog and then a system request, before measuring begins.
        screens.allow(2);
        waitForMeasuring();
        assertEquals("pressure wrist", FakeHealthMonitor.getStartedMeasure());

        // Systolic 128 and diastolic 82; the success screen shows the systolic first.
        FakeHealthMonitor.sendPressureResult(128, 82, 66);
        screens.waitFor(() -> screens.screen() instanceof PressureSuccessViewController && screens.screen().getView() != null);
        assertEquals("128", screens.text(R.id.measure_value_text_view));
        screens.click(R.id.measure_sucess_save_button);
        screens.waitFor(() -> screens.screen() instanceof PressureHomeViewController && screens.screen().getView() != null
                && "128".equals(screens.text(R.id.measure_value_text_view)));

        // The remembered choice: the next measure starts at once, on the wrist.
        FakeHealthMonitor.reset();
        // A reset monitor is switched on again, so getStartedMeasure reports only what the next
        // take starts.
        FakeHealthMonitor.switchOn("HM-1");
        screens.click(R.id.measure_home_take_button);
        waitForMeasuring();
        assertEquals("pressure wrist", FakeHealthMonitor.getStartedMeasure());
        // The remembered answer means the question was never shown again.
        assertNull(dialog(PressureSelectionDialogFragment.class));
    }

    @Test
    public void airLeakAndMovementShowTheirReasons() throws Exception {
        stored(150, 95, 10);
        FakeHealthMonitor.switchOn("HM-1");
        openHome();
        screens.click(R.id.measure_home_take_button);
        // The left button without remember starts the arm measure, and the question comes back on
        // the next measure.
        choose(R.id.dialog_selection_pressure_left_button, false);
        screens.allow(2);
        waitForMeasuring();
        assertEquals("pressure arm", FakeHealthMonitor.getStartedMeasure());
        FakeHealthMonitor.sendPressureError(OnBLEService.NIBP_ERROR_AIR_LEAK);
        screens.waitFor(() -> screens.screen() instanceof PressureErrorViewController && screens.screen().getView() != null);
        // An air-leak error from the monitor shows its own message on the error screen.
        assertEquals("El manguito pierde aire: ajústalo bien y repite la medida.", screens.text(R.id.measure_error_message_textview));

        screens.click(R.id.measure_error_repeat_button);
        // The choice was not remembered, so repeating asks where the cuff is again; the
        // permissions are already held.
        choose(R.id.dialog_selection_pressure_left_button, false);
        waitForMeasuring();
        FakeHealthMonitor.sendPressureError(OnBLEService.NIBP_ERROR_MOVEMENT);
        screens.waitFor(() -> screens.screen() instanceof PressureErrorViewController && screens.screen().getView() != null);
        // A movement error shows a different message, and the repeat button stays offered.
        assertEquals("Te has movido durante la medida: quédate quieto y repite la medida.", screens.text(R.id.measure_error_message_textview));
        assertTrue(screens.shows("Repetir la medida"));
    }
}
