package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the video service's publisher: sends this device's camera into a session. Session.publish
 * starts its capturer (init, startCapture) and unpublish, disconnect or destroy stop it; it counts
 * the frames the capturer provides and keeps the last one. Its view is a plain dark panel with the
 * publisher's name; no video is drawn or sent.
 */
public class PublisherKit {

    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);
        void onStreamDestroyed(PublisherKit publisher, Stream stream);
        void onError(PublisherKit publisher, OpentokError error);
    }

    /** One frame as the capturer provided it (a copy): bytes or ints, and metadata if any. */
    public static final class Frame {
        public final int format;
        public final int width;
        public final int height;
        public final int rotation;
        public final boolean mirror;
        public final byte[] bytes;
        public final int[] ints;
        public final byte[] metadata;

        Frame(int format, int width, int height, int rotation, boolean mirror, byte[] bytes, int[] ints, byte[] metadata) {
            this.format = format;
            this.width = width;
            this.height = height;
            this.rotation = rotation;
            this.mirror = mirror;
            this.bytes = bytes;
            this.ints = ints;
            this.metadata = metadata;
        }
    }

    private final Context context;
    private final String name;
    private final BaseVideoCapturer capturer;
    private PublisherListener publisherListener;
    private View view;
    private boolean publishAudio = true;
    private boolean publishVideo = true;
    Session session;
    Stream stream;
    private long frameCount = 0;
    private Frame lastFrame;

    protected PublisherKit(Context context, String name, BaseVideoCapturer capturer) {
        this.context = context;
        this.name = name;
        this.capturer = capturer;
    }

    public void setPublisherListener(PublisherListener publisherListener) {
        this.publisherListener = publisherListener;
    }

    PublisherListener getPublisherListener() {
        return publisherListener;
    }

    public View getView() {
        if (view == null) {
            view = label(context, name);
        }
        return view;
    }

    public String getName() {
        return name;
    }

    public BaseVideoCapturer getCapturer() {
        return capturer;
    }

    public Session getSession() {
        return session;
    }

    public Stream getStream() {
        return stream;
    }

    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
        if (stream != null) {
            stream.hasAudio = publishAudio;
        }
    }

    public boolean getPublishAudio() {
        return publishAudio;
    }

    public void setPublishVideo(boolean publishVideo) {
        this.publishVideo = publishVideo;
        if (stream != null) {
            stream.hasVideo = publishVideo;
        }
    }

    public boolean getPublishVideo() {
        return publishVideo;
    }

    /** Frames the capturer has provided since it was started by publishing. */
    public synchronized long getFrameCount() {
        return frameCount;
    }

    public synchronized Frame getLastFrame() {
        return lastFrame;
    }

    /** Leaves the session if still published, stops the capturer and destroys it. */
    public void destroy() {
        if (session != null) {
            session.unpublish(this);
        }
        if (capturer != null) {
            capturer.destroy();
        }
    }

    synchronized void frame(Frame frame) {
        frameCount++;
        lastFrame = frame;
    }

    void startCapture() {
        if (capturer != null && !capturer.isCaptureStarted()) {
            capturer.publisher = this;
            capturer.init();
            capturer.startCapture();
        }
    }

    void stopCapture() {
        if (capturer != null) {
            if (capturer.isCaptureStarted()) {
                capturer.stopCapture();
            }
            capturer.publisher = null;
        }
    }

    static View label(Context context, String text) {
        TextView label = new TextView(context);
        label.setBackgroundColor(Color.rgb(32, 32, 40));
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        label.setText(text == null ? "" : text);
        return label;
    }
}
