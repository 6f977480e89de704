package com.pelbetor.cordova.plugin.measurement.children.how_feel.otoscope;

import android.Manifest;
import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.pelbetor.cordova.plugin.ConfigUtils;
import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseContainerViewController;
import com.pelbetor.cordova.plugin.logic.managers.LocaleManager;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.managers.TimeManager;
import com.pelbetor.cordova.plugin.logic.objects.OperativeActionType;
import com.pelbetor.cordova.plugin.logic.use_cases.UseCaseProvider;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseHandler;
import com.pelbetor.cordova.plugin.measurement.MeasurementInterface;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.otoscope.home.OtoscopeHomeViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.otoscope.measuring.OtoscopeMeasuringViewController;
import com.pelbetor.videoconsultamedica.CordovaPage;
import com.serenegiant.usb.FakeUvcCamera;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaPreferences;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The otoscope jobs inside MainActivity against the backend stand-in, with the camera stand-in showing a picture. */
@RunWith(RobolectricTestRunner.class)
public class OtoscopeTest {
    private BackendServer backend;
    private CordovaPage page;
    private ManagersProvider managers;
    private Container container;
    private ShadowActivity.PermissionsRequest answered;

    /** The device container's part for the otoscope: its navigator and the callbacks of the otoscope screens. */
    public static class Container extends BaseContainerViewController<BaseCallback>
            implements OtoscopeHomeViewController.Callback, OtoscopeMeasuringViewController.Callback {
        OtoscopeNavigator navigator;

        @Override
        protected int getContentView() { return R.layout.fragment_operative_container; }
        @Override
        protected void instanceNavigator() { navigator = new OtoscopeNavigator(this); }
        public void goToTakeMeasure() { navigator.goToTakeMeasure(); }
        public void onHistoricalClick() { navigator.goToHistorical(); }
        public void goToHome() { navigator.goToHome(); }
        public void onBackClick() { }
        public void setFullScreen(boolean isFullScreen) { }
    }

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        backend.putUser("7", JsonParser.parseString("{\"name\":\"Ana\"}").getAsJsonObject());
        page = CordovaPage.start();
        File picture = File.createTempFile("otoscope", ".png");
        picture.deleteOnExit();
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(8, 8, 32, 24);
        ImageIO.write(image, "png", picture);
        FakeUvcCamera.setImage(picture.getPath());
        managers = ManagersProvider.createProvider(page.activity, "http://127.0.0.1:" + backend.getPort() + "/",
                backend.issueToken("7", 3600), "7", "c1", null);
    }

    @After
    public void tearDown() {
        FakeUvcCamera.setImage(null);
        page.controller.destroy();
        backend.stop();
    }

    /** The otoscope as the device container opens it for the link otoscope/action (from the app's start once the real container compiles). */
    private void open(OperativeActionType action) throws Exception {
        container = new Container();
        container.setDependencies(new MeasurementInterface() {
            public void onAuthLost() { }
            public void onClose() { }
            public void onButtonClick(String buttonId) { }
        }, new UseCaseProvider(page.activity.getApplicationContext(), managers), new UseCaseHandler(page.activity.getLoaderManager()), managers);
        page.activity.getFragmentManager().beginTransaction().add(android.R.id.content, container).commitNow();
        if (action == OperativeActionType.START_MEASURE) container.navigator.goToTakeMeasure();
        else if (action == OperativeActionType.HYSTORY) container.navigator.goToHistorical();
        else container.navigator.goToHome();
        page.idle();
    }

    private void savePhoto() throws Exception {
        assertTrue(managers.getMeasurementsManager().addMeasure(BitmapFactory.decodeFile(FakeUvcCamera.getImage().getPath())).isSuccess());
    }

    private void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private <T extends View> T view(int id) {
        return container.findFragment().getView().findViewById(id);
    }

    private static boolean shows(ImageView view) {
        return view != null && view.getDrawable() != null;
    }

    private String today() {
        return new TimeManager(page.activity, new LocaleManager(page.activity)).toString(new Date(), TimeManager.TimeFormat.DDMMYYYY);
    }

    /** The full photo the screen shows in its pop-up. */
    private ImageView fullPhoto() {
        DialogFragment dialog = (DialogFragment) container.findFragment().getChildFragmentManager().findFragmentByTag("POPUP_FRAGMENT_TAG");
        return dialog instanceof MeasurePhotoDialogFragment && dialog.getDialog() != null
                ? dialog.getDialog().findViewById(R.id.measure_photo_imageview) : null;
    }

    /** The page's start call for patient p-1 (as MeasurementCDVPluginTest makes it), granting what the plugin asks. */
    private void startMeasurement() throws Exception {
        JSONArray args = new JSONArray().put("p-1").put(7).put(backend.issueToken("p-1", 3600))
                .put(new JSONArray()).put("consultation-1").put(new JSONArray()).put(new JSONArray()).put("");
        page.exec("PelbetorMeasurement", "start", args);
        ShadowActivity.PermissionsRequest request = shadowOf(page.activity).getLastRequestedPermission();
        if (request != answered) {
            answered = request;
            page.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        waitFor(() -> page.screenTexts().contains("Peso"));
    }

    @Test
    public void theDeviceMenuShowsTheOtoscopeOnlyWithACamera() throws Exception {
        backend.putUser("p-1", JsonParser.parseString("{\"name\":\"Ana\"}").getAsJsonObject());
        backend.putClientConfig("1", JsonParser.parseString("{\"medical_devices\":[\"otoscope\",\"nutricenter\"]}").getAsJsonObject());
        String apiUrl = ConfigUtils.getUrlBase(page.activity);
        Field parser = ConfigUtils.class.getDeclaredField("parser");
        parser.setAccessible(true);
        CordovaPreferences preferences = ((ConfigXmlParser) parser.get(null)).getPreferences();
        preferences.set("ApiUrl", "http://127.0.0.1:" + backend.getPort() + "/");
        try {
            startMeasurement();
            assertTrue(page.screenTexts().contains("Otoscopio"));
            page.exec("PelbetorMeasurement", "finish", new JSONArray());

            FakeUvcCamera.setImage(null);
            startMeasurement();
            assertFalse(page.screenTexts().contains("Otoscopio"));
        } finally {
            preferences.set("ApiUrl", apiUrl);
        }
    }

    @Test
    public void homeShowsTheLastPhotoAndItsDateAndATapShowsTheFullPhoto() throws Exception {
        savePhoto();
        open(OperativeActionType.INDEX);

        waitFor(() -> shows(view(R.id.otoscope_picture_imageview)));
        assertEquals(today(), ((TextView) view(R.id.measure_home_last_date_text_view)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.otoscope_zoom_imageview).getVisibility());

        view(R.id.otoscope_picture_imageview).performClick();
        waitFor(() -> shows(fullPhoto()));
    }

    @Test
    public void aPhotoTakenWithTheCameraIsSavedAndShownAsTheLast() throws Exception {
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        open(OperativeActionType.START_MEASURE);
        waitFor(() -> view(R.id.homedoctor_button_take_imageview).getVisibility() == View.VISIBLE);

        view(R.id.homedoctor_button_take_imageview).performClick();
        waitFor(() -> view(R.id.otoscope_measuring_save_relativelayout).getVisibility() == View.VISIBLE);
        assertTrue(shows(view(R.id.otoscope_measuring_saved_imageview)));
        view(R.id.otoscope_measuring_save_button).performClick();
        waitFor(() -> view(R.id.otoscope_measuring_save_relativelayout).getVisibility() == View.GONE);

        view(R.id.homedoctor_button_close_imageview).performClick();
        waitFor(() -> container.findFragment() instanceof OtoscopeHomeViewController && shows(view(R.id.otoscope_picture_imageview)));
        assertEquals(today(), ((TextView) view(R.id.measure_home_last_date_text_view)).getText().toString());
    }

    @Test
    public void historyListsThePhotosWithTheirThumbnails() throws Exception {
        savePhoto();
        Thread.sleep(1000); // a measure's time goes to the second, and the list keeps one row per time
        savePhoto();
        open(OperativeActionType.HYSTORY);

        RecyclerView list = view(R.id.otoscope_historic_recyclerview);
        waitFor(() -> list.getChildCount() == 2 && shows(list.getChildAt(0).findViewById(R.id.view_otoscope_imageview))
                && shows(list.getChildAt(1).findViewById(R.id.view_otoscope_imageview)));
        assertEquals(today(), ((TextView) list.getChildAt(1).findViewById(R.id.view_otoscope_date_text_view)).getText().toString());

        list.getChildAt(1).findViewById(R.id.view_otoscope_imageview).performClick();
        waitFor(() -> shows(fullPhoto()));
    }
}
