/*
 * Consumes a reactive stream of audio events. Each event's value goes to a decoder, and its PCM
 * chunks go to a WAV recorder and, when one is given, to a real-time decoded-audio handler. Two
 * listeners, the recorder and the player callbacks, hear start, error and discontinuity events.
 * Callers queue actions with runWhenReady, and those actions get a boolean flag when the recording
 * finishes or the stream completes or fails. The stream callbacks and queue methods are
 * synchronized, and the subscribed and started flags decide what each call does.
 */
package unnamed

import com.torlarel.api.SMManager
import com.torlarel.lib.mdct.DecodedMetadata
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class AudioStreamObserver(formatProvider: AudioFileNamer,
                          val audioPlayerCallbacks: RecorderListener,
                          val decodedAudioHandler: SMManager.RealtimeDecodedAudioHandler?
) : Observer<AudioLeEvent> {
    private val wavRecorder: WavRecorder
    private val listeners = mutableListOf<RecorderListener>()
    var subscribed = false
        private set
    private var started = false
    /**
     * Each entry is invoked once with a flag and the list is then cleared. onError passes true,
     * onFinished passes the recorder's noFile, and cancelPending passes its cancelled argument.
     */
    private val pendingActions = ArrayList<((Boolean) -> Unit)?>()
    private var decoder: MdctDecoder? = null

    init {
        wavRecorder = WavRecorder(object : WavRecorder.AudioDataCallbacks {
            override fun onProgress(progress: Int) {
                audioPlayerCallbacks.onAudioProgress(progress)
            }

            // This is the end of a finish() request. Queued actions get the recorder's noFile flag
            // (true when no WAV was written) before the player is told.
            override fun onFinished(noFile: Boolean, filePath: String?) {
                subscribed = false
                pendingActions.forEach { it?.invoke(noFile) }
                pendingActions.clear()
                audioPlayerCallbacks.onAudioRecordingStopped(noFile, filePath)
            }
        }, formatProvider)
        // The recorder is added first, so it hears each event before the player callbacks do.
        listeners.add(wavRecorder)
        listeners.add(audioPlayerCallbacks)
    }

    @Synchronized
    override fun onComplete() {
        if (!subscribed) return
        // If audio has started, the recorder is told it is waiting for data; otherwise queued
        // actions run with false.
        cancelPending(false, false)
        subscribed = false
    }

    @Synchronized
    override fun onSubscribe(disposable: Disposable) {
        // Only one subscription is allowed at a time, until completion, an error or a finished
        // recording clears subscribed.
        if (subscribed) throw Exception("Already subscribed!")
        subscribed = true
        started = false
        // Each subscription gets a fresh decoder, so no decoder state carries over from an earlier
        // stream.
        decoder = MdctDecoder(object : MdctDecoder.DecodeCallback {
            override fun onPcmData(metadataInfo: DecodedMetadata, pcmData: ByteArray) {
                wavRecorder.storeDataChunk(metadataInfo, pcmData)
                decodedAudioHandler?.onDecodedAudio(SMManager.RealtimeDecodedAudioHandler.DecodedAudioData(
                    pcmData,
                    metadataInfo.samplingRate,
                    metadataInfo.bitsPerSample,
                    metadataInfo.channelCount,
                ))
            }

            override fun onError(error: java.lang.Exception) {
                // A stopped session is reported to listeners as a gap in the data, not as an
                // error.
                if (error is AudioSessionStoppedException) {
                    for (listener in listeners) {
                        listener.onAudioDataDiscontinuityDetected()
                    }
                }else {
                    for (listener in listeners) {
                        listener.onAudioError(error)
                    }
                }
            }
        })
        cancelPending(false, true)
    }

    @Synchronized
    override fun onNext(raw: AudioLeEvent) {
        if (!subscribed) return
        // The first event, not the subscription, marks the recording as started, so
        // onAudioRecordingStarted fires once and only after data arrives.
        if (!started) {
            listeners.forEach { it.onAudioRecordingStarted() }
            started = true
        }
        try {
            decoder?.decode(raw.value)
        } catch (ex: Exception) {
            // A decode failure goes through onError, which fails queued actions with true and ends
            // the subscription; the decoder is dropped as well.
            onError(ex)
            decoder = null
        }
    }

    @Synchronized
    override fun onError(e: Throwable) {
        if (!subscribed) return
        pendingActions.forEach { it?.invoke(true) }
        pendingActions.clear()
        listeners.forEach { it.onAudioError(e) }
        subscribed = false
    }

    @Synchronized
    fun runWhenReady(discardData: Boolean, action: ((Boolean) -> Unit)?) {
        // Outside a subscription, or before the first event, the action runs at once with
        // discardData; otherwise it waits in the queue.
        if (!subscribed || !started) action?.invoke(discardData)
        else {
            pendingActions.add(action)
            cancelPending(discardData, false)
        }
    }

    @Synchronized
    fun cancelPending(cancelled: Boolean, force: Boolean) {
        if (!subscribed) return
        if (!force) {
            if (started)
                wavRecorder.onWaitingForAudioData()
            else {
                started = false
                pendingActions.forEach { it?.invoke(cancelled) }
                pendingActions.clear()
            }

        }
    }
}
