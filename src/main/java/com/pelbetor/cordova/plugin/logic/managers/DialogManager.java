package com.pelbetor.cordova.plugin.logic.managers;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.util.Log;

import androidx.annotation.DrawableRes;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.BaseDialogViewController;
import com.pelbetor.cordova.plugin.logic.base.GenericDialogFragment;
import com.pelbetor.cordova.plugin.logic.base.ProgressDialogFragment;
import com.pelbetor.cordova.plugin.logic.interfaces.ImageLoader;
import com.pelbetor.cordova.plugin.logic.use_cases.UseCaseProvider;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseHandler;
import com.pelbetor.cordova.plugin.measurement.MeasurementInterface;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows the dialogs of one host fragment in the given fragment manager: one loading dialog under
 * LOADING_FRAGMENT_TAG, and pop-ups under their own tag or, without one, under POPUP_FRAGMENT_TAG.
 * Message and error dialogs are GenericDialogFragment pop-ups; their clicks go to the navigator set
 * here, else to the host when it is a navigator.
 */
public class DialogManager {
    private static final String LOADING_FRAGMENT_TAG = "LOADING_FRAGMENT_TAG";
    private static final String POPUP_FRAGMENT_TAG = "POPUP_FRAGMENT_TAG";

    private final String LOG_TAG = getClass().getSimpleName();

    private final FragmentManager fragmentManager;
    private final Fragment host;

    private MeasurementInterface delegate;
    private UseCaseProvider useCaseProvider;
    private UseCaseHandler useCaseHandler;
    private ImageLoader imageLoader;
    private GenericDialogFragment.GenericDialogNavigator genericDialogNavigator;
    private ProgressDialogFragment.ProgressDialogListener progressDialogListener;
    /** Every tag a dialog was shown under, for isShowingAnyFragment. */
    private final Set<String> tags = new HashSet<>();

    public DialogManager(FragmentManager fragmentManager, Fragment host) {
        this.fragmentManager = fragmentManager;
        this.host = host;
    }

    /**
     * Handed to every dialog shown from here.
     */
    public void setDependencies(MeasurementInterface delegate, UseCaseProvider useCaseProvider,
                                UseCaseHandler useCaseHandler, ImageLoader imageLoader) {
        this.delegate = delegate;
        this.useCaseProvider = useCaseProvider;
        this.useCaseHandler = useCaseHandler;
        this.imageLoader = imageLoader;
    }

    public void setGenericDialogNavigator(GenericDialogFragment.GenericDialogNavigator genericDialogNavigator) {
        this.genericDialogNavigator = genericDialogNavigator;
    }

    /**
     * With a listener the loading dialog can be cancelled with back, and the listener hears it.
     */
    public void setProgressDialogListener(ProgressDialogFragment.ProgressDialogListener progressDialogListener) {
        this.progressDialogListener = progressDialogListener;
    }

    // region Generic dialogs

    public void showDialog(String title, String message, String button, String tag) {
        showDialog(title, message, button, tag, 0);
    }

    public void showDialog(String title, String message, String button, String tag, @DrawableRes int image) {
        showGenericDialog(GenericDialogFragment.newInstance(title, message, button, null, null, tag, image));
    }

    public void showDialog(String title, String message, String leftButton, String rightButton, String tag) {
        showGenericDialog(GenericDialogFragment.newInstance(title, message, null, leftButton, rightButton, tag, 0));
    }

    public void showErrorDialog(String message, String tag) {
        showDialog(host.getString(R.string.generic_error_title), message, host.getString(R.string._accept), tag);
    }

    private void showGenericDialog(GenericDialogFragment dialog) {
        GenericDialogFragment.GenericDialogNavigator navigator = genericDialogNavigator;
        if (navigator == null && host instanceof GenericDialogFragment.GenericDialogNavigator) {
            navigator = (GenericDialogFragment.GenericDialogNavigator) host;
        }
        if (navigator != null) dialog.setCallback(navigator);
        showPopUpFragment(dialog);
    }

    // endregion

    // region Loading

    public void showLoadingFragment() {
        showLoadingFragment((String) null);
    }

    public void showLoadingFragment(String message) {
        ProgressDialogFragment dialog = ProgressDialogFragment.newInstance(null, message, progressDialogListener != null);
        if (progressDialogListener != null) dialog.setCallback(progressDialogListener);
        showLoadingFragment(dialog);
    }

    /**
     * Shows a dialog of its own as the loading dialog, e.g. a device's connecting dialog.
     */
    public void showLoadingFragment(BaseDialogViewController dialog) {
        hideLoadingFragment();
        show(dialog, LOADING_FRAGMENT_TAG);
    }

    public void updateLoadingFragment(String message) {
        Fragment loading = fragmentManager.findFragmentByTag(LOADING_FRAGMENT_TAG);
        if (loading instanceof ProgressDialogFragment) {
            ((ProgressDialogFragment) loading).setMessage(message);
        } else {
            showLoadingFragment(message);
        }
    }

    public void hideLoadingFragment() {
        dismiss(LOADING_FRAGMENT_TAG);
    }

    public boolean isShowingLoading() {
        return isShowing(LOADING_FRAGMENT_TAG);
    }

    /**
     * True when the loading dialog is one given by the caller rather than the plain progress one.
     */
    public boolean isShowingMeasuringLoading() {
        return isShowingLoading() && !(fragmentManager.findFragmentByTag(LOADING_FRAGMENT_TAG) instanceof ProgressDialogFragment);
    }

    // endregion

    // region Pop-ups

    public void showPopUpFragment(BaseDialogViewController dialog) {
        showPopUpFragment(dialog, POPUP_FRAGMENT_TAG);
    }

    /**
     * A pop-up already shown under the same tag is replaced.
     */
    public void showPopUpFragment(BaseDialogViewController dialog, String tag) {
        dismiss(tag);
        show(dialog, tag);
    }

    public void dismissPopUpFragment() {
        dismiss(POPUP_FRAGMENT_TAG);
    }

    public void dismissPopUpFragment(String tag) {
        dismiss(tag);
    }

    public void hidePopUpFragment() {
        dismissPopUpFragment();
    }

    public boolean isShowingPopUpFragment(String tag) {
        return isShowing(tag);
    }

    public boolean isShowingAnyFragment() {
        for (String tag : tags) {
            if (isShowing(tag)) return true;
        }
        return false;
    }

    // endregion

    private void show(BaseDialogViewController dialog, String tag) {
        dialog.setDependencies(delegate, useCaseProvider, useCaseHandler, imageLoader);
        tags.add(tag);
        fragmentManager.beginTransaction().add(dialog, tag).commitAllowingStateLoss();
        executePending();
    }

    private void dismiss(String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
            executePending();
        }
    }

    private boolean isShowing(String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        return fragment != null && fragment.isAdded() && !fragment.isRemoving();
    }

    /**
     * Runs the transaction now so that the checks above see it; inside another transaction of the
     * same manager it runs afterwards.
     */
    private void executePending() {
        try {
            fragmentManager.executePendingTransactions();
        } catch (IllegalStateException e) {
            Log.d(LOG_TAG, e.getMessage());
        }
    }
}
