/*
 * Drives the stethoscope flow for an AppStethoscope preference of "Generic", using DeviceScreens
 * and a FakeStethoscopePeripheral. setUp lists the stethoscope in client "1"'s config, saves the
 * current preference value and switches it, then creates and advertises the peripheral. tearDown
 * puts the preference back, stops the screens and calls StethoscopeTool.unInit. take and connected
 * walk from the home's take button through the tutorial to the measuring dialog, and connect
 * chains the two. texts and waveWidth read the visible texts and the wave's width from the view
 * tree. The tests cover the connection details, volume and mode changes, recording and saving a
 * heartbeat, and history playback.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope;

import android.app.Fragment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.StethoscopeData;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.StethoscopeDataList;
import com.pelbetor.cordova.plugin.logic.stethoscope.StethoscopeManager;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.MeasureTutorialDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.container.DeviceScreens;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.historic.StethoscopeHistoricalViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.measuring.StethoscopeMeasuringDialogViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.heartrate.HeartRateTest;
import lt.zenvenix.obj.Constants;
import lt.zenvenix.stethoscope.FakeStethoscopePeripheral;
import lt.zenvenix.stethoscope.StethoscopeTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stethoscope that is not TorlaRel (AppStethoscope set to another value) from the app's start,
 * with the device stand-in and the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StethoscopeScreensTest {
    private DeviceScreens screens;
    /**
     * The preference value seen before the test, "Torlarel" when unset. It is restored in tearDown
     * because the preferences are reached through a static accessor rather than through the
     * per-test screens.
     */
    private String appStethoscope;
    private FakeStethoscopePeripheral stethoscope;

    @Before
    public void setUp() throws Exception {
        screens = new DeviceScreens();
        // Lists "stethoscope" in the medical_devices of client "1"'s config on the backend.
        screens.backend.putClientConfig("1", JsonParser.parseString("{\"medical_devices\":[\"stethoscope\"]}").getAsJsonObject());
        appStethoscope = DeviceScreens.preferences().getString("AppStethoscope", "Torlarel");
        DeviceScreens.preferences().set("AppStethoscope", "Generic");
        // Battery 87 and volume 4 are the values the connection test reads back as "batería 87 %"
        // and seekbar progress 4; the peripheral starts in heart echo mode.
        stethoscope = new FakeStethoscopePeripheral("00:11:22:33:44:55", "SN0123456789DEV00001AKEY0001", 87, 4, Constants.ECHO_MODE_HS);
        // Advertised in setUp, before any test opens the stethoscope screen.
        stethoscope.advertise();
    }

    @After
    public void tearDown() throws Exception {
        DeviceScreens.preferences().set("AppStethoscope", appStethoscope);
        screens.stop();
        // Called after the screens are stopped.
        StethoscopeTool.unInit();
    }

    /** The stethoscope's home, take, the tutorial a first recording comes with, then connected. */
    private View connect() throws Exception {
        take();
        return connected();
    }

    private void take() throws Exception {
        screens.open("Estetoscopio");
        screens.click(R.id.measure_home_take_button);
        // The tutorial is found by its class's simple name as a tag. The wait also covers its
        // view, since the close button is looked up in that view.
        screens.waitFor(() -> tutorial() != null && tutorial().getView() != null);
        tutorial().getView().findViewById(R.id.measure_tutorial_close_button).performClick();
        screens.allow(2);
    }

    private View connected() throws Exception {
        // Both the dialog and its view must exist before the view is returned for lookups.
        screens.waitFor(() -> screens.popUp() instanceof StethoscopeMeasuringDialogViewController && screens.popUp().getView() != null);
        return screens.popUp().getView();
    }

    private Fragment tutorial() {
        return screens.screen().getChildFragmentManager().findFragmentByTag(MeasureTutorialDialogFragment.class.getSimpleName());
    }

    private void idle(long millis) {
        // Advances Robolectric's main-looper clock by the given time and runs the tasks that fall
        // due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Walks the tree depth first, each parent before its children. A view that is not VISIBLE
     * hides its whole subtree, and empty TextViews are left out.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            // The instanceof check in the loop condition makes non-group views run no iterations.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The width the wave view asks for to show every sample its wave holds. */
    private static int waveWidth(View waveView) {
        // Measures with an unbounded width and an exact height of 100. The tests treat a result
        // above zero as the wave holding samples.
        waveView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        return waveView.getMeasuredWidth();
    }

    @Test
    public void connectingShowsTheSerialBatteryAndVolume() throws Exception {
        take();
        // The loading fragment's message is read while the connection is still in progress, before
        // connected() waits for the dialog.
        Fragment loading = screens.screen().getChildFragmentManager().findFragmentByTag("LOADING_FRAGMENT_TAG");
        assertTrue(texts(loading.getView()).contains("Enciende el estetoscopio; se está conectando…"));
        View dialog = connected();

        List<String> texts = texts(dialog);
        // The message lists every collected text, so a failure shows what was on screen.
        assertTrue(texts.toString(), texts.containsAll(List.of("SN: SN0123456789", "Conectado · batería 87 %")));
        assertEquals(4, ((SeekBar) dialog.findViewById(R.id.measuring_record_seekbar)).getProgress());
    }

    @Test
    public void theVolumeAndTheHeartOrLungsModeAreSetOnTheDevice() throws Exception {
        View dialog = connect();
        SeekBar volume = dialog.findViewById(R.id.measuring_record_seekbar);
        // Each DPAD_RIGHT press raises the progress by one, from 4 to 7 after three presses.
        // Idling 100 ms after each press lets the change reach the peripheral.
        for (int i = 0; i < 3; i++) {
            volume.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            idle(100);
        }
        assertEquals(7, stethoscope.getVolume());
        assertEquals(7, volume.getProgress());

        // Switching to lungs must set LS mode on the peripheral, select the button and swap the
        // heart illustration for the lungs one.
        dialog.findViewById(R.id.measuring_lungs_button).performClick();
        idle(100);
        assertEquals(Constants.ECHO_MODE_LS, stethoscope.getEchoMode());
        assertTrue(dialog.findViewById(R.id.measuring_lungs_button).isSelected());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.measuring_stethoscope_lungs).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.measuring_stethoscope_heart).getVisibility());
    }

    @Test
    public void recordingTheHeartShowsTheWaveAndTheHeartRateAndSavesIt() throws Exception {
        View dialog = connect();
        TextView message = dialog.findViewById(R.id.measuring_message_textview);
        dialog.findViewById(R.id.measuring_take_button).performClick();
        idle(100);
        // 100 × 256 = 25,600 samples at 72 bpm. The loop sends them as 100 packets of 256, with
        // starts at 0, 256, 512 and so on, and every send must be accepted.
        short[] heartbeat = HeartRateTest.heartbeat(72, 100 * 256);
        for (int start = 0; start < heartbeat.length; start += 256) {
            assertTrue(stethoscope.sendAudio(FakeStethoscopePeripheral.packet(heartbeat, start)));
        }
        Pattern heartRate = Pattern.compile("Frecuencia cardiaca: (\\d+) ppm");
        // Polls until the message fully matches. It is matched again below, because the matcher
        // made inside the lambda is not kept.
        screens.waitFor(() -> heartRate.matcher(message.getText()).matches());
        Matcher shown = heartRate.matcher(message.getText());
        assertTrue(shown.matches());
        // A delta of 2 accepts a shown rate from 70 to 74.
        assertEquals(72, Integer.parseInt(shown.group(1)), 2);
        screens.waitFor(() -> waveWidth(dialog.findViewById(R.id.measuring_audiowaveview)) > 0);

        // After the full recording time the take button's label turns to "Guardar", and pressing
        // it again saves.
        idle(StethoscopeManager.RECORD_TIME);
        assertEquals("Guardar", ((TextView) dialog.findViewById(R.id.measuring_take_button_textview)).getText().toString());
        dialog.findViewById(R.id.measuring_take_button).performClick();
        screens.waitFor(() -> screens.popUp() == null);

        StethoscopeDataList saved = StethoscopeDataList.createFromDTO(screens.managers.getMeasurementsManager().getStethoscopes(false).getResponseData());
        assertEquals(1, saved.size());
        // Heart mode follows from the peripheral's ECHO_MODE_HS set in setUp.
        assertTrue(saved.get(0).isHeartMode());
        byte[] wav = screens.managers.getMeasurementsManager().getFile(saved.get(0).getAudioPCMFilePath(screens.page.activity), saved.get(0).getAudioUrl()).getResponseData();
        // A 44-byte WAV header plus 2 bytes per 16-bit sample: 44 + 25,600 × 2 = 51,244 bytes.
        assertEquals(44 + heartbeat.length * 2, wav.length);
    }

    @Test
    public void theHistoryShowsTheLastRecordingFirstAndPlaysOneBack() throws Exception {
        // A zero-filled buffer: a 44-byte header followed by 16,000 bytes, which is 8,000 16-bit
        // samples.
        byte[] wav = new byte[44 + 16000];
        screens.managers.getMeasurementsManager().addMeasure(wav, false);
        // Keeps the two stored measures at least a second apart, so their order by time is fixed.
        Thread.sleep(1000);
        screens.managers.getMeasurementsManager().addMeasure(wav, true);
        List<DataSource> played = new ArrayList<>();
        // Every source the media player loads is recorded, and each reports a 1000 ms duration
        // with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });

        screens.open("Estetoscopio");
        screens.click(R.id.measure_home_historic_button);
        // Waits until both rows are bound and the first row's progress bar has gone.
        screens.waitFor(() -> screens.screen() instanceof StethoscopeHistoricalViewController && rows().getChildCount() == 2
                && rows().getChildAt(0).findViewById(R.id.view_stethoscope_progressbar).getVisibility() == View.GONE);
        // The first and second rows get different hour colours, blue and light green.
        assertEquals(screens.page.activity.getColor(R.color.ui_blue_pelbetor), hourColor(0));
        assertEquals(screens.page.activity.getColor(R.color.green_light_2), hourColor(1));

        rows().getChildAt(0).findViewById(R.id.view_stethoscope_play_imageview).performClick();
        idle(500);
        StethoscopeData last = StethoscopeDataList.createFromDTO(screens.managers.getMeasurementsManager().getStethoscopes(true).getResponseData()).get(0);
        // Exactly one source must have played: the audio file of the first recording from
        // getStethoscopes(true).
        assertEquals(List.of(DataSource.toDataSource(last.getAudioPCMFilePath(screens.page.activity))), played);
        assertEquals(View.INVISIBLE, rows().getChildAt(0).findViewById(R.id.view_stethoscope_imageview).getVisibility());
        assertTrue(waveWidth(rows().getChildAt(0).findViewById(R.id.view_stethoscope_audiowaveview)) > 0);

        // 500 ms + 1000 ms passes the reported 1000 ms duration, so playback has ended and the
        // row's image shows again.
        idle(1000);
        assertEquals(View.VISIBLE, rows().getChildAt(0).findViewById(R.id.view_stethoscope_imageview).getVisibility());
    }

    private RecyclerView rows() {
        return screens.screen().getView().findViewById(R.id.stethoscope_historic_recyclerview);
    }

    private int hourColor(int row) {
        return ((TextView) rows().getChildAt(row).findViewById(R.id.view_stethoscope_hour_text_view)).getCurrentTextColor();
    }
}
