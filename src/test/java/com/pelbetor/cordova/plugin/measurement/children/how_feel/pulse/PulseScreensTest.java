/*
 * Robolectric tests that drive the pulse and ECG screens through DeviceScreens. Each test stores
 * ECG measures through the measurements manager, or has FakeHealthMonitor send them, and then
 * opens the "Electrocardiograma" entry. It clicks buttons and polls with waitFor until the
 * expected screen class or texts show. setUp builds a new DeviceScreens for every test and
 * tearDown stops it, so each test starts from its own screens object.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.ECGDTO;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.container.DeviceScreens;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.historic.ECGHistoricalViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.home.PulseHomeViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.measure_success.PulseSuccessViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.measuring.ECGMeasuringDialogViewController;
import com.zendatro.whealthService.FakeHealthMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The pulse and ECG screens' jobs from the app's start: the menu's ECG button, then each job. */
@RunWith(RobolectricTestRunner.class)
public class PulseScreensTest {
    /**
     * Created in setUp and stopped in tearDown; every helper and assertion goes through it.
     */
    private DeviceScreens screens;

    @Before
    public void setUp() throws Exception {
        screens = new DeviceScreens();
    }

    @After
    public void tearDown() throws Exception {
        screens.stop();
    }

    /**
     * Stores one ECG under device "HM-2041", the id the monitor test switches on. Only rrMax,
     * heartRate, the age and the wave samples vary between calls; the other fields are fixed,
     * which is why 640, 45 and 16 show in every home check. The timestamp is now minus ago in
     * milliseconds, so 86_400_000 places a measure one day back.
     */
    private void storedEcg(int rrMax, int heartRate, long ago, Float... wave) throws Exception {
        screens.managers.getMeasurementsManager().addMeasure(ECGDTO.create(rrMax, 640, heartRate, 45, 30, 16,
                new ArrayList<>(Arrays.asList(wave)), 30, System.currentTimeMillis() - ago), "HM-2041");
    }

    @Test
    public void homeShowsTheLastEcgWaveAndValues() throws Exception {
        // The older ECG has two samples and the newer one has five, so the home must pick the
        // newer one by its time.
        storedEcg(900, 70, 86_400_000L, 0.1f, 0.2f);
        storedEcg(980, 72, 0, 0.1f, 0.9f, -0.2f, 0.1f, 0.0f);
        screens.open("Electrocardiograma");

        screens.waitFor(() -> screens.shows("980", "640", "45", "16", "Relajado"));
        assertEquals("72", screens.text(R.id.measure_home_pulse_value_text_view));
        // Five points is the sample count of the newer ECG, not the two of the older one.
        assertEquals(5, DeviceScreens.wavePoints(screens.screen().getView().findViewById(R.id.measure_value_ecgwaveview)));
    }

    @Test
    public void historyListsEveryEcg() throws Exception {
        // With no wave arguments the varargs list is empty, so these ECGs carry no samples.
        storedEcg(900, 70, 86_400_000L);
        storedEcg(980, 72, 0);
        screens.open("Electrocardiograma");
        screens.click(R.id.measure_home_historic_button);

        // Both rrMax values must be listed, the day-old one as well as the current one.
        screens.waitFor(() -> screens.screen() instanceof ECGHistoricalViewController && screens.shows("900", "980"));
        assertTrue(screens.shows("70", "72"));
    }

    @Test
    public void aPulseEnteredByHandShowsAtHomeWhenNewerThanTheLastEcg() throws Exception {
        // Stored an hour back, so a pulse typed during the test is the newer measure.
        storedEcg(980, 72, 3_600_000L);
        screens.open("Electrocardiograma");
        screens.waitFor(() -> screens.shows("980") && "72".equals(screens.text(R.id.measure_value_text_view)));
        screens.click(R.id.measure_home_manual_button);
        screens.waitFor(() -> screens.shows("Escribe tu pulso en latidos por minuto, por ejemplo 72."));

        // The keypad takes three digits; a fourth is not saved unseen.
        screens.enterByHand(1105);
        // 1105 typed gives 110: only three digits are kept. The typed pulse shows with the "Alta"
        // label while the pulse value view still holds the ECG's 72.
        screens.waitFor(() -> screens.screen() instanceof PulseHomeViewController && screens.shows("110", "Alta"));
        assertEquals("72", screens.text(R.id.measure_home_pulse_value_text_view));
    }

    @Test
    public void theHealthMonitorDrawsTheEcgThenTheSavedResultShowsAtHome() throws Exception {
        storedEcg(880, 70, 86_400_000L, 0.1f, 0.2f);
        // Switched on under the same id as the stored ECG, before the screen is opened.
        FakeHealthMonitor.switchOn("HM-2041");
        screens.open("Electrocardiograma");
        screens.waitFor(() -> screens.shows("880"));
        screens.click(R.id.measure_home_take_button);
        screens.allow(2);
        screens.waitFor(() -> screens.popUp() instanceof ECGMeasuringDialogViewController);

        FakeHealthMonitor.sendEcgWave(0.1f, 0.8f, -0.3f, 0.2f);
        // The live wave in the measuring dialog must hold exactly the four samples just sent.
        screens.waitFor(() -> DeviceScreens.liveWavePoints(screens.popUp().getDialog().findViewById(R.id.ecg_measuring_ecgwaveview)) == 4);

        FakeHealthMonitor.sendEcgResult(910, 650, 76, 48, 50, 15, 30);
        // The result's rrMax and heart rate show on the success screen together with the label
        // "Equilibrado".
        screens.waitFor(() -> screens.screen() instanceof PulseSuccessViewController && screens.shows("910", "76", "Equilibrado"));
        // The success screen's wave keeps the four samples drawn live during the measure.
        assertEquals(4, DeviceScreens.wavePoints(screens.screen().getView().findViewById(R.id.measure_value_ecgwaveview)));
        screens.click(R.id.measure_sucess_save_button);

        // After saving, the home shows the new result's values, including 650, in place of the
        // stored 880 ECG.
        screens.waitFor(() -> screens.screen() instanceof PulseHomeViewController && screens.shows("910", "650", "48", "15")
                && "76".equals(screens.text(R.id.measure_value_text_view)));
    }
}
