/*
 * Builds a message dialog whose texts, tag and image are packed into the fragment arguments by
 * newInstance and read back in prepareView, which also shows or hides each view. The tag is kept
 * in dialogTag and handed unchanged to whichever GenericDialogNavigator method matches the user's
 * action. Each of the three buttons dismisses the dialog before calling the navigator. The close
 * button and back both go through backPressed, which reports a cancel.
 */
package com.pelbetor.cordova.plugin.logic.base;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbetor.cordova.plugin.R;

/**
 * Message dialog with a title, a message, an optional image and either one button or a left and a
 * right button. Every click dismisses the dialog and hands the dialog's tag to the navigator.
 */
public class GenericDialogFragment extends BaseDialogViewController<GenericDialogFragment.GenericDialogNavigator> {

    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_MESSAGE = "arg_message";
    private static final String ARG_SINGLE_BUTTON = "arg_single_button";
    private static final String ARG_LEFT_BUTTON = "arg_left_button";
    private static final String ARG_RIGHT_BUTTON = "arg_right_button";
    private static final String ARG_TAG = "arg_tag";
    private static final String ARG_IMAGE = "arg_image";

    /**
     * Set in prepareView and read when a button is clicked or back is pressed, so it must be set
     * before any of these. BaseViewController retries its use cases when this tag equals its
     * NETWORK_ERROR_TAG.
     */
    private String dialogTag;

    /**
     * With a single button text the left and right buttons are hidden; otherwise the single one is.
     * An image of 0 hides the image.
     */
    public static GenericDialogFragment newInstance(String title, String message, String singleButton,
                                                    String leftButton, String rightButton, String tag, int image) {
        // Values go into the arguments Bundle rather than fields, because fragment arguments are
        // kept when the fragment is recreated.
        GenericDialogFragment fragment = new GenericDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_SINGLE_BUTTON, singleButton);
        args.putString(ARG_LEFT_BUTTON, leftButton);
        args.putString(ARG_RIGHT_BUTTON, rightButton);
        args.putString(ARG_TAG, tag);
        // Stored as an int resource id; 0 means no image.
        args.putInt(ARG_IMAGE, image);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.dialog_generic;
    }

    @Override
    public void prepareView() {
        Bundle args = getArguments();
        // Read before the listeners are set up, since every click lambda and backPressed pass this
        // field.
        dialogTag = args.getString(ARG_TAG);

        setText(R.id.generic_dialog_title_textview, args.getString(ARG_TITLE));
        setText(R.id.generic_dialog_message_textview, args.getString(ARG_MESSAGE));
        // The presence of the single text picks the mode: with "OK" as singleButton, the left and
        // right texts are ignored even when given. When all three are null, every button is hidden
        // and only the close button and back remain.
        boolean single = args.getString(ARG_SINGLE_BUTTON) != null;
        setButton(R.id.generic_dialog_single_button, single ? args.getString(ARG_SINGLE_BUTTON) : null,
                v -> callback.onGenericDialogSingleClick(dialogTag));
        setButton(R.id.generic_dialog_left_button, single ? null : args.getString(ARG_LEFT_BUTTON),
                v -> callback.onGenericDialogLeftClick(dialogTag));
        setButton(R.id.generic_dialog_right_button, single ? null : args.getString(ARG_RIGHT_BUTTON),
                v -> callback.onGenericDialogRightClick(dialogTag));

        ImageView imageView = findViewById(R.id.generic_dialog_imageview);
        int image = args.getInt(ARG_IMAGE);
        imageView.setVisibility(image != 0 ? View.VISIBLE : View.GONE);
        // setImageResource is skipped for 0, which is not a drawable id.
        if (image != 0) imageView.setImageResource(image);

        findViewById(R.id.generic_dialog_close_button).setOnClickListener(v -> backPressed());
    }

    private void setText(int id, String text) {
        TextView textView = findViewById(id);
        textView.setText(text);
        // Only null hides the view; an empty string keeps it visible with no text.
        textView.setVisibility(text != null ? View.VISIBLE : View.GONE);
    }

    private void setButton(int id, String text, View.OnClickListener listener) {
        Button button = findViewById(id);
        button.setVisibility(text != null ? View.VISIBLE : View.GONE);
        button.setText(text);
        // The click listener is attached even when the button is hidden, so visibility alone
        // decides whether it can fire.
        button.setOnClickListener(v -> {
            // dismissAllowingStateLoss does not throw if the activity state is already saved. The
            // navigator is called only after the dismiss request.
            dismissAllowingStateLoss();
            listener.onClick(v);
        });
    }

    /**
     * Back and the close button dismiss the dialog as a cancel.
     */
    @Override
    public boolean backPressed() {
        dismissAllowingStateLoss();
        callback.onGenericDialogCancelClick(dialogTag);
        // Returns true to tell the caller that back was handled here.
        return true;
    }

    /**
     * Each method gets the tag passed to newInstance, which may be null.
     */
    public interface GenericDialogNavigator extends BaseCallback {
        void onGenericDialogSingleClick(String tag);

        void onGenericDialogLeftClick(String tag);

        void onGenericDialogRightClick(String tag);

        void onGenericDialogCancelClick(String tag);
    }
}
