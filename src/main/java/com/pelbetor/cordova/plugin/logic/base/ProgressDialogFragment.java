/*
 * Shows a loading dialog with a label, a message and a progress bar, using the layout returned by
 * getContentView. newInstance stores label, message and cancelable in the fragment arguments,
 * onCreate reads them back into fields, and onViewCreated copies any non-null text into the bound
 * TextViews. setLabel and setMessage update the field, the arguments and, when the fragment is
 * added, the visible text. A back press is always reported as handled, and the listener hears of
 * it only when the dialog was built as cancelable.
 */
package com.pelbetor.cordova.plugin.logic.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.pelbetor.cordova.plugin.R;

public class ProgressDialogFragment extends BaseDialogViewController<ProgressDialogFragment.ProgressDialogListener> {

    private static final String KEY_LABEL = "label";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_CANCELABLE = "cancelable";

    @BindView(R.id.loading_label) TextView labelTextView;
    @BindView(R.id.loading_message_textview) protected TextView messageTextView;
    @BindView(R.id.loading_progressbar) ProgressBar progressBar;

    String label;
    String message;
    boolean cancelable;

    /**
     * Values go into the arguments Bundle rather than constructor fields because Android
     * re-creates fragments through the no-argument constructor and restores only their arguments.
     */
    public static ProgressDialogFragment newInstance(String label, String message, boolean cancelable) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_LABEL, label);
        args.putString(KEY_MESSAGE, message);
        args.putBoolean(KEY_CANCELABLE, cancelable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as when built with the plain constructor, the fields keep their
        // defaults: null texts and not cancelable.
        if (getArguments() != null) {
            label = getArguments().getString(KEY_LABEL);
            message = getArguments().getString(KEY_MESSAGE);
            cancelable = getArguments().getBoolean(KEY_CANCELABLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set label text
        if (label != null) {
            labelTextView.setText(label);
        }

        // Set message text
        if (message != null) {
            messageTextView.setText(message);
        }
    }

    public void setLabel(String label) {
        this.label = label;
        // Writing the new text back into the arguments keeps it if the fragment is re-created
        // later.
        if (getArguments() != null) {
            getArguments().putString(KEY_LABEL, label);
        }
        // Set in TextView
        if (isAdded() && label != null) {
            labelTextView.setText(label);
        }
    }

    public void setMessage(String message) {
        this.message = message;
        if (getArguments() != null) {
            getArguments().putString(KEY_MESSAGE, message);
        }
        // Set in TextView
        if (isAdded() && message != null) {
            messageTextView.setText(message);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.dialog_loading;
    }

    @Override
    public boolean backPressed() {
        // Returns true in both branches; when not cancelable the back press is swallowed and the
        // dialog stays up without the listener being told.
        if (cancelable) {
            callback.progressDialogOnBackPressed();
        }
        return true;
    }

    /**
     * Implemented by the host that receives this dialog's callback.
     */
    public interface ProgressDialogListener extends BaseCallback {
        void progressDialogOnBackPressed();
    }
}
