/*
 * Drives the stethoscope home screen. On each resume, on retry, and after a new-model measurement
 * finishes, it reloads the last stored measure through a loader chosen by the model flag, and
 * keeps the user and measure in fields. The loaded measure decides whether the take-measure button
 * first shows a tutorial. A take-measure argument makes the first successful load connect after
 * half a second. Connection, cancel, permission, activity-result and generic-dialog events go to
 * the fragment manager built in onActivityCreated, and measuring, success and redo dialogs are
 * shown as pop-ups through the dialog manager.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.home;

import android.app.Fragment;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Optional;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseViewController;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Measure;
import com.pelbetor.cordova.plugin.logic.domain_objects.user.User;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.MeasureFailType;
import com.pelbetor.cordova.plugin.logic.managers.PermissionsManager;
import com.pelbetor.cordova.plugin.logic.managers.StethoFragmentManager;
import com.pelbetor.cordova.plugin.logic.managers.TorlaRelFragmentManager;
import com.pelbetor.cordova.plugin.logic.managers.StethoscopeFragmentManager;
import com.pelbetor.cordova.plugin.logic.objects.OperativeType;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallbackImpl;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetLastStethoscopeUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetLastTorlarelUseCase;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring.MeasuringLoadingDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.MeasureTutorialDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.TutorialDialogFactory;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.measure_success.StethoscopeSuccessDialogViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.measuring.TorlaRelMeasuringDialogViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.measuring.TorlaRelOnDialogViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.measuring.StethoscopeMeasuringDialogViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.measuring.StethoscopeOnDialogViewController;
import com.pelbetor.cordova.plugin.videoroom.video.types.ConnectionFailType;

import java.util.Collection;

/**
 * Home screen for stethoscope measurements. The newStethoscope flag picks the fragment manager and
 * measuring dialogs: the Stethoscope family when true, the TorlaRel family when false. Most
 * device, dialog, permission and activity-result events are forwarded to that manager.
 */
public class StethoscopeHomeViewController extends BaseViewController<StethoscopeHomeViewController.Callback>
        implements PermissionsManager.PermissionsCallback, TorlaRelOnDialogViewController.Callback,
        StethoscopeOnDialogViewController.Callback, TorlaRelMeasuringDialogViewController.Callback,
        StethoscopeSuccessDialogViewController.Callback, StethoFragmentManager.Callback,
        MeasureTutorialDialogFragment.Callback, MeasuringLoadingDialogFragment.Callback {

    /**
     * Implemented by the host; back, back-pressed and history events from this screen are passed
     * up to it.
     */
    public interface Callback extends BaseCallback {
        void onBackClick();

        boolean onBackPressed();

        void onHistoricalClick();
    }

    /**
     * Set once the take-measure button has shown the tutorial, after which every take-measure
     * press connects straight away.
     */
    boolean tutorialShowed = false;
    /**
     * Read from the arguments; loadViewData shows the tutorial once when this is true and clears
     * it first.
     */
    protected boolean showTutorial = false;

    @BindView(R.id.measure_home_tutorial_button)
    View tutorialButton;

    private StethoFragmentManager stethoFragmentManager;

    // Arguments
    protected static final String ARG_MEASURE = "arg_take_measure";
    protected static final String ARG_NEW_STETHOSCOPE = "newStethoscope";
    protected static final String ARG_TUTORIAL = "arg_show_tutorial";
    /**
     * When true, the next successful last-measure load schedules a single connect and then resets
     * this to false.
     */
    protected boolean takeMeasure = false;

    /**
     * Model flag: true selects the Stethoscope manager, dialogs and loader, false the TorlaRel
     * ones.
     */
    protected boolean newStethoscope = false;

    /// UseCase callbacks
    private UseCaseCallbackImpl getlastMeasureUseCaseMe;

    /**
     * Filled by the loader's onSuccess; measure stays null until a previous measurement is loaded,
     * which keeps showTutorial() true.
     */
    protected User user;
    protected Measure measure;

    /**
     * modoStethoscope is stored under ARG_NEW_STETHOSCOPE, so it becomes newStethoscope when
     * initCallbacks reads the arguments.
     */
    public static StethoscopeHomeViewController newInstance(boolean takeMeasure, boolean modoStethoscope, boolean tutorial) {
        StethoscopeHomeViewController fragment = new StethoscopeHomeViewController();
        Bundle arguments = new Bundle();
        arguments.putBoolean(ARG_MEASURE, takeMeasure);
        arguments.putBoolean(ARG_TUTORIAL, tutorial);
        arguments.putBoolean(ARG_NEW_STETHOSCOPE, modoStethoscope);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected UseCaseCallback[] initCallbacks() {
        // Without arguments, all three flags keep their field values.
        if (getArguments() != null) {
            takeMeasure = getArguments().getBoolean(ARG_MEASURE, false);
            showTutorial = getArguments().getBoolean(ARG_TUTORIAL, showTutorial);
            newStethoscope = getArguments().getBoolean(ARG_NEW_STETHOSCOPE, false);

            // The take-measure and tutorial flags are removed from the arguments, so any later read
            // of them starts no other automatic connect or tutorial. The model flag is kept.
            getArguments().remove(ARG_MEASURE);
            getArguments().remove(ARG_TUTORIAL);
        }


        // One callback object serves both models; its loader is picked from newStethoscope each
        // time a loader is created.
        getlastMeasureUseCaseMe = new GetLastTorlarelUsecaseCallbackImpl(this, genericErrorHandler);
        return new UseCaseCallback[]{getlastMeasureUseCaseMe};
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The manager family follows the same flag as the dialogs and loader, so all of them
        // address one device type.
        if (newStethoscope) {
            stethoFragmentManager = new StethoscopeFragmentManager(this, managersProvider, dialogManager, this);
        } else
            stethoFragmentManager = new TorlaRelFragmentManager(this, managersProvider, dialogManager, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the last measurement on every resume, so a measurement saved while the screen
        // was away reaches the measure field.
        useCaseHandler.stopLoader(getlastMeasureUseCaseMe);
        useCaseHandler.execute(getlastMeasureUseCaseMe);
    }

    @Override
    public void retryUseCase() {
        super.retryUseCase();
        useCaseHandler.stopLoader(getlastMeasureUseCaseMe);
        useCaseHandler.execute(getlastMeasureUseCaseMe);
    }

    @Override
    protected void loadViewData() {
        super.loadViewData();

        // The flag is cleared before showing so later loads do not repeat the tutorial, and false
        // is passed so finishing it does not connect, because onTutorialFinish connects only on
        // true.
        if (showTutorial) {
            showTutorial = false;
            showTutorialDialog(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stethoFragmentManager.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (stethoFragmentManager != null)
            this.stethoFragmentManager.onDestroy();
    }

    public void connect() {
        stethoFragmentManager.connect();
    }

    @Override
    public void onCancelClicked() {
        stethoFragmentManager.onStethoCancelClicked();
    }

    @Override
    public void onConnecting() {
        Log.d(LOG_TAG, "onConnecting!");
    }

    /**
     * A failed device update leaves the screen through the host's back handler.
     */
    @Override
    public void onTorlaRelUpdateFail() {
        callback.onBackClick();
    }

    @Override
    public void onConnected() {
        Log.d(LOG_TAG, "onConnected!");
        // Opens the measuring dialog of the model's family with false, the first-measurement
        // value; onMeasureRedo passes true.
        if (newStethoscope) {
            StethoscopeMeasuringDialogViewController dialogFragment = StethoscopeMeasuringDialogViewController.newInstance(false);
            dialogFragment.setDependencies(managersProvider);
            dialogManager.showPopUpFragment(dialogFragment);
        } else {
            TorlaRelMeasuringDialogViewController dialogViewController = TorlaRelMeasuringDialogViewController.newInstance(false);
            dialogViewController.setDependencies(managersProvider);
            dialogManager.showPopUpFragment(dialogViewController);
        }
    }

    /**
     * Example: on a first press with no stored measure and a tutorial available, tutorialShowed
     * becomes true and the tutorial opens with connectMeasure true, so onTutorialFinish(true)
     * connects. On any later press, or when a measure exists or the factory returns null, it
     * connects at once.
     */
    public void onTakeMeasureClicked() {

        if (!tutorialShowed) {
            MeasureTutorialDialogFragment dialogTutotial = TutorialDialogFactory.getDialog(OperativeType.STETHOSCOPE, true, newStethoscope);
            if (showTutorial() && dialogTutotial != null) {
                tutorialShowed = true;
                dialogManager.showPopUpFragment(dialogTutotial, MeasureTutorialDialogFragment.class.getSimpleName());
            } else {
                connect();
            }

        } else {
            connect();
        }
    }

    @Override
    public void onMeasureError(MeasureFailType reason) {
        stethoFragmentManager.onMeasureError(reason);
    }

    @Override
    public void onGenericDialogSingleClick(String tag) {
        super.onGenericDialogSingleClick(tag);
        stethoFragmentManager.onGenericDialogSingleClick(tag);
    }

    /**
     * Only the update and never-ask permission dialog tags go to the manager. The left button of
     * any other tagged dialog makes the host handle a back press.
     */
    @Override
    public void onGenericDialogLeftClick(String tag) {
        super.onGenericDialogLeftClick(tag);
        switch (tag) {
            case "updated_available_dialog":
            case "never_ask_bluetooth_scan_dialog":
            case "never_ask_location_dialog":
            case "never_ask_phone_state_dialog":
            case "never_ask_storage_dialog":
                stethoFragmentManager.onGenericDialogLeftClick(tag);
                break;
            default:
                callback.onBackPressed();
                break;
        }

    }

    @Override
    public void onGenericDialogRightClick(String tag) {
        super.onGenericDialogRightClick(tag);
        stethoFragmentManager.onGenericDialogRightClick(tag);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        stethoFragmentManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPermissionsRequested(int requestCode,
                                       Collection<String> grantedPermissions,
                                       Collection<String> deniedPermissions,
                                       Collection<String> neverAskPermissions) {
        stethoFragmentManager.onPermissionsRequested(requestCode, grantedPermissions, deniedPermissions, neverAskPermissions);
    }

    @Override
    public void onTorlaRelConnectClicked() {
        stethoFragmentManager.onTorlaRelConnectClicked();
    }

    protected MeasureTutorialDialogFragment measureTutorialDialogFragment = null;

    /**
     * When the field is null, the factory builds the dialog with this call's connectMeasure. The
     * field is cleared after showing, so the next call asks the factory again.
     */
    public void showTutorialDialog(boolean connectMeasure) {


        if (measureTutorialDialogFragment == null) {
            measureTutorialDialogFragment = TutorialDialogFactory.getDialog(OperativeType.STETHOSCOPE, connectMeasure, newStethoscope);
        }

        dialogManager.showPopUpFragment(measureTutorialDialogFragment);
        measureTutorialDialogFragment = null;
    }

    // MeasureTutorialDialogFragment.Callback
    @Override
    public void onTutorialFinish(boolean connectMeasure) {
        // connectMeasure true comes from the take-measure path, false from the tutorial button and
        // the opening tutorial.
        if (connectMeasure) {
            this.connect();
        }
    }

    @Override
    public void onStethoCancelClicked() {
        // The manager handles the cancel first, then the host takes the back press to leave the
        // screen.
        stethoFragmentManager.onStethoCancelClicked();
        callback.onBackPressed();
    }

    @Override
    public void onMeasureFinished() {
        if (newStethoscope) {
            // Stops the new stethoscope's manager. Its dialog has saved the recording: no TorlaRel
            // result to show, the last measurement is read again.
            stethoFragmentManager.stop();
            useCaseHandler.stopLoader(getlastMeasureUseCaseMe);
            useCaseHandler.execute(getlastMeasureUseCaseMe);
            return;
        }
        // The TorlaRel examination stays open and connected for a redo; the success dialog
        // disconnects when it offers none.

        StethoscopeSuccessDialogViewController dialogViewController = new StethoscopeSuccessDialogViewController();
        // The success dialog receives only the TorlaRel manager, not the whole provider.
        dialogViewController.setDependencies(managersProvider.getTorlaRelManager());
        dialogManager.showPopUpFragment(dialogViewController);
    }

    @Override
    public void onMeasureCancelled() {
        callback.onBackPressed();
    }

    @Override
    public void onMeasureRedo() {
        // Redo always opens the TorlaRel measuring dialog and passes true, where the first
        // measurement passes false.
        TorlaRelMeasuringDialogViewController dialogViewController = TorlaRelMeasuringDialogViewController.newInstance(true);
        dialogViewController.setDependencies(managersProvider);
        dialogManager.showPopUpFragment(dialogViewController);
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_stethoscope_home;
    }


    @Override
    public void prepareView() {
        super.prepareView();
        // The button is shown only when the factory has a tutorial for this model. This is the
        // same query the take-measure path makes.
        tutorialButton.setVisibility(TutorialDialogFactory.getDialog(OperativeType.STETHOSCOPE, true, newStethoscope) != null ? View.VISIBLE : View.GONE);
    }

    @Optional
    @OnClick(R.id.measure_home_historic_button)
    void historicClick() {
        onHistoricalClicked();
    }

    public void onHistoricalClicked() {
        callback.onHistoricalClick();
    }

    @OnClick(R.id.measure_home_tutorial_button)
    void tutorialClick() {
        showTutorialDialog(false);
    }

    @OnClick(R.id.measure_home_take_button)
    public void takeMeasureClick() {
        onTakeMeasureClicked();
    }

    @OnClick(R.id.measure_home_title_text_view)
    void onBackClick() {
        callback.onBackClick();
    }

    /**
     * Stays true until a last measure has loaded, and also before the first load completes, since
     * measure starts null.
     */
    protected boolean showTutorial() {
        return measure == null;
    }

    @Override
    public boolean onConnectionFail(ConnectionFailType reason) {
        // Returns false for every reason.
        return false;
    }

    // UseCaseCallback

    private class GetLastTorlarelUsecaseCallbackImpl extends UseCaseCallbackImpl<Void, Object, String> {

        /**
         * Handles the result of whichever last-measure use case onCreateLoader picked, for both
         * models.
         */
        GetLastTorlarelUsecaseCallbackImpl(Fragment context, UseCaseCallback.ErrorHandler errorHandler) {
            super(context, errorHandler);
        }

        /**
         * The TorlaRel stethoscope's examinations are stored as Torlarel measures
         * (SetTorlarelDataUseCase), the other stethoscope's recordings as stethoscope measures.
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public Loader<UseCaseResponse<Object, String>> onCreateLoader(int id, Bundle args) {
            return newStethoscope ? (Loader) useCaseProvider.getGetLastStethoscopeUseCase() : (Loader) useCaseProvider.getGetLastTorlarelUseCase();
        }

        @Override
        public void onSuccess(Object response) {
            super.onSuccess(response);
            // The response type decides which getters are used. Any response that is not the
            // Torlarel output is cast as the stethoscope output.
            if (response instanceof GetLastTorlarelUseCase.OkOutput) {
                user = ((GetLastTorlarelUseCase.OkOutput) response).getUser();
                measure = ((GetLastTorlarelUseCase.OkOutput) response).getTorlarel();
            } else {
                user = ((GetLastStethoscopeUseCase.OkOutput) response).getUser();
                measure = ((GetLastStethoscopeUseCase.OkOutput) response).getStethoscopeData();
            }
            // The generic loading fragment is hidden unless a measuring loading dialog is showing.
            if (!dialogManager.isShowingMeasuringLoading())
                dialogManager.hideLoadingFragment();

            if (takeMeasure) {
                // The Handler posts to the current thread's looper and runs connect 500 ms later.
                // takeMeasure is cleared right away so later loads, such as on each resume, do not
                // connect again.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        connect();
                    }
                }, 500);
                takeMeasure = false;
            }
        }

        @Override
        public void onError(String errorType) {
            super.onError(errorType);
            // Shows errorType in an error dialog; the fields keep their earlier values.
            dialogManager.showErrorDialog(errorType, "Error");
            Log.i(LOG_TAG, "GetLastWeightUseCase onError " + errorType);
        }
    }
}
