/*
 * Runs a screen for a USB otoscope camera. When the view loads it walks the camera permission
 * flow, and once the permission is granted it starts the shared UVCCameraHelper on the texture
 * view so a live preview appears. Tapping the capture button writes a frame to otoscope.bmp in the
 * app files folder, decodes it on the main thread and shows it in a save panel. Saving passes the
 * held bitmap to the otoscope use case through the use-case handler. The fragment's onStart,
 * onStop and onDestroy are forwarded to the camera helper, and the back, close, cancel and dismiss
 * paths switch off full screen and return home.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.otoscope.measuring;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseViewController;
import com.pelbetor.cordova.plugin.logic.managers.PermissionsManager;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallbackImpl;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;
import com.pelbetor.cordova.plugin.logic.utils.AppUtils;
import com.pelbetor.cordova.plugin.logic.utils.BitmapUtil;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.measuring.MeasuringLoadingDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.MeasureTutorialDialogFragment;
import com.jiangdg.usbcamera.UVCCameraHelper;
import com.serenegiant.widget.UVCCameraTextureView;

import java.io.File;
import java.util.Collection;

/**
 * Implements permission results, tutorial completion and loading-dialog cancel on top of the base
 * controller, so all of them land here and share the dialog tags below.
 */
public class OtoscopeMeasuringViewController extends BaseViewController<OtoscopeMeasuringViewController.Callback> implements PermissionsManager.PermissionsCallback, MeasureTutorialDialogFragment.Callback, MeasuringLoadingDialogFragment.Callback  {

    /**
     * Tags passed to dialogManager.showDialog; the generic dialog click overrides switch on them
     * to tell which dialog a button press came from.
     */
    private static final String CAMERA_DIALOG = "camera_permissions_dialog";
    public static final String CAMERA_USB_BUG_DIALOG = "camera_usb_bug_dialog";
    private static final String NEVER_ASK_CAMERA_DIALOG = "never_ask_camera_dialog";
    /**
     * Last captured frame exactly as decoded from the file, never the rotated preview copy;
     * onSaveClick sends it to the use case, and a cancel or a successful save sets it back to
     * null.
     */
    private Bitmap imageBitmap;

    @BindView(R.id.camera_view)
    public UVCCameraTextureView mTextureView;

    @BindView(R.id.camera_textview)
    public TextView mTextview;

    @BindView(R.id.homedoctor_button_take_imageview)
    public ImageView takePictureImageview;

    @BindView(R.id.otoscope_measuring_saved_imageview)
    public ImageView savePictureImageview;

    @BindView(R.id.otoscope_measuring_save_relativelayout)
    public RelativeLayout measuringSaveContainer;

    private PermissionsManager permissionsManager;
    /**
     * Obtained once in onCreate from UVCCameraHelper.getInstance(); the lifecycle overrides and
     * startConnect all act on this same instance.
     */
    private UVCCameraHelper mCameraHelper;


    /**
     * Assigned inside initCallbacks; onSaveClick dereferences it, so that registration must have
     * run before the save button is pressed.
     */
    private SetLastOtoscopeCallbackUseCaseImpl setLastMeasureUseCase;

    private boolean cameraConnected = false;

    private boolean onConfigurationChanged = false;

    /**
     * Navigation supplied by the host; each path in this class that calls goToHome first calls
     * setFullScreen(false) so the host leaves full screen.
     */
    public interface Callback extends BaseCallback {
        void setFullScreen(boolean isFullScreen);

        void goToHome();
        void goToTakeMeasure();
    }

    public OtoscopeMeasuringViewController() {
        // Requires empty public constructor
    }

    public static OtoscopeMeasuringViewController newInstance() {
        OtoscopeMeasuringViewController fragment = new OtoscopeMeasuringViewController();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The managers provider must already be set by the base class when onCreate runs, since
        // the permission checks started from loadViewData use this field.
        permissionsManager = this.managersProvider.getPermissionsManager();
        mCameraHelper = UVCCameraHelper.getInstance();
    }

    @Override
    protected void loadViewData() {
        super.loadViewData();
        connect();
        mainView.setKeepScreenOn(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(cameraConnected){
            onConfigurationChanged = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Camera helper start and stop follow the fragment's visible lifetime, and onDestroy
        // releases it.
        mCameraHelper.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Full screen is requested again on every resume and is undone in onDestroy, onBackPressed
        // and every return-home path.
        callback.setFullScreen(true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mCameraHelper.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        callback.setFullScreen(false);
        mCameraHelper.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        callback.setFullScreen(false);
        return super.onBackPressed();
    }

    /**
     * Shared entry point that restarts from the permission check; it is also called after
     * returning from the settings screen and after the tutorial asks to start measuring.
     */
    public void connect(){
        checkCameraPermisions();
    }

    @Override
    public void onCancelClicked() {
        callback.setFullScreen(false);
        callback.goToHome();
    }

    @Override
    public void onGenericDialogLeftClick(String TAG) {
        super.onGenericDialogLeftClick(TAG);
        switch (TAG){
            case CAMERA_DIALOG:
                break;
            case NEVER_ASK_CAMERA_DIALOG:
                break;
            default:
                break;
        }
        callback.setFullScreen(false);
        callback.goToHome();
    }

    @Override
    public void onGenericDialogRightClick(String TAG) {
        super.onGenericDialogRightClick(TAG);
        switch (TAG){
            case CAMERA_DIALOG:
                break;
            case NEVER_ASK_CAMERA_DIALOG:
                AppUtils.startAppDetailSettingsForResult(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        connect();
    }


    @Override
    public void onPermissionsRequested(int requestCode, Collection<String> grantedPermissions, Collection<String> deniedPermissions, Collection<String> neverAskAgainPermissions) {
        if(requestCode == PermissionsManager.CAMERA_PERMISSION_REQUEST_CODE){
            cameraPermissionResult(deniedPermissions, neverAskAgainPermissions);
        }
    }

    /**
     * Three outcomes: no request is needed and the permission is granted, so start the camera; no
     * request is needed but it is not granted, which is handled as permanently denied; otherwise
     * an explanation dialog comes first, and its button triggers the system request.
     */
    private void checkCameraPermisions(){
        if(!permissionsManager.isPermissionRequestRequired(Manifest.permission.CAMERA, this)){
            if(permissionsManager.isPermissionGranted(Manifest.permission.CAMERA)){
                startConnect();
            }else{
                showNeverAskAgainCameraDialog();
            }
        }else {
            showCameraPermissionsDialog();
        }
    }

    /**
     * A never-ask-again answer takes priority over a plain denial. Example: denied = {CAMERA} and
     * neverAsk = {} shows the denied dialog, whose accept button asks again; both empty means
     * granted, so the camera starts.
     */
    private void cameraPermissionResult(Collection<String> deniedPermissions, Collection<String> neverAskAgainPermissions) {
        if(!neverAskAgainPermissions.isEmpty()){
            showNeverAskAgainCameraDialog();
        }else if(deniedPermissions.isEmpty()){
            startConnect();
        }else {
            showCameraDeniedPermissionsDialog();
        }
    }

    private void showCameraPermissionsDialog(){
        dialogManager.showDialog(getString(R.string.camera_permission_required_title), getString(R.string.camera_permission_required_message), getString(R.string._accept), CAMERA_DIALOG);
    }

    private void showCameraDeniedPermissionsDialog(){
        // Reuses the CAMERA_DIALOG tag, so its single button runs the same permission request as
        // the first explanation dialog.
        dialogManager.showDialog(getString(R.string.camera_permission_required_title), getString(R.string.camera_permission_not_granted), getString(R.string._accept), CAMERA_DIALOG);
    }

    private void showNeverAskAgainCameraDialog(){
        // The only two-button dialog here: the left button (Cancel) goes home, and the right
        // button (Settings) opens the app settings.
        dialogManager.showDialog(getString(R.string.generic_error_title_permissions_denied), getString(R.string.camera_permission_not_granted_permanetly), getString(R.string._cancel), getString(R.string._settings), NEVER_ASK_CAMERA_DIALOG);
    }

    @Override
    public void onGenericDialogSingleClick(String TAG) {
        super.onGenericDialogSingleClick(TAG);
        switch (TAG){
            case CAMERA_DIALOG:
                permissionsManager.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, this, PermissionsManager.CAMERA_PERMISSION_REQUEST_CODE);
                break;
            case CAMERA_USB_BUG_DIALOG:
                callback.setFullScreen(false);
                callback.goToHome();
                break;
            default:
                break;
        }
    }

    @Override
    public void onGenericDialogCancelClick(String TAG) {
        // Dismissing any dialog, whatever its tag, leaves the screen.
        super.onGenericDialogCancelClick(TAG);
        switch (TAG){
            case CAMERA_DIALOG:
                break;
            case NEVER_ASK_CAMERA_DIALOG:
                break;
            case "Critical":
                break;
            default:
                break;
        }
        callback.setFullScreen(false);
        callback.goToHome();
    }

    @Override
    public void onTutorialFinish(boolean startMeasuring) {
        // The camera chain is restarted only when the tutorial reports that measuring should
        // start.
        if(startMeasuring) {
            connect();
        }
   }

    @OnClick(R.id.measure_home_title_text_view)
    void onBackClick() {
        callback.setFullScreen(false);
        callback.goToHome();
    }

    @OnClick(R.id.homedoctor_button_close_imageview)
    void onCloseClick() {
        callback.setFullScreen(false);
        callback.goToHome();
    }

    @OnClick(R.id.otoscope_measuring_save_button)
    void onSaveClick() {
        // The loading fragment stays up until the use-case callback's onSuccess or onError hides
        // it.
        dialogManager.showLoadingFragment(getString(R.string.measure_saving));
        useCaseHandler.execute(setLastMeasureUseCase.setRequestValues(imageBitmap));
    }

    @OnClick(R.id.otoscope_measuring_cancel_button)
    void onCancelClick() {
        // Drops the pending capture without saving; the preview keeps running for another shot.
        measuringSaveContainer.setVisibility(View.GONE);
        imageBitmap = null;
    }

    @OnClick(R.id.homedoctor_button_take_imageview)
    void onTakePictureClick(){
        // Every capture overwrites the same file. The result is handled through the main looper
        // because it touches views, and the guards skip it once the fragment is detached or unbind
        // has nulled the view fields.
        mCameraHelper.capturePicture(new File(getActivity().getFilesDir(), "otoscope.bmp").getAbsolutePath(), path -> {
            new Handler(Looper.getMainLooper()).post(()->{
               if(path!=null && isAdded() && savePictureImageview != null && measuringSaveContainer != null) {
                    imageBitmap = BitmapFactory.decodeFile(path, new BitmapFactory.Options());
                   if (imageBitmap != null) {
                       // Rotation is applied only to the displayed copy in portrait; imageBitmap,
                       // which gets saved, keeps the decoded orientation.
                       if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                           savePictureImageview.setImageBitmap(BitmapUtil.rotateBitmap(imageBitmap, 90));
                       }else{
                           savePictureImageview.setImageBitmap(imageBitmap);
                       }
                       measuringSaveContainer.setVisibility(View.VISIBLE);
                   }
               }
            });

         });
    }

    /**
     * Use-case callback typed as Bitmap request, no response body and String error, tied to this
     * fragment and the shared generic error handler.
     */
    private class SetLastOtoscopeCallbackUseCaseImpl extends UseCaseCallbackImpl<Bitmap, Void, String> {

        SetLastOtoscopeCallbackUseCaseImpl(Fragment context, UseCaseCallback.ErrorHandler errorHandler) {
            super(context, errorHandler);
        }

        @Override
        public Loader<UseCaseResponse<Void, String>> onCreateLoader(int id, Bundle args) {
            // Builds the loader from the request stored by setRequestValues in onSaveClick.
            return useCaseProvider.getSetOtoscopeUseCase(request);
        }

        @Override
        public void onSuccess(Void response) {
            super.onSuccess(response);
            // Both the base loading state and the dialog-manager loading fragment are hidden, then
            // the panel closes and the capture is released.
            hideLoading();
            dialogManager.hideLoadingFragment();
            measuringSaveContainer.setVisibility(View.GONE);
            imageBitmap = null;
        }

        @Override
        public void onError(String error) {
            // On failure the panel and imageBitmap are kept, so the user can press save again
            // after the error dialog.
            super.onError(error);
            hideLoading();
            dialogManager.hideLoadingFragment();
            dialogManager.showErrorDialog(error, "Error");
            Log.i(LOG_TAG, "SetLastOtoscopeUseCase onError " + error);
        }
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_otoscope_measuring;
    }

    @Override
    public void prepareView() {
        super.prepareView();
        // Looks the texture view up directly from mainView, in addition to the assignment made by
        // the view binding.
        mTextureView = mainView.findViewById(R.id.camera_view);
    }

    @Override
    protected UseCaseCallback[] initCallbacks() {
        // The assignment inside the array initialiser both stores the field and registers the
        // callback with the base class.
        return new UseCaseCallback[]{
                this.setLastMeasureUseCase = new SetLastOtoscopeCallbackUseCaseImpl(this, this.genericErrorHandler),

        };
    }

    private void startConnect() {
        // Runs only after the camera permission is confirmed. The listener methods check isAdded
        // and the views because preview events can arrive after the view has been torn down.
        mCameraHelper.init(getActivity(), mTextureView, new UVCCameraHelper.Listener() {
            @Override
            public void onStartPreview() {
                if(isAdded() && mTextview !=null && mTextureView !=null) {
                    mTextureView.setVisibility(View.GONE);
                    mTextureView.setVisibility(View.VISIBLE);
                    // The capture button is shown only while a preview is running.
                    takePictureImageview.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStopPreview() {
                if(isAdded() && mTextview !=null && mTextureView !=null) {
                    mTextureView.setVisibility(View.VISIBLE);
                    mTextureView.setVisibility(View.GONE);
                    // INVISIBLE keeps the capture button's layout space while it hides the button
                    // until the next preview starts.
                    takePictureImageview.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onCancel() {
                // When the helper reports a cancel, the screen is left as long as the fragment is
                // still attached.
                if(isAdded()){
                    callback.setFullScreen(false);
                    callback.goToHome();
                }
            }
        });
    }

    boolean tutorialShowed=false;
    public void showUSBCameraBug() {
        // Any open popup is dismissed first so the error dialog is not stacked on it; its accept
        // button returns home through onGenericDialogSingleClick.
        dialogManager.dismissPopUpFragment();
        dialogManager.showDialog(getString(R.string.otoscope_camera_bug_title), getString(R.string.otoscope_camera_bug_message), getString(R.string._accept), CAMERA_USB_BUG_DIALOG, R.drawable.android_logo_error);
    }

    private void showShortMsg(String msg) {
    }

}
