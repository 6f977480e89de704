package com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope;

import android.Manifest;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.pelbetor.cordova.plugin.ConfigUtils;
import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.StethoscopeData;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.StethoscopeDataList;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.objects.OperativeActionType;
import com.pelbetor.cordova.plugin.logic.objects.OperativeType;
import com.pelbetor.cordova.plugin.logic.stethoscope.StethoscopeManager;
import com.pelbetor.cordova.plugin.logic.use_cases.UseCaseProvider;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseHandler;
import com.pelbetor.cordova.plugin.measurement.MeasurementInterface;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.container.HowFeelContainerViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.historic.StethoscopeHistoricalViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.measuring.StethoscopeMeasuringDialogViewController;
import com.pelbetor.videoconsultamedica.CordovaPage;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaPreferences;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.heartrate.HeartRateTest;
import backend.BackendServer;
import lt.zenvenix.obj.Constants;
import lt.zenvenix.stethoscope.FakeStethoscopePeripheral;
import lt.zenvenix.stethoscope.StethoscopeTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stethoscope that is not TorlaRel (AppStethoscope set to another value), inside MainActivity
 * through StethoscopeNavigator, with the device stand-in and the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StethoscopeScreensTest {
    private BackendServer backend;
    private CordovaPage page;
    private String appStethoscope;
    private ManagersProvider managers;
    private HowFeelContainerViewController container;
    private FakeStethoscopePeripheral stethoscope;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        backend.putUser("7", JsonParser.parseString("{\"name\":\"Ana\"}").getAsJsonObject());
        page = CordovaPage.start();
        ConfigUtils.isTorlarel(page.activity);
        appStethoscope = preferences().getString("AppStethoscope", "Torlarel");
        preferences().set("AppStethoscope", "Generic");
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        stethoscope = new FakeStethoscopePeripheral("00:11:22:33:44:55", "SN0123456789DEV00001AKEY0001", 87, 4, Constants.ECHO_MODE_HS);
        stethoscope.advertise();
        managers = ManagersProvider.createProvider(page.activity, "http://127.0.0.1:" + backend.getPort() + "/",
                backend.issueToken("7", 3600), "7", "c1", null);
    }

    @After
    public void tearDown() throws Exception {
        preferences().set("AppStethoscope", appStethoscope);
        page.controller.destroy();
        StethoscopeTool.unInit();
        backend.stop();
    }

    private static CordovaPreferences preferences() throws Exception {
        Field parser = ConfigUtils.class.getDeclaredField("parser");
        parser.setAccessible(true);
        return ((ConfigXmlParser) parser.get(null)).getPreferences();
    }

    /**
     * The stethoscope's screens as the device container shows them for an action. Until the real
     * container builds, its placeholder holds them and the navigator is made here as it does.
     */
    private StethoscopeNavigator open(OperativeActionType action) {
        container = HowFeelContainerViewController.newInstance(false, OperativeType.STETHOSCOPE, action, !ConfigUtils.isTorlarel(page.activity));
        container.setDependencies(new MeasurementInterface() {
            public void onAuthLost() { }
            public void onClose() { }
            public void onButtonClick(String buttonId) { }
        }, new UseCaseProvider(page.activity.getApplicationContext(), managers), new UseCaseHandler(page.activity.getLoaderManager()), managers);
        page.activity.getFragmentManager().beginTransaction().add(android.R.id.content, container).commitNow();
        StethoscopeNavigator navigator = new StethoscopeNavigator(container, container.getArguments().getBoolean(HowFeelContainerViewController.ARG_NEW_STETHOSCOPE));
        if (action == OperativeActionType.START_MEASURE) {
            navigator.goToTakeMeasure();
        } else {
            navigator.goToHistorical();
        }
        return navigator;
    }

    private StethoscopeMeasuringDialogViewController connect() throws Exception {
        open(OperativeActionType.START_MEASURE);
        waitFor(() -> dialog() != null && dialog().getView() != null);
        return dialog();
    }

    private StethoscopeMeasuringDialogViewController dialog() {
        Fragment home = container.findFragment();
        Fragment popUp = home == null ? null : home.getChildFragmentManager().findFragmentByTag("POPUP_FRAGMENT_TAG");
        return popUp instanceof StethoscopeMeasuringDialogViewController && popUp.isAdded() ? (StethoscopeMeasuringDialogViewController) popUp : null;
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle(20);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The width the wave view asks for to show every sample its wave holds. */
    private static int waveWidth(View waveView) {
        waveView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        return waveView.getMeasuredWidth();
    }

    @Test
    public void connectingShowsTheSerialBatteryAndVolume() throws Exception {
        StethoscopeMeasuringDialogViewController dialog = connect();

        List<String> texts = texts(dialog.getView());
        assertTrue(texts.toString(), texts.contains("SN: SN0123456789"));
        assertTrue(texts.contains("Conectado · batería 87 %"));
        assertEquals(4, ((SeekBar) dialog.getView().findViewById(R.id.measuring_record_seekbar)).getProgress());
    }

    @Test
    public void theVolumeAndTheHeartOrLungsModeAreSetOnTheDevice() throws Exception {
        View dialog = connect().getView();
        SeekBar volume = dialog.findViewById(R.id.measuring_record_seekbar);
        for (int i = 0; i < 3; i++) {
            volume.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            idle(100);
        }
        assertEquals(7, stethoscope.getVolume());
        assertEquals(7, volume.getProgress());

        dialog.findViewById(R.id.measuring_lungs_button).performClick();
        idle(100);
        assertEquals(Constants.ECHO_MODE_LS, stethoscope.getEchoMode());
        assertTrue(dialog.findViewById(R.id.measuring_lungs_button).isSelected());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.measuring_stethoscope_lungs).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.measuring_stethoscope_heart).getVisibility());
    }

    @Test
    public void recordingTheHeartShowsTheWaveAndTheHeartRateAndSavesIt() throws Exception {
        StethoscopeMeasuringDialogViewController dialog = connect();
        View view = dialog.getView();
        view.findViewById(R.id.measuring_take_button).performClick();
        idle(100);
        short[] heartbeat = HeartRateTest.heartbeat(72, 100 * 256);
        for (int start = 0; start < heartbeat.length; start += 256) {
            assertTrue(stethoscope.sendAudio(FakeStethoscopePeripheral.packet(heartbeat, start)));
        }
        Pattern heartRate = Pattern.compile("Frecuencia cardiaca: (\\d+) ppm");
        waitFor(() -> heartRate.matcher(((TextView) view.findViewById(R.id.measuring_message_textview)).getText()).matches());
        Matcher shown = heartRate.matcher(((TextView) view.findViewById(R.id.measuring_message_textview)).getText());
        assertTrue(shown.matches());
        assertEquals(72, Integer.parseInt(shown.group(1)), 2);
        waitFor(() -> waveWidth(view.findViewById(R.id.measuring_audiowaveview)) > 0);

        idle(StethoscopeManager.RECORD_TIME);
        assertEquals("Guardar", ((TextView) view.findViewById(R.id.measuring_take_button_textview)).getText().toString());
        view.findViewById(R.id.measuring_take_button).performClick();
        waitFor(() -> dialog() == null);

        StethoscopeDataList saved = StethoscopeDataList.createFromDTO(managers.getMeasurementsManager().getStethoscopes(false).getResponseData());
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).isHeartMode());
        byte[] wav = managers.getMeasurementsManager().getFile(saved.get(0).getAudioPCMFilePath(page.activity), saved.get(0).getAudioUrl()).getResponseData();
        assertEquals(44 + heartbeat.length * 2, wav.length);
    }

    @Test
    public void theHistoryShowsTheLastRecordingFirstAndPlaysOneBack() throws Exception {
        byte[] wav = new byte[44 + 16000];
        managers.getMeasurementsManager().addMeasure(wav, false);
        Thread.sleep(1000);
        managers.getMeasurementsManager().addMeasure(wav, true);
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });

        open(OperativeActionType.HYSTORY);
        waitFor(() -> container.findFragment() instanceof StethoscopeHistoricalViewController && rows() != null
                && rows().getChildCount() == 2 && rows().getChildAt(0).findViewById(R.id.view_stethoscope_progressbar).getVisibility() == View.GONE);
        View last = rows().getChildAt(0);
        int heartBlue = page.activity.getColor(R.color.ui_blue_pelbetor);
        assertEquals(heartBlue, ((TextView) last.findViewById(R.id.view_stethoscope_hour_text_view)).getCurrentTextColor());
        assertEquals(page.activity.getColor(R.color.green_light_2),
                ((TextView) rows().getChildAt(1).findViewById(R.id.view_stethoscope_hour_text_view)).getCurrentTextColor());

        last.findViewById(R.id.view_stethoscope_play_imageview).performClick();
        idle(500);
        StethoscopeData lastRecording = StethoscopeDataList.createFromDTO(managers.getMeasurementsManager().getStethoscopes(true).getResponseData()).get(0);
        assertEquals(List.of(DataSource.toDataSource(lastRecording.getAudioPCMFilePath(page.activity))), played);
        assertEquals(View.INVISIBLE, rows().getChildAt(0).findViewById(R.id.view_stethoscope_imageview).getVisibility());
        assertTrue(waveWidth(rows().getChildAt(0).findViewById(R.id.view_stethoscope_audiowaveview)) > 0);

        idle(1000);
        assertEquals(View.VISIBLE, rows().getChildAt(0).findViewById(R.id.view_stethoscope_imageview).getVisibility());
    }

    private RecyclerView rows() {
        View view = container.findFragment().getView();
        return view == null ? null : view.findViewById(R.id.stethoscope_historic_recyclerview);
    }
}
