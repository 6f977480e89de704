/*
 * Drives a lung auscultation session on top of the shared examination flow. It lays out the
 * listening points for the patient's age group and auscultation mode, builds or restores the audio
 * point list when the exam starts, moves the selection between points and body sides, and produces
 * the final result. The static table from getPointLayout sets point order, side and display data,
 * and every navigation method re-queries it and indexes examinationEntity.audioPoints by layout
 * id; this works because the fresh-start path builds that list in layout order with pointId equal
 * to the id. onExaminationStarted must run first, because it sets the lateinit ageGroup that the
 * navigation and display methods read. Side changes go both to the UI listener and to the
 * stethoscope's GUI driver, and results come either from local recordings or from the middleware
 * uploader, depending on the server mode.
 */
package unnamed

import android.content.Context
import android.graphics.PointF
import com.torlarel.api.ExaminationConfig.ServerModes
import com.torlarel.api.LungsAuscultationModes
import com.torlarel.api.LungsExaminationConfig
import com.torlarel.api.SMManager
import com.torlarel.api.ServerVisitId.ApiVersions
import com.torlarel.api.interfaces.ExaminationStateListener.ExaminationError
import com.torlarel.api.interfaces.LungsExaminationUiListener
import com.torlarel.data.AudioPoint
import com.torlarel.data.AudioPoint.UiPointInfo
import com.torlarel.examination.LungsAudio
import com.torlarel.examination.LungsExaminationResult
import com.torlarel.examination.PatientInfo
import com.torlarel.lib.StethoLib
import unnamed.GattWriteOperation.DisplayBodyPartParam.BodyPartType as PointLayoutConfig

/**
 * The constructor arguments go straight to the base flow controller; this class adds the
 * lung-specific layout, navigation and result logic.
 */
class LungsExaminationFlowController(
    context: Context,
    smManager: SMManager,
    config: LungsExaminationConfig,
    stethoscopeProxy: StethoscopeController,
) : ExaminationFlowController<LungsExaminationUiListener, LungsExaminationResult, LungsExaminationConfig>(
    context,
    smManager,
    config,
    stethoscopeProxy
) {

    companion object {
        /**
         * Built from the class object's toString, so the tag carries the "class " prefix and the
         * full package name.
         */
        val TAG = LungsExaminationFlowController::class.java.toString()

        /**
         * Returns the fixed point table for an age group and mode. Ids run from 0 upward in list
         * order, so a point's id is also its position in the list and in a freshly built
         * audioPoints list. In Extended mode every age group gets 12 points: 4 on the front body
         * part and 8 on the back. The other arguments are kept as given, and UiPointInfo defines
         * what they mean.
         */
        fun getPointLayout(
            group: PatientInfo.AgeGroups,
            auscultationMode: LungsAuscultationModes,
        ): List<UiPointInfo> {
            if (auscultationMode == LungsAuscultationModes.Extended) {
                return when (group) {
                    PatientInfo.AgeGroups.Baby -> listOf(
                        UiPointInfo(0, 2, PointF(0.35f, 0.18f), PointF(0.38f, 0.1f), PointLayoutConfig.babyLungsFront),
                        UiPointInfo(1, 1, PointF(0.65f, 0.18f), PointF(0.62f, 0.1f), PointLayoutConfig.babyLungsFront),
                        UiPointInfo(2, 4, PointF(0.25f, 0.45f), PointF(0.28f, 0.42f), PointLayoutConfig.babyLungsFront),
                        UiPointInfo(3, 3, PointF(0.75f, 0.45f), PointF(0.72f, 0.42f), PointLayoutConfig.babyLungsFront),

                        UiPointInfo(4, 6, PointF(0.35f, 0.16f), PointF(0.38f, 0.08f), PointLayoutConfig.babyLungsBack),
                        UiPointInfo(5, 5, PointF(0.65f, 0.16f), PointF(0.62f, 0.08f), PointLayoutConfig.babyLungsBack),
                        UiPointInfo(6, 8, PointF(0.36f, 0.37f), PointF(0.39f, 0.27f), PointLayoutConfig.babyLungsBack),
                        UiPointInfo(7, 7, PointF(0.64f, 0.37f), PointF(0.61f, 0.27f), PointLayoutConfig.babyLungsBack),
                        UiPointInfo(8, 12, PointF(0.32f, 0.57f), PointF(0.31f, 0.44f), PointLayoutConfig.babyLungsBack),
                        UiPointInfo(9, 10, PointF(0.68f, 0.57f), PointF(0.69f, 0.44f), PointLayoutConfig.babyLungsBack),
                        UiPointInfo(10, 9,PointF(0.13f, 0.63f), PointF(0.17f, 0.57f), PointLayoutConfig.babyLungsBack),
                        UiPointInfo(11, 11, PointF(0.87f, 0.63f), PointF(0.83f, 0.57f), PointLayoutConfig.babyLungsBack),
                    )

                    PatientInfo.AgeGroups.Preschooler -> listOf(
                        UiPointInfo(0, 2, PointF(0.35f, 0.22f), PointF(0.34f, 0.2f), PointLayoutConfig.lungsFront),
                        UiPointInfo(1, 1, PointF(0.65f, 0.22f), PointF(0.66f, 0.2f), PointLayoutConfig.lungsFront),
                        UiPointInfo(2, 4, PointF(0.26f, 0.53f), PointF(0.22f, 0.55f), PointLayoutConfig.lungsFront),
                        UiPointInfo(3, 3, PointF(0.74f, 0.53f), PointF(0.78f, 0.55f), PointLayoutConfig.lungsFront),

                        UiPointInfo(4, 6, PointF(0.41f, 0.14f), PointF(0.41f, 0.14f), PointLayoutConfig.lungsBack),
                        UiPointInfo(5, 5, PointF(0.59f, 0.14f), PointF(0.59f, 0.14f), PointLayoutConfig.lungsBack),
                        UiPointInfo(6, 8, PointF(0.41f, 0.4f), PointF(0.4f, 0.34f), PointLayoutConfig.lungsBack),
                        UiPointInfo(7, 7, PointF(0.59f, 0.4f), PointF(0.6f, 0.34f), PointLayoutConfig.lungsBack),
                        UiPointInfo(8, 12, PointF(0.33f, 0.57f), PointF(0.31f, 0.49f), PointLayoutConfig.lungsBack),
                        UiPointInfo(9, 10, PointF(0.67f, 0.57f), PointF(0.69f, 0.49f), PointLayoutConfig.lungsBack),
                        UiPointInfo(10, 9,PointF(0.15f, 0.65f), PointF(0.15f, 0.57f), PointLayoutConfig.lungsBack),
                        UiPointInfo(11, 11, PointF(0.85f, 0.65f), PointF(0.85f, 0.57f), PointLayoutConfig.lungsBack),
                    )

                    PatientInfo.AgeGroups.Teenager -> listOf(
                        UiPointInfo(0, 2, PointF(0.35f, 0.28f), PointF(0.34f, 0.2f), PointLayoutConfig.lungsFront),
                        UiPointInfo(1, 1, PointF(0.65f, 0.28f), PointF(0.66f, 0.2f), PointLayoutConfig.lungsFront),
                        UiPointInfo(2, 4, PointF(0.22f, 0.66f), PointF(0.22f, 0.55f), PointLayoutConfig.lungsFront),
                        UiPointInfo(3, 3, PointF(0.73f, 0.66f), PointF(0.78f, 0.55f), PointLayoutConfig.lungsFront),

                        UiPointInfo(4, 6, PointF(0.37f, 0.18f), PointF(0.41f, 0.14f), PointLayoutConfig.lungsBack),
                        UiPointInfo(5, 5, PointF(0.6f, 0.18f), PointF(0.59f, 0.14f), PointLayoutConfig.lungsBack),
                        UiPointInfo(6, 8, PointF(0.37f, 0.45f), PointF(0.4f, 0.34f), PointLayoutConfig.lungsBack),
                        UiPointInfo(7, 7, PointF(0.6f, 0.45f), PointF(0.6f, 0.34f), PointLayoutConfig.lungsBack),
                        UiPointInfo(8, 12, PointF(0.32f, 0.6f), PointF(0.31f, 0.49f), PointLayoutConfig.lungsBack),
                        UiPointInfo(9, 10, PointF(0.66f, 0.6f), PointF(0.69f, 0.49f), PointLayoutConfig.lungsBack),
                        UiPointInfo(10, 9,PointF(0.17f, 0.66f), PointF(0.15f, 0.57f), PointLayoutConfig.lungsBack),
                        UiPointInfo(11, 11, PointF(0.8f, 0.66f), PointF(0.85f, 0.57f), PointLayoutConfig.lungsBack),
                    )

                    PatientInfo.AgeGroups.Adult -> listOf(
                        UiPointInfo(0, 2, PointF(0.35f, 0.2f), PointF(0.34f, 0.2f), PointLayoutConfig.lungsFront),
                        UiPointInfo(1, 1, PointF(0.65f, 0.2f), PointF(0.66f, 0.2f), PointLayoutConfig.lungsFront),
                        UiPointInfo(2, 4, PointF(0.26f, 0.57f), PointF(0.22f, 0.55f), PointLayoutConfig.lungsFront),
                        UiPointInfo(3, 3, PointF(0.75f, 0.57f), PointF(0.78f, 0.55f), PointLayoutConfig.lungsFront),

                        UiPointInfo(4, 6, PointF(0.4f, 0.15f), PointF(0.41f, 0.14f), PointLayoutConfig.lungsBack),
                        UiPointInfo(5, 5, PointF(0.6f, 0.15f), PointF(0.59f, 0.14f), PointLayoutConfig.lungsBack),
                        UiPointInfo(6, 8, PointF(0.4f, 0.41f), PointF(0.4f, 0.34f), PointLayoutConfig.lungsBack),
                        UiPointInfo(7, 7, PointF(0.6f, 0.41f), PointF(0.6f, 0.34f), PointLayoutConfig.lungsBack),
                        UiPointInfo(8, 12, PointF(0.33f, 0.56f), PointF(0.31f, 0.49f), PointLayoutConfig.lungsBack),
                        UiPointInfo(9, 10, PointF(0.66f, 0.56f), PointF(0.69f, 0.49f), PointLayoutConfig.lungsBack),
                        UiPointInfo(10, 9,PointF(0.19f, 0.62f), PointF(0.15f, 0.57f), PointLayoutConfig.lungsBack),
                        UiPointInfo(11, 11, PointF(0.82f, 0.62f), PointF(0.85f, 0.57f), PointLayoutConfig.lungsBack),
                    )
                }
            } else {
                // Every mode other than Extended, Pro included, uses this reduced set: 6 points
                // for Baby, Preschooler and Teenager, and 8 for Adult, with 2 on the front in each
                // case.
                return when (group) {
                    PatientInfo.AgeGroups.Baby -> listOf(
                        UiPointInfo(0, 4, PointF(0.35f, 0.35f), PointF(0.35f, 0.35f), PointLayoutConfig.babyLungsFront),
                        UiPointInfo(1, 3, PointF(0.65f, 0.35f), PointF(0.65f, 0.35f), PointLayoutConfig.babyLungsFront),
                        UiPointInfo(2, 6, PointF(0.35f, 0.25f), PointF(0.39f, 0.25f), PointLayoutConfig.babyLungsBack),
                        UiPointInfo(3, 5, PointF(0.65f, 0.25f), PointF(0.61f, 0.25f), PointLayoutConfig.babyLungsBack),
                        UiPointInfo(4, 12, PointF(0.25f, 0.55f), PointF(0.25f, 0.55f), PointLayoutConfig.babyLungsBack),
                        UiPointInfo(5, 11, PointF(0.75f, 0.55f), PointF(0.75f, 0.55f), PointLayoutConfig.babyLungsBack)
                    )
                    PatientInfo.AgeGroups.Preschooler -> listOf(
                        UiPointInfo(0, 2, PointF(0.35f, 0.2f), PointF(0.35f, 0.2f), PointLayoutConfig.lungsFront),
                        UiPointInfo(1, 1, PointF(0.65f, 0.2f), PointF(0.65f, 0.2f), PointLayoutConfig.lungsFront),
                        UiPointInfo(2, 8, PointF(0.4f, 0.3f), PointF(0.39f, 0.34f), PointLayoutConfig.lungsBack),
                        UiPointInfo(3, 7, PointF(0.6f, 0.3f), PointF(0.61f, 0.34f), PointLayoutConfig.lungsBack),
                        UiPointInfo(4, 12, PointF(0.3f, 0.55f), PointF(0.2f, 0.52f), PointLayoutConfig.lungsBack),
                        UiPointInfo(5, 11, PointF(0.7f, 0.55f), PointF(0.8f, 0.52f), PointLayoutConfig.lungsBack)
                    )
                    PatientInfo.AgeGroups.Teenager -> listOf(
                        UiPointInfo(0, 2, PointF(0.35f, 0.2f), PointF(0.35f, 0.2f), PointLayoutConfig.lungsFront),
                        UiPointInfo(1, 1, PointF(0.65f, 0.2f), PointF(0.65f, 0.2f), PointLayoutConfig.lungsFront),
                        UiPointInfo(2, 8, PointF(0.35f, 0.45f), PointF(0.39f, 0.34f), PointLayoutConfig.lungsBack),
                        UiPointInfo(3, 7, PointF(0.65f, 0.45f), PointF(0.61f, 0.34f), PointLayoutConfig.lungsBack),
                        UiPointInfo(4, 12, PointF(0.25f, 0.65f), PointF(0.2f, 0.52f), PointLayoutConfig.lungsBack),
                        UiPointInfo(5, 11, PointF(0.75f, 0.65f), PointF(0.8f, 0.52f), PointLayoutConfig.lungsBack)
                    )
                    PatientInfo.AgeGroups.Adult -> listOf(
                        UiPointInfo(0, 2, PointF(0.35f, 0.15f), PointF(0.35f, 0.2f), PointLayoutConfig.lungsFront),
                        UiPointInfo(1, 1, PointF(0.65f, 0.15f), PointF(0.65f, 0.2f), PointLayoutConfig.lungsFront),
                        UiPointInfo(2, 6, PointF(0.4f, 0.13f), PointF(0.4f, 0.17f), PointLayoutConfig.lungsBack),
                        UiPointInfo(3, 5, PointF(0.6f, 0.13f), PointF(0.6f, 0.17f), PointLayoutConfig.lungsBack),
                        UiPointInfo(4, 8, PointF(0.4f, 0.45f), PointF(0.4f, 0.36f), PointLayoutConfig.lungsBack),
                        UiPointInfo(5, 7, PointF(0.6f, 0.45f), PointF(0.6f, 0.36f), PointLayoutConfig.lungsBack),
                        UiPointInfo(6, 12, PointF(0.25f, 0.6f), PointF(0.18f, 0.5f), PointLayoutConfig.lungsBack),
                        UiPointInfo(7, 11, PointF(0.75f, 0.6f), PointF(0.82f, 0.5f), PointLayoutConfig.lungsBack)
                    )
                }
            }
        }
    }

    /**
     * Holds the last value passed to setFinishAvailable. canFinishExamination reports it, and its
     * change from false to true fires the processing-possible callback.
     */
    private var processingPossible = false
    /**
     * Sets which side the GUI driver shows in ensureBodyVisible. Only updateFrontVisible changes
     * it, and that call is skipped while recording.
     */
    private var frontVisible = true
    /**
     * Required recording length in milliseconds (15 seconds), reported by getRequiredRecordingMs.
     */
    private val timeoutMs = 15000
    /**
     * Set from the patient config in onExaminationStarted. Reading it earlier throws
     * UninitializedPropertyAccessException, so layout-based navigation only works after the exam
     * has started.
     */
    private lateinit var ageGroup: PatientInfo.AgeGroups

    /**
     * After the base class records the new state, this makes the currently selected point the only
     * one flagged as selected and switches the UI to that point's side. Nothing beyond the base
     * call happens when there is no selected point or it has no pointId. The side is left as is
     * when the point's uiInfo is missing.
     */
    override fun setAudioPointState(value: AudioPoint.AudioPointStates) {
        super.setAudioPointState(value)
        val isFront = selectedPoint?.uiInfo?.isFront
        selectedPoint?.pointId?.let { pointIdSelected ->
            examinationEntity.audioPoints.forEach { it.isSelectedPoint = false }
            // Indexes audioPoints by pointId, which relies on list position matching the id.
            examinationEntity.audioPoints[pointIdSelected].isSelectedPoint = true
            if (isFront != null) {
                uiListener?.isFrontVisible = isFront
            }
        }
    }

    // Next selectable point after the given one on the same side, otherwise on the other side
    override fun findPointIndex(pointId: Int): Int? {
        val layout = getPointLayout(ageGroup, config.auscultationMode)
        val points = ArrayList(layout)
        val pointsFront = points.filter { it.isFront }
        val pointsBack = points.filter { !it.isFront }
        // A pointId that is not in the layout falls back to the back side.
        var isFront = layout.find { it.id == pointId }?.isFront ?: false
        val indices = if (isFront) pointsFront else pointsBack
        // Picks the first selectable point on this side with a higher id, or else wraps to the
        // lowest selectable one there. This can be pointId itself when it is the only
        // selectable point on its side.
        var nextPoint = indices.filter { examinationEntity.audioPoints[it.id].canBeSelected() }.let { list ->
            list.find { it.id > pointId } ?: list.firstOrNull()
        }
        // The other side is tried, with the same rule, only when no point on the first side is
        // selectable. Example, Adult in the standard mode (ids 0 and 1 front, 2 to 7 back): from
        // 7, with back points 2 and 5 selectable, nothing is above 7, so it wraps to 2. With no
        // back point selectable it moves to the front, finds nothing above 7 and takes the lowest
        // selectable front id. With nothing selectable anywhere it returns null.
        if (nextPoint == null) {
            isFront = !isFront
            val indices = if (isFront) pointsFront else pointsBack
            nextPoint = indices.filter { examinationEntity.audioPoints[it.id].canBeSelected() }.let { list ->
                list.find { it.id > pointId } ?: list.firstOrNull()
            }
        }
        return nextPoint?.id
    }

    /**
     * Steps backward through the whole layout, across both sides, wrapping from the first entry to
     * the last and skipping points that cannot be selected. The loop stops when it comes back to
     * the starting point, so the given id itself is returned when no other point is selectable.
     * Example with six points: from id 0 it tries position 5, then 4, and so on. An id that is not
     * in the layout throws NoSuchElementException.
     */
    override fun getPreviousPointIndex(pointIndex: Int): Int {
        val layout = getPointLayout(ageGroup, config.auscultationMode)
        layout.forEach { point ->
            if (point.id == pointIndex) {
                var prevPoint = layout.indexOf(point)
                do {
                    prevPoint = prevPoint - 1
                    if (prevPoint < 0) {
                        prevPoint = layout.size - 1
                    }
                } while (!examinationEntity.audioPoints[layout[prevPoint].id].canBeSelected() && layout[prevPoint] != point)
                return layout[prevPoint].id
            }
        }
        throw NoSuchElementException("Collection contains no element matching the predicate.")
    }

    override fun setFinishAvailable(finishAvailable: Boolean) {
        // The listener is notified only on a change from unavailable to available, so repeated
        // true calls fire once. The flag passed is false while the current point state is
        // ExamRecording.
        val becameAvailable = !processingPossible && finishAvailable
        processingPossible = finishAvailable
        if (becameAvailable) {
            examinationStateListener?.onExaminationProcessingPossible(audioPointState != AudioPoint.AudioPointStates.ExamRecording)
        }
    }

    override fun canFinishExamination(): Boolean {
        return processingPossible
    }

    /**
     * Handles a user tap on a point. The index is read from audioPoints before the guards, so an
     * out-of-range index throws even while a recording is active.
     */
    fun selectAudioPoint(index: Int) {
        DebugLog.log(TAG, "Audio point selected: $index")
        val point = examinationEntity.audioPoints[index]
        // Ignore selection while recording
        if (isRecordingActive()) return
        if (!point.canBeSelected()) return
        // With the stethoscope disconnected the tap is not applied. The update is acknowledged and
        // the manager is asked for a reconnect instead.
        if (!stethoscopeProxy.isConnected()) {
            acknowledgeUpdate(true)
            smManager.notifyReconnectNeeded()
        } else {
            selectPoint(index)
        }
    }

    override fun getRequiredRecordingMs(): Int {
        return timeoutMs
    }

    /**
     * Starts the GUI driver's exam display and passes it only the points of the requested side. It
     * then selects the first unrecorded point there, unless that side already holds the selection.
     */
    fun refreshSide(front: Boolean) {
        stethoscopeProxy.guiDriver.startExam()

        if (front) {
            stethoscopeProxy.guiDriver.showLungsFront(examinationEntity.audioPoints.filter { it.uiInfo.isFront })
            selectFirstUnrecorded( true )
        } else {
            stethoscopeProxy.guiDriver.showLungsFront(examinationEntity.audioPoints.filter { !it.uiInfo.isFront })
            selectFirstUnrecorded( false )
        }
    }

    /**
     * Leaves the selection alone when any point on the side is already selected. Otherwise it
     * picks the first point in list order whose wavPath is null or empty; when every point on the
     * side has audio, nothing is selected. selectPoint can still refuse the choice.
     */
    fun selectFirstUnrecorded(front: Boolean) {
        val points = examinationEntity.audioPoints.filter { if (front) it.uiInfo.isFront else !it.uiInfo.isFront }
        if (points.any {it.isSelectedPoint}) {
            return
        }
        val point = points.firstOrNull { it.wavPath.isNullOrEmpty() }
        if (point != null) {
            selectPoint(point.pointId)
        }
    }

    /**
     * Ignored while a recording is active, so the displayed side stays put during it. Otherwise it
     * stores the side and pushes it to the UI listener.
     */
    fun updateFrontVisible(front: Boolean) {
        if (isRecordingActive()) return
        frontVisible = front
        uiListener?.isFrontVisible = frontVisible
    }

    /**
     * Does nothing when the base class disallows selection. Otherwise it makes the indexed point
     * the only selected one and brings its side into view.
     */
    override fun selectPoint(index: Int) {
        if (!isSelectionAllowed()) return
        examinationEntity.audioPoints.forEach { it.isSelectedPoint = false }
        examinationEntity.audioPoints[index].isSelectedPoint = true
        ensureBodyVisible(index)
    }

    /**
     * Runs the base start first, then sets ageGroup, which must happen before every layout lookup
     * below and in the navigation methods. In recovery mode it keeps the existing points and
     * resets only those whose recording the stored result marks as invalid. Otherwise it replaces
     * all points with a fresh set built from the layout.
     */
    override fun onExaminationStarted(
        examinationEntity: ExaminationEntity,
        recoveryMode: Boolean,
    ) {
        super.onExaminationStarted(examinationEntity, recoveryMode)
        ageGroup = config.patient.ageGroup
        // Reads the listener once into a local, so every call below uses the same reference.
        val uiListener = uiListener
        uiListener?.auscultationMode = config.auscultationMode
        if (recoveryMode) {
            // Invalid recordings are removed on the server only in these four modes.
            val deleteWav = config.serverMode == ServerModes.ExaminationResultSimple ||
                    config.serverMode == ServerModes.ExaminationResultFull ||
                    config.serverMode == ServerModes.AudioQualityCheck ||
                    config.serverMode == ServerModes.UploadEnabled
            val pointIdsToDelete = mutableListOf<AudioPoint>()
            // Restore points
            examinationEntity.audioPoints.forEach { point ->
                val remove = examinationResult?.recordings?.firstOrNull { it.pointId == point.uiInfo.serverId && it.isRecordingValid == false } != null
                if (remove) {
                    if (deleteWav) {
                        pointIdsToDelete.add(point)
                    }
                    // The local WAV file is removed and the point reset whatever the server mode;
                    // only the server deletion depends on deleteWav.
                    deleteWavFile(point)
                    point.isUploaded = false
                    point.state = AudioPoint.AudioPointStates.ExamEmpty
                    point.isQualityOk = null
                }
                uiListener?.registerPoint(point)
                // Re-apply the current state
                point.state = point.state
            }
            // In these modes the server call is made even when no point was reset, with an empty
            // id list.
            if (deleteWav) {
                // Delete incorrect records from server
                // Will not break if WAV removal from server failed
                middlewareUploader.deleteLungsAudio(pointIdsToDelete.map { it.uiInfo.serverId }, WavDeleteCallback )
            }
        } else {
            // Fresh start: the list is rebuilt in layout order with pointId equal to the layout
            // id, which the index lookups elsewhere depend on.
            examinationEntity.audioPoints.clear()
            examinationEntity.audioPoints.addAll(getPointLayout(ageGroup, config.auscultationMode).map { pointLayout ->
                AudioPoint().apply {
                    pointId = pointLayout.id
                    uiInfo = pointLayout
                    state = AudioPoint.AudioPointStates.ExamEmpty
                    uiListener?.registerPoint(this)
                }
            })
        }
        stethoscopeProxy.setAudioFilter(StethoLib.ListenMode.lungs)
        stethoscopeProxy.guiDriver.startExam()
        // If processingPossible is still false, a true result here fires the processing-possible
        // callback once.
        setFinishAvailable(countRecordedPoints() >= 1)
        // Pro mode skips the age group and user-action setup, and ensureBodyVisible shows only the
        // lungs icon in that mode.
        if (config.auscultationMode != LungsAuscultationModes.Pro) {
            uiListener?.ageGroup = ageGroup
            uiListener?.userActionsEnabled = true
        }
    }

    /**
     * Runs under the shared lock. lowFreq sets the too-noisy flag; highFreq is not read. Outside
     * Pro mode the point's side is pushed to the UI, and the GUI driver gets the points of
     * whichever side frontVisible now holds. That stays the previous side if a recording is
     * active.
     */
    override fun ensureBodyVisible(index: Int, lowFreq: Boolean, highFreq: Boolean) {
        synchronized(lock) {
            setTooNoisy(lowFreq)
            if (config.auscultationMode != LungsAuscultationModes.Pro) {
                val point = getPointLayout(ageGroup, config.auscultationMode).find { it.id == index }
                // An index that is not in the layout makes the non-null assertion throw
                // NullPointerException.
                updateFrontVisible(point!!.isFront)

                if (frontVisible) {
                    stethoscopeProxy.guiDriver.showLungsFront(examinationEntity.audioPoints.filter { it.uiInfo.isFront})
                } else {
                    stethoscopeProxy.guiDriver.showLungsFront(examinationEntity.audioPoints.filter { !it.uiInfo.isFront })
                }
            } else {
                stethoscopeProxy.guiDriver.showLungsIcon()
            }
        }
    }

    /**
     * Returns 0 regardless of which point is selected.
     */
    override fun getCurrentPointIndex(): Int {
        return 0
    }

    /**
     * Forward counterpart of getPreviousPointIndex. It steps through the layout in list order
     * across both sides, wrapping from the last entry to the first, skipping unselectable points,
     * and returns the starting id if no other point is selectable. Example, Adult in the standard
     * mode: from id 7 it tries position 0 next. Unknown ids throw NoSuchElementException.
     */
    override fun getNextPointIndex(pointIndex: Int): Int {
        val layout = getPointLayout(ageGroup, config.auscultationMode)
        layout.forEach { point ->
            if (point.id == pointIndex) {
                var nextPoint = layout.indexOf(point)
                do {
                    nextPoint = nextPoint + 1
                    if (nextPoint >= layout.size) {
                        nextPoint = 0
                    }
                } while (!examinationEntity.audioPoints[layout[nextPoint].id].canBeSelected() && layout[nextPoint] != point)
                return layout[nextPoint].id
            }
        }
        throw NoSuchElementException("Collection contains no element matching the predicate.")
    }

    override fun submitResult(
        apiVersion: ApiVersions,
        onResult: (LungsExaminationResult) -> Unit,
        onError: (ExaminationError) -> Unit,
    ) {
        // Builds the final result locally or fetches it, according to the server mode.
        when (config.serverMode)
        {
            ServerModes.UploadDisabled -> {
                // Local result: one LungsAudio per layout entry, with the flag true when the
                // matching point has any non-null wavPath; every other field is null. The age
                // group is read from config here rather than from the ageGroup field.
                val audios = getPointLayout(config.patient.ageGroup, config.auscultationMode).map { uiPoint ->
                    val serverId = uiPoint.serverId
                    // Matched by uiInfo id; a layout entry with no matching point counts as not
                    // recorded.
                    val point = examinationEntity.audioPoints.firstOrNull { uiPoint.id == it.uiInfo.id }
                    val recordingOk = point?.wavPath != null
                    LungsAudio(
                        serverId,
                        recordingOk,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null
                    )
                }
                val result = LungsExaminationResult(
                    config,
                    null,
                    null,
                    null,
                    null,
                    null,
                    audios,
                    null,
                    null
                )
                onResult(result)
            }
            // The middleware supplies the result. An error goes to the state listener first and
            // then to the caller's onError.
            ServerModes.UploadEnabled, ServerModes.AudioQualityCheck, ServerModes.ExaminationResultSimple, ServerModes.ExaminationResultFull -> {
                middlewareUploader.getLungsResult(config.serverMode, onResult = {value ->
                    onResult(value)
                }, onError = { error ->
                    examinationStateListener?.onError(error)
                    onError(error)
                })
            }
        }
    }

}
