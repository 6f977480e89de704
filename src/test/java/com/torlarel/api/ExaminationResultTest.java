/*
 * Checks how the SDK turns a middleware answer into a lungs or heart examination result without
 * any server. setUp installs an OkHttp interceptor through LogHub that records each request path
 * and answers 200 with whatever JSON answer holds, and each test sets answer before calling. An
 * SMManager comes from the SDK's entry class, built with client id 7 and a fixed token and given
 * listeners that ignore every call. Each test waits on a latch released by either the success or
 * the error callback, then checks the single path requested and the fields read from the JSON.
 */
package com.torlarel.api;

import android.content.Context;

import com.torlarel.examination.HeartAudio;
import com.torlarel.examination.HeartExaminationResult;
import com.torlarel.examination.LungsAudio;
import com.torlarel.examination.LungsExaminationResult;
import com.torlarel.examination.PatientInfo;
import com.torlarel.lib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import unnamed.LogHub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * An examination's result fetched from the middleware through the SDK's client (the answer comes
 * from the SDK's interceptor seam) and read into the result the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ExaminationResultTest {
    private Context context;
    private SMManager smManager;
    /**
     * Request paths in arrival order; tests compare it with a one-element list, so any extra
     * request fails them.
     */
    private final List<String> requested = new ArrayList<>();
    /**
     * The body for every request; it stays null until a test sets it.
     */
    private String answer;

    @SuppressWarnings("unchecked")
    private static <T> T ignoring(Class<T> type) {
        // Every method of the proxy returns null, which suits void listener methods. A method with
        // a primitive return type would throw NullPointerException when called.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> null);
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // chain.proceed is never called, so no request leaves the process.
        LogHub.Companion.setInterceptor(chain -> {
            requested.add(chain.request().url().encodedPath());
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.get("application/json"), answer)).build();
        });
        TorlaRel torlaRel = new TorlaRel(context, new TorlaRel.AuthProvider() {
            public long getClientId() { return 7; }

            public String getClientToken() { return "client-token"; }

            public String renewClientToken() { return "client-token"; }
        }, context.getString(R.string.torlarel_server_address), null);
        // Only the result callbacks are used here, so both listeners ignore what they are told.
        smManager = torlaRel.getSMManager(ignoring(SMManagerListener.class), ignoring(SMFirmwareUpdateListener.class));
    }

    @After
    public void tearDown() {
        // Clears the interceptor so it does not answer requests made in later tests.
        LogHub.Companion.setInterceptor(null);
    }

    @Test
    public void lungsCheckIsReadForTheSimpleResult() throws Exception {
        // Point numbers arrive as strings, and point 7 is marked invalid with quality 0.2.
        answer = "{\"status\":\"complete\",\"alarm\":1,\"respiratoryRateAverage\":16.5,\"confident\":true,"
                + "\"createdAtTs\":1700000000,\"meta\":{\"ageGroup\":\"adult-1\",\"auscultationType\":\"simple\","
                + "\"patient\":{\"birthDateTs\":700000000,\"sex\":\"f\",\"age\":40}},\"points\":["
                + "{\"point\":\"1\",\"valid\":true,\"quality\":0.9,\"ers_alarm\":1,\"respiratory_rate\":16,"
                + "\"traits\":{\"breathing_cycle_present\":true,\"noise_present\":false},\"ers_phenomenas\":{\"coarse crackles\":1}},"
                + "{\"point\":\"7\",\"valid\":false,\"quality\":0.2,\"traits\":{\"breathing_cycle_present\":false}}]}";
        // Version v2 with Lungs leads to the path "/v2/pulmonary/visit/V1/check" asserted below.
        ServerVisitId visit = new ServerVisitId("V1", ServerVisitId.ApiVersions.v2, SMManager.AuscultationTypes.Lungs);
        LungsExaminationResult[] result = new LungsExaminationResult[1];
        CountDownLatch done = new CountDownLatch(1);
        // Either callback releases the latch, so an error does not hang the test; result[0] then
        // stays null and the checks below fail.
        smManager.getLungsExaminationResult(visit, ExaminationConfig.ServerModes.ExaminationResultSimple,
                r -> { result[0] = r; done.countDown(); return Unit.INSTANCE; },
                e -> { done.countDown(); return Unit.INSTANCE; });

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(Collections.singletonList("/v2/pulmonary/visit/V1/check"), requested);
        LungsExaminationResult lungs = result[0];
        assertEquals(visit, lungs.getServerId());
        // An alarm of 1 reads as Medium.
        assertEquals(LungsExaminationResult.LungsExaminationAlarms.Medium, lungs.getAlarm());
        assertEquals(LungsExaminationResult.UiStates.MediumAlarm, lungs.getUiState());
        // Seconds become milliseconds: createdAtTs 1,700,000,000 gives 1,700,000,000,000.
        assertEquals(Long.valueOf(1700000000000L), lungs.getCreatedAtMs());
        // birthDateTs 700,000,000 s gives Date(700,000,000,000 ms).
        assertEquals(new Date(700000000000L), lungs.getConfig().getPatient().getBirthDate());
        assertEquals(PatientInfo.Genders.Female, lungs.getConfig().getPatient().getGender());
        // one entry per point of the adult simple layout, found by the server's point number
        assertEquals(8, lungs.getRecordings().size());
        for (LungsAudio audio : lungs.getRecordings()) {
            // Only points 1 and 7 count as recorded, even though point 7 was sent as invalid.
            assertEquals("point " + audio.getPointId(), audio.getPointId() == 1 || audio.getPointId() == 7, audio.isRecorded());
        }
        // The entry for point 1 sits at index 1, so list positions do not follow point numbers
        // from zero.
        LungsAudio first = lungs.getRecordings().get(1);
        assertEquals(1, first.getPointId());
        assertEquals(Boolean.TRUE, first.isRecordingValid());
        assertEquals(Integer.valueOf(1), first.getErsAlarm());
        List<Class<?>> legend = new ArrayList<>();
        for (LungsExaminationResult.LungsResultLegendItem item : lungs.getVisibleLegendItems()) legend.add(item.getClass());
        // The visible legend comes in this order, and the text checks below rely on the positions.
        assertEquals(List.of(LungsExaminationResult.NotRecorded.class, LungsExaminationResult.MediumAlarm.class,
                LungsExaminationResult.LowQuality.class), legend);
        // the app's result dialog recognises the legend by these words
        assertTrue(context.getString(lungs.getVisibleLegendItems().get(1).getText()).contains("small number"));
        assertTrue(context.getString(lungs.getVisibleLegendItems().get(2).getText()).contains("impossible"));
    }

    @Test
    public void heartCheckWithoutAlarmValueIsAnAlarm() throws Exception {
        // Here alarm is null and the point number is a JSON number rather than a string.
        answer = "{\"status\":\"complete\",\"alarm\":null,\"bpmAverage\":72,\"confident\":true,\"points\":["
                + "{\"point\":2,\"valid\":true,\"quality\":0.8,\"bpm\":70,\"cardiac_alarm\":1,\"status\":\"ok\","
                + "\"cardiac_phenomenas\":{\"murmur_probability\":0.7}}]}";
        PatientInfo patient = new PatientInfo(new Date(0), new Date(), PatientInfo.Genders.Male, 180, 80);
        // Full mode, with a patient born at Date(0).
        HeartExaminationConfig config = new HeartExaminationConfig(patient, SMManager.Companion.getUserConsents(),
                new File("."), ExaminationConfig.ServerModes.ExaminationResultFull, null, false, null);
        ServerVisitId visit = new ServerVisitId("H1", ServerVisitId.ApiVersions.v2, SMManager.AuscultationTypes.Heart);
        HeartExaminationResult[] result = new HeartExaminationResult[1];
        CountDownLatch done = new CountDownLatch(1);
        smManager.getHeartExaminationResult(visit, config,
                r -> { result[0] = r; done.countDown(); return Unit.INSTANCE; },
                e -> { done.countDown(); return Unit.INSTANCE; });

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(Collections.singletonList("/v2/cardiac/visit/H1/check"), requested);
        HeartExaminationResult heart = result[0];
        // A null alarm is read as Alarm, not as no alarm.
        assertEquals(HeartExaminationResult.HeartExaminationAlarms.Alarm, heart.getAlarm());
        assertEquals(HeartExaminationResult.UiStates.Alarm, heart.getUiState());
        // Six entries even though the answer carries only one point.
        assertEquals(6, heart.getRecordings().size());
        // Point 2 sits at index 1; index 0 holds a point with no recording.
        HeartAudio second = heart.getRecordings().get(1);
        assertEquals(2, second.getPointId());
        assertEquals(HeartExaminationResult.HeartExaminationAlarms.Alarm, second.getCardiacAlarm());
        // murmur_probability is read into the entry's cardiac phenomena.
        assertEquals(0.7, second.getCardiacPhenomenas().getMurmurProbability(), 1e-9);
        assertFalse(heart.getRecordings().get(0).isRecorded());
    }
}
