/*
 * Keeps one Bluetooth LE link to a stethoscope and exposes its operations as RxJava streams.
 * connect() stores the scan result, arms a 30 s watchdog and opens a session from sessionFactory.
 * The session calls back from onConnected through discoverServices to onServiceDiscovered, which
 * publishes the ready status; failures retry, and errors funnel into disconnect(true). Request
 * methods check stethoscope and connected, renew their own subject, hand the work to the session
 * and return that subject. Callbacks push into whichever subject field is set, and AT replies are
 * routed by prefix under a shared 2 s watchdog.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.torlarel.lib.StethoLib;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.subjects.CompletableSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.ReplaySubject;

import java.util.UUID;

public class StethoscopeConnection implements StethoscopeSession.SessionListener {
    public static final String TAG = "g0";
    public Context context;
    /**
     * Each subject field below belongs to one request method, which replaces it on every call. A
     * null field means no caller is waiting, and the matching callback then drops incoming data.
     */
    public PublishSubject<CharacteristicValue> notificationSubject;
    public PublishSubject<String> atCommandSubject;
    public PublishSubject<String> initStatSubject;
    public PublishSubject<String> nvcReadSubject;
    public PublishSubject<String> firstResponse;
    public PublishSubject<String> secondResponse;
    public PublishSubject<String> thirdResponse;
    public PublishSubject<AudioChunk> dataSubject;
    public PublishSubject<AudioLeEvent> audioLeSubject;
    /**
     * These are passed into the session along with the request. This class fails them itself only
     * when the session call throws, and fails boolCompletion also when the AT watchdog fires.
     */
    public CompletableSubject configCompletion;
    public CompletableSubject byteCompletion;
    public CompletableSubject commandCompletion;
    public CompletableSubject flagCompletion;

    public CompletableSubject boolCompletion;
    public CompletableSubject settingsCompletion;
    /**
     * Status stream created by connect(); as a ReplaySubject it replays earlier status events to
     * late subscribers. disconnect() terminates it and sets it to null.
     */
    public ReplaySubject<StatusEvent> connectionSubject;
    /**
     * Replaced on every startConnection() and null after disconnect().
     */
    public StethoscopeSession session;
    public DeviceScanResult stethoscope;
    /**
     * Reset to 0 by connect(); onConnectionFailed retries while it is below 5.
     */
    public int retryCount;
    /**
     * connected is set by onConnected and cleared on disconnect or failure. connecting is set by
     * startConnection and cleared by onStethoscopeReady or disconnect; onConnectionFailed retries
     * only while it is set.
     */
    public boolean connected;
    public boolean connecting;

    // Watchdog for fall back when connect is called but 30s has passed (connection timeout)
    public final TimeoutTimer connectionWatchdog;

    /**
     * Every error path ends here: the session is torn down and connectionSubject is failed if it
     * has observers.
     */
    public final void handleConnectionError() {
        Logger.instance.debug(TAG, "handleConnectionError");
        disconnect(true);
    }


    public interface ConnectionFactory {
        StethoscopeSession create(StethoscopeSession.SessionListener sessionListener);
    }


    /**
     * A public field, so the session type built in startConnection can be swapped; the constructor
     * installs one that builds a plain StethoscopeSession.
     */
    public ConnectionFactory sessionFactory;

    public StethoscopeConnection(Context context) {
        this.context = context;
        connectionWatchdog = createConnectionWatchdog();

        sessionFactory = new ConnectionFactory() {
            @Override
            public StethoscopeSession create(StethoscopeSession.SessionListener listener) {
                return new StethoscopeSession(listener);
            }
        };
    }

    public Observable<String> observeSecondResponse() {
        if (stethoscope == null || !connected) {
            return Observable.error(new Throwable("Stethoscope is not connected"));
        }
        // Renewed before the request goes out, so a reply reaching onStringValue finds a
        // subject to deliver into; that callback drops replies while the field is null.
        secondResponse = SubjectUtils.renewSubject(secondResponse);

        try {
            session.queueWrite();
        } catch (Exception e) {
            // On a synchronous failure the error is pushed onto the subject and a separate error
            // Observable is returned. The field is cleared, so a late onStringValue finds nothing
            // and is dropped.
            secondResponse.onError(e);
            secondResponse = null;
            return Observable.error(new Throwable("Stethoscope error", e));
        }

        return secondResponse;
    }

    /**
     * Same contract as observeSecondResponse: one value, then completion, delivered by
     * onFirmwareVersion.
     */
    public Observable<String> observeFirstResponse() {
        if (stethoscope == null || !connected) {
            return Observable.error(new Throwable("Stethoscope is not connected"));
        }
        firstResponse = SubjectUtils.renewSubject(firstResponse);

        try {
            session.queueRead();
        } catch (Exception e) {
            firstResponse.onError(e);
            firstResponse = null;
            return Observable.error(new Throwable("Stethoscope error", e));
        }

        return firstResponse;
    }

    /**
     * Same contract, delivered by onSerialNumber.
     */
    public Observable<String> observeThirdResponse() {
        if (stethoscope == null || !connected) {
            return Observable.error(new Throwable("Stethoscope is not connected"));
        }
        thirdResponse = SubjectUtils.renewSubject(thirdResponse);

        try {
            session.queueNotify();
        } catch (Exception e) {
            thirdResponse.onError(e);
            thirdResponse = null;
            return Observable.error(new Throwable("Stethoscope error", e));
        }

        return thirdResponse;
    }

    public final void startConnectionWatchdog() {
        // 30000 ms, which is 30 s. Started once per connect(); retries in onConnectionFailed do
        // not restart it.
        connectionWatchdog.schedule(30000);
    }

    /**
     * Called from onStethoscopeReady, so the 30 s limit runs from connect() through service
     * discovery.
     */
    public final void stopConnectionWatchdog() {
        connectionWatchdog.cancel();
    }

    public void stopStreaming() {
        // Does nothing when not connected; any exception from the session is swallowed and no
        // subject is signalled.
        if (stethoscope == null || !connected) return;
        try {
            session.cancelWrites();
        } catch (Exception ignored) {
        }
    }

    public Observable<CharacteristicValue> subscribeToNotifications() {
        // A missing scan result triggers a full error disconnect, and the check below then also
        // returns an error.
        if (stethoscope == null) {
            handleConnectionError();
        }
        if (!connected || stethoscope == null) {
            return Observable.error(new Throwable("Stethoscope is not connected"));
        }
        notificationSubject = SubjectUtils.renewSubject(notificationSubject);

        try {
            // Samples then arrive through onSample; on failure the subject is errored and cleared.
            session.requestHighPriority(true);
        } catch (Exception e) {
            if (notificationSubject != null) {
                notificationSubject.onError(e);
                notificationSubject = null;
            }

            return Observable.error(new Throwable("Stethoscope error", e));
        }

        return notificationSubject;
    }

    /**
     * userId and tokenCipher go straight to the session together with commandCompletion; nothing
     * here inspects them.
     */
    public Completable sendCommand(long userId, AuthOperation.TokenCipher tokenCipher) {
        if (stethoscope == null || !connected) {
            return Completable.error(new Throwable("Stethoscope is not connected"));
        }
        commandCompletion = SubjectUtils.renewSubject(commandCompletion);

        try {
            session.setDelay(userId, tokenCipher, commandCompletion);
        } catch (Exception e) {
            commandCompletion.onError(e);
            commandCompletion = null;
            return Completable.error(new Throwable("Stethoscope error", e));
        }

        return commandCompletion;
    }

    public Observable<String> sendAtCommand(String at) {
        if (stethoscope == null || !connected) {
            return Observable.error(new Throwable("Stethoscope is not connected"));
        }
        // Replaces any earlier pending AT subject, so a caller still waiting on the old one gets
        // no further value from onStringNotify.
        atCommandSubject = SubjectUtils.renewSubject(atCommandSubject);

        try {
            Logger.instance.debug(TAG, "Writing AT command: " + at);
            session.readStringCharacteristic(at, atCommandSubject);

            // onStringNotify cancels this. If no reply arrives within 2 s, the pending AT, option,
            // init-stat and crash-stack subjects are all failed.
            atWatchdog.schedule(2000);
        } catch (Exception e) {
            atCommandSubject.onError(e);
            atCommandSubject = null;
            return Observable.error(new Throwable("Stethoscope error", e));
        }

        return atCommandSubject;
    }

    public final TimeoutTimer atWatchdog = new TimeoutTimer(new TimeoutTimer.TimeoutListener() {
        @Override
        public void onTimeout() {
            Logger.instance.error(TAG, "AT watchdog timeout");
            // Fields are not cleared here. Each subject is checked for a terminal state first, so
            // one that already finished is left alone.
            if (atCommandSubject != null && !atCommandSubject.hasComplete() && !atCommandSubject.hasThrowable()) {
                atCommandSubject.onError(new Exception("AT watchdog timeout"));
            }
            if (boolCompletion != null && !boolCompletion.hasComplete() && !boolCompletion.hasThrowable()) {
                boolCompletion.onError(new Exception("AT watchdog timeout"));
            }
            if (initStatSubject != null && !initStatSubject.hasComplete() && !initStatSubject.hasThrowable()) {
                initStatSubject.onError(new Exception("AT watchdog timeout"));
            }
            if (nvcReadSubject != null && !nvcReadSubject.hasComplete() && !nvcReadSubject.hasThrowable()) {
                nvcReadSubject.onError(new Exception("AT watchdog timeout"));
            }
        }
    });

    public Observable<String> observeInitStat() {
        if (stethoscope == null || !connected) {
            return Observable.error(new Throwable("Stethoscope is not connected"));
        }
        // Sends a fixed query. Only a reply starting with +INITSTAT is delivered as a value; a
        // reply the generic AT request does not take fails this subject.
        initStatSubject = SubjectUtils.renewSubject(initStatSubject);

        try {
            Logger.instance.debug(TAG, "Writing AT command: AT+INITSTAT?");
            session.readStringCharacteristic("AT+INITSTAT?", initStatSubject);

            atWatchdog.schedule(2000);
        } catch (Exception e) {
            initStatSubject.onError(e);
            initStatSubject = null;
            return Observable.error(new Throwable("Stethoscope error", e));
        }

        return initStatSubject;
    }

    public Observable<String> observeCrashStack() {
        if (stethoscope == null || !connected) {
            return Observable.error(new Throwable("Stethoscope is not connected"));
        }
        // Same mechanism for the crash-stack query, except that a reply starting with ERROR is
        // also delivered as a value rather than as an error.
        nvcReadSubject = SubjectUtils.renewSubject(nvcReadSubject);

        try {
            Logger.instance.debug(TAG, "Writing AT command: AT+NVCGET=0,2");
            session.readStringCharacteristic("AT+NVCGET=0,2", nvcReadSubject);

            atWatchdog.schedule(2000);
        } catch (Exception e) {
            nvcReadSubject.onError(e);
            nvcReadSubject = null;
            return Observable.error(new Throwable("Stethoscope error", e));
        }

        return nvcReadSubject;
    }

    public final void startConnection() {
        if (stethoscope == null) {
            handleConnectionError();
            return;
        }

        // The connecting status is pushed only while the subject is still open.
        if (connectionSubject != null && !connectionSubject.hasComplete()) {
            connectionSubject.onNext(new StatusEvent(BootloaderListener.BootloaderState.connectingBtLe));
        }

        connecting = true;

        // The previous session is disconnected before a new one is built, so a retry replaces the
        // session rather than adding one.
        if (session != null) {
            session.disconnect();
        }

        session = sessionFactory.create(this);
        session.connect(context, stethoscope.getDevice());
    }


    /**
     * Reached after service discovery. It stores the same scan result again, ends the connecting
     * phase, and reports connected, or disconnected if the link dropped in the meantime.
     */
    public final void onStethoscopeReady(DeviceScanResult scanResult) {
        stopConnectionWatchdog();
        stethoscope = scanResult;
        connecting = false;

        if (connectionSubject != null && !connectionSubject.hasComplete()) {
            connectionSubject.onNext(new StatusEvent(connected ? BootloaderListener.BootloaderState.connected :
                BootloaderListener.BootloaderState.disconnected));
        }
    }

    public Observable<AudioLeEvent> subscribeToAudioLeNotifications() {
        Logger.instance.debug(TAG, "subscribeToAudioLeNotifications");
        if (stethoscope == null) {
            handleConnectionError();
        }
        if (!connected || stethoscope == null) {
            return Observable.error(new Throwable("Stethoscope is not connected"));
        }
        audioLeSubject = SubjectUtils.renewSubject(audioLeSubject);

        try {
            // Events for this stream then arrive through onRawData.
            session.setAutoConnect(true);
        } catch (Exception e) {
            audioLeSubject.onError(e);
            audioLeSubject = null;

            return Observable.error(new Throwable("Stethoscope error", e));
        }

        return audioLeSubject;
    }

    public void unsubscribeFromNotifications() {
        if (notificationSubject == null) {
            return;
        }

        // If the session call throws, the subject is errored and cleared, which skips the
        // completion below; otherwise the subject completes. Either way the field ends null.
        try {

            if (session != null) {
                session.requestHighPriority(false);
            }

        } catch (Exception e) {
            if (notificationSubject != null) {
                notificationSubject.onError(e);
                notificationSubject = null;
            }
        }
        if (notificationSubject != null) {
            notificationSubject.onComplete();
            notificationSubject = null;
        }
    }

    /**
     * No early return: the session call is made even when nothing is subscribed.
     */
    public void unsubscribeFromAudioLeNotifications() {

        Logger.instance.debug(TAG, "unsubscribeFromAudioLeNotifications");

        try {
            if (session != null) {
                session.setAutoConnect(false);
            }

        } catch (Exception e) {
            Logger.instance.debug(e, TAG, "Error while unsubscribe");
            if (audioLeSubject != null) {
                audioLeSubject.onError(e);
                audioLeSubject = null;
            }
        }
        if (audioLeSubject != null) {
            audioLeSubject.onComplete();
            audioLeSubject = null;
        }
    }

    public final TimeoutTimer createConnectionWatchdog() {
        return new TimeoutTimer(new TimeoutTimer.TimeoutListener() {
            @Override
            public void onTimeout() {
                // Once onConnected has set connected, the timeout does nothing, even if service
                // discovery has not reported yet.
                if (connected) {
                    return;
                }
                Logger.instance.warn(TAG, "Connection timeout, disconnecting");
                connected = false;

                handleConnectionError();
            }
        });
    }

    public synchronized void disconnect(boolean withError) {
        if (session != null) {
            session.disconnect();
            session = null;
        }
        connected = false;
        connecting = false;

        // Runs after session has been nulled, so only the audio subject's completion happens here.
        unsubscribeFromAudioLeNotifications();
        stethoscope = null;

        // Without an error, subscribers see a final disconnected status and then completion. With
        // an error, the subject is failed only if someone observes it. The field is then cleared
        // in both cases, so the next connect() builds a new subject.
        if (connectionSubject != null && !connectionSubject.hasComplete()) {
            if (!withError) {
                connectionSubject.onNext(new StatusEvent(BootloaderListener.BootloaderState.disconnected));
                connectionSubject.onComplete();
            } else if (connectionSubject.hasObservers() && !connectionSubject.hasComplete()) {
                connectionSubject.onError(new Exception("Connection error"));
            }

            connectionSubject = null;
        }
    }

    // Stores the stethoscope and returns the subject on which the connection state is observed
    public synchronized Observable<StatusEvent> connect(DeviceScanResult stethoscopeScanRes, StethoLib.ConnectionTarget target, BluetoothAdapter mBluetoothAdapter) {
        if (stethoscopeScanRes == null) {
            return Observable.error(new Throwable("Stethoscope is null"));
        }
        stethoscope = stethoscopeScanRes;
        // retryCount is reset on every call, including the early return below.
        retryCount = 0;

        // A connected link reuses its subject without arming the watchdog. If the link is
        // connected but the subject is null, a new subject is returned and no connection attempt
        // is made.
        if (connectionSubject != null && connected) {
            return connectionSubject;
        }

        startConnectionWatchdog();
        connectionSubject = SubjectUtils.renewSubject(connectionSubject);

        if (!connected) {
            startConnection();
        }

        return connectionSubject;
    }

    @Override
    public void onConnected(BluetoothGatt gatt) {
        connected = true;
        Logger.instance.debug(TAG, "onBtLeConnected");

        session.discoverServices(gatt);
    }

    @Override
    public void onDisconnected() {
        connected = false;

        Logger.instance.debug(TAG, "onBtLeDisconnected");

        disconnect(false);
    }

    @Override
    public void onConnectionFailed() {
        Logger.instance.debug(TAG, "onBtLeConnectionError");
        connected = false;

        // Trace: a failure with retryCount at 0 to 4 increments it and reconnects. After five
        // retries, the sixth failure, at 5, ends in disconnect(true). A failure outside the
        // connecting phase errors at once.
        if (!connecting || stethoscope == null || retryCount >= 5) {
            handleConnectionError();
            return;
        }

        retryCount += 1;

        startConnection();
    }

    @Override
    public void onServiceDiscovered(UUID connectedTo) {
        // The reported UUID is ignored; readiness is announced for the stored scan result.
        onStethoscopeReady(stethoscope);
    }

    public Completable applyConfig(StethoLib.ListenMode mode) {
        if (stethoscope == null || !connected) {
            return Completable.error(new Throwable("Stethoscope is not connected"));
        }
        configCompletion = SubjectUtils.renewSubject(configCompletion);

        try {
            session.writeCommand(mode, configCompletion);
        } catch (Exception e) {
            configCompletion.onError(e);
            configCompletion = null;
            return Completable.error(new Throwable("Stethoscope error", e));
        }

        return configCompletion;
    }

    public Completable sendByte(byte dataByte) {
        if (stethoscope == null || !connected) {
            return Completable.error(new Throwable("Stethoscope is not connected"));
        }
        byteCompletion = SubjectUtils.renewSubject(byteCompletion);

        try {
            session.writeByte(dataByte, byteCompletion);
        } catch (Exception e) {
            byteCompletion.onError(e);
            byteCompletion = null;
            return Completable.error(new Throwable("Stethoscope error", e));
        }

        return byteCompletion;
    }


    public Observable<AudioChunk> streamData(byte[] data, int chunkSize) {
        if (stethoscope == null || !connected) {
            return Observable.error(new Throwable("Stethoscope is not connected"));
        }
        // data and chunkSize go to the session unchanged. No callback here clears dataSubject, so
        // it stays set until the next streamData call replaces it.
        dataSubject = SubjectUtils.renewSubject(dataSubject);

        try {
            session.writeChunks(data, chunkSize, dataSubject);
        } catch (Exception e) {
            dataSubject.onError(e);
            dataSubject = null;
            return Observable.error(new Throwable("Stethoscope error", e));
        }

        return dataSubject;
    }

    public Completable setFlag(boolean goToProgramMode) {
        if (stethoscope == null || !connected) {
            return Completable.error(new Throwable("Stethoscope is not connected"));
        }
        flagCompletion = SubjectUtils.renewSubject(flagCompletion);

        try {
            // goToProgramMode is passed as the flag of setIndicationsEnabled, together with
            // flagCompletion.
            session.setIndicationsEnabled(goToProgramMode, flagCompletion);
        } catch (Exception e) {
            flagCompletion.onError(e);
            flagCompletion = null;
            return Completable.error(new Throwable("Stethoscope error", e));
        }

        return flagCompletion;
    }

    public Completable applySettings(GattWriteOperation.DisplayParam displayParam) {
        if (stethoscope == null || !connected) {
            return Completable.error(new Throwable("Stethoscope is not connected"));
        }
        settingsCompletion = SubjectUtils.renewSubject(settingsCompletion);

        try {
            session.writeFrame(displayParam, settingsCompletion);
        } catch (Exception e) {
            settingsCompletion.onError(e);
            settingsCompletion = null;
            return Completable.error(new Throwable("Stethoscope error", e));
        }

        return settingsCompletion;
    }

    public Completable setOption(boolean enabled) {
        if (stethoscope == null || !connected) {
            return Completable.error(new Throwable("Stethoscope is not connected"));
        }
        // This method does not arm atWatchdog, but boolCompletion is still failed if that timer
        // fires while it is pending.
        boolCompletion = SubjectUtils.renewSubject(boolCompletion);

        try {
            session.setNotifyEnabled(enabled, boolCompletion);
        } catch (Exception e) {
            boolCompletion.onError(e);
            boolCompletion = null;
            return Completable.error(new Throwable("Stethoscope error", e));
        }

        return boolCompletion;
    }

    @Override
    public void onSample(CharacteristicValue value) {
        // A stream, not a one-shot reply: the subject stays set after each value. Null values, or
        // values arriving with no subject, are dropped silently.
        if (notificationSubject == null) {
            return;
        }
        if (value != null) {
            notificationSubject.onNext(value);
        }
    }

    @Override
    public void onRawData(AudioLeEvent event) {
        // Same handling as onSample, for the audio LE stream.
        if (audioLeSubject == null) {
            return;
        }
        if (event != null) {
            audioLeSubject.onNext(event);
        }
    }

    @Override
    public void onStringNotify(String value) {
        // Cancelled before the null check, so even a null reply stops the timer, and nothing
        // re-arms it.
        atWatchdog.cancel();

        if (value == null) {
            return;
        }
        Logger.instance.debug(TAG, "AT command read: " + value.replace("\r", "\\r").replace("\n", "\\n"));

        // The generic AT subject receives any reply that is not an awaited +INITSTAT or +NVCGET
        // one, as a value without completion; clearing the field keeps later replies from
        // reaching it.
        boolean specialised = (initStatSubject != null && value.startsWith("+INITSTAT"))
                || (nvcReadSubject != null && value.startsWith("+NVCGET"));
        // Example: with init-stat and AT both pending, an OK reply goes to the AT subject, which
        // is cleared, and the watchdog is re-armed for the init-stat reply. A reply of +INITSTAT:1
        // skips this branch instead.
        if (atCommandSubject != null && !specialised) {
            atCommandSubject.onNext(value);
            atCommandSubject = null;
            if (initStatSubject != null || nvcReadSubject != null) {
                atWatchdog.schedule(2000);
            }
            return;
        }

        // Otherwise the reply goes to at most one specialised request; init-stat wins when both
        // init-stat and crash-stack are pending.
        if (initStatSubject != null) {
            // The init-stat subject gets a value but no onComplete before the field is cleared.
            if (value.startsWith("+INITSTAT")) {
                initStatSubject.onNext(value);
            } else {
                initStatSubject.onError(new IllegalArgumentException("Waiting for initstat response but got: " + value));
            }
            initStatSubject = null;
        } else if (nvcReadSubject != null) {
            // ERROR counts as a valid crash-stack reply and is passed on as a value.
            if (value.startsWith("+NVCGET") || value.startsWith("ERROR")) {
                nvcReadSubject.onNext(value);
            } else {
                nvcReadSubject.onError(new IllegalArgumentException("Waiting for nvc read crash stack response but got: " + value));
            }
            nvcReadSubject = null;
        }
        // A still-pending generic AT request, for example after a +INITSTAT reply was routed
        // above, gets a fresh 2 s window.
        if (atCommandSubject != null) {
            atWatchdog.schedule(2000);
        }
    }

    @Override
    public void onFirmwareVersion(String value) {
        // One-shot reply: one value, then completion, then the field is cleared so any duplicate
        // is dropped.
        if (firstResponse == null) {
            return;
        }

        firstResponse.onNext(value);
        firstResponse.onComplete();
        firstResponse = null;
    }

    @Override
    public void onStringValue(String value) {
        // Same one-shot delivery, here for observeSecondResponse.
        if (secondResponse == null) {
            return;
        }
        secondResponse.onNext(value);
        secondResponse.onComplete();
        secondResponse = null;
    }

    @Override
    public void onSerialNumber(String value) {
        // Same one-shot delivery, here for observeThirdResponse.
        if (thirdResponse == null) {
            return;
        }
        thirdResponse.onNext(value);
        thirdResponse.onComplete();
        thirdResponse = null;
    }
}
