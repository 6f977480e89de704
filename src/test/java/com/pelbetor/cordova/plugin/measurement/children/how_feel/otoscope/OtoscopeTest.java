/*
 * Drives the otoscope screens end to end through a DeviceScreens fixture: each test starts the
 * measurement plugin from the page, then taps, waits on the main looper and asserts on the
 * fragments shown. Before each test the client config for "1" is replaced so it lists the
 * otoscope, and a small PNG is written to a temporary file and handed to FakeUvcCamera as its
 * picture. Tests that need earlier photos store them straight through the patient's measurements
 * manager before opening a screen. After each test the camera picture is cleared before the
 * fixture stops.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.otoscope;

import android.app.DialogFragment;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.managers.LocaleManager;
import com.pelbetor.cordova.plugin.logic.managers.TimeManager;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.container.DeviceScreens;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.otoscope.home.OtoscopeHomeViewController;
import com.serenegiant.usb.FakeUvcCamera;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Date;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The otoscope jobs from the app's start (client "1" has the otoscope), with the camera stand-in showing a picture. */
@RunWith(RobolectricTestRunner.class)
public class OtoscopeTest {
    /**
     * Built fresh in setUp and stopped in tearDown, so no screen, backend data or health-monitor
     * state carries from one test to the next.
     */
    private DeviceScreens screens;

    @Before
    public void setUp() throws Exception {
        screens = new DeviceScreens();
        // Overwrites the "dc1" list that the DeviceScreens constructor gave client "1"; start
        // calls made later in the test see this list.
        screens.backend.putClientConfig("1", JsonParser.parseString("{\"medical_devices\":[\"otoscope\",\"nutricenter\"]}").getAsJsonObject());
        File picture = File.createTempFile("otoscope", ".png");
        // The file is only removed when the JVM exits, so it stays readable for the whole test,
        // including savePhoto's decode.
        picture.deleteOnExit();
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        // The filled rectangle covers x 8 to 39 and y 8 to 31 of the 64×48 image, so the picture
        // is not one plain field.
        image.getGraphics().fillRect(8, 8, 32, 24);
        ImageIO.write(image, "png", picture);
        FakeUvcCamera.setImage(picture.getPath());
    }

    @After
    public void tearDown() throws Exception {
        // Cleared before the fixture stops, so a later test sees no picture unless its own setUp
        // sets one again.
        FakeUvcCamera.setImage(null);
        screens.stop();
    }

    /** The page's start call with a link ("" for the menu). */
    private void start(String link) throws Exception {
        // The same arguments DeviceScreens.open sends, with a freshly issued token and the link
        // last; "" opens the menu, while a link such as "otoscope/history" opens that job
        // directly.
        screens.page.exec("PelbetorMeasurement", "start", new JSONArray().put("p-1").put(7).put(screens.backend.issueToken("p-1", 3600))
                .put(new JSONArray()).put("consultation-1").put(new JSONArray()).put(new JSONArray()).put(link));
        // Answers the permission requests the start call made, so the page can go on to the screen
        // the link names.
        screens.grantAsked();
    }

    private void savePhoto() throws Exception {
        // Decodes the file the camera was given and stores it as a measure; asserting success here
        // stops the test at the failed save instead of in a later wait.
        assertTrue(screens.managers.getMeasurementsManager().addMeasure(BitmapFactory.decodeFile(FakeUvcCamera.getImage().getPath())).isSuccess());
    }

    private <T extends View> T view(int id) {
        // Throws if no screen is shown yet, so callers wait for a screen with a view before using
        // it.
        return screens.screen().getView().findViewById(id);
    }

    private static boolean shows(ImageView view) {
        // Null counts as not showing, so this can be polled inside waitFor before the view exists
        // or its image has loaded.
        return view != null && view.getDrawable() != null;
    }

    private String today() {
        // Today's date in the DDMMYYYY form under the app's locale, the same text the date views
        // are compared with.
        return new TimeManager(screens.page.activity, new LocaleManager(screens.page.activity)).toString(new Date(), TimeManager.TimeFormat.DDMMYYYY);
    }

    /** The full photo the screen shows in its pop-up. */
    private ImageView fullPhoto() {
        DialogFragment dialog = screens.popUp();
        // Null unless the pop-up is a MeasurePhotoDialogFragment whose dialog has been created,
        // which lets waitFor poll it.
        return dialog instanceof MeasurePhotoDialogFragment && dialog.getDialog() != null
                ? dialog.getDialog().findViewById(R.id.measure_photo_imageview) : null;
    }

    @Test
    public void homeShowsTheLastPhotoAndItsDateAndATapShowsTheFullPhoto() throws Exception {
        // Stored before the screen opens, so the home screen has a last photo to load.
        savePhoto();
        screens.open("Otoscopio");

        screens.waitFor(() -> shows(view(R.id.otoscope_picture_imageview)));
        assertEquals(today(), screens.text(R.id.measure_home_last_date_text_view));
        // The zoom icon is shown along with a photo, telling the user the picture can be tapped.
        assertEquals(View.VISIBLE, view(R.id.otoscope_zoom_imageview).getVisibility());

        screens.click(R.id.otoscope_picture_imageview);
        screens.waitFor(() -> shows(fullPhoto()));
    }

    @Test
    public void aPhotoTakenWithTheCameraIsSavedAndShownAsTheLast() throws Exception {
        start("otoscope/start-measure");
        // One explanatory dialog and the system request that follows it, before the camera screen
        // shows its take button.
        screens.allow(1);
        screens.waitFor(() -> screens.screen() != null && screens.screen().getView() != null
                && view(R.id.homedoctor_button_take_imageview).getVisibility() == View.VISIBLE);

        screens.click(R.id.homedoctor_button_take_imageview);
        // Taking a photo shows the save panel with the captured image.
        screens.waitFor(() -> view(R.id.otoscope_measuring_save_relativelayout).getVisibility() == View.VISIBLE);
        assertTrue(shows(view(R.id.otoscope_measuring_saved_imageview)));
        screens.click(R.id.otoscope_measuring_save_button);
        screens.waitFor(() -> view(R.id.otoscope_measuring_save_relativelayout).getVisibility() == View.GONE);

        // Closing the camera returns to the home screen, which now shows the photo just saved,
        // dated today.
        screens.click(R.id.homedoctor_button_close_imageview);
        screens.waitFor(() -> screens.screen() instanceof OtoscopeHomeViewController && screens.screen().getView() != null
                && shows(view(R.id.otoscope_picture_imageview)));
        assertEquals(today(), screens.text(R.id.measure_home_last_date_text_view));
    }

    @Test
    public void finishWhileTheCameraIsOpenLeavesTheScreen() throws Exception {
        start("otoscope/start-measure");
        screens.allow(1);
        screens.waitFor(() -> screens.screen() != null && screens.screen().getView() != null);

        screens.page.exec("PelbetorMeasurement", "finish", new JSONArray());
        // Checked straight after the call with no wait, so finish must remove the container at
        // once.
        assertNull(screens.page.activity.getFragmentManager().findFragmentByTag("measurementContainerViewController"));
    }

    @Test
    public void historyListsThePhotosWithTheirThumbnails() throws Exception {
        savePhoto();
        Thread.sleep(1000); // a measure's time goes to the second, and the list keeps one row per time
        savePhoto();
        start("otoscope/history");

        screens.waitFor(() -> screens.screen() != null && screens.screen().getView() != null);
        // The list is captured once; the lambda below rereads its rows on every poll.
        RecyclerView list = view(R.id.otoscope_historic_recyclerview);
        screens.waitFor(() -> list.getChildCount() == 2 && shows(list.getChildAt(0).findViewById(R.id.view_otoscope_imageview))
                && shows(list.getChildAt(1).findViewById(R.id.view_otoscope_imageview)));
        // The second row holds the other photo, taken today.
        assertEquals(today(), ((TextView) list.getChildAt(1).findViewById(R.id.view_otoscope_date_text_view)).getText().toString());

        list.getChildAt(1).findViewById(R.id.view_otoscope_imageview).performClick();
        screens.waitFor(() -> shows(fullPhoto()));
    }

    @Test
    public void withoutACameraTheMenuHasNoOtoscope() throws Exception {
        // Without a picture the camera counts as absent.
        FakeUvcCamera.setImage(null);
        start("");
        // Waiting for another device's button shows the menu has loaded, so the missing otoscope
        // is not just an unloaded menu.
        screens.waitFor(() -> screens.shows("Peso"));
        assertFalse(screens.shows("Otoscopio"));
    }
}
