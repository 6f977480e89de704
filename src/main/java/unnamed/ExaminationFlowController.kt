/*
 * One active recording at a time is marked by recordingPoint: startRecording sets it, and
 * abandonRecording, cancelRecording or a delivered WAV file clear it, which also re-enables user
 * actions and stops the progress tick. The recorder callbacks re-post their work to a handler on
 * the main looper, so point fields and listeners are changed there. onExaminationStarted has to
 * run before anything reads examinationEntity, because it is lateinit, and only
 * countRecordedPoints and abortExamination check it first. Once a file arrives, onWavSaved and
 * onQualityChecked store the path, record the verdict and state, update the finish flag and select
 * the next point, in that order.
 */
package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.torlarel.api.ExaminationConfig
import com.torlarel.api.LungsExaminationConfig
import com.torlarel.api.SMManager
import com.torlarel.api.ServerVisitId.ApiVersions
import com.torlarel.api.interfaces.ExaminationStateListener
import com.torlarel.api.interfaces.ExaminationStateListener.ExaminationError
import com.torlarel.api.interfaces.ExaminationUiListener
import com.torlarel.api.interfaces.RecordingIndicatorUiListener
import com.torlarel.api.interfaces.RecordingIndicatorUiListener.NoiseLevel
import com.torlarel.data.AudioPoint
import com.torlarel.data.AudioPoint.AudioPointStates
import com.torlarel.examination.ExaminationResult
import java.io.File
import kotlin.math.min

/**
 * Runs one examination over its audio points. The stethoscope's button starts a recording of the
 * selected point, which stops after getRequiredRecordingMs; the WAV file is checked by the
 * middleware (not with uploads disabled), the point is marked recorded well or wrong, and the next
 * point is selected until none is left. The subclasses give the point layout and the result.
 * Device and recorder events are handled on the main thread.
 */
abstract class ExaminationFlowController<U : ExaminationUiListener, R : ExaminationResult, C : ExaminationConfig>(
    val context: Context,
    val smManager: SMManager,
    val config: C,
    val stethoscopeProxy: StethoscopeController
) : UpdateListener, RecorderListener {

    companion object {
        private val TAG = ExaminationFlowController::class.java.simpleName
        /**
         * With a required length of 10000 ms, onRecordingTick runs about 40 times (10000 / 250)
         * before the stop is sent.
         */
        private const val PROGRESS_INTERVAL_MS = 250L
    }

    /**
     * Every call through these listeners uses ?., so any of them may be left unset.
     */
    var examinationStateListener: ExaminationStateListener<R>? = null
    var recordingIndicatorListener: RecordingIndicatorUiListener? = null
    var uiListener: U? = null

    /**
     * Replaced on every onExaminationStarted, including a redo.
     */
    lateinit var examinationEntity: ExaminationEntity
        private set
    var examinationResult: R? = null
        private set
    val lock = Any()
    val middlewareUploader: MiddlewareUploader get() = smManager.middlewareUploader

    /**
     * Null when no point is flagged, in which case startRecording returns without recording.
     */
    val selectedPoint: AudioPoint? get() = examinationEntity.audioPoints.firstOrNull { it.isSelectedPoint }
    /**
     * Set by setAudioPointState even when no point is selected, so it can differ from every
     * point's own state.
     */
    private var pointState = AudioPointStates.ExamEmpty
    val audioPointState: AudioPointStates get() = pointState

    /**
     * True from onExaminationStarted until resetSession; while false the start button records
     * nothing and onAudioStopped does not show the exam on the device again.
     */
    private var running = false
    /**
     * Set by acknowledgeUpdate, for example on a disconnect, and cleared by onAudioStopped once
     * the exam is shown on the device again.
     */
    private var updatePending = false
    private var tooNoisy = false
    private var recordingPoint: AudioPoint? = null
    /**
     * Stays 0 until the stream reports that it has started, so the elapsed time is counted from
     * the first audio and not from the button press.
     */
    private var recordingStartMs = 0L
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single Runnable instance, so removeCallbacks can cancel the tick that is pending.
     */
    private val progressTick = Runnable { onRecordingTick() }

    //region Layout and result, given by the examination type
    abstract fun findPointIndex(pointId: Int): Int?
    abstract fun getNextPointIndex(pointIndex: Int): Int
    abstract fun getPreviousPointIndex(pointIndex: Int): Int
    abstract fun getCurrentPointIndex(): Int
    abstract fun setFinishAvailable(finishAvailable: Boolean)
    abstract fun canFinishExamination(): Boolean
    abstract fun getRequiredRecordingMs(): Int
    abstract fun selectPoint(index: Int)
    abstract fun ensureBodyVisible(index: Int, lowFreq: Boolean = false, highFreq: Boolean = false)
    abstract fun submitResult(apiVersion: ApiVersions, onResult: (R) -> Unit, onError: (ExaminationError) -> Unit)
    //endregion

    //region Lifecycle
    /**
     * Recovery restarts the examination on the same points (redo).
     */
    open fun onExaminationStarted(examinationEntity: ExaminationEntity, recovery: Boolean = false) {
        this.examinationEntity = examinationEntity
        running = true
        // This base method leaves the points' files and states as they are on a redo;
        // startRecording moves the selection off a point that cannot be selected.
        pointState = AudioPointStates.ExamEmpty
        stethoscopeProxy.setGuiObserver(this)
    }

    fun countRecordedPoints(): Int {
        // Returns 0 before any examination has started, instead of failing on the lateinit field.
        if (!::examinationEntity.isInitialized) return 0
        // A point counts whether its verdict was ok or wrong; deleteWavFile clears the path, and
        // the point then stops counting.
        return examinationEntity.audioPoints.count { !it.wavPath.isNullOrEmpty() }
    }

    fun abortExamination(removeWavFiles: Boolean) {
        // The session ends before any file is deleted; a file still delivered after that is
        // deleted in onAudioRecordingStopped, because recordingPoint is null by then.
        resetSession()
        if (removeWavFiles && ::examinationEntity.isInitialized) {
            examinationEntity.audioPoints.forEach { deleteWavFile(it) }
        }
    }

    /**
     * Ends the examination's session: the recording, the server visit and the exam on the device.
     */
    fun resetSession() {
        cancelRecording()
        // From here on, the device's start button does nothing until onExaminationStarted runs
        // again.
        running = false
        middlewareUploader.cancelExamination()
        stethoscopeProxy.guiDriver.showLogo()
    }

    fun restartExamination() {
        // The recording is cancelled first, so no stream is still writing for a point across the
        // redo.
        cancelRecording()
        onExaminationStarted(examinationEntity, true)
    }

    fun submitExamination(onResult: (R) -> Unit) {
        // The result is stored before onResult runs, so the callback can already read
        // examinationResult; on an error onResult is not called at all.
        submitResult(ApiVersions.v2, { result ->
            examinationResult = result
            onResult(result)
        }, { error ->
            LogHub.devLogger.error(error, TAG, "Examination result not received")
        })
    }

    /**
     * Also reached when the stethoscope connects again: an exam left waiting for the device is
     * shown on it again.
     */
    fun onAudioStopped() {
        // The stream has already stopped, so the recording is only reset here, with no stop sent
        // to the device.
        abandonRecording()
        if (updatePending && running) {
            // The flag is cleared first, so a later stop does not start the exam on the device a
            // second time.
            updatePending = false
            stethoscopeProxy.setGuiObserver(this)
            stethoscopeProxy.guiDriver.startExam()
            // With no point selected, no body part is made visible.
            selectedPoint?.let { ensureBodyVisible(it.pointId) }
        }
    }

    fun onStethoscopeDisconnected() {
        abandonRecording()
        // The pending flag lets the next onAudioStopped put the exam back on the device.
        acknowledgeUpdate(true)
    }

    fun onNetworkStateChanged(connected: Boolean) {
        // Processing needs the network, whatever was recorded.
        if (canFinishExamination()) {
            // Nothing is reported while canFinishExamination is false.
            examinationStateListener?.onExaminationProcessingPossible(connected)
        }
    }
    //endregion

    //region Points
    fun isRecordingActive(): Boolean = recordingPoint != null

    /**
     * The point selection is locked until the recording ends.
     */
    fun isSelectionAllowed(): Boolean = !isRecordingActive()

    /**
     * Marks that the exam has to be shown on the device again once it is connected.
     */
    fun acknowledgeUpdate(pending: Boolean) {
        updatePending = pending
    }

    fun deleteWavFile(point: AudioPoint) {
        // A missing file is not reported; the path is cleared in either case.
        point.wavPath?.let { File(it).delete() }
        point.wavPath = null
    }

    fun setTooNoisy(tooNoisy: Boolean) {
        this.tooNoisy = tooNoisy
        selectedPoint?.isNoiseDetected = tooNoisy
        // tooNoisy is stored as well, so the touch events sent later report the same noise level.
        recordingIndicatorListener?.onNoiseLevelChanged(noiseLevel())
    }

    /**
     * The state of the selected point.
     */
    open fun setAudioPointState(value: AudioPointStates) {
        pointState = value
        selectedPoint?.state = value
    }

    private fun noiseLevel() = if (tooNoisy) NoiseLevel.TooNoisy else NoiseLevel.NoNoise
    //endregion

    //region Recording
    private fun startRecording() {
        // A second press of the start button during a recording is ignored.
        if (!running || isRecordingActive()) return
        // After a redo the selection can still be on a point recorded well
        if (selectedPoint?.canBeSelected() != true) {
            val current = getCurrentPointIndex()
            // The point at the current index is reused if it can be selected; otherwise
            // findPointIndex picks the index, and a null result leaves the selection as it was.
            val first = if (examinationEntity.audioPoints.getOrNull(current)?.canBeSelected() == true) current else findPointIndex(current)
            first?.let { selectPoint(it) }
        }
        val point = selectedPoint ?: return
        // Set before the stream starts, so a cancel or an error that comes first already finds an
        // active recording.
        recordingPoint = point
        recordingStartMs = 0L
        point.progress = 0.0
        setAudioPointState(AudioPointStates.ExamRecording)
        // User actions stay disabled until abandonRecording or a delivered file enables them
        // again.
        uiListener?.userActionsEnabled = false
        recordingIndicatorListener?.onTouchChanged(true, noiseLevel())
        // This object receives the recorder events (onAudioRecordingStarted to onAudioError).
        stethoscopeProxy.startRecording(context, this, config, smManager.decodedAudioHandler)
    }

    private fun onRecordingTick() {
        val point = recordingPoint ?: return
        val elapsedMs = SystemClock.uptimeMillis() - recordingStartMs
        // With 10000 ms required and 2500 ms elapsed, the fraction is 0.25 and the device shows
        // 25; past 10000 ms it stays at 1.0 and 100.
        val fraction = min(1.0, elapsedMs.toDouble() / getRequiredRecordingMs())
        point.progress = fraction
        recordingIndicatorListener?.onProgressChanged(fraction)
        stethoscopeProxy.guiDriver.showRecording((fraction * 100).toInt())
        if (elapsedMs >= getRequiredRecordingMs()) {
            // The tick is not posted again; recordingPoint stays set until onAudioRecordingStopped
            // delivers the file.
            stethoscopeProxy.stopRecording()
        } else {
            handler.postDelayed(progressTick, PROGRESS_INTERVAL_MS)
        }
    }

    /**
     * The recording ends without a file: the point is empty again.
     */
    private fun abandonRecording() {
        // Calling this with no recording in progress does nothing.
        val point = recordingPoint ?: return
        recordingPoint = null
        handler.removeCallbacks(progressTick)
        point.progress = 0.0
        setAudioPointState(AudioPointStates.ExamEmpty)
        recordingIndicatorListener?.onTouchChanged(false, noiseLevel())
        uiListener?.userActionsEnabled = true
    }

    private fun cancelRecording() {
        if (!isRecordingActive()) return
        // Clearing the recording before the stop means onAudioRecordingStopped finds no point and
        // deletes any file the stop produces.
        abandonRecording()
        stethoscopeProxy.stopRecording()
    }

    private fun onWavSaved(point: AudioPoint, wavPath: String) {
        // The path is stored before the check, so the point already counts as recorded while the
        // verdict is awaited.
        point.wavPath = wavPath
        examinationStateListener?.onWavRecorded(wavPath)
        if (config.serverMode == ExaminationConfig.ServerModes.UploadDisabled) {
            // With uploads disabled, the recording counts as good without a server call and is not
            // marked uploaded.
            onQualityChecked(point, true)
            return
        }
        uiListener?.isWaitingForData = true
        checkAudioQuality(point, wavPath) { ok ->
            handler.post {
                uiListener?.isWaitingForData = false
                onQualityChecked(point, ok)
            }
        }
    }

    private fun checkAudioQuality(point: AudioPoint, wavPath: String, onChecked: (Boolean?) -> Unit) {
        val entity = examinationEntity
        if (entity is HeartExaminationEntity) {
            middlewareUploader.checkHeartAudioQuality(entity, point.pointId, wavPath, config.patient.ageGroup,
                config.customData) { _, ok -> onChecked(ok) }
        } else {
            // Every entity that is not a heart entity takes this branch, which needs config to be
            // a LungsExaminationConfig or the cast throws.
            middlewareUploader.checkLungsAudioQuality(entity, point.pointId, wavPath, config.patient.ageGroup,
                (config as LungsExaminationConfig).auscultationMode, config.customData) { _, ok -> onChecked(ok) }
        }
    }

    /**
     * ok is the server's verdict, null when the recording could not be checked.
     */
    private fun onQualityChecked(point: AudioPoint, ok: Boolean?) {
        point.isQualityOk = ok
        // With uploads enabled: ok true gives RecordedOk and uploaded, false gives RecordedWrong
        // and uploaded, null gives RecordedWrong and not uploaded.
        point.isUploaded = ok != null && config.serverMode != ExaminationConfig.ServerModes.UploadDisabled
        setAudioPointState(if (ok == true) AudioPointStates.ExamRecordedOk else AudioPointStates.ExamRecordedWrong)
        setFinishAvailable(countRecordedPoints() >= 1)
        // A null next point means none is left, so the exam is shown as finished.
        val next = findPointIndex(point.pointId)
        if (next != null) {
            selectPoint(next)
        } else {
            stethoscopeProxy.guiDriver.showFinished()
            examinationStateListener?.onExaminationComplete()
        }
    }
    //endregion

    //region Recorder events, from the audio stream and the WAV writer's threads
    override fun onAudioRecordingStarted() {
        handler.post {
            // A cancel can come before this post runs, and then the start time is not stamped.
            if (isRecordingActive()) {
                recordingStartMs = SystemClock.uptimeMillis()
                handler.post(progressTick)
            }
        }
    }

    override fun onAudioDataDiscontinuityDetected() {
        // Only logged; the recording ends when onAudioRecordingStopped arrives.
        LogHub.devLogger.warn(TAG, "Audio data discontinuity, recording stopped")
    }

    override fun onAudioProgress(progress: Int) {
        // Reported while the last audio data is awaited after the stop
        handler.post { uiListener?.isWaitingForData = isRecordingActive() && progress < 100 }
    }

    override fun onAudioRecordingStopped(cancelledByHandler: Boolean?, filePath: String?) {
        handler.post {
            val point = recordingPoint
            if (point == null) {
                // Cancelled meanwhile: the file is not kept.
                filePath?.let { File(it).delete() }
                return@post
            }
            uiListener?.isWaitingForData = false
            if (filePath == null) {
                // Without a file, the point goes back to empty and user actions are enabled again.
                abandonRecording()
                return@post
            }
            // The recording is cleared here instead of through abandonRecording, so the point is
            // not reset to empty before onWavSaved records the verdict; its progress keeps the
            // last tick's value.
            recordingPoint = null
            handler.removeCallbacks(progressTick)
            recordingIndicatorListener?.onTouchChanged(false, noiseLevel())
            uiListener?.userActionsEnabled = true
            onWavSaved(point, filePath)
        }
    }

    override fun onAudioError(cause: Throwable) {
        handler.post {
            // An error that arrives after the recording has ended is ignored.
            if (!isRecordingActive()) return@post
            abandonRecording()
            examinationStateListener?.onError(ExaminationStateListener.BluetoothCommunicationError(cause.message))
        }
    }
    //endregion

    //region Stethoscope controls, on the main thread
    override fun onButtonStart() = startRecording()

    override fun onButtonStop() = cancelRecording()

    override fun onJackStateChanged(states: ExaminationStateListener.SMJackStates?) {
        // A null jack state is not passed on.
        states?.let { examinationStateListener?.onJackStateChanged(it) }
    }

    override fun onHeadsetStateChanged(attached: Boolean) {
        // The headset, charger and GUI events are only logged.
        LogHub.btLogger.debug(TAG, "Headset attached=$attached")
    }

    override fun onChargerStateChanged(attached: Boolean) {
        LogHub.btLogger.debug(TAG, "Charger attached=$attached")
    }

    override fun onGuiEvent(event: Int) {
        LogHub.btLogger.debug(TAG, "GUI event $event")
    }

    override fun onError(throwable: Throwable) {
        LogHub.btLogger.error(throwable, TAG, "GUI notifications error")
    }
    //endregion
}
