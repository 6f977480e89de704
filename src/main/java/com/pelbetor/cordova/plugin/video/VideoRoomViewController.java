/*
 * Runs one video call over the root view from start to teardown. onCreateView lays the room's view
 * over the root view and then either starts the measurement delegate, whose permission chain calls
 * initVideo, or calls initVideo at once. initVideo fetches the token on OkHttp's thread and posts
 * connect to the main looper. connect builds the session, whose callbacks publish this device once
 * connected and subscribe to the first remote stream. The initialized flag is shared by all of
 * these: destroy clears it, so any answer still in flight when the room is torn down does nothing.
 */
package com.pelbetor.cordova.plugin.video;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.opentok.android.AudioDeviceManager;
import com.opentok.android.Connection;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;
import com.pelbetor.cordova.plugin.video.customs.CustomAudioDevice;
import com.pelbetor.cordova.plugin.video.customs.CustomAudioListener;
import com.pelbetor.cordova.plugin.video.customs.CustomVideoCapturer;
import com.pelbetor.cordova.plugin.video.customs.CustomVideoCapturerFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The video call room: a fragment without a container that lays its view over the given root view
 * (the Cordova web view). It asks baseUrl for the session's token (GET {baseUrl}token?session_id=…,
 * answered with {"token": "…"}), joins the session with the project's own capturer, shows the other
 * party when its stream arrives, switches the camera on the "change-camera" signal and hands every
 * other signal, permission and activity result to the measurement delegate. Call events go to the
 * VideoInterface. Its sound goes through CustomAudioDevice: the microphone, or the stethoscope's
 * while a recording runs.
 */
public class VideoRoomViewController extends Fragment implements Session.SessionListener, Session.SignalListener,
        PublisherKit.PublisherListener, SubscriberKit.CaptionsListener, CustomVideoCapturer.Callback {

    public static final String TAG = "Pelbetor.VideoRoom";
    public static final String SIGNAL_CHANGE_CAMERA = "change-camera";

    /**
     * Collects what the room needs before it is added. Only the fields set here are read, and only
     * from onCreateView on, so a room must come from build() and needs setRootView before its view
     * is created.
     */
    public static class Builder {
        private final Activity activity;
        private final String baseUrl;
        private final String apiKey;
        private final String sessionId;
        private final VideoInterface videoInterface;
        /**
         * Must be attached to a parent: onCreateView adds the room's view to that parent, not to
         * the fragment's container.
         */
        private View rootView;
        private Drawable appLogo;
        /**
         * A Boolean, not a boolean, so a null can be passed in; onStreamReceived treats null as
         * false.
         */
        private Boolean subtitles = false;
        private String badInternetConnectionText;
        /**
         * Optional. With none, the room starts the call itself; with one, the delegate's
         * permission chain starts it.
         */
        private VideoMeasureInterface videoMeasureInterface;

        public Builder(Activity activity, String baseUrl, String apiKey, String sessionId, VideoInterface videoInterface) {
            this.activity = activity;
            this.baseUrl = baseUrl;
            this.apiKey = apiKey;
            this.sessionId = sessionId;
            this.videoInterface = videoInterface;
        }

        public Builder setRootView(View rootView) {
            this.rootView = rootView;
            return this;
        }

        public Builder setAppLogo(Drawable appLogo) {
            this.appLogo = appLogo;
            return this;
        }

        public Builder setSubtitles(Boolean subtitles) {
            this.subtitles = subtitles;
            return this;
        }

        public Builder setBadInternetConnectionText(String badInternetConnectionText) {
            this.badInternetConnectionText = badInternetConnectionText;
            return this;
        }

        public Builder setVideoMeasureInterface(VideoMeasureInterface videoMeasureInterface) {
            this.videoMeasureInterface = videoMeasureInterface;
            return this;
        }

        public VideoRoomViewController build() {
            VideoRoomViewController room = new VideoRoomViewController();
            room.builder = this;
            return room;
        }
    }

    /** True from the moment the room lays its view over the root view until destroy. */
    public boolean initialized = false;

    /**
     * Null unless the room came from Builder.build(); every lifecycle method reads it without
     * checking.
     */
    private Builder builder;
    /**
     * Obtained once in onCreateView; stays null when no measure interface was given, and every use
     * checks for that.
     */
    private VideoMeasurementInterface delegate;
    private Session session;
    private Publisher publisher;
    private Subscriber subscriber;
    private CustomVideoCapturer capturer;
    /**
     * One per room, registered with the SDK in connect just before the session is built. The
     * stethoscope listener feeds its samples into it.
     */
    private final CustomAudioDevice audioDevice = new CustomAudioDevice();
    /**
     * Non-null from the moment the request is sent, so initVideo does not ask twice. It is never
     * cleared, so a failed request is not sent again.
     */
    private Call tokenCall;
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Kept apart from the publisher so a mute chosen before the session connects is applied in
     * onConnected.
     */
    private boolean muted = false;

    private View roomView;
    private FrameLayout publisherFrame;
    private FrameLayout subscriberFrame;
    private ImageView appLogoView;
    private View muteButton;
    private TextView offlineBanner;
    private TextView subtitlesView;
    private View homeDoctorView;
    private View homeDoctorIndicator;
    private TextView homeDoctorValue;

    private enum HomeDoctorState { HIDDEN, CONNECTING, CONNECTED }
    private HomeDoctorState homeDoctorState = HomeDoctorState.HIDDEN;

    /**
     * Switches the call's sound to the stethoscope while it records and back to the microphone
     * when it stops.
     */
    private final CustomAudioListener audioListener = new CustomAudioListener() {
        @Override
        public void onAudioRecordStart() {
            audioDevice.setStethoscope(true);
        }

        @Override
        public void onAudioRecordRead(byte[] data, int bytesPerSample, int channels, int sampleRate) {
            // bytesPerSample is not passed on: the audio device reads the bytes as 16-bit samples.
            audioDevice.writeStethoscope(data, channels, sampleRate);
        }

        @Override
        public void onAudioRecordFinish() {
            audioDevice.setStethoscope(false);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the parent so the parent's layout params apply, then added by hand,
        // since attachToRoot is false.
        ViewGroup over = (ViewGroup) builder.rootView.getParent();
        roomView = inflater.inflate(R.layout.video_room, over, false);
        over.addView(roomView);

        publisherFrame = roomView.findViewById(R.id.video_publisher_frame);
        subscriberFrame = roomView.findViewById(R.id.video_subscriber_frame);
        appLogoView = roomView.findViewById(R.id.video_app_logo);
        muteButton = roomView.findViewById(R.id.video_mute_button);
        offlineBanner = roomView.findViewById(R.id.video_offline_banner);
        subtitlesView = roomView.findViewById(R.id.video_subtitles);
        homeDoctorView = roomView.findViewById(R.id.video_home_doctor);
        homeDoctorIndicator = roomView.findViewById(R.id.video_home_doctor_indicator);
        homeDoctorValue = roomView.findViewById(R.id.video_home_doctor_value);

        appLogoView.setImageDrawable(builder.appLogo);
        offlineBanner.setText(builder.badInternetConnectionText);
        roomView.findViewById(R.id.video_hangup_button).setOnClickListener(v -> builder.videoInterface.onHangupButtonPush());
        // Toggles from the stored state, so the first tap mutes.
        muteButton.setOnClickListener(v -> muteAudio(!muted));
        roomView.findViewById(R.id.video_camera_button).setOnClickListener(v -> {
            if (publisher != null) {
                publisher.cycleCamera();
            }
        });
        // Registered before initialized is set; destroy unregisters it.
        listenToNetwork();
        initialized = true;

        if (builder.videoMeasureInterface != null) {
            // Asked for here and not in the builder, so the measure interface can build the
            // delegate around a room that already exists.
            delegate = builder.videoMeasureInterface.getMeasurementDelegate();
        }
        // The delegate's permission chain (camera, audio, Bluetooth) ends in initVideo.
        if (delegate != null) {
            delegate.loadViewData();
            delegate.checkPermisions();
        } else {
            initVideo();
        }
        return roomView;
    }

    /** Asks for the session's token and joins the session with it; once only. */
    public void initVideo() {
        // Returns early when the room is destroyed or not yet created, when a session exists, or
        // when a token request has already been sent.
        if (!initialized || session != null || tokenCall != null) {
            return;
        }
        // A null base becomes empty, giving the relative "/token", which HttpUrl.parse rejects, so
        // the call ends with an error. A base ending in api and one ending in api/ both give
        // api/token.
        String base = builder.baseUrl == null ? "" : builder.baseUrl;
        HttpUrl url = HttpUrl.parse(base.endsWith("/") ? base + "token" : base + "/token");
        if (url == null) {
            Log.e(TAG, "No token URL from " + builder.baseUrl);
            builder.videoInterface.onVideoCallEndWithError();
            return;
        }
        Request request = new Request.Builder()
                .url(url.newBuilder().addQueryParameter("session_id", builder.sessionId).build())
                .header("Accept", "application/json")
                .build();
        tokenCall = new OkHttpClient().newCall(request);
        tokenCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Token request failed", e);
                // Runs on OkHttp's thread. connect(null) reports the error from the main thread,
                // and a cancel from destroy arrives here too, where connect's initialized check
                // drops it.
                onMain(() -> connect(null));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String token = null;
                // Closes the body whatever happens. optString gives null when the answer has no
                // token field.
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        token = new JSONObject(body.string()).optString("token", null);
                    }
                } catch (IOException | JSONException e) {
                    Log.e(TAG, "Token answer unreadable", e);
                }
                // Copied into an effectively final local so the lambda can capture it.
                String received = token;
                onMain(() -> connect(received));
            }
        });
    }

    private void connect(String token) {
        // The token answer can arrive after destroy; the room then neither builds a session nor
        // reports an error.
        if (!initialized) {
            return;
        }
        // Covers a failed request, an unsuccessful status, an unreadable body and a missing or
        // empty token alike.
        if (TextUtils.isEmpty(token)) {
            builder.videoInterface.onVideoCallEndWithError();
            return;
        }
        AudioDeviceManager.setAudioDevice(audioDevice);
        session = new Session.Builder(builder.activity, builder.apiKey, builder.sessionId).build();
        session.setSessionListener(this);
        session.setSignalListener(this);
        if (delegate != null) {
            // The delegate gets the session before it connects so it can send signals once it is
            // up.
            delegate.setSession(session);
        }
        session.connect(token);
    }

    @Override
    public void onConnected(Session session) {
        // The capturer and publisher are built only once the session is connected; the camera
        // button does nothing until then.
        capturer = CustomVideoCapturerFactory.get(builder.activity, Publisher.CameraCaptureResolution.MEDIUM,
                Publisher.CameraCaptureFrameRate.FPS_30, this);
        publisher = new Publisher.Builder(builder.activity).capturer(capturer).build();
        publisher.setPublisherListener(this);
        // Applies a mute chosen before connection.
        publisher.setPublishAudio(!muted);
        publisherFrame.addView(publisher.getView());
        session.publish(publisher);
        if (delegate != null) {
            delegate.setSessionConnected(true);
            // Tells the delegate whether a USB camera is present, e.g. a count of 1 gives true.
            delegate.sendCamerasInfo(capturer.getUsbDeviceCount() > 0);
        }
    }

    @Override
    public void onDisconnected(Session session) {
        if (delegate != null) {
            delegate.setSessionConnected(false);
        }
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        // Only the first remote stream is shown; later streams are ignored while it lasts.
        if (subscriber != null) {
            return;
        }
        subscriber = new Subscriber.Builder(builder.activity, stream).build();
        subscriber.setSubscribeToCaptions(builder.subtitles != null && builder.subtitles);
        subscriber.setCaptionsListener(this);
        subscriberFrame.addView(subscriber.getView());
        // The logo fills the subscriber's place until a stream is shown, and again after it drops.
        appLogoView.setVisibility(View.GONE);
        session.subscribe(subscriber);
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        // Compared by identity, so only the subscribed stream's drop tears the view down.
        if (subscriber == null || subscriber.getStream() != stream) {
            return;
        }
        subscriberFrame.removeView(subscriber.getView());
        subscriber.destroy();
        subscriber = null;
        appLogoView.setVisibility(View.VISIBLE);
        subtitlesView.setVisibility(View.GONE);
        // The host decides what the other party leaving means; the container ends the call.
        builder.videoInterface.onSubscriberDisconnect();
    }

    @Override
    public void onError(Session session, OpentokError error) {
        Log.e(TAG, "Session error: " + error);
        if (delegate != null) {
            delegate.setSessionConnected(false);
        }
        // Every session error ends the call; no reconnection is tried.
        builder.videoInterface.onVideoCallEndWithError();
    }

    @Override
    public void onSignalReceived(Session session, String type, String data, Connection connection) {
        Log.i(TAG, "Signal " + type + " " + data);
        if (SIGNAL_CHANGE_CAMERA.equals(type)) {
            changeCamera();
        } else if (delegate != null) {
            // Only the type goes to the delegate; the data is logged and dropped.
            delegate.onSignalReceived(type);
        }
    }

    /**
     * Between the front and the USB camera. Without a USB camera, or when its permission is refused
     * (onCancelUSBDevice), the doctor is told the change failed.
     */
    private void changeCamera() {
        // A change is tried only when a USB camera is attached.
        if (capturer != null && capturer.getUsbDeviceCount() > 0) {
            capturer.changeCamera();
        } else if (delegate != null) {
            delegate.sendCameraChangedFail();
        }
    }

    @Override
    public void onStreamCreated(PublisherKit publisher, Stream stream) {
        // Fires when this device's stream is published in the session.
        builder.videoInterface.onPublisherConnected();
    }

    @Override
    public void onStreamDestroyed(PublisherKit publisher, Stream stream) {
    }

    @Override
    public void onError(PublisherKit publisher, OpentokError error) {
        Log.e(TAG, "Publisher error: " + error);
        builder.videoInterface.onVideoCallEndWithError();
    }

    @Override
    public void onCaptionText(SubscriberKit subscriber, String text, boolean isFinal) {
        // An empty caption hides the band rather than showing it blank.
        subtitlesView.setText(text);
        subtitlesView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onAttachUSBDevice() {
        // Attach, connect and detach all resend the camera info, so the doctor's view of the USB
        // camera stays current.
        sendCamerasInfo();
    }

    @Override
    public void onConnectUSBDevice() {
        sendCamerasInfo();
    }

    @Override
    public void onDettachUSBDevice() {
        sendCamerasInfo();
    }

    @Override
    public void onCancelUSBDevice() {
        if (delegate != null) {
            delegate.sendCameraChangedFail();
        }
    }

    private void sendCamerasInfo() {
        // Sends only once the session is connected, since that is when the signal can go out;
        // earlier changes are covered by onConnected.
        if (delegate != null && capturer != null && session != null && session.getConnection() != null) {
            delegate.sendCamerasInfo(capturer.getUsbDeviceCount() > 0);
        }
    }

    /** Stops or restarts sending this device's microphone; the mute button shows the state. */
    public void muteAudio(boolean mute) {
        // Stored first so onConnected can apply it if the publisher does not exist yet.
        muted = mute;
        if (publisher != null) {
            publisher.setPublishAudio(!mute);
        }
        if (muteButton != null) {
            muteButton.setActivated(mute);
        }
    }

    /** The stethoscope's recording: the call carries its sound in place of the microphone's while it records. */
    public CustomAudioListener getAudioListener() {
        // The same listener for the room's whole life; it writes into this room's audio device.
        return audioListener;
    }

    /**
     * Blinks the measuring device's indicator while it connects: show turns it on or off. Returns
     * whether it is still connecting, so the caller goes on blinking.
     */
    public boolean showConnectingHomeDoctor(boolean show) {
        // Example: from HIDDEN with show true, the state becomes CONNECTING and the value and
        // indicator are reset. Later calls with false and true hide and show the indicator and
        // return true. After showConnectedHomeDoctor(true) the state is CONNECTED and every call
        // returns false without touching the indicator. From HIDDEN with show false, nothing is
        // shown and it returns false.
        if (homeDoctorState == HomeDoctorState.HIDDEN && show) {
            homeDoctorState = HomeDoctorState.CONNECTING;
            homeDoctorValue.setText("");
            homeDoctorIndicator.setSelected(false);
            homeDoctorIndicator.setActivated(false);
            homeDoctorView.setVisibility(View.VISIBLE);
        }
        if (homeDoctorState != HomeDoctorState.CONNECTING) {
            return false;
        }
        homeDoctorIndicator.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        return true;
    }

    /** The device is connected and measures. */
    public void onConnected() {
        // Marks the device connected, which stops the blinking, then clears the value for the
        // coming reading.
        showConnectedHomeDoctor(true);
        showMeasuringHomeDoctor(true);
    }

    /** Shows the device as connected, or hides the indicator and its value. */
    public void showConnectedHomeDoctor(boolean show) {
        homeDoctorState = show ? HomeDoctorState.CONNECTED : HomeDoctorState.HIDDEN;
        // Forced visible because the blinking may have left it invisible.
        homeDoctorIndicator.setVisibility(View.VISIBLE);
        homeDoctorIndicator.setSelected(show);
        homeDoctorView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showMeasuringHomeDoctor(boolean measuring) {
        // Activated marks measuring, selected marks connected, and the layout shows the two apart.
        // Starting a measurement clears the last value.
        homeDoctorIndicator.setActivated(measuring);
        if (measuring) {
            homeDoctorValue.setText("");
        }
    }

    public void showHomeDoctorValue(String value) {
        homeDoctorValue.setText(value);
    }

    /** Leaves the session and takes the room's view off the root view. */
    public void destroy() {
        // Cleared first, so token answers and connect calls still on the way return without
        // acting.
        initialized = false;
        if (tokenCall != null) {
            tokenCall.cancel();
        }
        // Nulled after unregistering, so a second destroy does not unregister it twice.
        if (networkCallback != null) {
            ((ConnectivityManager) builder.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
        if (session != null) {
            // Disconnects before the subscriber and publisher are destroyed. The session field is
            // not cleared, so a later initVideo still returns early.
            session.disconnect();
        }
        if (subscriber != null) {
            subscriber.destroy();
            subscriber = null;
        }
        if (publisher != null) {
            publisher.destroy();
            publisher = null;
        }
        // Removes the view only while it has a parent, so repeated destroys are harmless here.
        if (roomView != null && roomView.getParent() != null) {
            ((ViewGroup) roomView.getParent()).removeView(roomView);
        }
    }

    @Override
    public void onPause() {
        // Forwards the lifecycle to the session so the SDK can pause and resume its media with the
        // screen.
        super.onPause();
        if (session != null) {
            session.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (session != null) {
            session.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        // Both this and the container's own teardown call destroy; the null checks above keep the
        // second call light.
        destroy();
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results of requests made through this fragment's requestPermissions come here and go on
        // to the delegate, which continues its chain.
        if (delegate != null) {
            delegate.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (delegate != null) {
            delegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The offline banner shows while the device has no network. */
    private void listenToNetwork() {
        // The callbacks run on a connectivity thread, so the banner is changed through the main
        // looper. Registering as the default network callback calls onAvailable at once when a
        // network is up.
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                onMain(() -> offlineBanner.setVisibility(View.GONE));
            }

            @Override
            public void onLost(Network network) {
                onMain(() -> offlineBanner.setVisibility(View.VISIBLE));
            }
        };
        ((ConnectivityManager) builder.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).registerDefaultNetworkCallback(networkCallback);
    }

    private void onMain(Runnable runnable) {
        // Posted even when already on the main thread, so the runnable always runs after the
        // current work.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
