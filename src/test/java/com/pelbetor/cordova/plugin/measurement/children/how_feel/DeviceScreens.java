package com.pelbetor.cordova.plugin.measurement.children.how_feel;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseContainerViewController;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.BloodMeasureType;
import com.pelbetor.cordova.plugin.logic.domain_objects.user.User;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.PressureFailType;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.objects.OperativeActionType;
import com.pelbetor.cordova.plugin.logic.objects.OperativeType;
import com.pelbetor.cordova.plugin.logic.use_cases.UseCaseProvider;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseHandler;
import com.pelbetor.cordova.plugin.measurement.MeasurementInterface;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.bloodmeasure.BloodMeasureNavigator;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measure_error.MeasureErrorViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.manually.MeasureManuallyViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measure_success.MeasureSuccessViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.container.MeasureNavigator;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure.PressureNavigator;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pressure.home.PressureHomeViewController;
import com.pelbetor.videoconsultamedica.CordovaPage;
import com.zendatro.whealthService.FakeHealthMonitor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Brings the health monitor's device screens up inside MainActivity, after the app's start, with
 * the project's managers on the backend stand-in and the simulated health monitor. open() routes
 * an action to the device's navigator as the device-flow container does; once the real
 * HowFeelContainerViewController compiles, open() becomes the plugin's start call with a link.
 */
public class DeviceScreens {
    public final BackendServer backend;
    public final CordovaPage page;
    public final ManagersProvider managers;
    public Container container;

    public DeviceScreens() throws Exception {
        FakeHealthMonitor.reset();
        backend = BackendServer.start(0);
        backend.putUser("7", JsonParser.parseString("{\"name\":\"Ana\"}").getAsJsonObject());
        page = CordovaPage.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        managers = ManagersProvider.createProvider(page.activity, "http://127.0.0.1:" + backend.getPort() + "/",
                backend.issueToken("7", 3600), "7", "c1", null);
    }

    public void stop() {
        page.controller.destroy();
        backend.stop();
    }

    /** The device's screens for operative, on action, as a link "type/action" opens them. */
    public MeasureNavigator open(OperativeType operative, OperativeActionType action) throws Exception {
        if (container != null) {
            page.activity.getFragmentManager().beginTransaction().remove(container).commitNow();
        }
        container = new Container();
        container.operative = operative;
        container.setDependencies(new MeasurementInterface() {
            public void onAuthLost() { }
            public void onClose() { }
            public void onButtonClick(String buttonId) { }
        }, new UseCaseProvider(page.activity.getApplicationContext(), managers),
                new UseCaseHandler(page.activity.getLoaderManager()), managers);
        page.activity.getFragmentManager().beginTransaction().add(android.R.id.content, container).commitNow();
        switch (action) {
            case START_MEASURE: container.navigator.goToTakeMeasure(); break;
            case TUTORIAL: container.navigator.goToTutorial(); break;
            case HYSTORY: container.navigator.goToHistorical(); break;
            default: container.navigator.goToHome();
        }
        return container.navigator;
    }

    /** The device-flow container's part: every screen callback goes to the device's navigator. */
    public static class Container extends BaseContainerViewController<BaseCallback> implements PressureHomeViewController.Callback,
            MeasureSuccessViewController.Callback, MeasureErrorViewController.Callback, MeasureManuallyViewController.Callback {
        OperativeType operative;
        MeasureNavigator navigator;

        @Override
        protected int getContentView() {
            return R.layout.fragment_operative_container;
        }

        @Override
        protected void instanceNavigator() {
            switch (operative) {
                case PRESSURE: navigator = new PressureNavigator(this); break;
                case CHOLESTEROL: navigator = new BloodMeasureNavigator(this, BloodMeasureType.CHOLESTEROL); break;
                case URIC_ACID: navigator = new BloodMeasureNavigator(this, BloodMeasureType.URIC_ACID); break;
                default: navigator = new BloodMeasureNavigator(this, BloodMeasureType.GLUCOSE);
            }
        }

        @SuppressWarnings("unchecked")
        public void onMeasureTakenSuccess(User user, Object measure) { navigator.goToMeasureTakenSuccess(user, measure); }
        public void onEnterMeasureManuallyClick() { navigator.goToEnterMeasureManually(); }
        public void onBackClick() { }
        public void onHistoricalClick() { navigator.goToHistorical(); }
        public void onMeasureTakenError(boolean enterManually) { navigator.goToMeasureTakenError(enterManually); }
        public void onMeasureTakenError(PressureFailType reason) { ((PressureNavigator) navigator).goToMeasureTakenError(reason); }
        public void measureRepeatMeasure() { navigator.goToTakeMeasure(); }
        public void measureSuccessBack() { navigator.goToHome(); }
        public void measureErrorBack() { navigator.goToHome(); }
        public void measureManuallyBack() { navigator.goToHome(); }
    }

    public void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            page.idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The screen's root views: the activity's, then those of the dialogs shown over it. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        roots.add(page.activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
        }
        return roots;
    }

    /** The visible texts, the shown dialogs' included. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : roots()) collect(root, texts, null);
        return texts;
    }

    /** Taps the visible view showing exactly text (the topmost), or its nearest listening parent. */
    public void click(String text) throws Exception {
        List<View> found = new ArrayList<>();
        for (View root : roots()) collect(root, new ArrayList<>(), found);
        for (int i = found.size() - 1; i >= 0; i--) {
            View view = found.get(i);
            if (((TextView) view).getText().toString().equals(text)) {
                while (!view.hasOnClickListeners()) view = (View) view.getParent();
                view.performClick();
                page.idle();
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + texts());
    }

    public <T extends View> T find(Class<T> type) {
        for (View root : roots()) {
            T view = CordovaPage.find(root, type);
            if (view != null && view.isShown()) return view;
        }
        return null;
    }

    private static void collect(View view, List<String> texts, List<View> views) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
            if (views != null) views.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, views);
            }
        }
    }
}
