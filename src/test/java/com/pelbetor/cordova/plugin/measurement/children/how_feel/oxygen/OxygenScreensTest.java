/*
 * Drives the oxygen-saturation screens through DeviceScreens, each test opening them from the menu
 * button "Saturación de oxígeno" and then using home, history, manual entry or a health-monitor
 * measure. Measures are stored beforehand through the patient's measurements manager, offset into
 * the past by milliseconds. Results are read back as screen texts, as the history chart's entries,
 * or as the number of points the measuring wave draws. The health-monitor test switches
 * FakeHealthMonitor on before opening, then feeds it a wave and a result in turn.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.oxygen;

import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.SPO2HDTO;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.container.DeviceScreens;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.oxygen.historic.OxygenHistoricalViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.oxygen.home.OxygenHomeViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.oxygen.measure_success.OxygenSuccessViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.oxygen.measuring.OxygenMeasuringDialogViewController;
import com.pelbetor.videoconsultamedica.CordovaPage;
import com.zendatro.whealthService.FakeHealthMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The oxygen screens' jobs from the app's start: the menu's oxygen button, then each job. */
@RunWith(RobolectricTestRunner.class)
public class OxygenScreensTest {
    private DeviceScreens screens;

    @Before
    public void setUp() throws Exception {
        screens = new DeviceScreens();
    }

    @After
    public void tearDown() throws Exception {
        screens.stop();
    }

    private void stored(int spo2, long ago) throws Exception {
        // Stores a value taken ago milliseconds before now, with 70 as the DTO's second argument
        // and no device name.
        screens.managers.getMeasurementsManager().addMeasure(SPO2HDTO.create(spo2, 70, System.currentTimeMillis() - ago, "user"), null);
    }

    @Test
    public void homeShowsTheLastValueAsLow() throws Exception {
        stored(98, 86_400_000L);
        // The newer value, 91, taken now, is the one home shows; 98 from a day earlier must not
        // be.
        stored(91, 0);
        screens.open("Saturación de oxígeno");

        screens.waitFor(() -> screens.shows("91%"));
        // 91 reads as "Oxigenación baja", and a measure from today reads "Hace 0 días".
        assertTrue(screens.shows("Oxigenación baja", "Hace 0 días"));
    }

    @Test
    public void historyChartsEveryValueAndShowsTheNewest() throws Exception {
        stored(95, 7_200_000L);
        stored(92, 3_600_000L);
        // Three measures two hours, one hour and zero before now; the chart holds all three and
        // the text shows the newest, 97.
        stored(97, 0);
        screens.open("Saturación de oxígeno");
        screens.click(R.id.measure_home_historic_button);

        screens.waitFor(() -> screens.screen() instanceof OxygenHistoricalViewController && chart().getVisibility() == View.VISIBLE);
        assertEquals(3, chart().getData().getDataSetByIndex(0).getEntryCount());
        assertTrue(screens.shows("97%", "Oxigenación normal"));
    }

    private LineChart chart() {
        return CordovaPage.find(screens.screen().getView(), LineChart.class);
    }

    @Test
    public void aValueEnteredByHandIsSavedAndShownAtHome() throws Exception {
        screens.open("Saturación de oxígeno");
        // "--%" shows there is no stored value yet.
        screens.waitFor(() -> screens.shows("--%"));
        screens.click(R.id.measure_home_manual_button);
        screens.waitFor(() -> screens.shows("Escribe tu saturación de oxígeno, por ejemplo 97 para 97%."));

        // Taps 9, then 6, then save; the screen returns home with 96 as the last value.
        screens.enterByHand(96);
        screens.waitFor(() -> screens.screen() instanceof OxygenHomeViewController && screens.shows("96%", "Oxigenación normal"));
    }

    @Test
    public void theHealthMonitorDrawsTheWaveThenTheSavedResultShowsAtHome() throws Exception {
        stored(98, 86_400_000L);
        // Switched on before the screen opens, under the device name "HM-2041".
        FakeHealthMonitor.switchOn("HM-2041");
        screens.open("Saturación de oxígeno");
        screens.waitFor(() -> screens.shows("98%"));
        screens.click(R.id.measure_home_take_button);
        // The take button leads to two asks, each a dialog and then a system request.
        screens.allow(2);
        screens.waitFor(() -> screens.popUp() instanceof OxygenMeasuringDialogViewController);

        FakeHealthMonitor.sendSpO2Wave(10, 40, 90, 60, 30);
        // Five samples were sent, so the wave view's drawn line has five points.
        screens.waitFor(() -> DeviceScreens.wavePoints(screens.popUp().getDialog().findViewById(R.id.spo2h_measuring_oxWave)) == 5);

        FakeHealthMonitor.sendSpO2Result(95, 72);
        screens.waitFor(() -> screens.screen() instanceof OxygenSuccessViewController && screens.shows("95%"));
        // The value only reaches home after the success screen's save button.
        screens.click(R.id.measure_sucess_save_button);

        screens.waitFor(() -> screens.screen() instanceof OxygenHomeViewController && screens.shows("95%", "Oxigenación normal"));
    }
}
