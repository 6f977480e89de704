/*
 * Tests IWeightManager against a WBYService that Robolectric builds and registers as the binder
 * bindService returns. The @Before step connects through a scan result and delivery of the started
 * service, then starts a measure. Each test therefore begins with the listener attached and events
 * empty. WBYService's static helpers push weighings, errors or power-off, and idling the main
 * looper delivers them.
 */
package com.pelbetor.cordova.plugin.logic.iweight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.pelbetor.cordova.plugin.logic.iweight.models.UserWeight;
import com.pelbetor.cordova.plugin.logic.iweight.models.WeightDTO;
import com.pelbetor.cordova.plugin.logic.iweight.types.WeightFailType;
import com.pelbetor.cordova.plugin.videoroom.video.types.ConnectionFailType;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import zalvotia.net.cn.iweightlibrary.wby.WBYService;

@RunWith(RobolectricTestRunner.class)
public class IWeightManagerTest {

    /**
     * An interim weight is recorded as the bare number. A final value adds BMI, body fat rate and
     * basal metabolic rate.
     */
    private final List<String> events = new ArrayList<>();
    private final IWeightManager.WeightListener listener = new IWeightManager.WeightListener() {
        @Override public void onMeasureResult(WeightDTO w) {
            events.add(w.isFinalValue()
                    ? w.getWeight() + " bmi " + w.getBodyMassIndex() + " bfr " + w.getBodyFatRate() + " bmr " + w.getBasalMetabolicRate()
                    : String.valueOf(w.getWeight()));
        }
        @Override public void onMeasureError(WeightFailType type) {
            events.add(type.name());
        }
    };
    private ServiceController<WBYService> scale;
    private IWeightManager manager;

    /** Connects a manager for a woman of 60, 160 cm, to the stand-in scale found by the scan. */
    @Before
    public void connect() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        scale = Robolectric.buildService(WBYService.class).create();
        // Robolectric does not bind services by itself, so the scale's binder is registered for
        // its component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WBYService.class), scale.get().onBind(new Intent()));
        IWeightManager.bind(Robolectric.buildActivity(Activity.class).get(), "key", "secret");

        manager = new IWeightManager(app);
        manager.connect(UserWeight.create(7, 2, 60, 160, 700), new IWeightManager.OnBleConnectListener() {
            @Override public void onConnected() { events.add("connected"); }
            @Override public void onConnecting() { }
            @Override public void onConnectionFail(ConnectionFailType type) { events.add(type.name()); }
        });
        idle();
        // Gives the scale's advertisement to every scan callback the manager registered. The list
        // is copied, so a callback that stops the scan during the loop does not change the list
        // being iterated.
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(adapter.getRemoteDevice("C4:7C:8D:6A:11:22"), -60, WBYService.advertise(2));
        }
        // Robolectric only records started services. Each intent with the device-address extra is
        // therefore run on the scale through startCommand.
        for (Intent it = shadowOf(app).getNextStartedService(); it != null; it = shadowOf(app).getNextStartedService()) {
            if (it.hasExtra("zalvotia.net.cn.fatscale.extra.DEVICE_ADDRESS")) scale.withIntent(it).startCommand(0, 0);
        }
        idle();
        assertEquals(List.of("connected"), events);
        events.clear();
        manager.startMeasure(listener);
    }

    @After
    public void tearDown() {
        manager.disconnect();
        scale.destroy();
    }

    @Test
    public void weighingGivesInterimWeightsThenBodyCompositionOfThePatient() {
        // Expected as interim values 70.2 and 70.8, then 71.0 as the final weight, with 500 passed
        // for body composition.
        WBYService.weigh(71.0, 500, 70.2, 70.8);
        idle();

        // Expected fat and metabolic rates come from BodyFatData using the user's 2, 60 and 160
        // and the weighing's 71.0 and 500. BMI 27.7 is 71.0 / 1.60², which is 27.73, rounded to
        // one decimal.
        cn.net.zalvotia.algorithmutil.BodyFatData patient = new cn.net.zalvotia.algorithmutil.BodyFatData(2, 60, 71.0, 160, 500);
        assertEquals(List.of("70.2", "70.8", "71.0",
                "71.0 bmi 27.7 bfr " + patient.getBfr() + " bmr " + patient.getBmr()), events);
    }

    @Test
    public void scaleErrorsReachTheListenerAsFailTypes() {
        // The stand-in sends a weighing's frames at once, so the error ends the measurement
        // before its weights are posted: only the fail types arrive.
        WBYService.wobble(69.5);
        idle();
        // Each error ends the measure, so startMeasure runs again before the next case.
        manager.startMeasure(listener);
        // Passing 0 where the first test passes 500 is expected to report ADC_ERROR.
        WBYService.weigh(70.0, 0);
        idle();
        manager.startMeasure(listener);
        WBYService.switchOff();
        idle();

        assertEquals(List.of("KEEP_QUIET", "ADC_ERROR", "DEVICE_OFF"), events);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
