/*
 * Hosts the picked-up call. loadViewData builds the video room from this screen's arguments and
 * adds it as a fragment, and the room then calls back for its measurement delegate, its
 * permissions and its call events. getMeasurementDelegate rebuilds the delegate from the same
 * arguments around the room already created. The room's call events decide how the call ends: the
 * other party leaving ends it, a room failure ends it with an error, and the hang-up button goes
 * to the backend first. Every ending goes through finishVideoRoom before the host's callback is
 * told.
 */
package com.pelbetor.cordova.plugin.videoroom.container;

import android.app.Fragment;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import com.pelbetor.cordova.plugin.PermissionsInterface;
import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseViewController;
import com.pelbetor.cordova.plugin.logic.domain_objects.video_call.VideoCall;
import com.pelbetor.cordova.plugin.logic.rest.dto.video_calls.VideoCallDTO;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallbackImpl;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;
import com.pelbetor.cordova.plugin.video.VideoInterface;
import com.pelbetor.cordova.plugin.video.VideoMeasureInterface;
import com.pelbetor.cordova.plugin.video.VideoMeasurementInterface;
import com.pelbetor.cordova.plugin.video.VideoRoomViewController;
import com.pelbetor.cordova.plugin.videoroom.TokenInterface;
import com.pelbetor.cordova.plugin.videoroom.VideoMeasurementImpl;

/**
 * The call once picked up, in VideoActivity: hosts the video room as VideoRoomCDVPlugin does in
 * the app's page, and answers the room's events itself. The hang-up button hangs the call up at
 * the backend; the call ends when the other party leaves, and ends with an error when the room
 * fails.
 */
public class VideoContainerViewController extends BaseViewController<VideoContainerViewController.Callback>
        implements VideoInterface, VideoMeasureInterface, PermissionsInterface, TokenInterface {

    /**
     * Argument keys, written by newInstance and read when the room and its delegate are built.
     */
    private static final String ARG_CALL_ID = "arg_call_id";
    private static final String ARG_BASE_URL = "arg_base_url";
    private static final String ARG_API_KEY = "arg_api_key";
    private static final String ARG_SESSION_ID = "arg_session_id";
    private static final String ARG_TOKEN = "arg_token";
    private static final String ARG_OFFLINE_TEXT = "arg_offline_text";
    private static final String ARG_SUBTITLES = "arg_subtitles";
    private static final String ARG_ACCESS_TOKEN = "arg_access_token";
    /**
     * Written only when given. getMeasurementDelegate reads it as an object, so a missing value
     * reaches the delegate as null rather than 0.
     */
    private static final String ARG_EXPIRES_AT = "arg_expires_at";
    private static final String ARG_USER_ID = "arg_user_id";
    private static final String ARG_CLIENT_ID = "arg_client_id";
    private static final String ARG_IWEIGHT_SDK_KEY = "arg_iweight_sdk_key";
    private static final String ARG_IWEIGHT_SDK_SECRET = "arg_iweight_sdk_secret";
    private static final String ARG_NEW_STETHOSCOPE = "arg_new_stethoscope";

    public interface Callback extends BaseCallback {
        void onVideoCallEnd();

        void onError();
    }

    private Drawable logo;
    private VideoRoomViewController videoRoomController;
    private HangUpCallback hangUpCallback;

    public static VideoContainerViewController newInstance(Callback callback, String callId, String baseURL, String apiKey,
                                                           String sessionId, String token, String offlineText, boolean subtitles,
                                                           String accessToken, Long expiresAt, String userId, String clientId,
                                                           String iweightSdkKey, String iweightSdkSecret, boolean newStethoscope) {
        VideoContainerViewController view = new VideoContainerViewController();
        Bundle args = new Bundle();
        args.putString(ARG_CALL_ID, callId);
        args.putString(ARG_BASE_URL, baseURL);
        args.putString(ARG_API_KEY, apiKey);
        args.putString(ARG_SESSION_ID, sessionId);
        args.putString(ARG_TOKEN, token);
        args.putString(ARG_OFFLINE_TEXT, offlineText);
        // The flags are stored as plain booleans, so a missing one reads back as false.
        args.putBoolean(ARG_SUBTITLES, subtitles);
        args.putString(ARG_ACCESS_TOKEN, accessToken);
        if (expiresAt != null) {
            args.putLong(ARG_EXPIRES_AT, expiresAt);
        }
        args.putString(ARG_USER_ID, userId);
        args.putString(ARG_CLIENT_ID, clientId);
        args.putString(ARG_IWEIGHT_SDK_KEY, iweightSdkKey);
        args.putString(ARG_IWEIGHT_SDK_SECRET, iweightSdkSecret);
        args.putBoolean(ARG_NEW_STETHOSCOPE, newStethoscope);
        view.setArguments(args);
        // The callback is set on the instance and is not in the arguments.
        view.setCallback(callback);
        return view;
    }

    public void setCustomUI(Drawable logo) {
        this.logo = logo;
    }

    @Override
    protected int getContentView() {
        return R.layout.video_container;
    }

    @Override
    protected UseCaseCallback[] initCallbacks() {
        // The only use case here is hanging up.
        hangUpCallback = new HangUpCallback(this);
        return new UseCaseCallback[]{hangUpCallback};
    }

    /**
     * The room lays its view over the root view's parent, this screen's frame.
     */
    @Override
    protected void loadViewData() {
        // loadViewData can run more than once; the room is built and added only the first time.
        if (videoRoomController != null) {
            return;
        }
        Bundle args = getArguments();
        videoRoomController = new VideoRoomViewController.Builder(getActivity(), args.getString(ARG_BASE_URL),
                args.getString(ARG_API_KEY), args.getString(ARG_SESSION_ID), this)
                .setRootView(mainView.findViewById(R.id.video_container_root))
                .setAppLogo(logo)
                .setSubtitles(args.getBoolean(ARG_SUBTITLES))
                .setBadInternetConnectionText(args.getString(ARG_OFFLINE_TEXT))
                .setVideoMeasureInterface(this)
                .build();
        // Adding the fragment makes it create its view, which lays the room over the root's parent
        // and then asks for the delegate. Allowing state loss means the add can go through even
        // after the state is saved.
        fragmentManager.beginTransaction().add(videoRoomController, "VideoRoomViewController").commitAllowingStateLoss();
    }

    /**
     * The in-call measurements, built from this screen's arguments as the plugin builds them.
     */
    @Override
    public VideoMeasurementInterface getMeasurementDelegate() {
        Bundle args = getArguments();
        // videoRoomController is already set when the room asks for this, since the field is
        // assigned before the fragment is added.
        return new VideoMeasurementImpl(videoRoomController, args.getString(ARG_BASE_URL), args.getString(ARG_ACCESS_TOKEN),
                args.getString(ARG_USER_ID), args.getString(ARG_CLIENT_ID), args.getString(ARG_IWEIGHT_SDK_KEY),
                args.getString(ARG_IWEIGHT_SDK_SECRET), args.getBoolean(ARG_NEW_STETHOSCOPE), (Long) args.get(ARG_EXPIRES_AT), this, this);
    }

    /** Permission requests go through the room, whose results reach the delegate. */
    @Override
    public void requestPermissions(int requestCode, String[] permissions) {
        // Sent through the room fragment so the result reaches its onRequestPermissionsResult and
        // then the delegate. Note the SDK's argument order, permissions before code.
        videoRoomController.requestPermissions(permissions, requestCode);
    }

    @Override
    public boolean hasPermission(String permission) {
        // Checked against the activity, so a permission granted earlier skips the request.
        return getActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onAuthLost() {
        Log.d(LOG_TAG, "onAuthLost");
    }

    @Override
    public void onDestroy() {
        // Ends the room with the screen, even if the call has not ended.
        finishVideoRoom();
        super.onDestroy();
    }

    private void finishVideoRoom() {
        if (videoRoomController != null) {
            // Nulled so later endings do not destroy the room again.
            videoRoomController.destroy();
            videoRoomController = null;
        }
    }

    //region VideoInterface
    @Override
    public void onPublisherConnected() {
        Log.d(LOG_TAG, "onPublisherConnected");
    }

    @Override
    public void onSubscriberDisconnect() {
        // The other party leaving ends the call normally.
        finishVideoRoom();
        callback.onVideoCallEnd();
    }

    @Override
    public void onVideoCallEndWithError() {
        finishVideoRoom();
        // Every room failure, the token request included, reaches the host as onError.
        callback.onError();
    }

    @Override
    public void onHangupButtonPush() {
        // The backend is asked to hang up; the room stays open until the answer arrives.
        VideoCall videoCall = VideoCall.createFromDTO(new VideoCallDTO(getArguments().getString(ARG_CALL_ID)));
        useCaseHandler.execute(hangUpCallback.setRequestValues(videoCall));
    }
    //endregion

    /**
     * The call ends on this side whatever the backend answers to the hang-up.
     */
    private class HangUpCallback extends UseCaseCallbackImpl<VideoCall, VideoCall, String> {

        HangUpCallback(Fragment context) {
            // No error handler: errors reach onLoadFinished like successes do.
            super(context, null);
        }

        @Override
        public Loader<UseCaseResponse<VideoCall, String>> onCreateLoader(int id, Bundle args) {
            return useCaseProvider.getVideoCallHangUpUseCase(request);
        }

        @Override
        public void onLoadFinished(Loader<UseCaseResponse<VideoCall, String>> loader, UseCaseResponse<VideoCall, String> response) {
            // Ends the call on this side after any answer, success or failure.
            super.onLoadFinished(loader, response);
            finishVideoRoom();
            callback.onVideoCallEnd();
        }
    }
}
