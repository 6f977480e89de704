/*
 * Drives each use case through UseCaseHandler on a Robolectric activity and checks what reaches
 * the callback, with a BackendServer answering every request. setUp seeds user 7 and client c1 on
 * that server, attaches a headless fragment, and builds the ManagersProvider, the UseCaseProvider
 * and the handler that every test shares, using a token issued for user 7 with 3600. The run
 * helper keeps the test thread waiting by pumping the main looper until a callback fires, so each
 * test reads results in order as if the calls were synchronous. The tests cover saving and reading
 * measures, history paging, configured devices, a video call's states and an expired token.
 */
package com.pelbetor.cordova.plugin.logic.use_cases;

import android.app.Activity;
import android.app.Fragment;
import android.content.Loader;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.JsonParser;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Pressure;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.SPO2H;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.SPO2HList;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Temperature;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.TemperatureList;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Weight;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.PressureList;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.WeightList;
import com.pelbetor.cordova.plugin.logic.domain_objects.types.VideoCallStateType;
import com.pelbetor.cordova.plugin.logic.domain_objects.video_call.VideoCall;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.PressureDTO;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.SPO2HDTO;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.TemperatureDTO;
import com.pelbetor.cordova.plugin.logic.iweight.models.WeightDTO;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.rest.dto.video_calls.VideoCallDTO;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallbackImpl;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseHandler;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;
import com.pelbetor.cordova.plugin.logic.use_cases.configuration.GetConfigurationDevicesUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetLastOxygenUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetLastPressureUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetLastTemperatureUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetLastWeightUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.video_calls_cases.VideoCallHangUpUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.video_calls_cases.VideoCallPickUpUseCase;
import com.pelbetor.cordova.plugin.measurement.children.drawer_menu.types.MedicalDeviceType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The use cases through UseCaseHandler, the managers and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UseCasesTest {
    /**
     * Marks the result slot as still waiting; it is a private object, so any value the callback
     * delivers, null included, ends the wait.
     */
    private static final Object PENDING = new Object();
    /**
     * One hour in milliseconds (3600 × 1000), used to space measure dates apart.
     */
    private static final long HOUR = 3600_000L;

    private BackendServer backend;
    private ActivityController<Activity> controller;
    private Fragment fragment;
    private ManagersProvider managers;
    private UseCaseProvider provider;
    private UseCaseHandler handler;
    /**
     * Counts unauthorized callbacks; JUnit builds a new instance for each test, so it starts at 0
     * every time.
     */
    private int authLost;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        // User 7's profile; the temperature test reads the name "Ana" back through the
        // last-temperature output.
        backend.putUser("7", JsonParser.parseString("{\"name\":\"Ana\",\"surname1\":\"Ruiz\",\"gender\":2,\"height\":165,\"birth\":\"1980-02-01\"}").getAsJsonObject());
        // Client c1's device list; configurationDevicesAreRead expects dc1 to come back as
        // HEALTH_MONITOR and otoscope as OTOSCOPE, in that order.
        backend.putClientConfig("c1", JsonParser.parseString("{\"medical_devices\":[\"dc1\",\"otoscope\"]}").getAsJsonObject());
        // setup() takes the activity through create, start and resume, so its loader manager is
        // ready for the handler.
        controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        fragment = new Fragment();
        // commitNow attaches the fragment at once, so it already belongs to the activity when
        // callbacks and the video-call test use it.
        activity.getFragmentManager().beginTransaction().add(fragment, "host").commitNow();
        // The base URL points at the port the server reports, so every manager request reaches it.
        managers = ManagersProvider.createProvider(activity, "http://127.0.0.1:" + backend.getPort() + "/",
                backend.issueToken("7", 3600), "7", "c1", null);
        provider = new UseCaseProvider(activity.getApplicationContext(), managers);
        // Each use case is a Loader, run by this activity's loader manager.
        handler = new UseCaseHandler(activity.getLoaderManager());
    }

    @After
    public void tearDown() {
        controller.destroy();
        backend.stop();
    }

    /** Runs the use case as the screens do and gives what reached onSuccess, or "error: …". */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private <T> T run(UseCase useCase) throws InterruptedException {
        // A one-element array lets the anonymous callback write the result, because captured
        // locals must be effectively final.
        Object[] result = {PENDING};
        // Each kind of failure ends the wait with a fixed string, so a test can assert on it
        // directly.
        handler.execute(new UseCaseCallbackImpl<Object, Object, Object>(fragment, new UseCaseCallback.ErrorHandler() {
            public void unauthorized() { authLost++; result[0] = "unauthorized"; }
            public void onNetworkUnavailable() { result[0] = "network"; }
            public void onGenericError() { result[0] = "generic"; }
        }) {
            // Returning the use case itself makes the loader manager start it and hand its
            // UseCaseResponse to onSuccess or onError.
            public Loader<UseCaseResponse<Object, Object>> onCreateLoader(int id, Bundle args) { return useCase; }
            public void onSuccess(Object ok) { result[0] = ok; }
            // The "error: " prefix keeps onError values apart from successful results.
            public void onError(Object error) { result[0] = "error: " + error; }
        });
        // Pumps the main looper up to 1000 times, sleeping 10 ms each time (about 10 seconds), so
        // results posted from other threads are delivered. If nothing arrives, PENDING is returned
        // and the caller fails on its cast or assertion.
        for (int i = 0; i < 1000 && result[0] == PENDING; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The caller's expected type decides the cast; a wrong type fails with ClassCastException
        // at the call site.
        return (T) result[0];
    }

    @Test
    public void measuresAreSavedThenReadBackAsLastAndInHistory() throws Exception {
        long now = System.currentTimeMillis();
        // Set use cases deliver null on success.
        assertNull(run(provider.getSetTemperatureUseCase(Temperature.createFromDTO(TemperatureDTO.create(37.5, now, "user")))));
        // An older reading dated now - HOUR; the last-temperature read must still return the newer
        // 37.5.
        assertNull(run(provider.getSetTemperatureUseCase(Temperature.createFromDTO(TemperatureDTO.create(36.4, now - HOUR, "device")))));
        GetLastTemperatureUseCase.OkOutput lastTemperature = run(provider.getGetLastTemperatureUseCase());
        assertEquals(37.5, lastTemperature.getTemperature().getValue(), 0.0);
        // Dates are compared in whole seconds, so a round trip that keeps only seconds still
        // passes.
        assertEquals(now / 1000, lastTemperature.getTemperature().getDate().getTime() / 1000);
        assertEquals("Ana", lastTemperature.getUser().getName());
        TemperatureList temperatures = run(provider.getGetTemperaturesUseCase());
        // History comes oldest first: 36.4 from an hour ago, then 37.5.
        assertEquals(Arrays.asList(36.4, 37.5), Arrays.asList(temperatures.getTemperatures().get(0).getValue(), temperatures.getTemperatures().get(1).getValue()));

        assertNull(run(provider.getSetPressureUseCase(Pressure.createFromDTO(PressureDTO.create(128, 84, 70, now, "user")))));
        Pressure pressure = ((GetLastPressureUseCase.OkOutput) run(provider.getGetLastPressureUseCase())).getPressure();
        assertEquals(128, pressure.getSystolicPressure());
        assertEquals(84, ((PressureList) run(provider.getGetPressuresUseCase())).getPressures().get(0).getDiastolicPressure());

        assertNull(run(provider.getSetOxygenUseCase(SPO2H.createFromDTO(SPO2HDTO.create(97, 72, now, "device")))));
        SPO2H oxygen = ((GetLastOxygenUseCase.OkOutput) run(provider.getGetLastOxygenUseCase())).getSpo2H();
        assertEquals(97, oxygen.getSpo2hValue());
        assertEquals(72, oxygen.getHeartRateValue());
        assertEquals(97, ((SPO2HList) run(provider.getGetOxygensUseCase())).get(0).getSpo2hValue());

        assertNull(run(provider.getSetWeightUseCase(Weight.createFromDTO(WeightDTO.create(72.5, now, "user")))));
        Weight weight = ((GetLastWeightUseCase.OkOutput) run(provider.getGetLastWeightUseCase())).getWeight();
        assertEquals(72.5, weight.getValue(), 0.0);
        // A weight whose source is "user" is expected to read back as manual.
        assertTrue(weight.isManualWeight());
        assertEquals(72.5, ((WeightList) run(provider.getGetWeightsUseCase())).getWeights().get(0).getValue(), 0.0);
    }

    @Test
    public void historyPagesThroughNextLinksThenStartsOver() throws Exception {
        long now = System.currentTimeMillis();
        // Twelve readings: i = 0 is the newest at 36.0, and i = 11, eleven hours ago, is 37.1.
        for (int i = 0; i < 12; i++) {
            // Stored directly through the measurements manager, without a use case, so only the
            // history read is tested.
            managers.getMeasurementsManager().addMeasure(TemperatureDTO.create(36.0 + i / 10.0, now - i * HOUR, "user"), "");
        }
        // The first call returns a page of 10 and reports all 12 as the total.
        TemperatureList first = run(provider.getGetTemperaturesUseCase());
        assertEquals(10, first.getTemperatures().size());
        assertEquals(12, first.getTotal());
        assertFalse(first.isEndList());
        // Calling the same use case again follows the next link to the last two.
        TemperatureList second = run(provider.getGetTemperaturesUseCase());
        // the two oldest, shown oldest first
        assertEquals(Arrays.asList(37.1, 37.0), Arrays.asList(second.getTemperatures().get(0).getValue(), second.getTemperatures().get(1).getValue()));
        assertTrue(second.isEndList());
        // After the end of the list, the next call starts over with a first page of 10.
        assertEquals(10, ((TemperatureList) run(provider.getGetTemperaturesUseCase())).getTemperatures().size());
    }

    @Test
    public void configurationDevicesAreRead() throws Exception {
        GetConfigurationDevicesUseCase.OkOutput configuration = run(provider.getGetConfigurationUseCase());
        assertEquals(Arrays.asList(MedicalDeviceType.HEALTH_MONITOR, MedicalDeviceType.OTOSCOPE), configuration.getDevices());
    }

    @Test
    public void videoCallIsReceivedPickedUpAndHungUp() throws Exception {
        // The server creates a call for user 7 and returns it as JSON carrying its id.
        String id = backend.createVideoCall("7").get("id").getAsString();
        // Receiving the call goes straight to the video calls manager, not through a use case; the
        // call it returns must be CALLING.
        VideoCallDTO received = managers.getVideoCallsManager().videoCallReceived(new VideoCallDTO(id), null).getResponseData();
        assertEquals(VideoCallStateType.CALLING, VideoCall.createFromDTO(received).getState());

        // Built directly with the fragment's activity rather than through the provider, and given
        // the call through setRequestValues.
        VideoCall pickedUp = run(new VideoCallPickUpUseCase(fragment.getActivity(), managers).setRequestValues(VideoCall.createFromDTO(received)));
        assertEquals(VideoCallStateType.ACCEPTED, pickedUp.getState());
        // Hang-up takes the accepted call that pick-up returned.
        VideoCall hungUp = run(new VideoCallHangUpUseCase(fragment.getActivity(), managers).setRequestValues(pickedUp));
        assertEquals(VideoCallStateType.FINISHED, hungUp.getState());
    }

    @Test
    public void expiredTokenReachesAuthLost() throws Exception {
        // A token issued with 0 has already expired when the next request is sent.
        managers.setCredentials(backend.issueToken("7", 0));
        // The failure goes to the ErrorHandler's unauthorized branch rather than onError, and only
        // once.
        assertEquals("unauthorized", run(provider.getGetTemperaturesUseCase()));
        assertEquals(1, authLost);
    }
}
