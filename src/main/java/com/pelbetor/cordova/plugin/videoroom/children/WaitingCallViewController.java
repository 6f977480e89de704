/*
 * Answers an incoming call through two use cases run by the base controller: picking it up or
 * hanging it up. Both are sent by call id only. The answer given in the arguments is acted on in
 * loadViewData; otherwise the Accept and Reject buttons set in prepareView start the same
 * requests. Each callback turns its result into one call on the host's Callback, and every kind of
 * failure becomes onError.
 */
package com.pelbetor.cordova.plugin.videoroom.children;

import android.app.Fragment;
import android.content.Loader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseViewController;
import com.pelbetor.cordova.plugin.logic.domain_objects.video_call.VideoCall;
import com.pelbetor.cordova.plugin.logic.rest.dto.video_calls.VideoCallDTO;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallbackImpl;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;

/**
 * The incoming call: the caller with Accept and Reject. Accept picks the call up and hands its
 * session on, Reject hangs it up, both through the video-call use cases. Opened with the answer
 * already given (the notification's Accept or Reject) it picks up or hangs up at once; with none
 * it waits for the buttons.
 */
public class WaitingCallViewController extends BaseViewController<WaitingCallViewController.Callback> {

    /**
     * Argument keys. The call id is the only thing sent to the backend; the caller is only shown.
     */
    private static final String ARG_BUTTON_RESULT = "arg_button_result";
    private static final String ARG_CALL_ID = "arg_call_id";
    private static final String ARG_CALLER = "arg_caller";

    public interface Callback extends BaseCallback {
        void onHangUp();

        /**
         * Both values come from the pick-up use case's result, not from the arguments.
         */
        void onPickUp(String sessionId, String token);

        void onError();
    }

    private Drawable logo;
    private Integer toolbarColor;
    /**
     * Created in initCallbacks and kept so pickUp and hangUp can hand them a request.
     */
    private PickUpCallback pickUpCallback;
    private HangUpCallback hangUpCallback;

    /**
     * @param buttonResult true: pick up now; false: hang up now; null: keep ringing.
     */
    public static WaitingCallViewController newInstance(Boolean buttonResult, String callId, String caller) {
        WaitingCallViewController view = new WaitingCallViewController();
        Bundle args = new Bundle();
        // A Bundle holds no null boolean, so a missing key stands for null; loadViewData tests
        // containsKey before reading it.
        if (buttonResult != null) {
            args.putBoolean(ARG_BUTTON_RESULT, buttonResult);
        }
        args.putString(ARG_CALL_ID, callId);
        args.putString(ARG_CALLER, caller);
        view.setArguments(args);
        return view;
    }

    public void setCustomUI(Drawable logo, Integer toolbarColor) {
        this.logo = logo;
        this.toolbarColor = toolbarColor;
    }

    @Override
    protected int getContentView() {
        return R.layout.waiting_call;
    }

    @Override
    protected UseCaseCallback[] initCallbacks() {
        // Unauthorized, no network and generic errors all end the same way, as onError.
        UseCaseCallback.ErrorHandler errorHandler = new UseCaseCallback.ErrorHandler() {
            @Override
            public void unauthorized() {
                callback.onError();
            }

            @Override
            public void onNetworkUnavailable() {
                callback.onError();
            }

            @Override
            public void onGenericError() {
                callback.onError();
            }
        };
        pickUpCallback = new PickUpCallback(this, errorHandler);
        hangUpCallback = new HangUpCallback(this, errorHandler);
        // Both callbacks are returned to the base controller.
        return new UseCaseCallback[]{pickUpCallback, hangUpCallback};
    }

    @Override
    public void prepareView() {
        ImageView logoView = mainView.findViewById(R.id.waiting_call_logo);
        logoView.setImageDrawable(logo);
        if (toolbarColor != null) {
            mainView.findViewById(R.id.waiting_call_toolbar).setBackgroundColor(toolbarColor);
        }
        ((TextView) mainView.findViewById(R.id.waiting_call_caller)).setText(getArguments().getString(ARG_CALLER));
        mainView.findViewById(R.id.waiting_call_accept).setOnClickListener(v -> pickUp());
        mainView.findViewById(R.id.waiting_call_reject).setOnClickListener(v -> hangUp());
    }

    @Override
    protected void loadViewData() {
        // Runs with no tap. A true answer picks the call up and a false one hangs it up, both as
        // if the matching button were pressed.
        if (getArguments().containsKey(ARG_BUTTON_RESULT)) {
            if (getArguments().getBoolean(ARG_BUTTON_RESULT)) {
                pickUp();
            } else {
                hangUp();
            }
        }
    }

    private VideoCall getVideoCall() {
        // The call is rebuilt from its id alone each time.
        return VideoCall.createFromDTO(new VideoCallDTO(getArguments().getString(ARG_CALL_ID)));
    }

    private void pickUp() {
        // setRequestValues hands back the callback itself, which is then given to the handler.
        useCaseHandler.execute(pickUpCallback.setRequestValues(getVideoCall()));
    }

    private void hangUp() {
        useCaseHandler.execute(hangUpCallback.setRequestValues(getVideoCall()));
    }

    private class PickUpCallback extends UseCaseCallbackImpl<VideoCall, VideoCall, String> {

        PickUpCallback(Fragment context, ErrorHandler errorHandler) {
            super(context, errorHandler);
        }

        @Override
        public Loader<UseCaseResponse<VideoCall, String>> onCreateLoader(int id, Bundle args) {
            return useCaseProvider.getVideoCallPickUpUseCase(request);
        }

        @Override
        public void onSuccess(VideoCall videoCall) {
            super.onSuccess(videoCall);
            // The host joins the video session with these.
            callback.onPickUp(videoCall.getSessionId(), videoCall.getToken());
        }

        @Override
        public void onError(String message) {
            super.onError(message);
            // Reports the error to the host after the base handling; the screen itself shows
            // nothing more.
            callback.onError();
        }
    }

    private class HangUpCallback extends UseCaseCallbackImpl<VideoCall, VideoCall, String> {

        HangUpCallback(Fragment context, ErrorHandler errorHandler) {
            super(context, errorHandler);
        }

        @Override
        public Loader<UseCaseResponse<VideoCall, String>> onCreateLoader(int id, Bundle args) {
            return useCaseProvider.getVideoCallHangUpUseCase(request);
        }

        @Override
        public void onSuccess(VideoCall videoCall) {
            super.onSuccess(videoCall);
            // Rejecting ends only after the backend has confirmed the hang-up.
            callback.onHangUp();
        }

        @Override
        public void onError(String message) {
            super.onError(message);
            callback.onError();
        }
    }
}
