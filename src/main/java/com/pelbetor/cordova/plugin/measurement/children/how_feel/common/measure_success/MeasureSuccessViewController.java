/*
 * Abstract base for the screen shown after a measurement succeeds. It reads the measure and the
 * user from the fragment arguments, inflates a subclass-chosen value layout into a bound
 * container, and lets the user save, discard or go back. Saving shows a loading dialog and runs
 * the subclass-supplied set-last-measure use case with the measure; retryUseCase runs it again
 * only once a save has been requested. Back press and the title button both open a save-or-exit
 * dialog, and every result goes out through the navigator Callback. The value setters use views
 * found in prepareView, so they need prepareView to have run first.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measure_success;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.R2;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseViewController;
import com.pelbetor.cordova.plugin.logic.customs_views.HTMLTextView;
import com.pelbetor.cordova.plugin.logic.domain_objects.user.User;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallbackImpl;

/**
 * ValueType is the Parcelable read from ARG_MEASURE and passed unchanged as the request of the
 * save use case.
 */
public abstract class MeasureSuccessViewController<ValueType extends Parcelable, NavigatorType extends MeasureSuccessViewController.Callback> extends BaseViewController<NavigatorType> {

    /**
     * Navigator contract: measureRepeatMeasure starts the measurement again, and
     * measureSuccessBack leaves this screen without saving.
     */
    public interface Callback extends BaseCallback {
        void measureRepeatMeasure();
        void measureSuccessBack();
    }

    protected static final String ARG_MEASURE = "arg_measure";
    protected static final String ARG_USER = "arg_user";
    private static final String SAVE_DIALOG = "save_dialog";

    @BindView(R2.id.measure_sucess_value_container)
    protected ViewGroup measureContainerView;
    private TextView measureValueTextView;
    private TextView measureValue2TextView;
    private TextView measureValueMessageTextView;
    protected ImageView diagnosticImageView;

    @BindView(R2.id.measure_sucess_value_message_textview)
    protected HTMLTextView messageTextView;
    @BindView(R2.id.measure_sucess_title_text_view)
    Button titleTextButton;
    @BindView(R2.id.measure_sucess_save_button_textview)
    TextView saveButton;

    protected UseCaseCallbackImpl setLastMeasureUseCase;

    protected ValueType measure;
    /**
     * Set on the first save attempt and never reset, so every later retryUseCase re-sends the
     * save.
     */
    protected boolean saveMeasureClicked = false;
    protected View valueLayout;

    User user;

    @OnClick(R2.id.measure_sucess_save_button)
    void saveTemperatureClick(){
        onSaveMeasureClicked();
    }

    @OnClick(R2.id.measure_sucess_discard_button)
    void discardClick(){
        onDiscardClicked();
    }

    @OnClick(R2.id.measure_sucess_title_text_view)
    void onBackClick(){
        showSaveMeasureDialog();
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_measure_sucess;
    }

    @Override
    public void prepareView() {
        super.prepareView();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the layout params on the value layout's root are not applied;
        // addView then gives it the container's default params.
        valueLayout = inflater.inflate(getLayoutValueId(), null);
        measureValueTextView = valueLayout.findViewById(R.id.measure_value_text_view);
        measureValue2TextView = valueLayout.findViewById(R.id.measure_value2_text_view);
        measureValueMessageTextView = valueLayout.findViewById(R.id.measure_value_message_text_view);
        diagnosticImageView = valueLayout.findViewById(R.id.measure_value_image_view);
        measureContainerView.addView(valueLayout);
    }

    protected abstract int getLayoutValueId();

    @Override
    protected UseCaseCallback[] initCallbacks() {
        // Without arguments, measure and user stay null, but user is needed later because the back
        // dialog reads its name.
        if(getArguments() != null){
            measure = getArguments().getParcelable(ARG_MEASURE);
            user = getArguments().getParcelable(ARG_USER);
        }
        // Created here so that the object handed to the base class is the same one that
        // onSaveMeasureClicked and retryUseCase execute.
        setLastMeasureUseCase = getSetLastMeasureUseCaseImpl();
        return new UseCaseCallback[]{setLastMeasureUseCase};
    }

    protected abstract UseCaseCallbackImpl getSetLastMeasureUseCaseImpl();

    @Override
    protected void loadViewData() {
        super.loadViewData();
        // Clears any loading dialog still showing from the previous step once this screen's data
        // has loaded.
        dialogManager.hideLoadingFragment();
    }

    public void onSaveMeasureClicked(){
        saveMeasureClicked = true;
        dialogManager.showLoadingFragment(getString(R.string.measure_saving));
        // The single use case instance is reused for every attempt, each time with the current
        // measure as its request.
        useCaseHandler.execute(setLastMeasureUseCase.setRequestValues(measure));
    }

    @Override
    public void retryUseCase() {
        super.retryUseCase();
        // Only a save is repeated, so a retry before any save click runs just the base retry.
        if(saveMeasureClicked){
            useCaseHandler.execute(setLastMeasureUseCase.setRequestValues(measure));
        }
    }

    @Override
    public boolean onBackPressed(){
        showSaveMeasureDialog();
        // Returning true consumes the back press, so the screen stays open until the user answers
        // the dialog.
        return true;
    }

    private void showSaveMeasureDialog(){
        // The message template receives the user's name through String.format, and the left and
        // right buttons read exit and save.
        dialogManager.showDialog(getString(R.string.measure_save_title_dialog), String.format(getString(R.string.measure_save_message_dialog), user.getName()), getString(R.string._exit), getString(R.string._save), SAVE_DIALOG);
    }

    @Override
    public void onGenericDialogRightClick(String tag) {
        super.onGenericDialogRightClick(tag);
        onSaveMeasureClicked();
    }

    @Override
    public void onGenericDialogLeftClick(String tag) {
        super.onGenericDialogLeftClick(tag);
        // The left button (exit) leaves without saving.
        callback.measureSuccessBack();
    }

    public void onRepeatClicked(){
        callback.measureRepeatMeasure();
    }

    public void onDiscardClicked(){
        callback.measureSuccessBack();
    }

    public void setValue(String value){
        measureValueTextView.setText(value);
    }

    public void setValueColor(int color){
        measureValueTextView.setTextColor(color);
    }

    public void setValue2(String value){
        measureValue2TextView.setText(value);
    }

    public void setValue2Color(int color){
        measureValue2TextView.setTextColor(color);
    }

    public void setValueMessage(String message){
        // Visibility is only ever switched on here, and no method in this class hides the message
        // again.
        measureValueMessageTextView.setText(message);
        measureValueMessageTextView.setVisibility(View.VISIBLE);
    }

    public void setValueMessageColor(int color){
        measureValueMessageTextView.setTextColor(color);
    }

    public void setMessage(String message){
        messageTextView.setText(message);
    }

    public void setTitle(String text){titleTextButton.setText(text);}

    public void setButtonName(String message){saveButton.setText(message);}

    @Override
    public void hideLoading() {
        try {
            super.hideLoading();
            dialogManager.hideLoadingFragment();
        }catch (Exception e){

        }
    }

    public void showLoading() {
            dialogManager.showLoadingFragment(getString(R.string.measure_saving));
    }
}
