/*
 * Base for full-screen dialog fragments: it builds a transparent, untitled dialog, inflates the
 * subclass layout into a FrameLayout kept across view recreation, binds views with ButterKnife and
 * runs subclass hooks in a fixed order. onAttach resolves the callback and onCreate builds the
 * DialogManager. onCreateView inflates the layout and runs addView, setupLayout, prepareInterface
 * and prepareView. onActivityCreated wraps the window callback, runs featureInjection, builds the
 * error handler, collects use case callbacks and calls loadViewData. onStart hands those callbacks
 * to the use case handler and replays any dismiss requested while detached.
 */
package com.pelbetor.cordova.plugin.logic.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.interfaces.ImageLoader;
import com.pelbetor.cordova.plugin.logic.managers.DialogManager;
import com.pelbetor.cordova.plugin.logic.use_cases.UseCaseProvider;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseHandler;
import com.pelbetor.cordova.plugin.logic.use_cases.error_handler.GenericDialogErrorHandler;
import com.pelbetor.cordova.plugin.logic.utils.KeyboardUtils;
import com.pelbetor.cordova.plugin.measurement.MeasurementInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public abstract class BaseDialogViewController<CallbackType extends BaseCallback> extends DialogFragment {
    protected final String LOG_TAG;
    private final static String LOG_LIFECYCLE_TAG = "LIFECYCLE";

    /*DEPENDENCY INJECTION area*/
    protected MeasurementInterface delegate;
    protected UseCaseProvider useCaseProvider;
    protected GenericDialogErrorHandler genericDialogErrorHandler;
    protected UseCaseHandler useCaseHandler;
    protected DialogManager dialogManager;
    protected ImageLoader imageLoader;
    protected CallbackType callback;
    /*DEPENDENCY INJECTION end area*/

    private Unbinder unbinder;
    /**
     * Inflating with a non-null root attaches the layout to that root and returns it, so mainView
     * is the frame layout itself, and findViewById searches from it.
     */
    protected View mainView, mDecorView;
    protected FrameLayout frameLayout;
    /**
     * Replaced in onActivityCreated by the array from initCallbacks and passed to
     * useCaseHandler.pendingLoaders on every onStart.
     */
    protected List<UseCaseCallback> callbacks = new ArrayList<>();

    /**
     * These record a dismiss requested while no activity is attached, and which dismiss variant
     * onStart must replay.
     */
    boolean allowStateLoss = false, shouldDismiss = false;


    public BaseDialogViewController() {
        LOG_TAG = getClass().getSimpleName();
    }

    /**
     * Must run before onCreate: dialogsManager passes the current values to the DialogManager
     * then, and later calls do not reach it.
     */
    public void setDependencies(MeasurementInterface measurementInterface, UseCaseProvider useCaseProvider,
                                UseCaseHandler useCaseHandler, ImageLoader imageLoader) {
        this.delegate = measurementInterface;
        this.useCaseProvider = useCaseProvider;
        this.useCaseHandler = useCaseHandler;
        this.imageLoader = imageLoader;
    }

    public void setCallback(CallbackType callback) {
        this.callback = callback;
    }

    /**
     * The callback comes from setCallback or setListener when either ran first, else from the
     * parent fragment, else from the host activity. Because of erasure the cast checks only
     * BaseCallback, so a host that implements it but not the concrete callback type passes here.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Activity context) {
        if (callback == null) {
            try {
                if (getParentFragment() != null) {
                    callback = (CallbackType) getParentFragment();
                } else {
                    callback = (CallbackType) context;
                }
            } catch (ClassCastException e) {
                throw new ClassCastException((getParentFragment() != null ? getParentFragment() : context).getClass().getSimpleName()
                        + " must implement " + BaseCallback.class.getSimpleName());
            }
        }
        super.onAttach(context);
        Log.v(LOG_LIFECYCLE_TAG, String.format("%s %s", "onAttach", getClass().getSimpleName()));
    }

    /**
     * The framework's onAttach(Context) may also call the Activity overload; by then callback is
     * set, so that pass skips resolution and logs again.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Context context) {
        if (callback == null) {
            try {
                if (getParentFragment() != null) {
                    callback = (CallbackType) getParentFragment();
                } else {
                    callback = (CallbackType) context;
                }
            } catch (ClassCastException e) {
                throw new ClassCastException((getParentFragment() != null ? getParentFragment() : context).getClass().getSimpleName()
                        + " must implement " + BaseCallback.class.getSimpleName());
            }
        }
        super.onAttach(context);
        Log.v(LOG_LIFECYCLE_TAG, String.format("%s %s", "onAttach", getClass().getSimpleName()));
    }


    public void setListener(CallbackType navigator) {
        this.callback = navigator;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialogsManager();
        Log.v(LOG_LIFECYCLE_TAG, "onCreate " + LOG_TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(LOG_LIFECYCLE_TAG, "onCreateView " + LOG_TAG);

        // The layout is inflated only on the first onCreateView; a later call, for example on a
        // retained instance, reuses the same frame and views.
        if (mainView == null) {
            frameLayout = new FrameLayout(container != null ? container.getContext() : getActivity());
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mainView = layoutInflater.inflate(getContentView(), frameLayout);
        }
        // DialogFragment sets the returned view as the dialog content and throws if the view
        // already has a parent, so a reused frame is detached first.
        if (frameLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) frameLayout.getParent()).removeView(frameLayout);
        }

        // Views are bound before prepareInterface and prepareView run, so both can use the bound
        // fields.
        addView(mainView);
        setupLayout(mainView);
        prepareInterface(mainView);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getDialog().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), android.R.color.holo_red_light));
        }

        // Keeps the window unfocusable while the activity's system UI visibility is copied onto
        // it, replacing the flags set above. Once the dialog shows, the listener clears the flag
        // and updates the layout so the dialog takes input. Exceptions in the listener, such as
        // those from a detached fragment, are ignored.
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getDialog().getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
        getDialog().setOnShowListener(dialog -> {
            try {
                getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                wm.updateViewLayout(getDialog().getWindow().getDecorView(), getDialog().getWindow().getAttributes());
            } catch (Exception e) {
            }
        });

        prepareView();
        return frameLayout;
    }


    /**
     * Rebuilds the content in place: unbind, inflate a fresh layout into the same frame, rebind,
     * then rerun prepareInterface, prepareView and loadViewData. Unlike onCreateView it skips
     * addView and keeps the existing callbacks, and only this path turns on touch filtering when
     * obscured.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.v(LOG_LIFECYCLE_TAG, "onConfigurationChanged " + LOG_TAG);

        // Old views go first, since inflate appends the new layout to the frame.
        frameLayout.removeAllViews();
        destroyView();
        LayoutInflater layoutInflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainView = layoutInflator.inflate(getContentView(), frameLayout);
        mainView.setFilterTouchesWhenObscured(true);
        setupLayout(mainView);
        prepareInterface(mainView);
        prepareView();
        loadViewData();
    }

    /* Makes the dialog window focusable again and refreshes its layout
     * */
    protected void hideNavigationBar() {
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        wm.updateViewLayout(getDialog().getWindow().getDecorView(), getDialog().getWindow().getAttributes());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v(LOG_LIFECYCLE_TAG, "onActivityCreated " + LOG_TAG);

        Window window = getDialog().getWindow();
        if (window != null) {
            window.setCallback(new UserInteractionAwareCallback(window.getCallback(), getActivity()));
        }

        // featureInjection runs first, so whatever it sets is ready for the error handler,
        // initCallbacks and loadViewData. The ArrayList copy keeps the list resizable.
        featureInjection();
        errorHandler();
        callbacks = new ArrayList<>(Arrays.asList(initCallbacks()));
        loadViewData();
    }

    private void dialogsManager() {
        // The null check keeps one manager per instance.
        if (dialogManager == null) {
            dialogManager = new DialogManager(getFragmentManager(), this);
            dialogManager.setDependencies(delegate, useCaseProvider, useCaseHandler, imageLoader);
        }
    }

    private void errorHandler() {
        genericDialogErrorHandler = new GenericDialogErrorHandler(getActivity(), delegate, dialogManager);
    }

    // Use Cases
    protected UseCaseCallback[] initCallbacks() {
        return new UseCaseCallback[0];
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v(LOG_LIFECYCLE_TAG, "onStart " + LOG_TAG);
        useCaseHandler.pendingLoaders(callbacks);

        // Example: dismissAllowingStateLoss while detached sets shouldDismiss and allowStateLoss
        // to true. On the next onStart this branch calls dismissAllowingStateLoss again, which now
        // sees an activity and clears shouldDismiss.
        if (shouldDismiss) { // Apply a pending dismiss command
            if (allowStateLoss) {
                dismissAllowingStateLoss();
            } else {
                dismiss();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(LOG_LIFECYCLE_TAG, "onResume " + LOG_TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v(LOG_LIFECYCLE_TAG, "onPause " + LOG_TAG);

        try {
            Activity activity = getActivity();
            View view = getView();
            // With no view this throws NullPointerException, which is caught and logged like any
            // keyboard failure.
            Objects.requireNonNull(view);
            KeyboardUtils.hideKeyBoard(activity, view.getWindowToken());
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.v(LOG_LIFECYCLE_TAG, "onSaveInstanceState " + LOG_TAG);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v(LOG_LIFECYCLE_TAG, "onStop " + LOG_TAG);
    }

    @Override
    public void onDestroyView() {
        Log.v(LOG_LIFECYCLE_TAG, "onDestroyView " + LOG_TAG);
        // For a retained dialog the dismiss message is cleared, so tearing down the view during
        // recreation does not deliver a dismiss.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        // Views are unbound before the superclass tears the view down.
        destroyView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(LOG_LIFECYCLE_TAG, "onDestroy " + LOG_TAG);
    }

    public void setupLayout(View layoutView) {
        // Each call replaces the stored unbinder, so destroyView releases only the latest binding.
        if (layoutView != null) unbinder = ButterKnife.bind(this, layoutView);
    }

    public void destroyView() {
        if (unbinder != null) unbinder.unbind();
    }

    abstract protected int getContentView();

    protected void featureInjection() {
        Log.v(LOG_LIFECYCLE_TAG, "featureInjection");
    }

    public void prepareView() {
    }

    protected void loadViewData() {
    }

    protected void prepareInterface(View mainView) {
    }

    protected void addView(View baseView) {
    }

    @Override
    public void dismiss() {
        Log.v(LOG_LIFECYCLE_TAG, "dismiss " + LOG_TAG);
        // With an activity the dismiss runs at once and clears any pending request; without one,
        // the request waits for onStart.
        if (getActivity() != null) {
            shouldDismiss = false;
            super.dismiss();
        } else {
            shouldDismiss = true;
            allowStateLoss = false;
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        Log.v(LOG_LIFECYCLE_TAG, "dismissAllowingStateLoss " + LOG_TAG);
        if (getActivity() != null) {
            shouldDismiss = false;
            super.dismissAllowingStateLoss();
        } else {
            shouldDismiss = true;
            allowStateLoss = true;
        }
    }

    public void hideAfterCountdown(final BaseDialogViewController dialog) {
        try {
            // new Handler() uses the calling thread's looper and throws if there is none; that
            // error and any failure in the delayed dismiss are logged. The given dialog, not
            // necessarily this one, is dismissed after 5000 ms, and the dismiss is deferred if
            // that dialog is detached by then.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    Log.e(LOG_TAG, e.getMessage());
                }
            }, 5000);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Unchecked cast to the caller's type, as in TextView t = findViewById(id). A wrong type fails
     * at the assignment with ClassCastException, and a call before onCreateView hits a null
     * mainView.
     */
    @SuppressWarnings("unchecked")
    public final <T extends View> T findViewById(int id) {
        return (T) mainView.findViewById(id);
    }

    /**
     * The dialog's back handler calls this and ignores the result, so back never closes the dialog
     * unless an override dismisses it.
     */
    public boolean backPressed() {
        return false;
    }

    /**
     * Final so every subclass gets a full-screen, untitled, transparent dialog with this theme.
     * The RelativeLayout content is replaced when DialogFragment sets the onCreateView result as
     * the dialog's content.
     */
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.v(LOG_LIFECYCLE_TAG, "onCreateDialog " + LOG_TAG);
        final RelativeLayout dialogLayout = new RelativeLayout(getActivity());
        dialogLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Dialog dialog = new Dialog(getActivity(), R.style.BaseDialogTheme) {
            @Override
            public void onBackPressed() {
                backPressed();
            }
        };

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    /**
     * Picks the plural form for n from the activity's resources and formats it: n=3 with a "%d
     * items" form and formatArgs 3 gives "3 items". Needs an attached activity.
     */
    public String getQuantityString(int identifier, int n, Object... formatArgs) throws Resources.NotFoundException {
        return getActivity().getResources().getQuantityString(identifier, n, formatArgs);
    }

    public String getQuantityString(int identifier, int n) throws Resources.NotFoundException {
        return getActivity().getResources().getQuantityString(identifier, n);
    }
}
