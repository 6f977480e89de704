/*
 * Robolectric tests drive the temperature screens through DeviceScreens, which opens the menu's
 * "Temperatura" entry and exposes the shown screen, its pop-up, text lookups and polling. Each
 * test first stores past readings through the measurements manager, then opens the home and waits
 * for its last value. It then acts through buttons, pop-ups and FakeHealthMonitor readings. The
 * helpers idle the main looper and the page so that posted work runs before each check. A new
 * DeviceScreens is built before every test and stopped after it.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.temperature;

import android.app.Activity;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.GenericDialogFragment;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.TemperatureDTO;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring.HealthMonitorOnDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.container.DeviceScreens;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.temperature.historic.TemperatureHistoricalViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.temperature.home.TemperatureHomeViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.temperature.manually.TemperatureManuallyViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.temperature.measure_error.TemperatureErrorViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.temperature.measure_success.TemperatureSuccessViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.temperature.measuring.TemperatureMeasuringDialogViewController;
import com.pelbetor.videoconsultamedica.CordovaPage;
import com.zendatro.whealthService.FakeHealthMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The temperature screens' jobs from the app's start: the menu's temperature button, then each job. */
@RunWith(RobolectricTestRunner.class)
public class TemperatureScreensTest {
    /**
     * One day in milliseconds, 24 × 3,600,000 = 86,400,000, used to back-date stored readings by
     * whole days.
     */
    private static final long DAY = 24 * 3600_000L;
    /**
     * Built anew in setUp for each test and stopped in tearDown; every helper reaches the screens,
     * the page and the managers through it.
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

    /** A temperature the patient took days ago, stored on the backend. */
    private void stored(double value, long daysAgo) throws Exception {
        // The timestamp is now minus whole days, so stored(38.1, 3) lands 3 × 86,400,000 ms back
        // and the home later reads "Hace 3 días"; "user" and "HM-1" are passed as given.
        screens.managers.getMeasurementsManager().addMeasure(TemperatureDTO.create(value, System.currentTimeMillis() - daysAgo * DAY, "user"), "HM-1");
    }

    /** Opens the temperature home and waits for its last value. */
    private void open() throws Exception {
        screens.open("Temperatura");
        // The home can be shown before its value is filled, so the wait also needs a non-empty
        // value text; checking only the screen type would let the assertions read an empty label.
        screens.waitFor(() -> screens.screen() instanceof TemperatureHomeViewController && !screens.text(R.id.measure_value_text_view).isEmpty());
    }

    private void idleFor(int seconds) throws Exception {
        // Advances simulated main-looper time by whole seconds so that delayed callbacks fire,
        // then idles the page for the work they post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        screens.page.idle();
    }

    private TemperatureMeasuringDialogViewController measuring() {
        DialogFragment dialog = screens.popUp();
        // Returns null unless the pop-up is the measuring dialog and its Dialog has been created,
        // which lets waitFor poll it until the measure has really started.
        return dialog instanceof TemperatureMeasuringDialogViewController && dialog.getDialog() != null ? (TemperatureMeasuringDialogViewController) dialog : null;
    }

    /** Taps a button of the pop-up the shown screen has open. */
    private void clickInPopUp(int id) throws Exception {
        // The pop-up appears through posted fragment work, so this wait keeps the click from
        // running before its Dialog exists.
        screens.waitFor(() -> screens.popUp() != null && screens.popUp().getDialog() != null);
        screens.popUp().getDialog().findViewById(id).performClick();
        // Idling after the click runs whatever the button posts before the caller's next wait or
        // assertion.
        screens.page.idle();
    }

    @Test
    public void homeShowsTheLastTemperatureFromTheBackend() throws Exception {
        stored(36.2, 5);
        stored(38.1, 3);
        open();

        // Of the two stored readings, the newer one (3 days ago) wins over the 5-day-old 36.2, and
        // 38.1 is expected to read as "Alta".
        assertEquals("38.1º", screens.text(R.id.measure_value_text_view));
        assertEquals("Alta", screens.text(R.id.measure_value_message_text_view));
        assertEquals("Hace 3 días", screens.text(R.id.measure_home_message_text_view));
    }

    @Test
    public void historyChartsEveryStoredTemperature() throws Exception {
        stored(36.8, 9);
        stored(38.4, 6);
        stored(37.0, 2);
        open();
        screens.click(R.id.measure_home_historic_button);
        screens.waitFor(() -> screens.screen() instanceof TemperatureHistoricalViewController
                && CordovaPage.find(screens.screen().getView(), LineChart.class).getVisibility() == View.VISIBLE);

        // Only data set 0 is read; the expected list runs from the oldest reading (9 days) to the
        // newest (2 days).
        ILineDataSet line = CordovaPage.find(screens.screen().getView(), LineChart.class).getData().getDataSetByIndex(0);
        List<Float> values = new ArrayList<>();
        for (int i = 0; i < line.getEntryCount(); i++) {
            values.add(line.getEntryForIndex(i).getY());
        }
        assertEquals(Arrays.asList(36.8f, 38.4f, 37.0f), values);
        // The history screen also shows the newest value, 37.0 from 2 days ago.
        assertEquals("37.0º", screens.text(R.id.measure_value_text_view));
    }

    @Test
    public void aTemperatureEnteredByHandBecomesTheLastOne() throws Exception {
        stored(36.5, 4);
        open();
        // The manual-entry label is checked on the home before its button is used.
        assertTrue(screens.shows(screens.page.activity.getString(R.string.measure_enter_manually)));
        screens.click(R.id.measure_home_manual_button);
        screens.waitFor(() -> screens.screen() instanceof TemperatureManuallyViewController);
        // The test passes 375; the home wait below expects it to show as 37.5º.
        screens.enterByHand(375);

        screens.waitFor(() -> screens.screen() instanceof TemperatureHomeViewController && screens.screen().getView() != null
                && "37.5º".equals(screens.text(R.id.measure_value_text_view)));
        // A reading entered now is zero whole days old, hence "Hace 0 días".
        assertEquals("Hace 0 días", screens.text(R.id.measure_home_message_text_view));
    }

    @Test
    public void thermometerReadingsEndInTheSuccessScreenAndSaveStoresThem() throws Exception {
        stored(36.5, 4);
        FakeHealthMonitor.switchOn("HM-2041");
        open();
        // A first measure: the app asks for storage, then Bluetooth, before it connects.
        screens.click(R.id.measure_home_take_button);
        // allow(2) answers the two asks in the order the comment above gives.
        screens.allow(2);
        screens.waitFor(() -> measuring() != null);
        // The first reading differs, and the four equal ones after it are expected to settle the
        // measure, so the success screen shows 37.1 rather than 38.6.
        for (double reading : new double[]{38.6, 37.1, 37.1, 37.1, 37.1}) {
            FakeHealthMonitor.sendTemperature(reading);
            // Idling after each reading lets the app handle it before the next one arrives.
            screens.page.idle();
        }

        screens.waitFor(() -> screens.screen() instanceof TemperatureSuccessViewController);
        assertEquals("37.1º", screens.text(R.id.measure_value_text_view));
        // Saving returns to the home, whose last value must then be the saved 37.1.
        screens.click(R.id.measure_sucess_save_button);
        screens.waitFor(() -> screens.screen() instanceof TemperatureHomeViewController && screens.screen().getView() != null
                && "37.1º".equals(screens.text(R.id.measure_value_text_view)));
    }

    @Test
    public void aDeviceOffAsksToTurnItOnAndATimeoutShowsTheErrorScreenWithRepeat() throws Exception {
        stored(36.5, 4);
        open();
        screens.click(R.id.measure_home_take_button);
        screens.allow(2);
        // No monitor is switched on here, so 11 simulated seconds pass before the turn-on dialog
        // is looked up by its class-name tag.
        idleFor(11);
        DialogFragment turnOn = (DialogFragment) screens.screen().getChildFragmentManager()
                .findFragmentByTag(HealthMonitorOnDialogFragment.class.getSimpleName());
        FakeHealthMonitor.switchOn("HM-2041");
        // The monitor is switched on before the dialog's connect button is clicked, so the retried
        // connection finds it.
        turnOn.getDialog().findViewById(R.id.dialog_healthmonitor_connect_button).performClick();
        screens.waitFor(() -> measuring() != null);

        // Readings that never settle for 30 s.
        for (int second = 0; second <= 30; second += 5) {
            // Seconds 0, 10, 20 and 30 send 37.0 and seconds 5, 15 and 25 send 38.0, seven
            // readings over 35 simulated seconds, so no two consecutive readings are equal.
            FakeHealthMonitor.sendTemperature(second % 10 == 0 ? 37.0 : 38.0);
            idleFor(5);
        }
        screens.waitFor(() -> screens.screen() instanceof TemperatureErrorViewController);
        assertEquals("La temperatura no se ha estabilizado a tiempo. Revisa el tutorial e inténtalo de nuevo.", screens.text(R.id.measure_error_message_textview));
        assertEquals("Ver el tutorial", screens.text(R.id.measure_error_repeat_button_textview));

        // The repeat button here opens the tutorial pop-up; closing it is expected to land on the
        // home with a new measuring dialog already open.
        screens.click(R.id.measure_error_repeat_button);
        clickInPopUp(R.id.measure_tutorial_close_button);
        screens.waitFor(() -> screens.screen() instanceof TemperatureHomeViewController && measuring() != null);
    }

    @Test
    public void withBluetoothOffTheUserIsAskedToSwitchItOnAndTheMeasureGoesOn() throws Exception {
        stored(36.5, 4);
        FakeHealthMonitor.switchOn("HM-2041");
        BluetoothAdapter adapter = screens.page.activity.getSystemService(BluetoothManager.class).getAdapter();
        // The adapter is disabled before the home opens, so the take button meets Bluetooth off.
        shadowOf(adapter).setEnabled(false);
        open();
        screens.click(R.id.measure_home_take_button);
        screens.allow(2);
        screens.waitFor(() -> screens.popUp() instanceof GenericDialogFragment && screens.popUp().getDialog() != null);
        assertEquals("Bluetooth desactivado", ((TextView) screens.popUp().getDialog().findViewById(R.id.generic_dialog_title_textview)).getText().toString());
        // The dialog's single button leads to the system enable request checked below.
        clickInPopUp(R.id.generic_dialog_single_button);

        // The enable request is started for a result; the test answers it itself, enabling the
        // adapter first so that the app sees Bluetooth on when RESULT_OK arrives.
        ShadowActivity.IntentForResult asked = shadowOf(screens.page.activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.intent.getAction());
        shadowOf(adapter).setEnabled(true);
        shadowOf(screens.page.activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        // The measure is expected to go on without another tap once the result comes back.
        screens.waitFor(() -> measuring() != null);
    }
}
