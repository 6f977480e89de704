/*
 * Runs the SDK's SMManager against a fake stethoscope and a MiddlewareServer that every test
 * shares; it starts in the first setUp and stops after the class. setUp grants location, storage
 * and phone permissions, turns on location and Bluetooth, runs RxJava io work on a trampoline,
 * accepts every consent, and rewrites SDK requests to the middleware's port. The listeners append
 * texts such as "connected …" or "wav" to events and recording percentages to progress. Tests
 * drive the device and the SDK, then step the main looper with waitFor until those lists or the
 * device state show the outcome. Blocking search and connect calls run on a worker thread through
 * onWorker.
 */
package com.torlarel.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.torlarel.api.interfaces.ExaminationStateListener;
import com.torlarel.api.interfaces.RecordingIndicatorUiListener;
import com.torlarel.data.AudioPoint;
import com.torlarel.data.AudioPoint.AudioPointStates;
import com.torlarel.examination.ExaminationResult;
import com.torlarel.examination.HeartAudio;
import com.torlarel.examination.HeartExaminationResult;
import com.torlarel.examination.LungsAudio;
import com.torlarel.examination.LungsExaminationResult;
import com.torlarel.examination.PatientInfo;
import com.torlarel.lib.FakeTorlaRelStethoscope;
import com.torlarel.lib.R;
import com.torlarel.lib.StethoLib;
import com.torlarel.lib.VersionInfo;
import com.torlarel.ui.HeartExaminationView;
import com.torlarel.ui.LungsExaminationView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.MiddlewareServer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import kotlin.Unit;
import unnamed.DeviceInfo;
import unnamed.LogHub;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's public calls at work against the stethoscope stand-in and the middleware stand-in (at
 * the SDK's server address setting): search, connect, examinations recorded from the device's
 * button and checked by the middleware, live audio, firmware updates.
 */
@RunWith(RobolectricTestRunner.class)
public class StethoscopeJobsTest {
    /**
     * Samples per second of every generated sound, e.g. 16 s is 192,000 samples. The live-audio
     * test expects decoded buffers at this rate.
     */
    static final int RATE = 12000;
    /**
     * Shared by all tests of the class; stopMiddleware stops it and clears the field.
     */
    static MiddlewareServer middleware;

    /**
     * Each test gets an empty folder for its recordings; the cancel test checks it stays empty.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Context context;
    SMManager sm;
    /**
     * Synchronized because listeners and the test can touch these lists from different threads.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<>());
    final List<Double> progress = Collections.synchronizedList(new ArrayList<>());

    @AfterClass
    public static void stopMiddleware() {
        if (middleware != null) middleware.stop();
        middleware = null;
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Started only once; port 0 is passed and the port in use is later read from getPort().
        if (middleware == null) middleware = MiddlewareServer.start(0, MiddlewareServer.DEFAULT_DEVICE_KEY);
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        // Location and Bluetooth are switched on through the shadows before the SDK is built.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The SDK's io work runs on the thread that starts it, so no device answer comes before the SDK listens for it
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Every consent is accepted on the shared consents object that the configs below also
        // receive.
        for (ConsentsEnum consent : SMManager.Companion.getUserConsents().getItems()) consent.setAccepted(true);
        TorlaRel torlaRel = new TorlaRel(context, new TorlaRel.AuthProvider() {
            public long getClientId() { return 7; }

            public String getClientToken() { return "client-token"; }

            public String renewClientToken() { return "client-token"; }
        }, context.getString(R.string.torlarel_server_address), null);
        // The firmware listener also hands the SDK the provider field through getFirmwareProvider.
        sm = torlaRel.getSMManager(managerListener, firmwareListener);
        // Through the SDK's interceptor seam, its requests to the address setting reach the stand-in on its free port
        LogHub.Companion.setInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().port(middleware.getPort()).build()).build()));
    }

    @After
    public void tearDown() {
        LogHub.Companion.setInterceptor(null);
        // Undoes the trampoline io scheduler so later test classes get the default.
        RxJavaPlugins.reset();
    }

    //region Jobs
    @Test
    public void searchConnectsReadsVersionsAndSerialAndAuthenticates() throws Exception {
        // before a device is connected, an examination does not start
        LungsExamination early = sm.initLungsExamination(lungsConfig(ExaminationConfig.ServerModes.ExaminationResultSimple, LungsAuscultationModes.Simple));
        early.setExaminationStateListener(stateListener);
        // No device is connected yet, so start reports BluetoothCommunicationError as the only
        // event.
        early.start();
        assertEquals(List.of("error BluetoothCommunicationError"), events);
        events.clear();

        // Firmware 6.2.21 equals the bundled image, so no update is offered.
        FakeTorlaRelStethoscope device = device("6.2.21", MiddlewareServer.DEFAULT_DEVICE_KEY);
        SMDevice connected = connect(device);

        // Exactly one event is expected, with no "update available" before it.
        assertEquals(List.of("connected TorlaRel 2.4.0 (6.2.21), SN=TR-0001"), events);
        assertEquals("6.2.21", connected.getFirmwareVersion().toString());
        assertEquals("2.4.0", connected.getHardwareVersion().toString());
        assertEquals("TR-0001", connected.getSerialNumber());
        // Authorisation goes through the middleware's POST /v2/auth, and the user id 7 is the
        // AuthProvider's client id.
        assertTrue(device.isAuthorized());
        assertEquals(7, device.getUserId());
        assertTrue(middleware.requests().contains("POST /v2/auth"));
        // The exact AT commands sent during connect, in order.
        assertEquals(List.of("AT+INITSTAT?", "AT+NVCGET=0,2"), device.getAtCommands());
        sm.disconnectFromDevice();
        device.switchOff();
    }

    @Test
    public void aDeviceWhoseChallengeTheMiddlewareCannotAnswerIsUnauthorized() throws Exception {
        // A key other than DEFAULT_DEVICE_KEY, so the middleware cannot answer the device's
        // challenge.
        FakeTorlaRelStethoscope device = device("6.2.21", "another-device-k".getBytes());
        List<SMDevice> found = onWorker(() -> sm.searchForDevices(true, 5000));
        onWorker(() -> { sm.connectToDevice(found.get(0)); return null; });

        assertEquals(List.of("unauthorized"), events);
        assertFalse(device.isAuthorized());
        // A refused device is not kept as the connected one.
        assertNull(sm.getConnectedDevice());
        device.switchOff();
    }

    @Test
    public void lungsExaminationRecordsEachPointFromTheButtonAndGivesTheResult() throws Exception {
        FakeTorlaRelStethoscope device = device("6.2.21", MiddlewareServer.DEFAULT_DEVICE_KEY);
        connect(device);
        // Simple mode for a 40-year-old gives eight points.
        LungsExamination exam = lungs(ExaminationConfig.ServerModes.ExaminationResultSimple, LungsAuscultationModes.Simple);
        List<AudioPoint> points = points(exam);
        assertEquals(8, points.size());

        for (AudioPoint point : points) {
            // crackles at the second point
            record(device, exam, breathing(point.getPointId() == 1 ? 3 : 0));
        }
        for (AudioPoint point : points) {
            assertEquals(AudioPointStates.ExamRecordedOk, point.getState());
            assertTrue(point.isUploaded());
        }
        assertTrue(events.contains("complete"));
        // The device is put in lungs listen mode.
        assertEquals(StethoLib.ListenMode.lungs.ordinal(), device.getListenMode());
        assertEquals(32, device.getLastByteCommand()); // mono, before each recording
        // Recording progress reaches 1.0, i.e. full, at some point.
        assertEquals(1.0, Collections.max(progress), 0);
        assertTrue(device.getDisplayFrames().stream().anyMatch(f -> f[0] == 6 && f[1] > 50)); // progress on its screen

        LungsExaminationResult result = (LungsExaminationResult) process(exam);
        assertEquals(LungsExaminationResult.LungsExaminationAlarms.Medium, result.getAlarm());
        assertEquals(8, result.getRecordings().size());
        for (LungsAudio audio : result.getRecordings()) {
            assertTrue(audio.isRecorded() && audio.isRecordingValid());
            // Only point 1 carries ERS alarm 1; every other point has 0.
            assertEquals("point " + audio.getPointId(), audio.getPointId() == 1 ? 1 : 0, (int) audio.getErsAlarm());
            // breathing() runs at 15 breaths a minute, and the read rate must fall within 8 to 20.
            assertTrue(audio.getRespiratoryRate() >= 8 && audio.getRespiratoryRate() <= 20);
        }
        exam.finish();
        device.switchOff();
    }

    @Test
    public void aPointTheMiddlewareFindsInvalidIsRecordedAgainAfterRedo() throws Exception {
        FakeTorlaRelStethoscope device = device("6.2.21", MiddlewareServer.DEFAULT_DEVICE_KEY);
        connect(device);
        LungsExamination exam = lungs(ExaminationConfig.ServerModes.ExaminationResultSimple, LungsAuscultationModes.Simple);
        List<AudioPoint> points = points(exam);
        record(device, exam, breathing(0));
        // RATE zero samples: one second of silence, which the middleware judges wrong.
        record(device, exam, new short[RATE]); // silence
        assertEquals(AudioPointStates.ExamRecordedOk, points.get(0).getState());
        assertEquals(AudioPointStates.ExamRecordedWrong, points.get(1).getState());
        LungsExaminationResult first = (LungsExaminationResult) process(exam);
        // The silent second point is marked invalid in the first result.
        assertEquals(Boolean.FALSE, first.getRecordings().get(1).isRecordingValid());

        // redo clears the wrong point: its WAV path goes, its state returns to ExamEmpty, and a
        // DELETE reaches the middleware.
        exam.redo();
        waitFor(() -> points.get(1).getWavPath() == null);
        assertEquals(AudioPointStates.ExamEmpty, points.get(1).getState());
        assertTrue(middleware.requests().stream().anyMatch(r -> r.startsWith("DELETE /v2/pulmonary/visit/")));
        // The next recording goes to the redone point, which is now judged ok.
        record(device, exam, breathing(0));
        assertEquals(AudioPointStates.ExamRecordedOk, points.get(1).getState());
        LungsExaminationResult second = (LungsExaminationResult) process(exam);
        assertEquals(Boolean.TRUE, second.getRecordings().get(0).isRecordingValid());
        assertEquals(Boolean.TRUE, second.getRecordings().get(1).isRecordingValid());
        exam.finish();
        device.switchOff();
    }

    @Test
    public void cancelStopsTheRecordingAndDropsItsFiles() throws Exception {
        FakeTorlaRelStethoscope device = device("6.2.21", MiddlewareServer.DEFAULT_DEVICE_KEY);
        connect(device);
        LungsExamination exam = lungs(ExaminationConfig.ServerModes.ExaminationResultSimple, LungsAuscultationModes.Simple);
        // The audio is set directly rather than through record(), which would wait for the
        // recording to end.
        device.setAudio(breathing(0));
        // pressButton is retried until it reports success.
        waitFor(device::pressButton);
        // Cancels only once progress is past 0.3, so a recording is under way.
        waitFor(() -> !progress.isEmpty() && Collections.max(progress) > 0.3);
        exam.cancel(true);
        waitFor(() -> !device.isStreamingAudio());

        assertTrue(events.contains("cancelled"));
        assertFalse(events.contains("wav"));
        // No file is left in the recording folder after the cancel.
        assertEquals(0, folder.getRoot().listFiles().length);
        for (AudioPoint point : points(exam)) assertEquals(AudioPointStates.ExamEmpty, point.getState());
        // the device shows its logo again
        waitFor(() -> Arrays.equals(new byte[]{2, 1}, device.getDisplayFrames().get(device.getDisplayFrames().size() - 1)));
        // A new examination can start after the cancel without ExaminationInProgressError.
        lungs(ExaminationConfig.ServerModes.ExaminationResultSimple, LungsAuscultationModes.Simple).cancel(true);
        assertFalse(events.contains("error ExaminationInProgressError"));
        device.switchOff();
    }

    @Test
    public void heartExaminationRecordsEachHeartPointAndGivesTheResult() throws Exception {
        FakeTorlaRelStethoscope device = device("6.2.21", MiddlewareServer.DEFAULT_DEVICE_KEY);
        connect(device);
        Date now = new Date();
        // Born 50 × 365 days before now; male, 180 and 80.
        PatientInfo patient = new PatientInfo(new Date(now.getTime() - TimeUnit.DAYS.toMillis(50 * 365)), now, PatientInfo.Genders.Male, 180, 80);
        HeartExaminationConfig config = new HeartExaminationConfig(patient, SMManager.Companion.getUserConsents(), folder.getRoot(),
                ExaminationConfig.ServerModes.ExaminationResultFull, null, false, null);
        HeartExamination exam = sm.initHeartExamination(patient, config);
        exam.setExaminationUiListener(shown(new HeartExaminationView(context)));
        exam.setExaminationStateListener(stateListener);
        exam.setRecordingIndicator(indicator);
        exam.start();
        List<AudioPoint> points = points(exam);
        // Six heart points.
        assertEquals(6, points.size());

        for (int i = 0; i < 6; i++) {
            // a murmur at the third point recorded
            record(device, exam, heartbeat(72, i == 2));
        }
        assertTrue(events.contains("complete"));
        // The device is put in heart listen mode.
        assertEquals(StethoLib.ListenMode.heart.ordinal(), device.getListenMode());
        HeartExaminationResult result = (HeartExaminationResult) process(exam);
        assertEquals(HeartExaminationResult.HeartExaminationAlarms.Alarm, result.getAlarm());
        // Average heart rate within 2 of the 72 generated.
        assertEquals(72, result.getBpmAverage(), 2);
        int murmurs = 0;
        for (HeartAudio audio : result.getRecordings()) {
            assertTrue(audio.isRecorded() && audio.isRecordingValid());
            // A murmur probability above 0.5 must come with an Alarm, otherwise None.
            boolean murmur = audio.getCardiacPhenomenas().getMurmurProbability() > 0.5;
            assertEquals(murmur ? HeartExaminationResult.HeartExaminationAlarms.Alarm : HeartExaminationResult.HeartExaminationAlarms.None,
                    audio.getCardiacAlarm());
            if (murmur) murmurs++;
        }
        // Only the third point, which had the murmur noise, is flagged.
        assertEquals(1, murmurs);
        exam.finish();
        device.switchOff();
    }

    @Test
    public void liveAudioReachesTheDecodedAudioHandlerWithUploadsDisabled() throws Exception {
        FakeTorlaRelStethoscope device = device("6.2.21", MiddlewareServer.DEFAULT_DEVICE_KEY);
        connect(device);
        ByteArrayOutputStream live = new ByteArrayOutputStream();
        sm.setDecodedAudioHandler(data -> {
            // Every buffer must be 12000 Hz, 16-bit, mono.
            assertEquals(List.of(RATE, 16, 1), List.of(data.getSamplingRate(), data.getBitsPerSample(), data.getChannelCount()));
            // Writes and the read below share live's lock.
            synchronized (live) { live.write(data.getBuffer(), 0, data.getBuffer().length); }
        });
        // The request count before recording; it must not change, since uploads are disabled.
        int requests = middleware.requests().size();
        LungsExamination exam = lungs(ExaminationConfig.ServerModes.UploadDisabled, LungsAuscultationModes.Pro);
        short[] audio = breathing(0);
        record(device, exam, audio);

        byte[] heard;
        synchronized (live) { heard = live.toByteArray(); }
        // The sent audio as 16-bit little-endian bytes, 2 per sample, for comparison with the
        // decoded stream.
        byte[] sent = new byte[2 * audio.length];
        ByteBuffer.wrap(sent).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(audio);
        int start = 0; // the first frames come before the SDK listens
        while (!Arrays.equals(Arrays.copyOfRange(sent, start, start + 512), Arrays.copyOf(heard, 512))) start += 512;
        assertTrue(heard.length > 10 * 2 * RATE);
        // From that offset, 10 s (10 × 2 × 12000 = 240,000 bytes) must match byte for byte.
        assertArrayEquals(Arrays.copyOfRange(sent, start, start + 10 * 2 * RATE), Arrays.copyOf(heard, 10 * 2 * RATE));
        byte[] wav = Files.readAllBytes(new File(points(exam).get(0).getWavPath()).toPath());
        // The WAV file after its 44-byte header holds the same bytes that were heard live.
        assertArrayEquals(Arrays.copyOfRange(wav, 44, wav.length), Arrays.copyOf(heard, wav.length - 44));

        LungsExaminationResult result = (LungsExaminationResult) process(exam);
        // No upload, so the result has no server id, and only the first point counts as recorded.
        assertNull(result.getServerId());
        assertTrue(result.getRecordings().get(0).isRecorded());
        assertFalse(result.getRecordings().get(1).isRecorded());
        assertEquals(requests, middleware.requests().size());
        exam.finish();
        device.switchOff();
    }

    @Test
    public void firmwareOlderThanTheBundledImageIsWrittenThroughTheBootloader() throws Exception {
        // Firmware 6.1.0 is older than the bundled 6.2.21.
        FakeTorlaRelStethoscope device = device("6.1.0", MiddlewareServer.DEFAULT_DEVICE_KEY);
        connect(device);
        // The update offer is reported before the connect event.
        assertEquals(List.of("update available 6.1.0 -> 6.2.21", "connected TorlaRel 2.4.0 (6.1.0), SN=TR-0001"), events);
        events.clear();

        // The callback that the firmware listener captured with the offer starts the update.
        doUpdate.invoke();
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("update finished")));
        // the device reboots into its bootloader, is found again and gets the image page by page
        assertEquals(List.of("update started", "disconnected", "progress 1", "progress 2", "progress 40", "progress 81",
                "update finished true"), events);
        byte[] image = context.getResources().openRawResource(R.raw.torlarel_2_4_0_6_2_21).readAllBytes();
        assertArrayEquals(Arrays.copyOf(image, 2 * FakeTorlaRelStethoscope.PAGE_SIZE), device.getFlash());
        // The update ends with the device leaving its bootloader.
        waitFor(() -> !device.isInBootloader());
        device.switchOff();
    }

    @Test
    public void theProviderIsAskedWithTheDevicesVersionsAndItsNewerImageIsWritten() throws Exception {
        // 3000 bytes with byte i = i × 7 cut to 8 bits, e.g. byte 40 is 280, which becomes 24.
        byte[] image = new byte[3000];
        for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 7);
        List<FirmwareUpdateInfo> asked = Collections.synchronizedList(new ArrayList<>());
        // An array so the provider lambda sees the change made later; while it is false the
        // provider returns null.
        boolean[] offer = {false};
        provider = info -> {
            asked.add(info);
            return offer[0] ? new FirmwareData("2.4.0", "6.4.0", "", image) : null;
        };
        FakeTorlaRelStethoscope device = device("6.3.0", MiddlewareServer.DEFAULT_DEVICE_KEY);
        connect(device);
        // the bundled image is older than the device's firmware: nothing to offer
        assertEquals(List.of("connected TorlaRel 2.4.0 (6.3.0), SN=TR-0001"), events);
        sm.disconnectFromDevice();
        // Waits for the disconnect so the second connect starts fresh.
        waitFor(() -> !sm.isStethoscopeConnected());
        events.clear();
        // From now on the provider offers 6.4.0 with this image.
        offer[0] = true;
        connect(device);
        assertTrue(events.contains("update available 6.3.0 -> 6.4.0"));
        events.clear();

        doUpdate.invoke();
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("update finished")));
        assertEquals(List.of("update started", "disconnected", "progress 1", "progress 2", "progress 68", "update finished true"), events);
        // The device's flash holds the first page of the offered image.
        assertArrayEquals(Arrays.copyOf(image, FakeTorlaRelStethoscope.PAGE_SIZE), device.getFlash());
        FirmwareUpdateInfo expected = new FirmwareUpdateInfo("2.4.0", "6.3.0", "", DeviceInfo.getDeviceDescription(), DeviceInfo.getLibraryVersion());
        // The provider is asked at least three times, each time with the device's hardware 2.4.0,
        // firmware 6.3.0, device description and library version.
        assertTrue(asked.size() >= 3);
        for (FirmwareUpdateInfo info : asked) assertEquals(expected, info);
        device.switchOff();
    }
    //endregion

    //region The device and the middleware
    FakeTorlaRelStethoscope device(String firmware, byte[] key) {
        // Every device has the same address and serial "TR-0001", which the connect events show;
        // it is switched on before any search.
        FakeTorlaRelStethoscope device = new FakeTorlaRelStethoscope("00:11:22:33:44:55", "2.4.0", firmware, "TR-0001", key);
        device.switchOn();
        return device;
    }

    SMDevice connect(FakeTorlaRelStethoscope device) throws Exception {
        List<SMDevice> found = onWorker(() -> sm.searchForDevices(true, 5000));
        // Exactly one device must be found.
        assertEquals(1, found.size());
        onWorker(() -> { sm.connectToDevice(found.get(0)); return null; });
        // getConnectedDevice() is null when the connect fails, as it is for the unauthorized
        // device.
        return sm.getConnectedDevice();
    }

    LungsExaminationConfig lungsConfig(ExaminationConfig.ServerModes serverMode, LungsAuscultationModes mode) {
        Date now = new Date();
        // A female patient born 40 × 365 days before now, 168 and 62.
        PatientInfo patient = new PatientInfo(new Date(now.getTime() - TimeUnit.DAYS.toMillis(40 * 365)), now,
                PatientInfo.Genders.Female, 168, 62);
        // Recordings go into this test's temporary folder.
        return new LungsExaminationConfig(patient, SMManager.Companion.getUserConsents(), folder.getRoot(), serverMode, mode,
                null, false, null);
    }

    LungsExamination lungs(ExaminationConfig.ServerModes serverMode, LungsAuscultationModes mode) {
        LungsExamination exam = sm.initLungsExamination(lungsConfig(serverMode, mode));
        exam.setExaminationUiListener(shown(new LungsExaminationView(context)));
        exam.setExaminationStateListener(stateListener);
        exam.setRecordingIndicator(indicator);
        // The listeners are set before start, since start itself can report an error, as the first
        // test shows.
        exam.start();
        return exam;
    }

    /** The SDK's view on a screen of its own, as the app shows it. */
    static <V extends View> V shown(V view) {
        // Each view gets an activity of its own, built through setup().
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        return view;
    }

    static List<AudioPoint> points(Examination<?, ?, ?> exam) {
        return exam.getController().getExaminationEntity().getAudioPoints();
    }

    /** Records the selected point from the device's button, until its recording is judged. */
    void record(FakeTorlaRelStethoscope device, Examination<?, ?, ?> exam, short[] audio) throws Exception {
        device.setAudio(audio);
        // The count of "wav" events so far; a new recording is known by this count rising.
        long saved = events.stream().filter("wav"::equals).count();
        waitFor(device::pressButton);
        // Presses with 50 ms looper steps until a new "wav" event arrives.
        waitFor(50, () -> events.stream().filter("wav"::equals).count() > saved);
        // Then waits until the device stops streaming and no point is still in ExamRecording.
        waitFor(() -> !device.isStreamingAudio() && points(exam).stream().noneMatch(p -> p.getState() == AudioPointStates.ExamRecording));
    }

    ExaminationResult process(Examination<?, ?, ?> exam) throws Exception {
        ExaminationResult[] result = new ExaminationResult[1];
        // The callback stores the result, and waitFor turns the looper until it is set.
        exam.process(r -> { result[0] = r; return Unit.INSTANCE; });
        waitFor(() -> result[0] != null);
        return result[0];
    }

    /** 16 s of breathing, 15 a minute, over a 200 Hz sound; clicks (crackles) 4 s apart from 2 s on. */
    static short[] breathing(int clicks) {
        short[] samples = new short[16 * RATE];
        for (int i = 0; i < samples.length; i++) {
            double t = (double) i / RATE;
            // A 200 Hz tone under the envelope 0.55 + 0.45·sin(2π·0.25·t): one breath every 4 s,
            // i.e. 15 a minute, with the amplitude swinging between 300 and 3000.
            samples[i] = (short) (3000 * (0.55 + 0.45 * Math.sin(2 * Math.PI * 0.25 * t)) * Math.sin(2 * Math.PI * 200 * t));
        }
        // Each click is 6 samples at 30000 starting at (2 + 4c) s, e.g. c = 0 starts at sample
        // 24,000.
        for (int c = 0; c < clicks; c++) Arrays.fill(samples, (2 + 4 * c) * RATE, (2 + 4 * c) * RATE + 6, (short) 30000);
        return samples;
    }

    /** 16 s of 50 ms beats of 80 Hz at the given rate; with a murmur, loud noise between them. */
    static short[] heartbeat(int bpm, boolean murmur) {
        short[] samples = new short[16 * RATE];
        // A fixed seed, so the murmur noise is the same on every run.
        Random noise = new Random(1);
        // At 72 bpm the period is 12000 × 60 / 72 = 10,000 samples, and a beat is 600 samples (50
        // ms).
        int period = RATE * 60 / bpm, beat = RATE / 20;
        for (int i = 0; i < samples.length; i++) {
            int k = i % period;
            // Inside a beat: an 80 Hz tone under a half-sine envelope peaking at 10000. Between
            // beats: noise within ±5000 with a murmur, silence without.
            double sound = k < beat ? 10000 * Math.sin(Math.PI * k / beat) * Math.sin(2 * Math.PI * 80 * k / RATE)
                    : murmur ? 5000 * (2 * noise.nextDouble() - 1) : 0;
            samples[i] = (short) sound;
        }
        return samples;
    }

    /** Runs a blocking SDK call off the main thread while the main looper turns. */
    <T> T onWorker(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        // The call runs on its own thread while this thread keeps the main looper turning, so a
        // call that waits on main-thread work can finish.
        new Thread(task).start();
        waitFor(task::isDone);
        // task.get() rethrows a failure of the call wrapped in ExecutionException.
        return task.get();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 10 ms of looper time per step by default.
        waitFor(10, condition);
    }

    /** Lets time pass on the main looper, a step at a time, until the condition holds. */
    static void waitFor(long stepMs, BooleanSupplier condition) throws InterruptedException {
        // Gives up after 60 s of real time; each round advances stepMs of looper time and sleeps 1
        // ms.
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean(); Thread.sleep(1)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
        }
        // Once the condition holds, one more idle runs the main-thread tasks that are already due.
        shadowOf(Looper.getMainLooper()).idle();
    }
    //endregion

    //region Listeners, recording what they hear
    final SMManagerListener managerListener = new SMManagerListener() {
        public void onDeviceConnected(SMDevice device) { events.add("connected " + device); }
        public void onDeviceReconnectNeeded() { events.add("reconnect needed"); }
        public void onDeviceDisconnected() { events.add("disconnected"); }
        public void onDeviceNotFound() { events.add("not found"); }
        public void onDeviceUnauthorized() { events.add("unauthorized"); }
        public void onBluetoothDisabled() { events.add("bluetooth disabled"); }
        public void onLocationServicesDisabled() { events.add("location disabled"); }
        public void onNetworkStateChanged(boolean isConnected) { }
        public void onPermissionsMissing(String[] permissions) { events.add("permissions missing"); }
    };

    /**
     * Null until a test sets it; the SDK gets it through getFirmwareProvider.
     */
    SMFirmwareProvider provider;

    final SMFirmwareUpdateListener firmwareListener = new SMFirmwareUpdateListener() {
        public void onSdkTooOld() { events.add("sdk too old"); }
        public void onFirmwareNotSupported() { events.add("firmware not supported"); }
        public void onFirmwareUpdateAvailable(VersionInfo current, VersionInfo available, kotlin.jvm.functions.Function0<Unit> update) {
            events.add("update available " + current + " -> " + available);
            // The update callback is kept in doUpdate for the test to invoke.
            doUpdate = update;
        }
        public void onFirmwareUpdateRequired(VersionInfo current, VersionInfo required, kotlin.jvm.functions.Function0<Unit> update) {
            events.add("update required " + current + " -> " + required);
            doUpdate = update;
        }
        public void onHardwareNotSupported() { events.add("hardware not supported"); }
        public void onFirmwareUpdateStarted() { events.add("update started"); }
        public void onFirmwareUpdateProgress(int percentage) { events.add("progress " + percentage); }
        public void onFirmwareUpdateFinished(boolean isSuccessful) { events.add("update finished " + isSuccessful); }
        public void onFirmwareCheckFailed() { events.add("firmware check failed"); }
        public SMFirmwareProvider getFirmwareProvider() { return provider; }
    };
    kotlin.jvm.functions.Function0<Unit> doUpdate;

    final ExaminationStateListener<ExaminationResult> stateListener = new ExaminationStateListener<ExaminationResult>() {
        // Only the fact of a recording is logged; record() counts these entries.
        public void onWavRecorded(String wavPath) { events.add("wav"); }
        public void onExaminationComplete() { events.add("complete"); }
        public void onExaminationProcessingPossible(boolean isPossible) { }
        public void onExaminationCancelled() { events.add("cancelled"); }
        public void onError(ExaminationError e) { events.add("error " + e.getClass().getSimpleName()); }
        public void onJackStateChanged(SMJackStates state) { }
    };

    final RecordingIndicatorUiListener indicator = new RecordingIndicatorUiListener() {
        // Recording progress values as the SDK reports them, up to 1.0.
        public void onProgressChanged(double percentage) { progress.add(percentage); }
        public void onTouchChanged(boolean isTouchDetected, NoiseLevel noiseLevel) { }
        public void onNoiseLevelChanged(NoiseLevel noiseLevel) { }
    };
    //endregion
}
