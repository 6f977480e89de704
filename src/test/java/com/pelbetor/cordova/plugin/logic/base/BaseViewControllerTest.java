/*
 * Runs the ECG history screen inside MainActivity against a local BackendServer. It checks that
 * the screen's use case puts loaded values into views, that a failing service shows the error
 * dialog, and that an unauthorized answer reaches onAuthLost. setUp starts the server and the
 * page. Each test then calls connect to pick the base path and token lifetime, and show to attach
 * the screen, which starts its loading.
 */
package com.pelbetor.cordova.plugin.logic.base;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.ECGDTO;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.use_cases.UseCaseProvider;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseHandler;
import com.pelbetor.cordova.plugin.measurement.MeasurementInterface;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.historic.ECGHistoricalViewController;
import com.pelbetor.videoconsultamedica.CordovaPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A project screen (the ECG history) inside MainActivity, on the base classes, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BaseViewControllerTest {
    private BackendServer backend;
    private CordovaPage page;
    private ManagersProvider managers;
    private ECGHistoricalViewController screen;
    /**
     * Counts onAuthLost calls from the screen. JUnit builds a new instance for each test, so the
     * count starts at zero.
     */
    private int authLost;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        page = CordovaPage.start();
    }

    @After
    public void tearDown() {
        page.controller.destroy();
        backend.stop();
    }

    /**
     * Builds the managers for the server's random port plus path. A path the server does not serve
     * makes requests fail. tokenSeconds is the lifetime of the token issued for user "7"; the
     * unauthorized test passes 0.
     */
    private void connect(String path, long tokenSeconds) {
        managers = ManagersProvider.createProvider(page.activity, "http://127.0.0.1:" + backend.getPort() + path,
                backend.issueToken("7", tokenSeconds), "7", "c1", null);
    }

    private void show() {
        Activity activity = page.activity;
        screen = ECGHistoricalViewController.newInstance();
        screen.setDependencies(new MeasurementInterface() {
            public void onAuthLost() { authLost++; }
            public void onClose() { }
            public void onButtonClick(String buttonId) { }
        }, new UseCaseProvider(activity.getApplicationContext(), managers), new UseCaseHandler(activity.getLoaderManager()), managers);
        // commitNow attaches the fragment synchronously, so its loading has begun when show
        // returns.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
    }

    /**
     * Polls up to 400 times. Each pass advances the main looper by 20 ms and sleeps 10 ms of real
     * time so background requests can finish. The final assertion fails the test if the condition
     * never held.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The screen adds its popup under this tag in its child fragment manager; null means no dialog
     * is shown.
     */
    private GenericDialogFragment errorDialog() {
        return (GenericDialogFragment) screen.getChildFragmentManager().findFragmentByTag("POPUP_FRAGMENT_TAG");
    }

    @Test
    public void screenRunsItsUseCaseAndShowsTheResult() throws Exception {
        connect("/", 3600);
        // Stores one ECG measure before the screen opens. The use case then has a record whose
        // values 980, 72, 640, 45 and 16 are expected among the screen texts.
        managers.getMeasurementsManager().addMeasure(ECGDTO.create(980, 640, 72, 45, 2, 16, new ArrayList<>(), 30, System.currentTimeMillis()), "dev");
        show();

        waitFor(() -> page.screenTexts().contains("980"));
        assertTrue(page.screenTexts().containsAll(Arrays.asList("72", "640", "45", "16")));
        assertEquals(0, authLost);
    }

    @Test
    public void serviceErrorShowsTheErrorDialog() throws Exception {
        connect("/no-such-api/", 3600);
        show();

        waitFor(() -> errorDialog() != null && errorDialog().isAdded());
        TextView title = errorDialog().findViewById(R.id.generic_dialog_title_textview);
        assertEquals("Error", title.getText().toString());
        ((Button) errorDialog().findViewById(R.id.generic_dialog_single_button)).performClick();
        // Clicking the single button must remove the dialog from the fragment manager.
        waitFor(() -> errorDialog() == null);
        assertEquals(0, authLost);
    }

    @Test
    public void unauthorizedErrorReachesAuthLost() throws Exception {
        connect("/", 0);
        show();

        waitFor(() -> authLost == 1);
        // An unauthorized answer goes to onAuthLost and shows no error dialog.
        assertFalse(errorDialog() != null);
    }
}
