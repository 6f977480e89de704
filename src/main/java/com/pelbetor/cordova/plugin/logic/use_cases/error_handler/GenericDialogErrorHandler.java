/*
 * Reacts to the three failure kinds that a use case callback reports. Each method first dismisses
 * the loading fragment through the DialogManager. It then either tells the measurement delegate
 * that authorization was lost or shows an error dialog whose text is a localized string resource.
 * All state is set once in the constructor, and the Context is used only to resolve those strings.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.error_handler;

import android.content.Context;
import android.util.Log;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.managers.DialogManager;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.measurement.MeasurementInterface;

public class GenericDialogErrorHandler implements UseCaseCallback.ErrorHandler {
    public static final String STANDARD_ERROR = "Error";

    private static final String OPERATIVE_DIALOG_TAG = "OPERATIVE_DIALOG_TAG";
    private static final String LOADING_FRAGMENT_TAG = "LOADING_FRAGMENT_TAG";
    private static final String POPUP_FRAGMENT_TAG = "POPUP_FRAGMENT_TAG";

    private final String LOG_TAG = getClass().getSimpleName();

    protected MeasurementInterface delegate;
    private Context context;
    private DialogManager dialogsManager;

    public GenericDialogErrorHandler(Context context, MeasurementInterface delegate, DialogManager dialogsManager) {
        this.context = context;
        this.delegate = delegate;
        this.dialogsManager = dialogsManager;
    }

    /**
     * An unauthorized response opens no dialog; after the loading fragment is hidden, handling
     * passes to the delegate.
     */
    @Override
    public void unauthorized() {
        Log.i(LOG_TAG, "unauthorized");

        dialogsManager.hideLoadingFragment();
        delegate.onAuthLost();
    }

    /**
     * Hides the loading fragment before the dialog appears, and passes the literal NETWORK_ERROR
     * as the dialog's second argument, where onGenericError passes STANDARD_ERROR.
     */
    @Override
    public void onNetworkUnavailable() {
        Log.i(LOG_TAG, "showNetworkUnavailable");
        dialogsManager.hideLoadingFragment();
        dialogsManager.showErrorDialog(
                context.getString(R.string.generic_error_need_internet_connection),
                "NETWORK_ERROR"
        );
    }

    /**
     * Uses the generic_error_internet_connection message, a different resource from the one shown
     * when no network is available.
     */
    @Override
    public void onGenericError() {
        Log.i(LOG_TAG, "showGenericError");
        dialogsManager.hideLoadingFragment();
        dialogsManager.showErrorDialog(
                context.getString(R.string.generic_error_internet_connection),
                STANDARD_ERROR
        );
    }
}
