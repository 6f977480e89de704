package com.pelbetor.cordova.plugin.logic.base;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelbetor.cordova.plugin.logic.managers.DialogManager;
import com.pelbetor.cordova.plugin.logic.managers.ImageManager;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.use_cases.UseCaseProvider;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseHandler;
import com.pelbetor.cordova.plugin.logic.use_cases.error_handler.GenericViewControllerErrorHandler;
import com.pelbetor.cordova.plugin.logic.utils.KeyboardUtils;
import com.pelbetor.cordova.plugin.measurement.MeasurementInterface;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Screen base: inflates getContentView into a FrameLayout and binds it (the *_ViewBinding classes),
 * shows its dialogs through a DialogManager on its child fragment manager, and runs its use cases
 * through the injected UseCaseHandler with errors going to a GenericViewControllerErrorHandler.
 * Order: onCreate builds the dialog manager and the error handler; onCreateView binds, runs
 * initCallbacks and prepareView; onActivityCreated runs loadViewData.
 */
public abstract class BaseViewController<CallbackType extends BaseCallback> extends Fragment
        implements GenericDialogFragment.GenericDialogNavigator {
    protected final String LOG_TAG;
    private final static String LOG_LIFECYCLE_TAG = "LIFECYCLE";
    private static final String NETWORK_ERROR_TAG = "NETWORK_ERROR";

    /*DEPENDENCY INJECTION area*/
    protected MeasurementInterface delegate;
    protected UseCaseProvider useCaseProvider;
    protected UseCaseHandler useCaseHandler;
    protected ManagersProvider managersProvider;
    protected ImageManager imageManager;
    protected DialogManager dialogManager;
    protected GenericViewControllerErrorHandler genericErrorHandler;
    protected CallbackType callback;
    /*DEPENDENCY INJECTION end area*/

    /**
     * The child fragment manager: child screens and this screen's dialogs live there.
     */
    protected FragmentManager fragmentManager;

    private Unbinder unbinder;
    protected View mainView;
    protected FrameLayout frameLayout;
    protected List<UseCaseCallback> callbacks = new ArrayList<>();
    /** Runs the screen's delayed work, such as a delayed connect; onDestroy drops what is pending. */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    public BaseViewController() {
        LOG_TAG = getClass().getSimpleName();
    }

    /**
     * Call before the fragment is added; child screens get the same values from replaceFragment.
     */
    public void setDependencies(MeasurementInterface measurementInterface, UseCaseProvider useCaseProvider,
                                UseCaseHandler useCaseHandler, ManagersProvider managersProvider) {
        this.delegate = measurementInterface;
        this.useCaseProvider = useCaseProvider;
        this.useCaseHandler = useCaseHandler;
        this.managersProvider = managersProvider;
        this.imageManager = managersProvider != null ? managersProvider.getImageManager() : null;
    }

    public void setCallback(CallbackType callback) {
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Context context) {
        // A callback from setCallback wins; otherwise the parent fragment, then the activity, when
        // it is a callback at all (a host activity such as Cordova's is not).
        if (callback == null) {
            Object parent = getParentFragment() != null ? getParentFragment() : context;
            if (parent instanceof BaseCallback) {
                callback = (CallbackType) parent;
            }
        }
        super.onAttach(context);
        Log.v(LOG_LIFECYCLE_TAG, String.format("%s %s", "onAttach", getClass().getSimpleName()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(LOG_LIFECYCLE_TAG, "onCreate " + LOG_TAG);

        fragmentManager = getChildFragmentManager();
        dialogsManager();
        errorHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(LOG_LIFECYCLE_TAG, "onCreateView " + LOG_TAG);

        frameLayout = new FrameLayout(getActivity());
        mainView = inflater.inflate(getContentView(), frameLayout, true);
        setupLayout(mainView);

        callbacks = new ArrayList<>(Arrays.asList(initCallbacks()));
        prepareView();
        return frameLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v(LOG_LIFECYCLE_TAG, "onActivityCreated " + LOG_TAG);
        loadViewData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.v(LOG_LIFECYCLE_TAG, "onConfigurationChanged " + LOG_TAG);

        // Rebuilds the layout in the existing frame, as BaseDialogViewController does.
        frameLayout.removeAllViews();
        destroyView();
        mainView = LayoutInflater.from(getActivity()).inflate(getContentView(), frameLayout, true);
        setupLayout(mainView);
        prepareView();
        loadViewData();
    }

    private void dialogsManager() {
        dialogManager = new DialogManager(fragmentManager, this);
        dialogManager.setDependencies(delegate, useCaseProvider, useCaseHandler,
                managersProvider != null ? managersProvider.getImageManager() : null);
    }

    private void errorHandler() {
        genericErrorHandler = new GenericViewControllerErrorHandler(getActivity(), delegate, this, dialogManager);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v(LOG_LIFECYCLE_TAG, "onStart " + LOG_TAG);
        // Reattaches the callbacks to use cases still running from before a recreation. A screen
        // the system restored has no injected handler (HealthMonitorViewController then removes
        // itself).
        if (useCaseHandler != null) useCaseHandler.pendingLoaders(callbacks);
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
            KeyboardUtils.hideKeyBoard(getActivity(), getView().getWindowToken());
        } catch (Exception e) {
            Log.e(LOG_TAG, String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v(LOG_LIFECYCLE_TAG, "onStop " + LOG_TAG);
    }

    @Override
    public void onDestroyView() {
        Log.v(LOG_LIFECYCLE_TAG, "onDestroyView " + LOG_TAG);
        destroyView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        Log.v(LOG_LIFECYCLE_TAG, "onDestroy " + LOG_TAG);
    }

    public void setupLayout(View layoutView) {
        if (layoutView != null) unbinder = ButterKnife.bind(this, layoutView);
    }

    public void destroyView() {
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    abstract protected int getContentView();

    // Use Cases
    protected UseCaseCallback[] initCallbacks() {
        return new UseCaseCallback[0];
    }

    /**
     * Runs the use cases again; called when the user acknowledges a network error.
     */
    public void retryUseCase() {
    }

    public void prepareView() {
    }

    protected void loadViewData() {
    }

    public void showLoading() {
    }

    public void hideLoading() {
    }

    /**
     * @return true when this screen handled back.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Results of permissions asked through the host (the plugin) go to the permissions manager,
     * which answers the screen that asked.
     */
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        if (managersProvider != null) {
            managersProvider.getPermissionsManager().onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Results of permissions this fragment asked itself, when there is no host delegate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            onRequestPermissionResult(requestCode, permissions, grantResults);
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    // region GenericDialogNavigator

    @Override
    public void onGenericDialogSingleClick(String tag) {
        if (NETWORK_ERROR_TAG.equals(tag)) retryUseCase();
    }

    @Override
    public void onGenericDialogLeftClick(String tag) {
    }

    @Override
    public void onGenericDialogRightClick(String tag) {
    }

    @Override
    public void onGenericDialogCancelClick(String tag) {
    }

    // endregion

    // region Fragments

    /**
     * Returns null when the frame is empty or the lookup throws; the exception is only logged.
     */
    protected Fragment findFragment(int id) {
        Fragment response = null;
        try {
            response = fragmentManager.findFragmentById(id);
        } catch (Exception e) {
            Log.e(LOG_TAG, String.valueOf(e.getMessage()));
        }
        return response;
    }

    protected void replaceFragment(int containerId, Fragment fragment, boolean addToStack, boolean animation, String tag) {
        if (tag == null) {
            tag = fragment.getClass().getCanonicalName();
        }
        if (fragment instanceof BaseViewController) {
            ((BaseViewController<?>) fragment).setDependencies(delegate, useCaseProvider, useCaseHandler, managersProvider);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerId, fragment, tag);
        // The back stack entry reuses the fragment tag, so a pop by name can target it.
        if (addToStack) transaction.addToBackStack(tag);
        transaction.commitAllowingStateLoss();
    }

    // endregion

    // region Resources

    protected int getColor(int color) {
        return ContextCompat.getColor(getActivity(), color);
    }

    protected float getDimension(int dimen) {
        return getResources().getDimension(dimen);
    }

    // endregion
}
