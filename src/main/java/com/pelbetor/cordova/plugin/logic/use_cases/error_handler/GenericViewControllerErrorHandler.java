/*
 * Handles use case failures for screens backed by a BaseViewController: it clears the view's
 * loading state, then either reports lost authorization to a delegate or shows an error dialog
 * through the DialogManager. It can be built around either a MeasurementInterface or a
 * TokenInterface delegate. Each constructor fills only one of the two delegate fields and leaves
 * the other null. Every call to the view's hideLoading is wrapped so that an exception there does
 * not stop the delegate call or the dialog that follows.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.error_handler;

import android.content.Context;
import android.util.Log;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.BaseViewController;
import com.pelbetor.cordova.plugin.logic.managers.DialogManager;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.measurement.MeasurementInterface;
import com.pelbetor.cordova.plugin.videoroom.TokenInterface;

public class GenericViewControllerErrorHandler implements UseCaseCallback.ErrorHandler {
    public static final String STANDARD_ERROR = "Error";

    private static final String LOADING_FRAGMENT_TAG = "LOADING_FRAGMENT_TAG";
    private static final String POPUP_FRAGMENT_TAG = "POPUP_FRAGMENT_TAG";

    private final String LOG_TAG = getClass().getSimpleName();

    /**
     * Set only by the MeasurementInterface constructor, and checked first in unauthorized.
     */
    protected MeasurementInterface delegate;
    /**
     * Set only by the TokenInterface constructor, and used only when delegate is null.
     */
    protected TokenInterface delegateVideo;
    private Context context;
    private DialogManager dialogManager;
    private BaseViewController view;

    public GenericViewControllerErrorHandler(Context context, MeasurementInterface delegate, BaseViewController view, DialogManager dialogManager) {
        this.delegate = delegate;
        this.context = context;
        this.dialogManager = dialogManager;
        this.view = view;
    }

    public GenericViewControllerErrorHandler(Context context, TokenInterface delegate, BaseViewController view, DialogManager dialogManager) {
        this.delegateVideo = delegate;
        this.context = context;
        this.dialogManager = dialogManager;
        this.view = view;
    }


    /**
     * Only this callback also hides the DialogManager's loading fragment; the other two clear only
     * the view's loading state. If neither delegate is set, nothing happens beyond hiding the
     * loading state.
     */
    @Override
    public void unauthorized() {
        Log.e(LOG_TAG, "unauthorized");

        dialogManager.hideLoadingFragment();

        // Any exception is ignored here, including the NullPointerException from a null view, so
        // that the delegate is still notified.
        try {
            view.hideLoading();
        } catch (Exception e) {
        }
        if (this.delegate != null) {
            delegate.onAuthLost();
        } else if (this.delegateVideo != null) {
            delegateVideo.onAuthLost();
        }
    }

    /**
     * Shows the need-internet message with NETWORK_ERROR as the second argument.
     */
    @Override
    public void onNetworkUnavailable() {
        Log.i(LOG_TAG, "showNetworkUnavailable");
        try {
            view.hideLoading();
        } catch (Exception e) {
        }
        dialogManager.showErrorDialog(
                context.getString(R.string.generic_error_need_internet_connection),
                "NETWORK_ERROR"
        );
    }

    /**
     * Shows the generic message with STANDARD_ERROR as the second argument.
     */
    @Override
    public void onGenericError() {
        Log.i(LOG_TAG, "showGenericError");
        try {
            view.hideLoading();
        } catch (Exception e) {
        }
        dialogManager.showErrorDialog(
                context.getString(R.string.generic_error_internet_connection),
                STANDARD_ERROR
        );
    }
}
