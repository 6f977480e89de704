package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the video service's session (the service and its SDK are not served here). A session
 * connects at once, with no server, when it has an API key, a session id and a token; every
 * listener call is posted to the main looper. Its publishers get their capturer started and count
 * its frames; signals it sends are recorded. The other party is played by the static control
 * below, for tests and the launcher:
 * otherPartyJoins() / otherPartyLeaves() (its connection and stream appear in / leave every
 * connected session, and are there for sessions that connect later), receiveSignal(type, data)
 * (a signal from the other party reaches every connected session), otherPartySays(text) (a caption
 * for every subscriber to its stream that subscribes to captions), dropConnection() (every
 * connected session loses its connection: onError with ConnectionDropped, no onDisconnected),
 * sentSignals() (the signals sent so far), heardAudio() (what the app's audio device captured
 * while publishing audio: what the other party heard), connectedSessions(), and reset() (forget all
 * of it). A session starts the capturer of the audio device set before it was built while it
 * publishes, and its renderer while it is subscribed.
 */
public class Session {

    public interface SessionListener {
        void onConnected(Session session);
        void onDisconnected(Session session);
        void onStreamReceived(Session session, Stream stream);
        void onStreamDropped(Session session, Stream stream);
        void onError(Session session, OpentokError error);
    }

    public interface SignalListener {
        void onSignalReceived(Session session, String type, String data, Connection connection);
    }

    public interface ConnectionListener {
        void onConnectionCreated(Session session, Connection connection);
        void onConnectionDestroyed(Session session, Connection connection);
    }

    public static class Builder {
        private final Context context;
        private final String apiKey;
        private final String sessionId;

        public Builder(Context context, String apiKey, String sessionId) {
            this.context = context;
            this.apiKey = apiKey;
            this.sessionId = sessionId;
        }

        public Session build() {
            return new Session(context, apiKey, sessionId);
        }
    }

    /** A signal this device sent: to one connection, or to the whole session when to is null. */
    public static final class Signal {
        public final String type;
        public final String data;
        public final Connection to;

        Signal(String type, String data, Connection to) {
            this.type = type;
            this.data = data;
            this.to = to;
        }

        @Override
        public String toString() {
            return type + " " + data;
        }
    }

    private static final List<Session> CONNECTED = new CopyOnWriteArrayList<>();
    private static final List<Signal> SENT = Collections.synchronizedList(new ArrayList<Signal>());
    private static final ByteArrayOutputStream HEARD = new ByteArrayOutputStream();
    private static Connection otherParty;
    private static Stream otherStream;

    private final Context context;
    private final String apiKey;
    private final String sessionId;
    private final BaseAudioDevice audioDevice = AudioDeviceManager.getAudioDevice();
    private SessionListener sessionListener;
    private SignalListener signalListener;
    private ConnectionListener connectionListener;
    private Connection connection;
    private final List<PublisherKit> publishers = new CopyOnWriteArrayList<>();
    private final List<SubscriberKit> subscribers = new CopyOnWriteArrayList<>();

    protected Session(Context context, String apiKey, String sessionId) {
        this.context = context;
        this.apiKey = apiKey;
        this.sessionId = sessionId;
    }

    public void setSessionListener(SessionListener sessionListener) {
        this.sessionListener = sessionListener;
    }

    public void setSignalListener(SignalListener signalListener) {
        this.signalListener = signalListener;
    }

    public void setConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public String getSessionId() {
        return sessionId;
    }

    /** This device's connection, null while not connected. */
    public Connection getConnection() {
        return connection;
    }

    public List<PublisherKit> getPublishers() {
        return new ArrayList<>(publishers);
    }

    public void connect(String token) {
        if (connection != null) {
            return;
        }
        if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(token)) {
            sessionError(OpentokError.ErrorCode.ConnectionFailed, "API key, session id and token are needed");
            return;
        }
        connection = new Connection(null);
        CONNECTED.add(this);
        post(() -> {
            if (sessionListener != null) {
                sessionListener.onConnected(this);
            }
        });
        Connection party = otherParty;
        Stream stream = otherStream;
        if (party != null) {
            partyJoined(party, stream);
        }
    }

    public void disconnect() {
        if (connection == null) {
            return;
        }
        leave();
        post(() -> {
            if (sessionListener != null) {
                sessionListener.onDisconnected(this);
            }
        });
    }

    /** Starts the publisher's capturer; its stream is created in this session. */
    public void publish(PublisherKit publisher) {
        if (connection == null) {
            post(() -> {
                if (publisher.getPublisherListener() != null) {
                    publisher.getPublisherListener().onError(publisher, new OpentokError(
                            OpentokError.ErrorDomain.PublisherErrorDomain, OpentokError.ErrorCode.NotConnected, "publish before connect"));
                }
            });
            return;
        }
        if (publishers.contains(publisher)) {
            return;
        }
        Stream stream = new Stream(connection, publisher.getName());
        stream.hasAudio = publisher.getPublishAudio();
        stream.hasVideo = publisher.getPublishVideo();
        publisher.session = this;
        publisher.stream = stream;
        publishers.add(publisher);
        publisher.startCapture();
        if (audioDevice != null) {
            audioDevice.startCapturer();
        }
        post(() -> {
            if (publisher.getPublisherListener() != null) {
                publisher.getPublisherListener().onStreamCreated(publisher, stream);
            }
        });
    }

    /** Stops the publisher's capturer; its stream leaves this session. */
    public void unpublish(PublisherKit publisher) {
        if (!publishers.remove(publisher)) {
            return;
        }
        publisher.stopCapture();
        if (audioDevice != null) {
            audioDevice.stopCapturer();
        }
        Stream stream = publisher.stream;
        publisher.stream = null;
        publisher.session = null;
        post(() -> {
            if (publisher.getPublisherListener() != null) {
                publisher.getPublisherListener().onStreamDestroyed(publisher, stream);
            }
        });
    }

    public void subscribe(SubscriberKit subscriber) {
        OpentokError.ErrorCode refused = null;
        if (connection == null) {
            refused = OpentokError.ErrorCode.NotConnected;
        } else if (!hasStream(subscriber.getStream())) {
            refused = OpentokError.ErrorCode.StreamNotFound;
        }
        OpentokError error = refused == null ? null : new OpentokError(
                OpentokError.ErrorDomain.SubscriberErrorDomain, refused, "cannot subscribe");
        if (error == null) {
            subscriber.session = this;
            subscribers.add(subscriber);
            if (audioDevice != null) {
                audioDevice.startRenderer();
            }
        }
        post(() -> {
            SubscriberKit.SubscriberListener listener = subscriber.getSubscriberListener();
            if (listener != null && error == null) {
                listener.onConnected(subscriber);
            } else if (listener != null) {
                listener.onError(subscriber, error);
            }
        });
    }

    public void unsubscribe(SubscriberKit subscriber) {
        if (subscribers.remove(subscriber)) {
            subscriber.session = null;
            if (audioDevice != null) {
                audioDevice.stopRenderer();
            }
        }
    }

    /** Sends a signal to the whole session; it is recorded in sentSignals(). */
    public void sendSignal(String type, String data) {
        sendSignal(type, data, null);
    }

    /** Sends a signal to one connection (null: the whole session); it is recorded in sentSignals(). */
    public void sendSignal(String type, String data, Connection to) {
        if (connection == null) {
            sessionError(OpentokError.ErrorCode.NotConnected, "signal " + type + " while not connected");
            return;
        }
        SENT.add(new Signal(type, data, to));
    }

    public void onPause() {
        for (PublisherKit publisher : publishers) {
            if (publisher.getCapturer() != null) {
                publisher.getCapturer().onPause();
            }
        }
    }

    public void onResume() {
        for (PublisherKit publisher : publishers) {
            if (publisher.getCapturer() != null) {
                publisher.getCapturer().onResume();
            }
        }
    }

    // ---- control surface: the other party and the network, for tests and the launcher ----

    /** The other party connects and publishes its stream (named "Other party") in every connected session. */
    public static void otherPartyJoins() {
        if (otherParty != null) {
            return;
        }
        otherParty = new Connection("other party");
        otherStream = new Stream(otherParty, "Other party");
        for (Session session : CONNECTED) {
            session.partyJoined(otherParty, otherStream);
        }
    }

    /** The other party's stream and connection leave every connected session. */
    public static void otherPartyLeaves() {
        Connection party = otherParty;
        Stream stream = otherStream;
        if (party == null) {
            return;
        }
        otherParty = null;
        otherStream = null;
        for (Session session : CONNECTED) {
            for (SubscriberKit subscriber : session.subscribers) {
                if (subscriber.getStream() == stream) {
                    session.unsubscribe(subscriber);
                }
            }
            session.post(() -> {
                if (session.sessionListener != null) {
                    session.sessionListener.onStreamDropped(session, stream);
                }
                if (session.connectionListener != null) {
                    session.connectionListener.onConnectionDestroyed(session, party);
                }
            });
        }
    }

    /** A signal from the other party (from no connection if it is not there) reaches every connected session. */
    public static void receiveSignal(String type, String data) {
        Connection from = otherParty;
        for (Session session : CONNECTED) {
            session.post(() -> {
                if (session.signalListener != null) {
                    session.signalListener.onSignalReceived(session, type, data, from);
                }
            });
        }
    }

    /** What the other party says reaches, as a final caption, every subscriber to its stream that subscribes to captions. */
    public static void otherPartySays(String text) {
        Stream stream = otherStream;
        for (Session session : CONNECTED) {
            for (SubscriberKit subscriber : session.subscribers) {
                if (subscriber.getStream() == stream && subscriber.getSubscribeToCaptions()) {
                    session.post(() -> {
                        if (subscriber.getCaptionsListener() != null) {
                            subscriber.getCaptionsListener().onCaptionText(subscriber, text, true);
                        }
                    });
                }
            }
        }
    }

    /** Every connected session loses its connection: its publishers stop, and its listener gets onError ConnectionDropped. */
    public static void dropConnection() {
        for (Session session : CONNECTED) {
            session.leave();
            session.sessionError(OpentokError.ErrorCode.ConnectionDropped, "connection lost");
        }
    }

    /** The signals sent by every session so far, oldest first. */
    public static List<Signal> sentSignals() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }

    /** The 16-bit samples the other party heard so far, oldest first. */
    public static short[] heardAudio() {
        synchronized (HEARD) {
            short[] samples = new short[HEARD.size() / 2];
            ByteBuffer.wrap(HEARD.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
            return samples;
        }
    }

    public static List<Session> connectedSessions() {
        return new ArrayList<>(CONNECTED);
    }

    /** Disconnects every session without telling it, and forgets the other party and the sent signals. */
    public static void reset() {
        for (Session session : CONNECTED) {
            session.leave();
        }
        otherParty = null;
        otherStream = null;
        SENT.clear();
        synchronized (HEARD) {
            HEARD.reset();
        }
    }

    /** Captured samples reach the other party while a connected session publishes audio. */
    static void heard(ByteBuffer samples) {
        for (Session session : CONNECTED) {
            for (PublisherKit publisher : session.publishers) {
                if (publisher.getPublishAudio()) {
                    synchronized (HEARD) {
                        while (samples.hasRemaining()) {
                            HEARD.write(samples.get());
                        }
                    }
                    return;
                }
            }
        }
    }

    private void partyJoined(Connection party, Stream stream) {
        post(() -> {
            if (connectionListener != null) {
                connectionListener.onConnectionCreated(this, party);
            }
            if (sessionListener != null) {
                sessionListener.onStreamReceived(this, stream);
            }
        });
    }

    private boolean hasStream(Stream stream) {
        if (stream != null && stream == otherStream) {
            return true;
        }
        for (PublisherKit publisher : publishers) {
            if (publisher.stream == stream) {
                return true;
            }
        }
        return false;
    }

    private void leave() {
        for (PublisherKit publisher : publishers) {
            unpublish(publisher);
        }
        for (SubscriberKit subscriber : subscribers) {
            unsubscribe(subscriber);
        }
        connection = null;
        CONNECTED.remove(this);
    }

    private void sessionError(OpentokError.ErrorCode code, String message) {
        OpentokError error = new OpentokError(OpentokError.ErrorDomain.SessionErrorDomain, code, message);
        post(() -> {
            if (sessionListener != null) {
                sessionListener.onError(this, error);
            }
        });
    }

    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
