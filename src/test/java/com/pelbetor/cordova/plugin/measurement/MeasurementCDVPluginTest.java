/*
 * Runs the PelbetorMeasurement plugin inside a CordovaPage, calling it the way the web page would,
 * with a BackendServer answering the app's requests. setUp points the ApiUrl preference at that
 * server and subscribes to the close, authLost and buttonClick events. tearDown writes the saved
 * URL back. The start helper sends the start call and grants the permission request it raises, and
 * waitFor advances the looper until a screen state appears. The tests check the configured menu,
 * deep links, back handling, the events sent, an invalid action, an expired token and a retry with
 * new credentials.
 */
package com.pelbetor.cordova.plugin.measurement;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonParser;
import com.pelbetor.cordova.plugin.ConfigUtils;
import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.GenericDialogFragment;
import com.pelbetor.cordova.plugin.logic.objects.OperativeActionType;
import com.pelbetor.cordova.plugin.logic.objects.OperativeType;
import com.pelbetor.cordova.plugin.measurement.children.TakeCareMenuViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.container.HowFeelContainerViewController;
import com.pelbetor.videoconsultamedica.CordovaPage;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.container.DeviceScreens;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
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
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The measurement screen from the app's start, through the bridge, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementCDVPluginTest {
    private static final String SERVICE = "PelbetorMeasurement";
    /**
     * The five device labels the menu shows for this client; menuShown needs every one of them on
     * screen.
     */
    private static final List<String> MENU = Arrays.asList("Tensión arterial", "Saturación de oxígeno", "Temperatura", "Electrocardiograma", "Peso");

    private BackendServer backend;
    private CordovaPage page;
    private String apiUrl;
    /**
     * The permission request already answered, so a later start that raises no new request does
     * not answer the old one a second time.
     */
    private ShadowActivity.PermissionsRequest answered;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        backend.putUser("p-1", JsonParser.parseString("{\"name\":\"Ana\"}").getAsJsonObject());
        backend.putClientConfig("1", JsonParser.parseString("{\"medical_devices\":[\"dc1\",\"nutricenter\"]}").getAsJsonObject());
        page = CordovaPage.start();
        // config.xml's ApiUrl names a fixed port; the app is pointed at this test's stand-in instead.
        apiUrl = ConfigUtils.getUrlBase(page.activity);
        // tearDown writes back the URL read just above, so the preference is the same after the
        // test.
        DeviceScreens.preferences().set("ApiUrl", "http://127.0.0.1:" + backend.getPort() + "/");
        // The "on" subscriptions keep their callbacks open, and the events helper reads those
        // callbacks' messages.
        for (String event : new String[]{"close", "authLost", "buttonClick"}) {
            page.exec(SERVICE, "on", new JSONArray().put(event));
        }
    }

    @After
    public void tearDown() throws Exception {
        DeviceScreens.preferences().set("ApiUrl", apiUrl);
        page.controller.destroy();
        backend.stop();
    }

    /** The page's start call for patient p-1, then the system's answer to the plugin's permission request. */
    private String start(String token, String link) throws Exception {
        // Arguments in the order start takes them: patient p-1, 7, the token, two button ids that
        // later return in buttonClick events, the consultation, two empty arrays and the link to
        // open ("" opens the menu).
        JSONArray args = new JSONArray().put("p-1").put(7).put(token)
                .put(new JSONArray().put("user_history_index").put("user_inbox_index"))
                .put("consultation-1").put(new JSONArray()).put(new JSONArray()).put(link);
        // The returned callback id lets page.to find the replies to this call.
        String callback = page.exec(SERVICE, "start", args);
        ShadowActivity.PermissionsRequest request = shadowOf(page.activity).getLastRequestedPermission();
        if (request != answered) {
            answered = request;
            // Answers with one PERMISSION_GRANTED result, as the system does after the user
            // allows.
            page.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        // Runs the work the start call and the permission answer posted.
        page.idle();
        return callback;
    }

    private void waitFor(BooleanSupplier condition) throws Exception {
        // Up to 400 steps of 20 ms of looper time, about 8 seconds of simulated time, each
        // followed by page.idle; the assert after the loop fails the test if the condition never
        // held.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            page.idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private boolean menuShown() {
        return page.screenTexts().containsAll(MENU);
    }

    /** The events sent so far, as "name data". */
    private List<String> events() {
        List<String> list = new ArrayList<>();
        for (CordovaPage.Message message : page.messages) {
            // Only messages that keep their callback are events; one-shot replies such as start's
            // result are skipped.
            if (message.keepCallback) {
                try {
                    JSONObject event = new JSONObject(message.payload);
                    // Each event is a JSON object with name and data, so a close with no data
                    // reads "close {}".
                    list.add(event.getString("name") + " " + event.get("data"));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return list;
    }

    private MeasurementViewController root() {
        return (MeasurementViewController) page.activity.getFragmentManager().findFragmentByTag("measurementContainerViewController");
    }

    /** Taps the shown text: the view that listens for it, or its nearest listening parent. */
    private void click(String text) {
        ArrayList<View> found = new ArrayList<>();
        root().getView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        // Climbs from the view holding the text to the first one with a click listener;
        // found.get(0) throws when the text is not shown.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    @Test
    public void startShowsTheConfiguredDevicesOnceAndFinishClosesThem() throws Exception {
        String first = start(backend.issueToken("p-1", 3600), "");
        // The first start succeeds.
        assertTrue(page.to(first).get(0).ok);
        waitFor(this::menuShown);
        // There is no "Glucosa" entry: this client's devices are dc1 and nutricenter.
        assertFalse(page.screenTexts().contains("Glucosa"));
        assertTrue(page.screenTexts().containsAll(Arrays.asList("Historial", "Mensajes")));

        // A second start on the same page is rejected with an "already initialized" error.
        String second = start(backend.issueToken("p-1", 3600), "");
        assertFalse(page.to(second).get(0).ok);
        assertTrue(page.to(second).get(0).payload.contains("already initialized"));

        // finish removes the screens: the device label disappears and the root fragment is gone.
        page.exec(SERVICE, "finish", new JSONArray());
        assertFalse(page.screenTexts().contains("Peso"));
        assertEquals(null, root());
    }

    @Test
    public void aLinkOpensThatDeviceAndBackReturnsToTheMenu() throws Exception {
        // The link "ecg/history" opens the device screen straight away, with PULSE and HYSTORY as
        // its arguments.
        start(backend.issueToken("p-1", 3600), "ecg/history");
        waitFor(() -> root().findFragment() instanceof HowFeelContainerViewController);
        HowFeelContainerViewController device = (HowFeelContainerViewController) root().findFragment();
        assertEquals(OperativeType.PULSE, device.getArguments().get(HowFeelContainerViewController.ARG_OPERATIVE));
        assertEquals(OperativeActionType.HYSTORY, device.getArguments().get(HowFeelContainerViewController.ARG_OPERATIVE_ACTION_TYPE));

        // Back from a device returns to the menu without sending close.
        page.exec(SERVICE, "backPressed", new JSONArray());
        assertTrue(root().findFragment() instanceof TakeCareMenuViewController);
        assertTrue(menuShown());
        assertTrue(events().isEmpty());
    }

    @Test
    public void backPressedOnTheMenuSendsClose() throws Exception {
        start(backend.issueToken("p-1", 3600), "");
        waitFor(this::menuShown);

        // Back on the menu has nothing left to return to, so the plugin sends close with empty
        // data.
        page.exec(SERVICE, "backPressed", new JSONArray());
        assertEquals(Arrays.asList("close {}"), events());
    }

    @Test
    public void anUnknownActionIsReportedAsInvalid() throws Exception {
        // The plugin has no "open" action, so the reply carries INVALID_ACTION.
        String call = page.exec(SERVICE, "open", new JSONArray());
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), page.to(call).get(0).status);
    }

    @Test
    public void anExpiredTokenSendsAuthLost() throws Exception {
        // With an expired token the first request is refused, which sends a single authLost event
        // and leaves the menu unshown.
        start(backend.issueToken("p-1", 0), "");
        waitFor(() -> !events().isEmpty());
        assertEquals(Arrays.asList("authLost {}"), events());
        assertFalse(menuShown());
    }

    @Test
    public void setCredentialsHandsTheNewTokenToTheRetry() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) page.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the first load fails as offline and the network dialog appears.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start(backend.issueToken("p-1", 0), "");
        waitFor(() -> networkDialog() != null && networkDialog().isAdded());

        // New credentials arrive while the dialog is waiting.
        page.exec(SERVICE, "setCredentials", new JSONArray().put(backend.issueToken("p-1", 3600)).put(7));
        // The network comes back before the retry button is pressed.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        ((Button) networkDialog().findViewById(R.id.generic_dialog_single_button)).performClick();

        // The retry loads the menu, and no event is sent, so it used the new token: the expired
        // one would have sent authLost.
        waitFor(this::menuShown);
        assertTrue(events().isEmpty());
    }

    private GenericDialogFragment networkDialog() {
        // The dialog lives in the root's child fragment manager under this tag.
        return (GenericDialogFragment) root().getChildFragmentManager().findFragmentByTag("POPUP_FRAGMENT_TAG");
    }

    @Test
    public void toolbarAndDrawerItemsSendButtonClick() throws Exception {
        start(backend.issueToken("p-1", 3600), "");
        waitFor(this::menuShown);

        // "Historial" is one of the buttons passed to start.
        click("Historial");
        // Opens the drawer, whose items appear only after it is shown.
        click("Menú");
        waitFor(() -> page.screenTexts().contains("Mis datos"));
        click("Mis datos");
        page.idle();

        // Each tap sends its id: the history button's id from start, then the drawer item's
        // user_profile_view.
        assertEquals(Arrays.asList("buttonClick user_history_index", "buttonClick user_profile_view"), events());
        // After its item is tapped, the drawer's entries are no longer on screen.
        assertFalse(page.screenTexts().contains("Mis datos"));
    }
}
