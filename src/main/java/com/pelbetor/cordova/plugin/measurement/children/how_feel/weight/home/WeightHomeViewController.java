/*
 * Shows the weight home screen. On each resume it loads the last stored weight through a
 * loader-backed use case. It shows that weight either as one manual value with an OK/KO diagnostic
 * or as a list of body-composition rows. Taking a measurement first opens a tutorial popup when no
 * stored weight was loaded; otherwise it calls IWeightFragmentManager.connect with the loaded user
 * and measure. Scale, permission, dialog and activity-result events go to that manager, which
 * reports back through onConnected, onMeasureFinished and onMeasureError; outcomes and navigation
 * go to the host through Callback.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.home;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Optional;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.R2;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseViewController;
import com.pelbetor.cordova.plugin.logic.base.adapters.MultiRecyclerViewAdapter;
import com.pelbetor.cordova.plugin.logic.base.adapters.RecyclerModelViewItem;
import com.pelbetor.cordova.plugin.logic.customs_views.HTMLTextView;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Weight;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.WeightType;
import com.pelbetor.cordova.plugin.logic.domain_objects.user.User;
import com.pelbetor.cordova.plugin.logic.iweight.IWeightManager;
import com.pelbetor.cordova.plugin.logic.iweight.types.WeightFailType;
import com.pelbetor.cordova.plugin.logic.managers.IWeightFragmentManager;
import com.pelbetor.cordova.plugin.logic.managers.LocaleManager;
import com.pelbetor.cordova.plugin.logic.managers.PermissionsManager;
import com.pelbetor.cordova.plugin.logic.managers.TimeManager;
import com.pelbetor.cordova.plugin.logic.objects.OperativeType;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallbackImpl;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;
import com.pelbetor.cordova.plugin.logic.use_cases.measure_cases.GetLastWeightUseCase;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring.MeasuringLoadingDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.MeasureTutorialDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.TutorialDialogFactory;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.home.model_views.WeightItemModelView;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.measuring.WeightMeasuringDialogViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.measuring.WeightOnDialogViewController;
import com.pelbetor.cordova.plugin.videoroom.video.types.ConnectionFailType;

import java.util.Collection;
import java.util.Date;

/**
 * Listens for the weight fragment manager, the measuring popups, the permissions manager and the
 * tutorial and loading dialogs, so one instance receives every event of a measurement session.
 */
public class WeightHomeViewController extends BaseViewController<WeightHomeViewController.Callback> implements IWeightFragmentManager.Callback , WeightMeasuringDialogViewController.Callback, PermissionsManager.PermissionsCallback, WeightOnDialogViewController.Callback, MeasureTutorialDialogFragment.Callback, MeasuringLoadingDialogFragment.Callback{

    /**
     * Loader callback that runs GetLastWeightUseCase; initCallbacks creates it, and onResume and
     * retryUseCase run it again.
     */
    private UseCaseCallbackImpl getlastMeasureUseCaseMe;

    @BindView(R2.id.measure_home_take_button_textview)
    TextView buttonTakeMeasure;

    @BindView(R2.id.measure_home_title_text_view)
    TextView titleTextView;

    @BindView(R2.id.measure_home_last_date_text_view)
    TextView lastDayTextView;

    @BindView(R2.id.measure_home_message_text_view)
    TextView lastMeasureDaysTextView;

    @BindView(R2.id.measure_home_tutorial_button)
    View tutorialButton;

    /**
     * Shows one row per body-composition value of a non-manual measurement; it is found inside the
     * view inflated in prepareView, not bound.
     */
    private RecyclerView recyclerView;
    private MultiRecyclerViewAdapter adapter;
    private LinearLayoutManager linearLayoutManager;

    @Nullable
    @BindView(R2.id.measure_home_historic_button)
    View historicButton;

    @BindView(R2.id.measure_value_container)
    protected ViewGroup measureContainerView;

    @Nullable
    @BindView(R2.id.measure_value_oms_message_textview)
    HTMLTextView omsMessageTextView;

    /**
     * Both user and measure are set by the last-weight use case and stay null until it succeeds;
     * measure is also null when no weight is stored, which makes showTutorial() true.
     */
    protected User user;

    /**
     * These views belong to the view_weight_measure layout added to measureContainerView at
     * runtime, so prepareView looks them up by hand instead of binding them.
     */
    private TextView measureValueTextView;
    protected TextView measureValueMessageTextView;
    protected TextView measureTitleAgeTextView;
    protected TextView measureValueAgeTextView;
    private RelativeLayout bodyAgeRelativelayout;
    private LinearLayout valueContainerLinearlayout;


    protected IWeightManager iWeightManager;
    protected Weight measure;
    private IWeightFragmentManager iWeightFragmentManager;


    /**
     * Set from the launch arguments; when true, the next successful load schedules one connect
     * after 500 ms and then clears it.
     */
    protected boolean takeMeasure = false;
    /**
     * When true, loadViewData shows the tutorial once and clears it.
     */
    protected boolean showTutorial = false;

    protected static final String ARG_MEASURE = "arg_take_measure";
    protected static final String ARG_TUTORIAL = "arg_show_tutorial";

    /**
     * Created in loadViewData; the success handler uses it to count days since the last
     * measurement and to format its date.
     */
    private TimeManager timeManager;
    /**
     * Used only inside showTutorialDialog: a preset instance is shown if present, and the field is
     * reset to null afterwards so the next call asks the factory again.
     */
    protected MeasureTutorialDialogFragment measureTutorialDialogFragment = null;

    /**
     * Stores both flags in the fragment arguments, where initCallbacks reads and removes them;
     * newInstance(true, false), for example, makes the first successful load start a connection.
     */
    public static WeightHomeViewController newInstance(boolean takeMeasure, boolean showTutorial) {
        WeightHomeViewController fragment = new WeightHomeViewController();

        Bundle args = new Bundle();
        args.putBoolean(ARG_MEASURE, takeMeasure);
        args.putBoolean(ARG_TUTORIAL, showTutorial);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected UseCaseCallback[] initCallbacks() {
        // ARG_MEASURE and ARG_TUTORIAL are removed once read, so a later read of the arguments
        // cannot start another automatic measurement or tutorial. When ARG_TUTORIAL is absent the
        // current field value is kept.
        if (getArguments() != null) {
            takeMeasure = getArguments().getBoolean(ARG_MEASURE, false);
            showTutorial = getArguments().getBoolean(ARG_TUTORIAL, showTutorial);
            getArguments().remove(ARG_MEASURE);
            getArguments().remove(ARG_TUTORIAL);
        }
        // Only one use-case callback is registered; the field keeps its reference so onResume and
        // retryUseCase can stop it and run it again.
        return new UseCaseCallback[]{
                getlastMeasureUseCaseMe = new GetLastWeightUsecaseCallbackImpl(this,genericErrorHandler),
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the loading overlay only when it is not already visible; the success handler hides
        // it again.
        if (!dialogManager.isShowingLoading()) {
            dialogManager.showLoadingFragment();
        }
        // Stopping and then running the loader starts the last-weight query again on every resume,
        // so a weight saved while the screen was away is shown.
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
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a managers provider the fragment removes itself with commitAllowingStateLoss,
        // which does not throw after state is saved; iWeightManager and iWeightFragmentManager
        // then stay null, which onDestroy checks for.
        if (managersProvider == null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        } else {
            iWeightManager = managersProvider.getiWeightManager();
            // Built once per creation and used by every forwarding method below; those methods
            // assume it is non-null, which holds whenever managersProvider was present.
            iWeightFragmentManager = new IWeightFragmentManager(
                    this,
                    iWeightManager,
                    dialogManager,
                    managersProvider.getPermissionsManager(),
                    this
            );
        }
    }



    @Override
    protected void loadViewData() {
        super.loadViewData();
        // The adapter gets its own TimeManager in prepareView; this one serves the success
        // handler.
        timeManager = new TimeManager(getActivity(),new LocaleManager(getActivity()));
        iWeightFragmentManager.loadViewData();
        this.setTitle(getString(R.string.weight_body));
        this.setButtonText(getString(R.string._take_meassure));
        // The flag is cleared before the dialog opens, so a later loadViewData on the same
        // instance does not show the tutorial again; false requests the factory variant with
        // onConnect false.
        if (showTutorial){
            showTutorial = false;
            showTutorialDialog(false);
        }
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_measure_home;
    }

    @Override
    public void prepareView() {
        super.prepareView();
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then added to measureContainerView; every view looked up
        // below lives inside it.
        View view = layoutInflater.inflate(R.layout.view_weight_measure, null);
        measureValueTextView = view.findViewById(R.id.measure_value_text_view);
        measureValueMessageTextView = view.findViewById(R.id.measure_value_message_text_view);
        measureContainerView.addView(view);
        // The tutorial button appears only when the factory returns a weight tutorial for the
        // connect case; a null result hides it.
        tutorialButton.setVisibility(TutorialDialogFactory.getDialog(OperativeType.WEIGHT,true) != null ? View.VISIBLE : View.GONE);

        recyclerView = view.findViewById(R.id.measure_values_recyclerview);
        // The adapter holds the rows appended by add() and removed by resetRecyclerView().
        adapter = new MultiRecyclerViewAdapter(
                useCaseProvider,
                useCaseHandler,
                new TimeManager(getActivity(),new LocaleManager(getActivity())),
                managersProvider.getImageManager()
        );

        linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        measureTitleAgeTextView = view.findViewById(R.id.view_weight_item_body_age_text_view);
        measureValueAgeTextView = view.findViewById(R.id.view_weight_item_body_age_value_text_view);
        bodyAgeRelativelayout = view.findViewById(R.id.view_weight_title_relativelayout);
        valueContainerLinearlayout = view.findViewById(R.id.measure_value_container);

    }

    @OnClick(R2.id.measure_home_take_button)
    void takeMeasureClick() {
        onTakeMeasureClicked();
    }

    @OnClick(R2.id.measure_home_title_text_view)
    void onBackClick(){
        onBackClicked();
    }

    @OnClick(R2.id.measure_home_manual_button)
    @Optional
    void manuallyClick() {
        onEnterMeasureManuallyClicked();
    }

    @OnClick(R2.id.measure_home_tutorial_button)
    void tutorialClick() {
        // Opens the tutorial with onConnect false straight from the factory, without going through
        // measureTutorialDialogFragment.
        dialogManager.showPopUpFragment(TutorialDialogFactory.getDialog( OperativeType.WEIGHT, false));
    }

    @OnClick(R2.id.measure_home_historic_button)
    @Optional
    void historicClick() {
        onHistoricalClicked();
    }


    /**
     * Switches to list mode by showing the list and body-age header and hiding the single-value
     * container; rows build up, so callers clear them first with resetRecyclerView.
     */
    public void add(RecyclerModelViewItem recyclerViewModelItem){
        recyclerView.setVisibility(View.VISIBLE);
        bodyAgeRelativelayout.setVisibility(View.VISIBLE);
        valueContainerLinearlayout.setVisibility(View.GONE);
        adapter.add(recyclerViewModelItem);
    }

    public void resetRecyclerView(){
        // Empties the rows only; it leaves view visibility as it is.
        adapter.clean();
    }

    /**
     * The opposite of add: hides the list and header and shows one value, used both for manual
     * weights and for the weight_empty text when nothing is stored.
     */
    public void setManualWeight(String value){
        recyclerView.setVisibility(View.GONE);
        bodyAgeRelativelayout.setVisibility(View.GONE);
        valueContainerLinearlayout.setVisibility(View.VISIBLE);
        measureValueTextView.setText(value);
    }

    public void setLastMeasureDaysTextView(String text) {
        if (lastMeasureDaysTextView != null)
            lastMeasureDaysTextView.setText(text);
    }

    public void setLastDayValueTextView(String lastDayValue) {
        lastDayTextView.setText(lastDayValue);
    }

    public void setTitle(String text){
        titleTextView.setText(text);
    }

    public void setButtonText(String text){
        buttonTakeMeasure.setText(text);
    }

    /**
     * A formatted body age of "0" hides both its label and value; any other text, such as "34",
     * shows both with that text.
     */
    public void setValueAge(String text){
        if ("0".equals(text)){
            measureValueAgeTextView.setVisibility(View.GONE);
            measureTitleAgeTextView.setVisibility(View.GONE);
        } else {
            measureValueAgeTextView.setVisibility(View.VISIBLE);
            measureTitleAgeTextView.setVisibility(View.VISIBLE);
            measureValueAgeTextView.setText(text);
        }
    }

    public void setValueMessage(String text) {
        measureValueMessageTextView.setText(text);
        measureValueMessageTextView.setVisibility(View.VISIBLE);
    }

    public void setMessage(String text) {
        omsMessageTextView.setText(text);
        omsMessageTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Both colour setters take an already resolved colour int; setValueDiagnostic resolves it from
     * a resource before calling them.
     */
    public void setValueMessageColor(int resColor) {
        measureValueMessageTextView.setTextColor(resColor);
    }

    public void setValueColor(int color) {
        measureValueTextView.setTextColor(color);
    }


    protected void hideHistoricalButton() {
        if (historicButton != null)
            historicButton.setVisibility(View.GONE);
    }

    /**
     * With no stored weight and a connect tutorial available, the tutorial opens and connection
     * waits for onTutorialFinish(true); a user with a stored weight connects at once.
     */
    public void onTakeMeasureClicked() {
        MeasureTutorialDialogFragment measureDialog = TutorialDialogFactory.getDialog(OperativeType.WEIGHT,true);
        if (showTutorial() && measureDialog != null) {
            dialogManager.showPopUpFragment(measureDialog);
        } else
            connect();
    }

    public void onBackClicked(){
        callback.onBackClick();
    }

    public void onEnterMeasureManuallyClicked() {
        callback.onEnterMeasureManuallyClick();
    }

    public void onHistoricalClicked() {
        callback.onHistoricalClick();
    }



    public void connect() {
        Log.i(LOG_TAG, "connect()");
        // Passes the current user and measure, which are still null if the last-weight use case
        // has not succeeded yet.
        iWeightFragmentManager.connect(user, measure);
    }

    public void connectDelayed() {
        Log.i(LOG_TAG, "connect()");
        // Runs after 500 ms on the screen's handler, which onDestroy clears, and reads user and
        // measure at that moment.
        handler.postDelayed(() -> iWeightFragmentManager.connect(user, measure), 500);
    }

    protected boolean showTutorial() {
        // The tutorial is offered only when no stored weight was loaded; subclasses can change
        // this because the method is protected.
        return measure == null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The manager is null when onCreate removed the fragment for lack of a managers provider.
        if (iWeightFragmentManager != null) {
            iWeightFragmentManager.onDestroy();
        }
    }

    @Override
    public void onMeasureFinished(Weight weight) {
        // The manager is stopped before the result is judged; a weight failing isRightValue is
        // reported as onMeasureTakenError(false), and a valid one goes to the host together with
        // the loaded user.
        iWeightFragmentManager.stop();
        if (weight.isRightValue()){
            callback.onMeasureTakenSuccess(user, weight);
        } else {
            callback.onMeasureTakenError(false);
        }
    }

    @Override
    public void onMeasureError(WeightFailType reason) {
        // Failure reasons are left wholly to the manager.
        iWeightFragmentManager.onMeasureError(reason);
    }

    @Override
    public void onPermissionsRequested(int requestCode, Collection<String> grantedPermissions, Collection<String> deniedPermissions, Collection<String> neverAskAgainPermissions) {
        iWeightFragmentManager.onPermissionsRequested(requestCode, grantedPermissions, deniedPermissions, neverAskAgainPermissions);
    }

    @Override
    public void onConnecting() {
        Log.d(LOG_TAG, "Conectando!");
    }

    @Override
    public void onConnected() {
        // Once the scale connects, the measuring popup opens, given the same weight manager that
        // made the connection.
        WeightMeasuringDialogViewController measuringDialogFragment = new WeightMeasuringDialogViewController();
        measuringDialogFragment.setDependencies(iWeightManager);
        dialogManager.showPopUpFragment(measuringDialogFragment);
    }


    @Override
    public void onGenericDialogSingleClick(@Nullable String tag) {
        // Base handling runs first, then the manager reacts by tag, which may be null; the
        // right-click handler follows the same order.
        super.onGenericDialogSingleClick(tag);
        iWeightFragmentManager.onGenericDialogSingleClick(tag);
    }

    @Override
    public void onGenericDialogRightClick(@Nullable String tag) {
        super.onGenericDialogRightClick(tag);
        iWeightFragmentManager.onGenericDialogRightClick(tag);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        iWeightFragmentManager.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onWeightConnectClicked() {
        iWeightFragmentManager.onWeightConnectClicked();
    }

    public void showTutorialDialog(boolean onConnect) {
        // A preset dialog wins over the factory; if the factory has no tutorial for the given
        // flag, null is passed on to showPopUpFragment.
        if (measureTutorialDialogFragment == null) {
            measureTutorialDialogFragment =  TutorialDialogFactory.getDialog(OperativeType.WEIGHT, onConnect);
        }
        dialogManager.showPopUpFragment(measureTutorialDialogFragment);
        measureTutorialDialogFragment = null;
    }


    @Override
    public boolean onConnectionFail(ConnectionFailType reason) {
        // Returns false for every failure reason.
        return false;
    }

    @Override
    public void onTutorialFinish(boolean onConnect) {
        // Only a tutorial opened in its onConnect variant, such as the one from
        // onTakeMeasureClicked, goes on to connect when it closes.
        if (onConnect) connect();
    }

    @Override
    public void onCancelClicked() {
        // This cancel callback and onWeightCancelClicked both end in the same manager method.
        iWeightFragmentManager.onWeightCancelClicked();
    }

    @Override
    public void onWeightCancelClicked() {
        iWeightFragmentManager.onWeightCancelClicked();
    }

    /**
     * Inner class, so a successful load can write the fragment's user and measure fields directly.
     */
    private class GetLastWeightUsecaseCallbackImpl extends UseCaseCallbackImpl<Void, GetLastWeightUseCase.OkOutput, String> {

        GetLastWeightUsecaseCallbackImpl( Fragment fragment,UseCaseCallback.ErrorHandler errorHandler) {
            super(fragment, errorHandler);
        }

        @Override
        public Loader<UseCaseResponse<GetLastWeightUseCase.OkOutput, String>> onCreateLoader(int i, Bundle bundle) {
            // The loader comes from the shared use-case provider; the id and bundle are ignored.
            return useCaseProvider.getGetLastWeightUseCase();
        }

        @Override
        public void onSuccess(GetLastWeightUseCase.OkOutput response) {
            super.onSuccess(response);
            // Both fields are overwritten on each success, so a response without a weight sets
            // measure back to null and turns the tutorial path on again.
            user = response.getUser();
            measure = response.getWeight();
            if (measure != null) {
                Date mDate = measure.getDate();
                // Manual weights show one value and a diagnostic; the other kind fills the list,
                // cleared first so repeated resumes don't duplicate rows.
                if (measure.isManualWeight()) {
                    setManualWeight(String.format(getString(R.string.weight_with_simbol), measure.getFormattedWeight()));
                    setValueDiagnostic(measure);
                } else {
                    resetRecyclerView();
                    addMeasures(measure);
                }
                // daysBetween gives both the plural quantity and the formatted argument; for 3
                // days, 3 selects the plural form and 3 is also printed.
                setLastMeasureDaysTextView(getResources().getQuantityString(
                        R.plurals.temperature_last_measure_days,
                        timeManager.daysBetween(mDate, new Date()),
                        timeManager.daysBetween(mDate, new Date()))
                );

                timeManager.toString(mDate, TimeManager.TimeFormat.HHMM);
                // Day, month name and year are formatted separately and placed into
                // measure_last_date in that order.
                String dayString = timeManager.toString(mDate, TimeManager.TimeFormat.D);
                String monthString = timeManager.toString(mDate, TimeManager.TimeFormat.MMMM);
                String yearString = timeManager.toString(mDate, TimeManager.TimeFormat.YYYY);
                setLastDayValueTextView(String.format(getString(R.string.measure_last_date), dayString, monthString, yearString));
            } else {
                // Without a stored weight only the single-value text changes; the date and
                // day-count views keep their earlier content.
                setManualWeight(getString(R.string.weight_empty));
            }

            // The loading overlay is hidden unless the measuring loader is showing, so an ongoing
            // measurement keeps its dialog.
            if (!dialogManager.isShowingMeasuringLoading()) {
                dialogManager.hideLoadingFragment();
            }
            // An automatic measurement connects 500 ms after the load, and the flag is cleared so
            // later loads don't connect again.
            if (takeMeasure){
                    handler.postDelayed(() -> WeightHomeViewController.this.connect(), 500);
                    takeMeasure = false;
            }
        }

        @Override
        public void onError(String messageError) {
            super.onError(messageError);
            // After base handling the message is shown in an error dialog titled "Error" and
            // logged.
            dialogManager.showErrorDialog(messageError, "Error");
            Log.i(LOG_TAG, "GetLastWeightUseCase onError " + messageError);
        }
    }

    /**
     * Sets the body-age header, then appends ten rows in fixed order, each with a label, a
     * formatted value and an icon; the weight and bone-mass values are wrapped in the
     * weight_with_simbol format.
     */
    private void addMeasures(Weight measure){
        setValueAge(measure.getFormattedPhysicalBodyAge());
        add(new WeightItemModelView(getActivity(),null,getString(R.string.weight),String.format(getString(R.string.weight_with_simbol), measure.getFormattedWeight()),R.drawable.iv_circle_wei));
        add(new WeightItemModelView(getActivity(),null,getString(R.string.bmi),measure.getFormattedBodyMassIndex(),R.drawable.iv_circle_bmi));
        add(new WeightItemModelView(getActivity(),null,getString(R.string.bfr),measure.getFormattedBodyFatRate(),R.drawable.iv_circle_bfr));
        add(new WeightItemModelView(getActivity(),null,getString(R.string.rom),measure.getFormattedRateOfMuscle(),R.drawable.iv_circle_rom));
        add(new WeightItemModelView(getActivity(),null,getString(R.string.vwc),measure.getFormattedMoistureRate(),R.drawable.iv_circle_vwc));
        add(new WeightItemModelView(getActivity(),null,getString(R.string.bm),String.format(getString(R.string.weight_with_simbol), measure.getFormattedBoneMass()),R.drawable.iv_circle_bm));
        add(new WeightItemModelView(getActivity(),null,getString(R.string.bmr),measure.getFormattedBasalMetabolicRate(),R.drawable.iv_circle_bmr));
        add(new WeightItemModelView(getActivity(),null,getString(R.string.uvi),measure.getFormattedVisceralFat(),R.drawable.iv_circle_uvi));
        add(new WeightItemModelView(getActivity(),null,getString(R.string.sfr),measure.getFormattedSubcutaneousFatRate(),R.drawable.iv_circle_sfr));
        add(new WeightItemModelView(getActivity(),null,getString(R.string.pp),measure.getFormattedProteinPercentage(),R.drawable.iv_circle_pp));
    }

    private void setValueDiagnostic(Weight measure){
        // The diagnostic rests on WeightType.BFR alone: a present value above Weight.WEIGHT_OK
        // gives the KO text and pulse_color_ko, and any other case, including a missing BFR, gives
        // the OK text and meassure_color_ok.
        if (measure.getValue(WeightType.BFR) != null && measure.getValue(WeightType.BFR) > Weight.WEIGHT_OK){
            setValueMessage(getString(R.string.weight_ko_weight));
            setValueMessageColor(ContextCompat.getColor(getActivity().getApplicationContext(),  R.color.pulse_color_ko));
            setValueColor(getActivity().getResources().getColor(R.color.pulse_color_ko));
        } else {
            setValueMessage(getString(R.string.weight_ok_weight));
            setValueMessageColor(ContextCompat.getColor(getActivity().getApplicationContext(),  R.color.meassure_color_ok));
            setValueColor(getActivity().getResources().getColor(R.color.meassure_color_ok));
        }
    }

    /**
     * Implemented by the host, which receives measurement outcomes and navigation requests;
     * onMeasureFinished passes a Weight as the measure argument.
     */
    public interface Callback extends BaseCallback {
        void onMeasureTakenError(boolean mustShowError);
        void onMeasureTakenSuccess(User user, Object measure);
        void onHistoricalClick();
        void onEnterMeasureManuallyClick();
        void onBackClick();
    }

}
