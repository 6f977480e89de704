package com.pelbetor.cordova.plugin.measurement;

import android.app.Fragment;
import android.content.Loader;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pelbetor.cordova.plugin.PermissionsInterface;
import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.R2;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseContainerViewController;
import com.pelbetor.cordova.plugin.logic.iweight.IWeightManager;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.objects.OperativeActionType;
import com.pelbetor.cordova.plugin.logic.objects.OperativeType;
import com.pelbetor.cordova.plugin.logic.use_cases.UseCaseProvider;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallbackImpl;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseHandler;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;
import com.pelbetor.cordova.plugin.logic.use_cases.configuration.GetConfigurationDevicesUseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.session_cases.GetSessionUserUseCase;
import com.pelbetor.cordova.plugin.measurement.children.TakeCareMenuViewController;
import com.pelbetor.cordova.plugin.measurement.children.drawer_menu.LoggedMenuFactory;
import com.pelbetor.cordova.plugin.measurement.children.drawer_menu.LoggedMenuViewController;
import com.pelbetor.cordova.plugin.measurement.children.drawer_menu.types.MedicalDeviceType;
import com.pelbetor.cordova.plugin.measurement.children.drawer_menu.types.ToolbarMenuType;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.container.HowFeelContainerViewController;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Root of the measurement screen. MeasurementCDVPlugin adds it without a container, so it lays its
 * own view over the web view and takes it away again in destroy. It builds its managers and use
 * cases from the plugin's arguments, loads the client's device list and shows the device menu;
 * a device (tapped, or preset by a "type/action" link) opens that device's flow. The toolbar
 * (back, drawer, toolbar buttons) and the drawer report to the plugin through MeasurementInterface.
 */
public class MeasurementViewController extends BaseContainerViewController<BaseCallback>
        implements TakeCareMenuViewController.Callback, HowFeelContainerViewController.Callback,
        LoggedMenuViewController.Callback {

    @BindView(R2.id.container_frame_toolbar_linearlayout)
    LinearLayout toolbarButtonsLinearlayout;
    @BindView(R2.id.container_frame_back_button)
    Button backButton;
    @BindView(R2.id.container_frame_logo_imageview)
    ImageView logoImageView;
    @BindView(R2.id.container_frame_toolbar_relativelayout)
    RelativeLayout toolbarRelativelayout;
    @BindView(R2.id.container_frame_picture_circleimageview)
    CircleImageView pictureCircleImageView;
    @BindView(R2.id.container_frame_menu_relativelayout)
    RelativeLayout menuRelativelayout;
    @BindView(R2.id.container_frame)
    FrameLayout container;

    /**
     * True while the view lies over the web view: from onCreateView to destroy.
     */
    public boolean initialized = false;

    private View rootView;
    private String urlBase;
    private String correlationId;
    private String token;
    private String clientId;
    private String iWeightSdkKey;
    private String iWeightSdkSecret;
    private String[] patientDataLists;
    private boolean newStethoscope;
    private MeasurementInterface measurementDelegate;
    private PermissionsInterface permissionsDelegate;

    private int logo = 0;
    private Integer mainColor = null;
    private OperativeType operativeType = null;
    private OperativeActionType operativeActionType = null;
    private ArrayList<MedicalDeviceType> devices = new ArrayList<>();

    private GetConfigurationDevicesUseCaseCallbackImpl getConfigurationDevicesUseCaseCallback;
    private GetSessionUserUseCaseCallbackImpl getSessionUserUseCaseCallback;

    /**
     * rootView is the web view, over whose parent this screen lays its view. correlationId is the
     * patient's user id at the backend. The toolbar shows a button for each entry of
     * patientDataLists (ToolbarMenuType actions). patientCode, the physician lists and the
     * consultation id are not used by this screen.
     */
    public static MeasurementViewController newInstance(View rootView, String urlBase, String correlationId, long patientCode,
                                                        String token, String clientId, String iWeightSdkKey, String iWeightSdkSecret,
                                                        String[] patientDataLists, String[] patientDataListsPhysician,
                                                        String[] filterPhysicianList, String consultationCorrelationId,
                                                        boolean newStethoscope, MeasurementInterface measurementInterface,
                                                        PermissionsInterface permissionsInterface) {
        MeasurementViewController fragment = new MeasurementViewController();
        fragment.rootView = rootView;
        fragment.urlBase = urlBase;
        fragment.correlationId = correlationId;
        fragment.token = token;
        fragment.clientId = clientId;
        fragment.iWeightSdkKey = iWeightSdkKey;
        fragment.iWeightSdkSecret = iWeightSdkSecret;
        fragment.patientDataLists = patientDataLists;
        fragment.newStethoscope = newStethoscope;
        fragment.measurementDelegate = measurementInterface;
        fragment.permissionsDelegate = permissionsInterface;
        return fragment;
    }

    /**
     * Logo drawable and toolbar colour (null keeps the layout's colour).
     */
    public void setCustomUI(int logo, Integer mainColor) {
        this.logo = logo;
        this.mainColor = mainColor;
    }

    /**
     * A device flow to open as soon as the device menu shows (a "type/action" link).
     */
    public void setOperativeAction(OperativeType operativeType, OperativeActionType operativeActionType) {
        this.operativeType = operativeType;
        this.operativeActionType = operativeActionType;
    }

    /**
     * Hands a new access token on to the managers. The patient stays the one the screen started
     * with.
     */
    public void setCredentials(String token, long patientId) {
        this.token = token;
        if (managersProvider != null) {
            managersProvider.setCredentials(token);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The dependencies come from the plugin's arguments, as VideoMeasurementImpl builds them,
        // and must be set before the base class makes the dialog manager and error handler.
        IWeightManager.bind(getActivity(), iWeightSdkKey, iWeightSdkSecret);
        ManagersProvider managers = ManagersProvider.createProvider(getActivity(), urlBase, token, correlationId, clientId, permissionsDelegate);
        setDependencies(measurementDelegate, new UseCaseProvider(getActivity().getApplicationContext(), managers),
                new UseCaseHandler(getActivity().getLoaderManager()), managers);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, parent, savedInstanceState);
        ((ViewGroup) rootView.getParent()).addView(view);
        initialized = true;
        return view;
    }

    /**
     * Takes the view off the web view's parent; the plugin then removes the fragment.
     */
    public void destroy() {
        initialized = false;
        View view = getView();
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        IWeightManager.unBind();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_measurement;
    }

    @Override
    protected UseCaseCallback[] initCallbacks() {
        getConfigurationDevicesUseCaseCallback = new GetConfigurationDevicesUseCaseCallbackImpl(this, genericErrorHandler);
        getSessionUserUseCaseCallback = new GetSessionUserUseCaseCallbackImpl(this, genericErrorHandler);
        return new UseCaseCallback[]{getConfigurationDevicesUseCaseCallback, getSessionUserUseCaseCallback};
    }

    @Override
    public void prepareView() {
        if (logo != 0) {
            logoImageView.setImageResource(logo);
        }
        if (mainColor != null) {
            toolbarRelativelayout.setBackgroundColor(mainColor);
        }
        toolbarButtonsLinearlayout.removeAllViews();
        if (patientDataLists != null) {
            for (String action : patientDataLists) {
                addToolbarButton(ToolbarMenuType.findByAction(action));
            }
        }
    }

    private void addToolbarButton(ToolbarMenuType type) {
        TextView button = new TextView(getActivity());
        button.setText(type.getText(getActivity()));
        button.setTextColor(getColor(R.color.measurement_toolbar_text));
        button.setGravity(Gravity.CENTER);
        button.setCompoundDrawablesWithIntrinsicBounds(0, type.getDrawableIcon(), 0, 0);
        button.setPadding(12, 0, 12, 0);
        button.setOnClickListener(v -> delegate.onButtonClick(type.getAction()));
        toolbarButtonsLinearlayout.addView(button, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void loadViewData() {
        if (findFragment(R.id.container_frame_menu_relativelayout) == null) {
            LoggedMenuViewController menu = LoggedMenuFactory.getMenu(getActivity(), null);
            menu.setDependencies(delegate, useCaseProvider, useCaseHandler, managersProvider);
            replaceFragment(R.id.container_frame_menu_relativelayout, menu, false, false, null);
        }
        showLoading();
        useCaseHandler.execute(getConfigurationDevicesUseCaseCallback);
    }

    /**
     * Until the device menu shows, the device list is what failed; after, the patient's picture.
     */
    @Override
    public void retryUseCase() {
        super.retryUseCase();
        if (findFragment() == null) {
            showLoading();
            useCaseHandler.retryUseCase(getConfigurationDevicesUseCaseCallback);
        } else {
            useCaseHandler.retryUseCase(getSessionUserUseCaseCallback);
        }
    }

    @Override
    public void showLoading() {
        dialogManager.showLoadingFragment();
    }

    @Override
    public void hideLoading() {
        dialogManager.hideLoadingFragment();
    }

    private void showMenu() {
        replaceFragment(TakeCareMenuViewController.newInstance(devices, operativeType, operativeActionType));
        // A preset device opens once; back from it shows the plain menu.
        operativeType = null;
        operativeActionType = null;
    }

    /**
     * UI
     */

    @OnClick(R2.id.container_frame_back_button)
    void onbackClicked() {
        if (!onBackPressed()) {
            delegate.onClose();
        }
    }

    @OnClick(R2.id.container_frame_logo_imageview)
    void onLogoMenuClick() {
        onToggleMenu();
    }

    @OnClick(R2.id.container_frame_picture_circleimageview)
    void onPictureMenuClick() {
        onToggleMenu();
    }

    @OnClick(R2.id.container_frame_drawer_toggle_view)
    void onToggleMenuClick() {
        onToggleMenu();
    }

    // region TakeCareMenuViewController.Callback

    @Override
    public void operativeSelected(OperativeType operativeType, OperativeActionType operativeActionType) {
        replaceFragment(HowFeelContainerViewController.newInstance(false, operativeType, operativeActionType, newStethoscope), true);
    }

    /**
     * From the device menu, or from a device flow that has nothing left to go back to: the device
     * menu shows again.
     */
    @Override
    public void onBackPressed(OperativeType operativeType) {
        setFullScreen(false);
        if (!fragmentManager.popBackStackImmediate()) {
            showMenu();
        }
    }

    // endregion

    // region HowFeelContainerViewController.Callback

    @Override
    public void setFullScreen(boolean fullScreen) {
        // A device screen closing after this one's views are unbound (finish, the activity
        // destroyed) has no toolbar left to change.
        if (toolbarRelativelayout == null) {
            return;
        }
        toolbarRelativelayout.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        if (fullScreen) {
            menuRelativelayout.setVisibility(View.GONE);
        }
    }

    // endregion

    // region LoggedMenuViewController.Callback

    @Override
    public void onToggleMenu() {
        menuRelativelayout.setVisibility(menuRelativelayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onButtonClick(String action) {
        delegate.onButtonClick(action);
    }

    // endregion

    private class GetConfigurationDevicesUseCaseCallbackImpl extends UseCaseCallbackImpl<Void, GetConfigurationDevicesUseCase.OkOutput, String> {

        GetConfigurationDevicesUseCaseCallbackImpl(Fragment context, UseCaseCallback.ErrorHandler errorHandler) {
            super(context, errorHandler);
        }

        @Override
        public Loader<UseCaseResponse<GetConfigurationDevicesUseCase.OkOutput, String>> onCreateLoader(int id, Bundle args) {
            return useCaseProvider.getGetConfigurationUseCase();
        }

        @Override
        public void onSuccess(GetConfigurationDevicesUseCase.OkOutput response) {
            super.onSuccess(response);
            hideLoading();
            devices = response.getDevices();
            // The configured band wins over a stored choice; with neither band configured the
            // pressure flow asks for it.
            if (devices.contains(MedicalDeviceType.HEALTH_MONITOR_ARM)) {
                managersProvider.getSpManager().setPressureTypeBand(false);
            } else if (devices.contains(MedicalDeviceType.HEALTH_MONITOR_WRIST)) {
                managersProvider.getSpManager().setPressureTypeBand(true);
            } else {
                managersProvider.getSpManager().removePressureTypeBandWrist();
            }
            showMenu();
            useCaseHandler.execute(getSessionUserUseCaseCallback);
        }

        @Override
        public void onError(String error) {
            super.onError(error);
            hideLoading();
            genericErrorHandler.onGenericError();
        }
    }

    private class GetSessionUserUseCaseCallbackImpl extends UseCaseCallbackImpl<Void, GetSessionUserUseCase.OkOutput, Void> {

        GetSessionUserUseCaseCallbackImpl(Fragment context, UseCaseCallback.ErrorHandler errorHandler) {
            super(context, errorHandler);
        }

        @Override
        public Loader<UseCaseResponse<GetSessionUserUseCase.OkOutput, Void>> onCreateLoader(int id, Bundle args) {
            return new GetSessionUserUseCase(getActivity().getApplicationContext(), managersProvider);
        }

        @Override
        public void onSuccess(GetSessionUserUseCase.OkOutput response) {
            super.onSuccess(response);
            byte[] image = response.getUser().getUserImage();
            if (image != null && pictureCircleImageView != null) {
                pictureCircleImageView.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
            }
        }
    }
}
