/*
 * Drives the otoscope home screen. It shows the date and thumbnail of the last measurement and
 * offers actions for taking a measurement, the tutorial, the history and the full photo. The flags
 * passed to newInstance are read once in initCallbacks and then removed from the arguments. The
 * last-measure use case is stopped and executed again on resume, on configuration change and on
 * retry. Its success handler stores user and measure, updates the views, hides the loading
 * fragment and, when takeMeasure was requested, calls connect after 500 ms. Navigation is reported
 * through Callback.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.otoscope.home;

import android.app.Fragment;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Optional;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.R2;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseViewController;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.OtoscopeData;
import com.pelbetor.cordova.plugin.logic.domain_objects.user.User;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.MeasureFailType;
import com.pelbetor.cordova.plugin.logic.managers.LocaleManager;
import com.pelbetor.cordova.plugin.logic.managers.PermissionsManager;
import com.pelbetor.cordova.plugin.logic.managers.TimeManager;
import com.pelbetor.cordova.plugin.logic.objects.OperativeType;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallbackImpl;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetLastOtoscopeUseCase;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring.MeasuringLoadingDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.MeasureTutorialDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.TutorialDialogFactory;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.otoscope.MeasurePhotoDialogFragment;

import java.util.Collection;
import java.util.Date;

public class OtoscopeHomeViewController extends BaseViewController<OtoscopeHomeViewController.Callback> implements PermissionsManager.PermissionsCallback, MeasureTutorialDialogFragment.Callback, MeasuringLoadingDialogFragment.Callback {

    /**
     * Argument keys written by newInstance and removed once initCallbacks has read them.
     */
    protected static final String ARG_MEASURE = "arg_take_measure";
    protected static final String ARG_TUTORIAL = "arg_show_tutorial";

    @BindView(R2.id.measure_home_tutorial_button)
    View tutorialButton;

    @BindView(R2.id.otoscope_imageview)
    View otoscopeImageview;

    @BindView(R2.id.otoscope_zoom_imageview)
    View otoscopeZoomImageview;

    @BindView(R2.id.otoscope_picture_imageview)
    ImageView otoscopePictureImageview;

    @BindView(R2.id.measure_home_last_date_text_view)
    TextView lastDayTextView;

    protected User user;
    /**
     * Set on every successful load, possibly to null. While it is null, ImageClick does nothing
     * and the first take press may show the tutorial.
     */
    protected OtoscopeData measure;

    /**
     * Set only in onConnect once the tutorial has been shown from the take button, so later
     * presses go straight to connect.
     */
    boolean tutorialShowed = false;
    /**
     * Consumed by onSuccess, which schedules connect and clears the flag.
     */
    protected boolean takeMeasure = false;
    /**
     * Consumed by loadViewData, which clears the flag and opens the tutorial without a take
     * button.
     */
    protected boolean showTutorial = false;

    protected TimeManager timeManager;
    protected MeasureTutorialDialogFragment measureTutorialDialogFragment = null;

    public static OtoscopeHomeViewController newInstance(boolean takeMeasure, boolean showTutorial) {
        OtoscopeHomeViewController otoscopeHomeViewController = new OtoscopeHomeViewController();
        Bundle args = new Bundle();
        args.putBoolean(ARG_MEASURE, takeMeasure);
        args.putBoolean(ARG_TUTORIAL, showTutorial);
        otoscopeHomeViewController.setArguments(args);
        return otoscopeHomeViewController;
    }

    @Override
    protected UseCaseCallback[] initCallbacks() {
        if (getArguments() != null){
            takeMeasure = getArguments().getBoolean(ARG_MEASURE, false);
            // The default is the field's current value, which is false for a fresh instance.
            showTutorial = getArguments().getBoolean(ARG_TUTORIAL, showTutorial);
            // With the keys removed, a later read finds none, so takeMeasure falls back to false
            // and showTutorial keeps its current value.
            getArguments().remove(ARG_MEASURE);
            getArguments().remove(ARG_TUTORIAL);
        }
        // The assignment inside the array also stores the callback in getlastMeasureUseCaseMe,
        // which every stopLoader and execute call here depends on.
        return new UseCaseCallback[]{
                getlastMeasureUseCaseMe = new GetLastOtoscopeUsecaseCallbackImpl(this, this.genericErrorHandler),
        };
    }

    private UseCaseCallbackImpl getlastMeasureUseCaseMe;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Uses the same stop-then-execute pair as onResume and retryUseCase, so the last
        // measurement is fetched again for the new configuration.
        useCaseHandler.stopLoader(getlastMeasureUseCaseMe);
        useCaseHandler.execute(getlastMeasureUseCaseMe);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loading fragment shown here is hidden in onSuccess, unless the measuring-loading
        // dialog is showing at that moment.
        dialogManager.showLoadingFragment();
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
        // onSuccess formats the last date with this manager, so it has to exist before a result
        // with a measurement arrives.
        timeManager = new TimeManager(getActivity(), new LocaleManager(getActivity()));

        if (showTutorial){
            // The flag is cleared before the dialog opens, so the automatic tutorial appears once
            // per argument.
            showTutorial = false;
            showTutorialDialog(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void connect() {
        callback.goToTakeMeasure();
    }

    @Override
    public void onCancelClicked() {
        callback.onBackClick();
    }


    @Override
    public void onGenericDialogSingleClick(String tag) {
        super.onGenericDialogSingleClick(tag);
    }

    @Override
    public void onGenericDialogLeftClick(String tag) {
        // The left button of any generic dialog, whatever its tag, also triggers back navigation.
        super.onGenericDialogLeftClick(tag);
        callback.onBackPressed();
    }

    @Override
    public void onGenericDialogRightClick(String tag) {
        super.onGenericDialogRightClick(tag);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    public void showTutorialDialog(boolean displayTakeButton){
        // The field is reset to null after each showing, so every call asks the factory for a new
        // dialog with the requested take-button setting.
        if (measureTutorialDialogFragment == null) {
            measureTutorialDialogFragment = TutorialDialogFactory.getDialog(OperativeType.OTOSCOPE, displayTakeButton);
        }
        dialogManager.showPopUpFragment(measureTutorialDialogFragment);
        measureTutorialDialogFragment = null;
    }

    @Override
    public void onTutorialFinish(boolean connect) {
        // A finish with connect set to true leads to the take-measure screen through connect.
        if(connect) this.connect();
    }

    /**
     * Not the showTutorial field. It returns true only while no previous measurement has been
     * loaded.
     */
    protected boolean showTutorial() {
        return measure == null;
    }

    @OnClick(R2.id.measure_home_title_text_view)
    void onBackClick() {
        callback.onBackClick();
    }

    @OnClick(R2.id.measure_home_take_button)
    public void onConnect() {
        // On the first press with no loaded measurement, the tutorial with a take button opens and
        // tutorialShowed becomes true, so the second press connects. If a measurement exists, or
        // the factory returns null, the first press connects at once.
        if (!tutorialShowed){
            MeasureTutorialDialogFragment measureTutorialDialogFragment = TutorialDialogFactory.getDialog(OperativeType.OTOSCOPE, true);
            if (showTutorial() && measureTutorialDialogFragment != null) {
                tutorialShowed = true;
                dialogManager.showPopUpFragment(measureTutorialDialogFragment, MeasureTutorialDialogFragment.class.getSimpleName());
            } else {
                connect();
            }
        } else {
            connect();
        }
    }

    @OnClick(R2.id.measure_home_historic_button)
    @Optional
    void historicClick(){
        onHistoricalClicked();
    }

    @OnClick(R2.id.otoscope_picture_imageview)
    void ImageClick(){
        // No photo to show until a measure has been loaded
        if (measure == null) {
            return;
        }
        // The popup uses the full image URL, while onSuccess loads only the thumbnail into the
        // small view.
        dialogManager.showPopUpFragment(MeasurePhotoDialogFragment.newInstance(measure.getImageUrl()));
    }

    @OnClick(R2.id.measure_home_tutorial_button)
    void tutorialClick() {
        dialogManager.showPopUpFragment(TutorialDialogFactory.getDialog(OperativeType.OTOSCOPE, false));
    }


    @Override
    public int getContentView() {
        return R.layout.fragment_otoscope_home;
    }

    @Override
    public void prepareView() {
        super.prepareView();

        // The tutorial button is shown only if the factory has an otoscope tutorial with a take
        // button; GONE also frees the button's layout space.
        boolean hasTakeTutorial = TutorialDialogFactory.getDialog(OperativeType.OTOSCOPE, true) != null;
        tutorialButton.setVisibility(hasTakeTutorial ? View.VISIBLE : View.GONE);
    }

    public void setLastDayValueTextView(String lastDayText) {
        this.lastDayTextView.setText(lastDayText);
    }

    @Override
    public void onPermissionsRequested(int requestCode, Collection<String> grantedPermissions, Collection<String> deniedPermissions, Collection<String> neverAskPermissions) {

    }

    public void onMeasureError(MeasureFailType type) {
    }

    public void onHistoricalClicked() {
        callback.onHistoricalClick();
    }


    public interface Callback extends BaseCallback{
        void goToTakeMeasure();
        void onHistoricalClick();
        void onBackClick();
        boolean onBackPressed();
    }

    /**
     * Loads the last otoscope measurement through the loader from useCaseProvider. It takes no
     * input, returns OkOutput on success and a String on error.
     */
    private class GetLastOtoscopeUsecaseCallbackImpl extends UseCaseCallbackImpl<Void, GetLastOtoscopeUseCase.OkOutput, String> {

        GetLastOtoscopeUsecaseCallbackImpl(Fragment fragment, UseCaseCallback.ErrorHandler errorHandler) {
            super(fragment, errorHandler);
        }

        @Override
        public Loader<UseCaseResponse<GetLastOtoscopeUseCase.OkOutput, String>> onCreateLoader(int id, Bundle args) {
            return useCaseProvider.getGetLastOtoscopeUseCase();
        }

        @Override
        public void onSuccess(GetLastOtoscopeUseCase.OkOutput response) {
            super.onSuccess(response);

            // Both fields are replaced on each success. A null measurement leaves the previous
            // date and picture on screen but resets the measure field to null.
            user = response.getUser();
            measure = response.getOtoscopeData();

            if(measure != null) {
                Date date = measure.getDate();
                setLastDayValueTextView(timeManager.toString(date, TimeManager.TimeFormat.DDMMYYYY));
                imageManager.load(measure.getThumbnailUrl(), otoscopePictureImageview);
                // INVISIBLE keeps the placeholder's space in the layout while the zoom icon
                // appears over the loaded thumbnail.
                otoscopeImageview.setVisibility(View.INVISIBLE);
                otoscopeZoomImageview.setVisibility(View.VISIBLE);
            }

            if (!dialogManager.isShowingMeasuringLoading()) {
                dialogManager.hideLoadingFragment();
            }

            if (takeMeasure) {
                // connect runs 500 ms after the data arrives.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connect();
                    }
                }, 500);
                // The flag is cleared at once rather than inside the Runnable, so a second success
                // within the 500 ms cannot schedule a second connect.
                takeMeasure = false;
            }
        }

        @Override
        public void onError(String response) {
            super.onError(response);
            // The error text from the use case becomes the dialog message, titled "Error".
            dialogManager.showErrorDialog(response, "Error");
            Log.i(LOG_TAG, "GetLastOtoscopeUseCase onError " + response);
        }
    }
}
