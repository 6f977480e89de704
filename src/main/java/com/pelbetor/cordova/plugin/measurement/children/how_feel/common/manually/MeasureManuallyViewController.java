/*
 * Drives a keypad entry screen. prepareView inflates the subclass's value layout into the
 * container and caches its two text views, and loadViewData shows the starting value. Each key,
 * delete or clear click then edits value and redraws it through showValue. Save shows the loading
 * dialog and runs setLastMeasureUseCase, which initCallbacks fills, with the subclass's request
 * values. The cached text views exist only after prepareView, so setValue and setValue2 rely on it
 * having run.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.common.manually;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseViewController;
import com.pelbetor.cordova.plugin.logic.customs_views.HTMLTextView;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallbackImpl;

import java.text.DecimalFormat;

/**
 * Base screen for typing a measure on a keypad. The digits build value; subclasses turn it into the
 * measure to store (getRequestValues), show it (showValue) and supply the value layout and the use
 * case that saves it.
 */
public abstract class MeasureManuallyViewController<ValueType, CallbackType extends MeasureManuallyViewController.Callback> extends BaseViewController<CallbackType> {

    public interface Callback extends BaseCallback {
        void measureManuallyBack();
    }

    @BindView(R.id.measure_manually_value_container)
    protected ViewGroup measureContainerView;
    @BindView(R.id.measure_manually_title_text_view)
    Button titleTextButton;
    @BindView(R.id.measure_manually_message_textview)
    HTMLTextView messageTextView;

    /**
     * Inflated with no parent and then added to measureContainerView. Subclasses can reach it to
     * fill in more than the two cached text views.
     */
    protected View valueLayout;
    private TextView measureValueTextView;
    private TextView measureValue2TextView;

    /**
     * The number typed so far: each key appends a digit, delete drops the last one.
     */
    protected int value = 0;

    /**
     * Stays null until initCallbacks runs. onSaveClicked passes it to useCaseHandler, so saving
     * depends on that order.
     */
    protected UseCaseCallbackImpl setLastMeasureUseCase;

    protected abstract int getLayoutValueId();

    protected abstract ValueType getRequestValues();

    protected abstract UseCaseCallbackImpl getSetLastMeasureUseCaseImpl();

    @OnClick(R.id.measure_manually_title_text_view)
    void onBackClick() {
        callback.measureManuallyBack();
    }

    /**
     * Not annotated, because one method serves ten keys; the binding calls it with the key's
     * digit, 0 to 9.
     */
    void keyClick(int key) {
        onKeyClicked(key);
    }

    @OnClick(R.id.measure_manually_delete_button)
    void deleteClick() {
        onDeleteClicked();
    }

    @OnClick(R.id.measure_manually_clear_button)
    void clearClick() {
        onClearClicked();
    }

    @OnClick(R.id.measure_manually_save_button)
    void saveClick() {
        onSaveClicked();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_measure_manually;
    }

    @Override
    protected UseCaseCallback[] initCallbacks() {
        setLastMeasureUseCase = getSetLastMeasureUseCaseImpl();
        return new UseCaseCallback[]{setLastMeasureUseCase};
    }

    @Override
    public void prepareView() {
        super.prepareView();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the value layout's own layout_ params are dropped, and addView gives it
        // the container's defaults.
        valueLayout = inflater.inflate(getLayoutValueId(), null);
        // A subclass layout needs measure_value_text_view for setValue and
        // measure_value2_text_view for setValue2. findViewById returns null for an id the layout
        // lacks.
        measureValueTextView = valueLayout.findViewById(R.id.measure_value_text_view);
        measureValue2TextView = valueLayout.findViewById(R.id.measure_value2_text_view);
        measureContainerView.addView(valueLayout);
    }

    @Override
    protected void loadViewData() {
        super.loadViewData();
        showValue(value);
    }

    public void onKeyClicked(int key) {
        // Caps the entry at three digits. 37 then 5 gives 375, and a further key is ignored. 99
        // still accepts one more, up to 999. Typing 0 on an empty entry stays 0.
        if (value >= 100) {
            return;
        }
        value = value * 10 + key;
        showValue(value);
    }

    public void onDeleteClicked() {
        // Integer division drops the last digit: 375 becomes 37, and 5 becomes 0, which shows the
        // empty text.
        value = value / 10;
        showValue(value);
    }

    public void onClearClicked() {
        value = 0;
        showValue(value);
    }

    public void onSaveClicked() {
        showLoading();
        useCaseHandler.execute(setLastMeasureUseCase.setRequestValues(getRequestValues()));
    }

    /**
     * Shows a temperature as typed: nothing yet shows the empty text, three digits are tenths of a
     * degree (375 shows 37.5), fewer are whole degrees. From 1000 on the display is left as it is.
     */
    protected void showValue(int value) {
        if (value == 0) {
            setValue(getString(R.string.temperature_empty));
        } else if (value < 1000) {
            // Traced: 37 shows "37", 375 shows 37.5, and 370 becomes 37.0, which "#0.#" prints as
            // "37". The decimal separator follows the default locale.
            setValue(new DecimalFormat("#0.#").format(value > 99 ? value / 10.0 : value));
        }
    }

    @Override
    public void showLoading() {
        dialogManager.showLoadingFragment(getString(R.string.measure_saving));
    }

    @Override
    public void hideLoading() {
        dialogManager.hideLoadingFragment();
    }

    public void setTitle(String text) {
        titleTextButton.setText(text);
    }

    public void setMessage(String message) {
        messageTextView.setText(message);
    }

    public void setValue(String text) {
        measureValueTextView.setText(text);
    }

    public void setValue2(String text) {
        measureValue2TextView.setText(text);
    }
}
