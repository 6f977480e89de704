/*
 * Runs a live temperature reading dialog until the readings settle, time runs out or an
 * out-of-range value is accepted. A main-thread handler counts seconds in timeMeasuring while the
 * dialog is resumed. Each reading from the health monitor resets or advances the stable-reading
 * counter i. The dialog then either asks the monitor for another reading or ends through the
 * callback and dismisses itself. The stability tolerance min_diference widens as unstable readings
 * pile up, so a noisy run can still settle.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.temperature.measuring;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;

import butterknife.BindView;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Temperature;
import com.pelbetor.cordova.plugin.logic.health_monitor.HealthMonitorManager;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.TemperatureDTO;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.MeasureFailType;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring.MeasuringDialogViewController;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class TemperatureMeasuringDialogViewController extends MeasuringDialogViewController<HealthMonitorManager.TemperatureListener, TemperatureMeasuringDialogViewController.Callback> implements HealthMonitorManager.TemperatureListener {

    public interface Callback extends MeasuringDialogViewController.Callback {
        void onMeasureFinished(Temperature temperature);
    }

    @BindView(R.id.measure_value_image_view)
    ImageView diagnosticImageView;

    // Comprobacion de las mediciones hasta determinar la estabilidad/corrección de la temperatura
    Temperature lastMeasure;
    /**
     * This is the tolerance passed to isStableValue. It starts at 0 and grows by 0.1 each time j
     * passes 2, and nothing in this class lowers it.
     */
    double min_diference = 0;
    /**
     * i counts readings since the last reset. Reaching MEASURES_STABLE (3) ends the measurement.
     */
    int i = 0;
    /**
     * j counts unstable readings since the tolerance last widened or since an early invalid
     * reading cleared it.
     */
    int j = 0;

    private static double MEASURES_STABLE = 3;
    /**
     * MEASURES_STABLE_TIME is the number of seconds after which invalid readings stop clearing the
     * counters. When timeMeasuring reaches MEASURES_TIMEOUT, the timer stops and the next reading
     * ends in a timeout error.
     */
    private static int MEASURES_STABLE_TIME = 10;
    private static int MEASURES_TIMEOUT = 30;
    private int timeMeasuring = 0;

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The outer runnable posts an inner one. The inner one adds a second and reschedules
     * checkMeassure one second later while still under the timeout, so timeMeasuring rises about
     * once per second up to 30.
     */
    private Runnable checkMeassure = () -> handler.post(() -> {
        timeMeasuring++ ;

        if(timeMeasuring < MEASURES_TIMEOUT) {
            handler.postDelayed(this.checkMeassure, 1000);
        }
    });

    @Override
    protected int getContentView() {
        return R.layout.dialog_temperature_measuring;
    }

    @Override
    public void prepareView() {
        super.prepareView();
        setTitle(getString(R.string.temperature));
        // Sets the icon height to 125 dp converted to pixels for the screen density, e.g. 250 px
        // at density 2.0.
        diagnosticImageView.getLayoutParams().height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125, getResources().getDisplayMetrics());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pending checkMeassure posts are removed before a new one is queued. timeMeasuring is not
        // reset, so the count picks up where it stopped and paused time is not counted.
        handler.removeCallbacks(checkMeassure);
        handler.postDelayed(checkMeassure, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();

        handler.removeCallbacks(checkMeassure);
    }

    @Override
    public void onMeasureResult(TemperatureDTO temperatureDTO) {

        // Readings that arrive while the fragment is detached are dropped, because getString and
        // the views below need it attached.
        if (!isAdded()) return;

        i ++;
        // This check runs before this reading's stability test. After three unstable readings (j =
        // 3), the next reading resets j and loosens the tolerance by 0.1: 0, then 0.1, then 0.2.
        if (j > 2) {
            j = 0;
            min_diference += 0.1;
            Log.i(LOG_TAG, "min_diference: " + min_diference);
        }
        Temperature temperature = Temperature.createFromDTO(temperatureDTO);

        setValue(String.format(getString(R.string.temperature_with_simbol), temperature.getFormattedTemperature()));

        boolean realMeasure = true;

        // In the first 10 seconds an invalid reading shows the measuring message, hides progress
        // and clears both counters, so it can neither finish the loop nor widen the tolerance.
        // After that, invalid readings are handled like any other.
        if(!temperature.isRightValue() && timeMeasuring < MEASURES_STABLE_TIME) {
            setMessage(getString(R.string.temperature_measuring_message));
            i = 0;
            j = 0;
            realMeasure = false;

            hideProgress();
        }

        // The reading is compared with the previous one (null on the first call) at the current
        // tolerance. An unstable reading restarts the run of stable readings.
        if(!temperature.isStableValue(lastMeasure, min_diference)) {
            i = 0;
            j++;
        }

        // Stored even when invalid, so the next stability check always compares against the
        // immediately preceding reading.
        lastMeasure = temperature;

        // Example: with no resets, i becomes 1, 2 and 3 over three readings, and the third one
        // ends the loop. Otherwise another reading is requested from the monitor.
        if(i < MEASURES_STABLE && timeMeasuring < MEASURES_TIMEOUT) {
            // The waiting message, progress and diagnostic colours are skipped only for an invalid
            // reading in the first 10 seconds, which has already shown the measuring message.
            if (realMeasure || timeMeasuring >= MEASURES_STABLE_TIME) {
                setMessage(getString(R.string.temperature_waiting));

                showProgress();
                setValueDiagnostic(temperature.getValue());
            }

            healthMonitorManager.startMeasure(this);
        } else {
            // A timeout wins when it and a stable result both hold. The timer stopping does not
            // end the dialog by itself; that happens on the next reading.
            if(timeMeasuring >= MEASURES_TIMEOUT) {
                FirebaseCrashlytics.getInstance().log("Temperature Measure Timeout");

                callback.onMeasureError(MeasureFailType.TIMEOUT);
            } else {
                // After 10 seconds an out-of-range value can still be accepted. It is logged to
                // Crashlytics before being passed to onMeasureFinished.
                if(!temperature.isRightValue()) {
                    FirebaseCrashlytics.getInstance().log(String.format("Temperature Measure Out Of Range: %sº", temperature.getFormattedTemperature()));
                }

                callback.onMeasureFinished(temperature);
            }

            dismiss();
        }
    }

    private void setValueDiagnostic(double value) {
        // Uses the same inclusive fever threshold as the success screen. A value at or above
        // TEMPERATURE_FEVER shows the high thermometer and the ko colour.
        if(value >= Temperature.TEMPERATURE_FEVER) {
            diagnosticImageView.setImageResource(R.drawable.ico_termometro_alto);
            setValueColor(getActivity().getResources().getColor(R.color.meassure_color_ko));
        } else {
            diagnosticImageView.setImageResource(R.drawable.ico_termometro_normal);
            setValueColor(getActivity().getResources().getColor(R.color.meassure_color_ok));
        }
    }
}
