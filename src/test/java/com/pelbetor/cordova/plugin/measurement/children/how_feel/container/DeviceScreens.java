package com.pelbetor.cordova.plugin.measurement.children.how_feel.container;

import android.Manifest;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseContainerViewController;
import com.pelbetor.cordova.plugin.logic.domain_objects.user.User;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.use_cases.UseCaseProvider;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseHandler;
import com.pelbetor.cordova.plugin.measurement.MeasurementInterface;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.home.MeasureHomeViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.manually.MeasureManuallyViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measure_error.MeasureErrorViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measure_success.MeasureSuccessViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.views.DrawWave;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.views.WaveSurfaceView;
import com.pelbetor.videoconsultamedica.CordovaPage;
import com.zendatro.whealthService.FakeHealthMonitor;

import org.robolectric.shadows.ShadowCanvas;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A device's screens inside MainActivity (from CordovaPage.start()), against the backend stand-in
 * and the health monitor stand-in (off until a test switches it on). They sit in a container that
 * hands their callbacks to the device's navigator as HowFeelContainerViewController does; that one
 * compiles only once every device's screens do, and then replaces Host here.
 */
public class DeviceScreens {
    public final BackendServer backend;
    public final CordovaPage page;
    public final ManagersProvider managers;
    public final Host host;

    /** Patient 7 with a valid token; the device's navigator made over the container. */
    public DeviceScreens(Function<BaseContainerViewController, MeasureNavigator> navigator) throws Exception {
        FakeHealthMonitor.reset();
        backend = BackendServer.start(0);
        backend.putUser("7", com.google.gson.JsonParser.parseString("{\"name\":\"Ana\"}").getAsJsonObject());
        page = CordovaPage.start();
        Application app = page.activity.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        managers = ManagersProvider.createProvider(page.activity, "http://127.0.0.1:" + backend.getPort() + "/",
                backend.issueToken("7", 3600), "7", "c1", null);
        host = new Host();
        host.navigatorFactory = navigator;
        host.setDependencies(new MeasurementInterface() {
            public void onAuthLost() { }
            public void onClose() { }
            public void onButtonClick(String buttonId) { }
        }, new UseCaseProvider(app, managers), new UseCaseHandler(page.activity.getLoaderManager()), managers);
        page.activity.getFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
    }

    public void stop() {
        page.controller.destroy();
        backend.stop();
        FakeHealthMonitor.reset();
    }

    public MeasureNavigator navigator() {
        return host.navigator;
    }

    /** The screen shown in the container. */
    public Fragment screen() {
        return host.findFragment();
    }

    /** The pop-up the shown screen has open (tutorial, measuring dialog, error), or null. */
    public DialogFragment popUp() {
        Fragment screen = screen();
        return screen == null ? null : (DialogFragment) screen.getChildFragmentManager().findFragmentByTag("POPUP_FRAGMENT_TAG");
    }

    public void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    public boolean shows(String... texts) {
        return page.screenTexts().containsAll(List.of(texts));
    }

    public String text(int id) {
        return ((TextView) screen().getView().findViewById(id)).getText().toString();
    }

    /** Taps a view of the shown screen (ButterKnife takes one tap per main-thread turn). */
    public void click(int id) {
        screen().getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types a value on the manual-entry keypad and saves it. */
    public void enterByHand(int value) {
        int[] keys = {R.id.measure_manually_key_0, R.id.measure_manually_key_1, R.id.measure_manually_key_2,
                R.id.measure_manually_key_3, R.id.measure_manually_key_4, R.id.measure_manually_key_5,
                R.id.measure_manually_key_6, R.id.measure_manually_key_7, R.id.measure_manually_key_8,
                R.id.measure_manually_key_9};
        for (char digit : String.valueOf(value).toCharArray()) {
            click(keys[digit - '0']);
        }
        click(R.id.measure_manually_save_button);
    }

    /** How many samples a wave view draws (the points of the line it draws, as it would on screen). */
    public static int wavePoints(View wave) {
        Canvas canvas = canvasFor(wave);
        wave.draw(canvas);
        return points(canvas);
    }

    /** The same for a WaveSurfaceView: the system gives it a surface of its size, then one frame is drawn. */
    public static int liveWavePoints(View surface) {
        shadowOf((SurfaceView) surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.TRANSPARENT, surface.getWidth(), surface.getHeight());
        Canvas canvas = canvasFor(surface);
        try {
            Field wave = WaveSurfaceView.class.getDeclaredField("drawWave");
            wave.setAccessible(true);
            ((DrawWave<?>) wave.get(surface)).drawWave(canvas);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return points(canvas);
    }

    private static Canvas canvasFor(View view) {
        return new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
    }

    private static int points(Canvas canvas) {
        ShadowCanvas drawn = shadowOf(canvas);
        return drawn.getPathPaintHistoryCount() == 0 ? 0 : shadowOf(drawn.getDrawnPath(0)).getPoints().size();
    }

    /** The container; its callbacks go to the navigator as in HowFeelContainerViewController. */
    public static class Host extends BaseContainerViewController<BaseCallback> implements MeasureHomeViewController.Callback,
            MeasureSuccessViewController.Callback, MeasureErrorViewController.Callback, MeasureManuallyViewController.Callback {
        Function<BaseContainerViewController, MeasureNavigator> navigatorFactory;
        MeasureNavigator navigator;

        @Override
        protected int getContentView() {
            return R.layout.fragment_operative_container;
        }

        @Override
        protected void instanceNavigator() {
            navigator = navigatorFactory.apply(this);
        }

        public void onEnterMeasureManuallyClick() { navigator.goToEnterMeasureManually(); }
        public void onHistoricalClick() { navigator.goToHistorical(); }
        public void onBackClick() { }
        @SuppressWarnings("unchecked")
        public void onMeasureTakenSuccess(User user, Object measure) { navigator.goToMeasureTakenSuccess(user, measure); }
        public void onMeasureTakenError(boolean timeout) { navigator.goToMeasureTakenError(timeout); }
        public void measureSuccessBack() { navigator.goToHome(); }
        public void measureErrorBack() { navigator.goToHome(); }
        public void measureRepeatMeasure() { navigator.goToTakeMeasure(); }
        public void measureManuallyBack() { navigator.goToHome(); }
    }
}
