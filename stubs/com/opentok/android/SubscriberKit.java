package com.opentok.android;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the video service's subscriber: receives another party's stream. Session.subscribe
 * connects it while the stream is in the session; its view is a plain dark panel with the stream's
 * name; no video or audio is received. When it subscribes to captions, what the other party says
 * (Session.otherPartySays) reaches its CaptionsListener.
 */
public class SubscriberKit {

    public interface SubscriberListener {
        void onConnected(SubscriberKit subscriber);
        void onDisconnected(SubscriberKit subscriber);
        void onError(SubscriberKit subscriber, OpentokError error);
    }

    public interface CaptionsListener {
        void onCaptionText(SubscriberKit subscriber, String text, boolean isFinal);
    }

    private final Context context;
    private final Stream stream;
    private SubscriberListener subscriberListener;
    private View view;
    private boolean subscribeToAudio = true;
    private boolean subscribeToVideo = true;
    private boolean subscribeToCaptions = false;
    private CaptionsListener captionsListener;
    Session session;

    protected SubscriberKit(Context context, Stream stream) {
        this.context = context;
        this.stream = stream;
    }

    public void setSubscriberListener(SubscriberListener subscriberListener) {
        this.subscriberListener = subscriberListener;
    }

    SubscriberListener getSubscriberListener() {
        return subscriberListener;
    }

    public Stream getStream() {
        return stream;
    }

    public Session getSession() {
        return session;
    }

    public View getView() {
        if (view == null) {
            view = PublisherKit.label(context, stream.getName());
        }
        return view;
    }

    public void setSubscribeToAudio(boolean subscribeToAudio) {
        this.subscribeToAudio = subscribeToAudio;
    }

    public boolean getSubscribeToAudio() {
        return subscribeToAudio;
    }

    public void setSubscribeToVideo(boolean subscribeToVideo) {
        this.subscribeToVideo = subscribeToVideo;
    }

    public boolean getSubscribeToVideo() {
        return subscribeToVideo;
    }

    public void setSubscribeToCaptions(boolean subscribeToCaptions) {
        this.subscribeToCaptions = subscribeToCaptions;
    }

    public boolean getSubscribeToCaptions() {
        return subscribeToCaptions;
    }

    public void setCaptionsListener(CaptionsListener captionsListener) {
        this.captionsListener = captionsListener;
    }

    CaptionsListener getCaptionsListener() {
        return captionsListener;
    }

    public void destroy() {
        if (session != null) {
            session.unsubscribe(this);
        }
    }
}
