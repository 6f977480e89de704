/*
 * Cordova plugin that shows a video room as a fragment over the app's web view. The "start" action
 * reads nine positional arguments and builds a VideoRoomViewController. On Android M and later it
 * first asks for internet, camera and microphone permission, and doStart then adds the fragment.
 * "finish" removes the fragment, "setCredentials" refreshes the token, and any other action goes
 * to the parent plugin. accessToken, userId and expiresAt are shared by start, setCredentials and
 * the measurement delegate, which is created lazily. Events from the controller and the delegate
 * reach JavaScript through trigger under fixed names.
 */
package com.pelbetor.cordova.plugin.videoroom;

import android.Manifest;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.pelbetor.cordova.plugin.ConfigUtils;
import com.pelbetor.cordova.plugin.PelbetorCDVPlugin;
import com.pelbetor.cordova.plugin.PermissionsInterface;
import com.pelbetor.cordova.plugin.video.VideoInterface;
import com.pelbetor.cordova.plugin.video.VideoMeasureInterface;
import com.pelbetor.cordova.plugin.video.VideoMeasurementInterface;
import com.pelbetor.cordova.plugin.video.VideoRoomViewController;
import com.pelbetor.videoconsultamedica.R;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;

public class VideoRoomCDVPlugin extends PelbetorCDVPlugin implements VideoInterface, TokenInterface, PermissionsInterface, VideoMeasureInterface {

    public static final String TAG = "Pelbetor.VRCDVPlugin";

    /**
     * Marks the plugin's own permission request, to tell it apart from the requests the controller
     * makes.
     */
    private static final int REQUEST_PERMISSION_VIDEO_ROOM = 10000;
    private static final String perms[] = {
            Manifest.permission.INTERNET,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Null before start and again after finishVideoRoom.
     */
    VideoRoomViewController videoRoomController;
    /**
     * Built on the first getMeasurementDelegate call and dropped in finishVideoRoom.
     */
    VideoMeasurementInterface videoMeasurementImpl;

    /**
     * Set by start, replaced by setCredentials, and read when the delegate is built.
     */
    private String accessToken;
    private String userId;
    private Long expiresAt;

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        if (requestCode == REQUEST_PERMISSION_VIDEO_ROOM) {
            // Any answer to the room's own request adds the fragment; other request codes go to
            // the controller, which asked through requestPermissions below.
            doStart();
        } else if (videoRoomController != null) {
            videoRoomController.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {

        switch (action) {
            case "start":
                start(data, callbackContext);
                break;
            case "backPressed":
                backPressed(data, callbackContext);
                break;
            case "finish":
                finish(data, callbackContext);
                break;
            case "setCredentials":
                setCredentials(data, callbackContext);
                break;
            default:
                // Returning true marks the action as handled; unknown actions are left to the
                // parent plugin.
                return super.execute(action, data, callbackContext);
        }
        return true;
    }

    public void start(JSONArray data, CallbackContext callbackContext) throws JSONException {
        Log.i(TAG, "Start called");
        // A second start fails while the room is initialized; a controller that exists but is not
        // yet initialized is replaced by a new one.
        if (videoRoomController != null && videoRoomController.initialized) {
            callbackContext.error("VideocallRoom was already initialized");
            return;
        }

        Bundle params = new Bundle();

        // Arguments by index are 0 base URL, 1 API key, 2 session id, 3 bad-connection text, 4
        // subtitles flag, 5 token, 6 expiry, 7 user id and 8 client id; a missing one makes the
        // getter throw JSONException.
        String baseUrl = data.getString(0);
        String apiKey = data.getString(1);
        String sessionId = data.getString(2);
        String badInternetConnection = data.getString(3);
        // For example, 1 gives true and 0 gives false.
        Boolean subtitles = data.getInt(4) != 0;
        accessToken = data.getString(5);
        expiresAt = data.getLong(6);
        userId = data.getString(7);
        String clientId = data.getString(8);

        VideoRoomViewController.Builder builder = new VideoRoomViewController.Builder(
                cordova.getActivity(),
                baseUrl,
                apiKey,
                sessionId,
                this
        );

        builder.setRootView(webView.getView());
        builder.setAppLogo(cordova.getActivity().getDrawable(R.drawable.app_logo));
        builder.setSubtitles(subtitles);
        builder.setBadInternetConnectionText(badInternetConnection);
        builder.setVideoMeasureInterface(this);

        videoRoomController = builder.build();

        // Below M, permissions are granted at install time, so the room starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cordova.requestPermissions(this, REQUEST_PERMISSION_VIDEO_ROOM, perms);
        } else {
            doStart();
        }

        // Success is reported before the permission answer arrives or the fragment is added.
        callbackContext.success();
    }

    @Override
    public VideoMeasurementInterface getMeasurementDelegate() {
        // The delegate takes the token, user id and expiry current at this moment; later changes
        // reach it only through setCredentials.
        if (videoMeasurementImpl == null) {
            videoMeasurementImpl = new VideoMeasurementImpl(
                    videoRoomController,
                    ConfigUtils.getUrlBase(cordova.getContext()),
                    accessToken,
                    userId,
                    ConfigUtils.getClientId(cordova.getContext()),
                    ConfigUtils.getIWeightApiKey(cordova.getContext()),
                    ConfigUtils.getIWeightApiSecret(cordova.getContext()),
                    !ConfigUtils.isTorlarel(cordova.getContext()),
                    expiresAt,
                    this,
                    this);
        }
        return videoMeasurementImpl;
    }

    public void finish(JSONArray data, CallbackContext callbackContext) throws JSONException {
        finishVideoRoom();

        callbackContext.success();
    }

    private void doStart() {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Fragment transactions run on the UI thread; commitAllowingStateLoss lets the
                // commit go through even after the activity has saved its state.
                FragmentTransaction transaction = cordova.getActivity().getFragmentManager().beginTransaction();
                transaction.add(videoRoomController, "VideoRoomViewController");
                transaction.commitAllowingStateLoss();
            }
        });
    }

    private void finishVideoRoom() {
        // The fields are cleared at once, so a start that follows sees no room, while this local
        // copy keeps the old controller for the removal on the UI thread.
        VideoRoomViewController videoRoomController = this.videoRoomController;
        this.videoRoomController = null;
        // Dropping the delegate makes the next getMeasurementDelegate build one around the new
        // controller.
        this.videoMeasurementImpl = null;

        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (videoRoomController != null) {
                    // The controller is destroyed before its fragment is removed.
                    videoRoomController.destroy();
                    FragmentTransaction transaction = cordova.getActivity().getFragmentManager().beginTransaction();
                    transaction.remove(videoRoomController);
                    transaction.commitAllowingStateLoss();
                }
            }
        });
    }

    public void setCredentials(JSONArray data, CallbackContext callbackContext) throws JSONException {
        Log.i(TAG, "SetCredentials called");
        // Credentials sent before a delegate exists are kept for when it is created.
        String token = data.getString(0);
        long expiration = data.getLong(1);
        accessToken = token;
        expiresAt = expiration;
        // Without a delegate, the new values are only stored.
        if (videoMeasurementImpl != null) {
            videoMeasurementImpl.setCredentials(token, expiration);
        }

        callbackContext.success();
    }

    public void backPressed(JSONArray data, CallbackContext callbackContext) throws JSONException {
        Log.i(TAG, "BackPressed called");

        // Only acknowledges the call.
        callbackContext.success();
    }

    @Override
    public void onAuthLost() {
        trigger("authLost");
    }

    @Override
    public void onHangupButtonPush() {
        trigger("hangupButtonPushed");
    }

    @Override
    public void onPublisherConnected() {
        trigger("publisherConnected");
    }

    @Override
    public void onVideoCallEndWithError() {
        // The room is torn down before JavaScript hears of the error.
        finishVideoRoom();
        trigger("videoCallEndWithError");
    }

    @Override
    public void onSubscriberDisconnect() {
        trigger("subscriberDisconnected");
    }

    @Override
    public void requestPermissions(int requestCode, String[] permissions) {
        // Requests go through Cordova with this plugin, so the answers come back in
        // onRequestPermissionResult.
        cordova.requestPermissions(this, requestCode, permissions);
    }

    @Override
    public boolean hasPermission(String permission) {
        return cordova.hasPermission(permission);
    }
}
