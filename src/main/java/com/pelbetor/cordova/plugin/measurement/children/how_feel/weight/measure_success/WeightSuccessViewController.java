/*
 * Shows a finished weight measurement for one user and lets them save it, measure again or discard
 * it. The factory stores the Weight and the User in the arguments bundle, and initCallbacks reads
 * them back and creates the save callback. loadViewData then fills in the headline value, its
 * colour and eleven rows of the list. Those rows need the adapter that prepareView creates. Saving
 * runs the set-weight use case through useCaseHandler with a loading dialog shown: on success it
 * returns through callback.measureSuccessBack, and on failure it shows an error dialog. Pressing
 * back or the title button asks whether to save before leaving.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.measure_success;

import android.app.Fragment;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.BaseViewController;
import com.pelbetor.cordova.plugin.logic.base.adapters.MultiRecyclerViewAdapter;
import com.pelbetor.cordova.plugin.logic.base.adapters.RecyclerModelViewItem;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Weight;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.WeightType;
import com.pelbetor.cordova.plugin.logic.domain_objects.user.User;
import com.pelbetor.cordova.plugin.logic.managers.LocaleManager;
import com.pelbetor.cordova.plugin.logic.managers.TimeManager;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallbackImpl;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measure_success.MeasureSuccessViewController;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.home.model_views.WeightItemModelView;

public class WeightSuccessViewController extends BaseViewController<MeasureSuccessViewController.Callback> {

    /**
     * Tag passed to dialogManager when the save-or-exit dialog is shown.
     */
    private static final String SAVE_DIALOG = "save_dialog";
    protected static final String ARG_MEASURE = "arg_measure";
    protected static final String ARG_USER = "arg_user";


    /**
     * Becomes true on the first save attempt and is never reset here. retryUseCase repeats the
     * save only after this has happened.
     */
    protected boolean saveMeasureClicked = false;
    /**
     * Read from ARG_MEASURE in initCallbacks, and stays null when the fragment has no arguments.
     */
    protected Weight measure;

    User user;

    @BindView(R.id.weight_sucess_message_text_view)
    TextView messageTextView;
    @BindView(R.id.weight_sucess_save_button_textview)
    TextView saveButton;
    @BindView(R.id.weight_sucess_title_text_view)
    Button titleTextButton;
    @BindView(R.id.weight_sucess_values_recyclerview)
    protected RecyclerView recyclerView;


    @BindView(R.id.weight_sucess_value_text_view)
    TextView measureValueTextView;

    private MultiRecyclerViewAdapter adapter;

    /**
     * Assigned inside the returned array, so the callback registered with the base class is the
     * same object that onSaveMeasureClicked and retryUseCase execute.
     */
    private UseCaseCallbackImpl setLastMeasureUseCase;
    private LinearLayoutManager linearLayoutManager;

    @Override
    protected UseCaseCallback[] initCallbacks() {
        // Without arguments, measure and user stay null, and loadViewData and the save dialog then
        // dereference them.
        if (getArguments() != null) {
            measure = getArguments().getParcelable(ARG_MEASURE);
            user = getArguments().getParcelable(ARG_USER);
        }

        return new UseCaseCallback[]{
                setLastMeasureUseCase = new SetLastWeightCallbackUseCaseImpl(this, genericErrorHandler)
        };
    }

    /**
     * The two Parcelable values put here are what initCallbacks reads back under the same keys.
     */
    public static WeightSuccessViewController newInstance(User user, Weight weight) {

        Bundle args = new Bundle();
        args.putParcelable(ARG_MEASURE, weight);
        args.putParcelable(ARG_USER, user);

        WeightSuccessViewController fragment = new WeightSuccessViewController();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void loadViewData() {
        super.loadViewData();
        setTitle(getString(R.string.weight_body));


        // The headline text is the weight_with_simbol format string filled with the measure's
        // formatted weight.
        setValue(String.format(getString(R.string.weight_with_simbol),measure.getFormattedWeight()));
        setValueDiagnostic(measure);

        // Rows are added in display order. Weight and bone mass go through the weight_with_simbol
        // format, and the other nine values are shown exactly as the measure formats them.
        this.add(new WeightItemModelView(getActivity(), null,getString(R.string.weight), String.format(getString(R.string.weight_with_simbol),measure.getFormattedWeight()) , R.drawable.iv_circle_wei));
        this.add(new WeightItemModelView(getActivity(), null, getString(R.string.bmi), measure.getFormattedBodyMassIndex(), R.drawable.iv_circle_bmi));
        this.add(new WeightItemModelView(getActivity(), null, getString(R.string.bfr), measure.getFormattedBodyFatRate(), R.drawable.iv_circle_bfr));
        this.add(new WeightItemModelView(getActivity(), null, getString(R.string.rom), measure.getFormattedRateOfMuscle(), R.drawable.iv_circle_rom));
        this.add(new WeightItemModelView(getActivity(), null, getString(R.string.vwc), measure.getFormattedMoistureRate(), R.drawable.iv_circle_vwc));
        this.add(new WeightItemModelView(getActivity(), null, getString(R.string.bm), String.format(getString(R.string.weight_with_simbol),measure.getFormattedBoneMass()), R.drawable.iv_circle_bm));
        this.add(new WeightItemModelView(getActivity(), null, getString(R.string.bmr), measure.getFormattedBasalMetabolicRate(), R.drawable.iv_circle_bmr));
        this.add(new WeightItemModelView(getActivity(), null, getString(R.string.uvi), measure.getFormattedVisceralFat(), R.drawable.iv_circle_uvi));
        this.add(new WeightItemModelView(getActivity(), null, getString(R.string.sfr), measure.getFormattedSubcutaneousFatRate(), R.drawable.iv_circle_sfr));
        this.add(new WeightItemModelView(getActivity(), null, getString(R.string.pp), measure.getFormattedProteinPercentage(), R.drawable.iv_circle_pp));
        this.add(new WeightItemModelView(getActivity(), null, getString(R.string.body_age), measure.getFormattedPhysicalBodyAge(), R.drawable.iv_circle_bodyage));
    }

    /**
     * setRequestValues sets the measure as the request and its return value is what gets executed,
     * so a later retry sends the same measure again.
     */
    public void onSaveMeasureClicked() {
        saveMeasureClicked = true;
        dialogManager.showLoadingFragment(getString(R.string.measure_saving));
        useCaseHandler.execute(setLastMeasureUseCase.setRequestValues(measure));
    }

    @Override
    public void retryUseCase() {
        // If save was never clicked, only the parent retry runs.
        super.retryUseCase();
        if (saveMeasureClicked) {
            useCaseHandler.execute(setLastMeasureUseCase.setRequestValues(measure));
        }
    }

    @Override
    public boolean onBackPressed() {
        showSaveMeasureDialog();
        return true;
    }

    private void showSaveMeasureDialog() {
        // The message fills the user's name into measure_save_message_dialog. The left button
        // exits and the right button saves.
        dialogManager.showDialog(getString(R.string.measure_save_title_dialog),
                String.format(getString(R.string.measure_save_message_dialog), user.getName()),
                getString(R.string._exit),
                getString(R.string._save), SAVE_DIALOG);
    }

    /**
     * The tag is not checked, so a right click on any generic dialog routed here starts a save.
     */
    @Override
    public void onGenericDialogRightClick(String tag) {
        super.onGenericDialogRightClick(tag);
        onSaveMeasureClicked();
    }

    @Override
    public void onGenericDialogLeftClick(String tag) {
        super.onGenericDialogLeftClick(tag);
        callback.measureSuccessBack();
    }

    public void onRepeatClicked() {
        callback.measureRepeatMeasure();
    }

    public void onDiscardClicked() {
        callback.measureSuccessBack();
    }

    /**
     * Picks the headline colour from the body fat rate. For example, a null BFR gives the OK
     * colour, a BFR equal to Weight.WEIGHT_OK also gives the OK colour, and only a value strictly
     * greater than it gives the KO colour.
     */
    private void setValueDiagnostic(Weight measure) {

        if (measure.getValue(WeightType.BFR) != null && measure.getValue(WeightType.BFR) > Weight.WEIGHT_OK) {
            //KO
            this.setValueColor(getActivity().getResources().getColor(R.color.pulse_color_ko));
        } else {
            //OK
            this.setValueColor(getActivity().getResources().getColor(R.color.meassure_color_ok));
        }
    }

    /**
     * The title button behaves like the back press and opens the save dialog.
     */
    @OnClick(R.id.weight_sucess_title_text_view)
    void onBackClick() {
        showSaveMeasureDialog();
    }
    @OnClick(R.id.weight_sucess_save_button)
    void saveWeightclick() {
        onSaveMeasureClicked();
    }

    @OnClick(R.id.weight_sucess_discard_button)
    void discardClick() {
        onDiscardClicked();
    }


    @Override
    public int getContentView() {
        return R.layout.fragment_weight_sucess;
    }

    /**
     * Builds the list adapter from the use case provider, the handler, a locale-aware TimeManager
     * and the image manager, then shows the list as a vertical, non-reversed column.
     */
    @Override
    public void prepareView() {
        super.prepareView();
        adapter = new MultiRecyclerViewAdapter(this.useCaseProvider, this.useCaseHandler, new TimeManager(getActivity(), new LocaleManager(getActivity())),
                this.managersProvider.getImageManager());
        this.linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(this.linearLayoutManager);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Relies on prepareView having created the adapter, otherwise this line hits a null adapter.
     */
    public void add(RecyclerModelViewItem recyclerViewModelItem) {
        this.adapter.add(recyclerViewModelItem);
    }
    public void setTitle(String title) {
        titleTextButton.setText(title);
    }
    public void setMessage(String text) {
        messageTextView.setText(text);
    }
    public void setButtonName(String buttonName) {
        saveButton.setText(buttonName);
    }
    public void setValue(String value) {
        measureValueTextView.setText(value);
    }
    public void setValueColor(int color) {
        measureValueTextView.setTextColor(color);
    }


    /**
     * Any exception thrown while hiding the loading dialog is caught and dropped, so onSuccess and
     * onError continue to their next steps.
     */
    @Override
    public void hideLoading() {
        try {
            super.hideLoading();
            dialogManager.hideLoadingFragment();
        }catch (Exception e) {

        }
    }

    public void showLoading() {
        dialogManager.showLoadingFragment(getString(R.string.measure_saving));
    }

    /**
     * Save callback whose request is a Weight, whose success data is Void and whose error is a
     * String. As an inner class it reaches the controller's useCaseProvider, dialogManager and
     * callback.
     */
    private class SetLastWeightCallbackUseCaseImpl extends UseCaseCallbackImpl<Weight, Void, String> {

        SetLastWeightCallbackUseCaseImpl(Fragment fragment, UseCaseCallback.ErrorHandler errorHandler) {
            super(fragment, errorHandler);
        }

        /**
         * The loader wraps the set-weight use case built from the request that setRequestValues
         * stored.
         */
        @Override
        public Loader<UseCaseResponse<Void, String>> onCreateLoader(int id, Bundle args) {
            return useCaseProvider.getSetWeightUseCase(request);
        }

        /**
         * Once the save succeeds, the loading dialog is closed and control goes back to the
         * caller.
         */
        @Override
        public void onSuccess(Void data) {
            super.onSuccess(data);
            hideLoading();
            dialogManager.hideLoadingFragment();
            callback.measureSuccessBack();
        }

        /**
         * On failure the screen stays open and shows the error text, so the user can save again.
         */
        @Override
        public void onError(String error) {
            super.onError(error);
            hideLoading();
            dialogManager.hideLoadingFragment();
            dialogManager.showErrorDialog(error, "Error");
            Log.i(LOG_TAG, "SetLastWeightUseCase onError " + error);
        }
    }
}
