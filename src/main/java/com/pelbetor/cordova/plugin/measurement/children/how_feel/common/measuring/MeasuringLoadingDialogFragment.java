/*
 * Shows a dialog with an image and a message while a measurement is in progress, and keeps the
 * screen on while it is shown. The factory methods pack the image, message and cancelable flag
 * into the fragment's arguments, initCallbacks copies them into fields, and loadViewData applies
 * them to the bound views. So loadViewData relies on initCallbacks having filled the fields first.
 * Both buttons dismiss the dialog and then report onCancelClicked to the callback. When the dialog
 * is not cancelable, both buttons are hidden and back presses are swallowed.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseDialogViewController;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;

public class MeasuringLoadingDialogFragment extends BaseDialogViewController<MeasuringLoadingDialogFragment.Callback> {

    private static final String KEY_IMAGE = "image";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_CANCELABLE = "cancelable";

    @BindView(R.id.measure_loading_close_button)
    View closeButton;

    @BindView(R.id.measure_loading_cancel_button)
    View cancelButton;


    @BindView(R.id.measure_loading_imageview)
    ImageView imageView;

    @BindView(R.id.measure_connecting_message_textview)
    TextView messageTextView;

    private Integer imageResource;
    private String message;
    private boolean cancelable;

    public static MeasuringLoadingDialogFragment newInstance(Integer imageResource, String message) {
        // Defaults to a cancelable dialog, so the close and cancel buttons stay visible.
        return newInstance(imageResource, message,true);
    }

    public static MeasuringLoadingDialogFragment newInstance(Integer image, String message, boolean cancelable) {
        MeasuringLoadingDialogFragment fragment = new MeasuringLoadingDialogFragment();
        Bundle bundle = new Bundle();
        // putInt takes a primitive int, so a null image auto-unboxes and throws
        // NullPointerException here.
        bundle.putInt(KEY_IMAGE, image);
        bundle.putString(KEY_MESSAGE, message);
        bundle.putBoolean(KEY_CANCELABLE, cancelable);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected UseCaseCallback[] initCallbacks() {
        // Without arguments the fields keep their defaults: message stays null and cancelable
        // stays false.
        if (getArguments() != null) {
            imageResource = getArguments().getInt(KEY_IMAGE);
            message = getArguments().getString(KEY_MESSAGE);
            cancelable = getArguments().getBoolean(KEY_CANCELABLE);
        }
        return super.initCallbacks();
    }

    @Override
    protected int getContentView() {
        return R.layout.dialog_measure_loading;
    }

    @Override
    protected void loadViewData() {
        super.loadViewData();

        // Holds the screen awake only while this view is attached, so it needs no matching reset.
        this.mainView.setKeepScreenOn(true);

        if (!cancelable){
            // INVISIBLE rather than GONE, so the hidden buttons still take up their layout space.
            closeButton.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
        }

        messageTextView.setText(message);
        imageView.setImageResource(imageResource);
    }

    @OnClick(R.id.measure_loading_close_button)
    void closeButton(){
        // Dismisses before notifying, so the callback runs after the dialog is already on its way
        // out.
        dismiss();
        callback.onCancelClicked();
    }

    @OnClick(R.id.measure_loading_cancel_button)
    void cancelButton(){
        dismiss();
        callback.onCancelClicked();
    }

    @Override
    public boolean backPressed(){
        // Only a cancelable dialog reports the back press, and the dialog is not dismissed here in
        // either case.
        if(cancelable){
            callback.onCancelClicked();
        }
        // Always returns true, so back presses are consumed even when nothing is reported.
        return true;
    }


    public interface Callback extends BaseCallback {
        void onCancelClicked();
    }

}
