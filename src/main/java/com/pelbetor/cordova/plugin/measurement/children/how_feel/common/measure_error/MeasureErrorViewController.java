/*
 * Lays out the failure screen. prepareView inflates the subclass's value layout into the
 * container, and loadViewData fills the error text and repeat label from resources. The title and
 * repeat clicks go straight to the callback, with no state kept here. The view fields come from
 * the binding, so the setters need it in place.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measure_error;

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

/**
 * Base screen shown when a measurement fails. It shows the measure's value layout with an error
 * message and offers to repeat the measure; the title goes back.
 */
public abstract class MeasureErrorViewController<CallbackType extends MeasureErrorViewController.Callback> extends BaseViewController<CallbackType> {

    public interface Callback extends BaseCallback {
        void measureErrorBack();

        void measureRepeatMeasure();
    }

    @BindView(R.id.measure_error_value_container)
    protected ViewGroup measureContainerView;
    @BindView(R.id.measure_error_title_text_view)
    Button titleTextButton;
    @BindView(R.id.measure_error_message_textview)
    HTMLTextView messageTextView;
    @BindView(R.id.measure_error_repeat_button_textview)
    TextView repeatButtonTextView;

    /**
     * Inflated with no parent and added to the container. Subclasses can reach it to show the
     * failed measure's value.
     */
    protected View valueLayout;

    protected abstract int getLayoutValueId();

    @OnClick(R.id.measure_error_title_text_view)
    void onBackClick() {
        callback.measureErrorBack();
    }

    @OnClick(R.id.measure_error_repeat_button)
    void repeatClick() {
        onRepeatClicked();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_measure_error;
    }

    @Override
    public void prepareView() {
        super.prepareView();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        valueLayout = inflater.inflate(getLayoutValueId(), null);
        measureContainerView.addView(valueLayout);
    }

    @Override
    protected void loadViewData() {
        super.loadViewData();
        // These run after super.loadViewData and overwrite the texts each time. A subclass wanting
        // its own message must call setErrorMessage after this method returns.
        setErrorMessage(getString(R.string.measure_error_message));
        setRepeatButtonTitle(getString(R.string.measure_repeat));
    }

    public void onRepeatClicked() {
        // Repeating is left wholly to the callback; this screen resets nothing itself.
        callback.measureRepeatMeasure();
    }

    public void setTitle(String text) {
        titleTextButton.setText(text);
    }

    public void setErrorMessage(String message) {
        messageTextView.setText(message);
    }

    public void setRepeatButtonTitle(String title) {
        repeatButtonTextView.setText(title);
    }
}
