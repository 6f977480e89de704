/*
 * Runs a heart examination. When it starts, it either builds a fresh set of audio points for the
 * age group or, on restore, resets points whose server recordings were flagged invalid and queues
 * those points for deletion on the server. It then puts the stethoscope into heart filtering and
 * starts the exam on the device. Navigation between points walks the fixed list from
 * getPointsForGroup and looks up examinationEntity.audioPoints by each point's id, so a point's id
 * must equal its position in the list built at start. Submission returns either a local result or
 * one fetched from the uploader, depending on the server mode, and it needs onExaminationStarted
 * to have set ageGroup first.
 */
package unnamed

import android.content.Context
import android.graphics.PointF
import com.torlarel.api.ExaminationConfig
import com.torlarel.api.HeartExaminationConfig
import com.torlarel.api.SMManager
import com.torlarel.api.ServerVisitId
import com.torlarel.api.interfaces.ExaminationStateListener
import com.torlarel.api.interfaces.HeartExaminationUiListener
import com.torlarel.data.AudioPoint
import com.torlarel.examination.HeartAudio
import com.torlarel.examination.HeartExaminationResult
import com.torlarel.examination.PatientInfo
import com.torlarel.lib.StethoLib
import kotlin.math.abs
import unnamed.GattWriteOperation.DisplayBodyPartParam.BodyPartType as PointLayoutConfig

class HeartExaminationFlow(
    context: Context,
    smManager: SMManager,
    config: HeartExaminationConfig,
    stethoscopeProxy: StethoscopeController
): ExaminationFlowController<HeartExaminationUiListener, HeartExaminationResult, HeartExaminationConfig>(context, smManager, config, stethoscopeProxy) {

    /**
     * Set only in onExaminationStarted; reading it earlier, for example through navigation or
     * submitResult, throws UninitializedPropertyAccessException.
     */
    lateinit var ageGroup: PatientInfo.AgeGroups

    private val timeoutMs: Int = 15000

    /**
     * Each point needs timeoutMs of recording, which is 15000 ms, so 15 seconds.
     */
    override fun getRequiredRecordingMs(): Int = timeoutMs

    override fun onExaminationStarted(examinationEntity: ExaminationEntity, isRestored: Boolean) {
        super.onExaminationStarted(examinationEntity, isRestored)

        // Always Adult, because getPointsForGroup throws NotImplementedError for every other
        // group.
        ageGroup = PatientInfo.AgeGroups.Adult
        uiListener?.setAgeGroup(ageGroup)

        if (!isRestored) {
            // Clearing first keeps a reused entity from holding stale points; the adult list then
            // adds six points, in list order, each starting ExamEmpty.
            examinationEntity.audioPoints.clear()
            getPointsForGroup(ageGroup).forEach {
                examinationEntity.audioPoints.add(
                    AudioPoint().apply {
                        pointId = it.id
                        uiInfo = it
                        state = AudioPoint.AudioPointStates.ExamEmpty
                        // Registration happens inside apply, after the ids, uiInfo and state are
                        // set, so the UI sees a complete point.
                        uiListener?.registerPoint(this)
                    }
                )
            }
        } else {
            // deletes obsolete audio recordings for failed audio quality checks

            val toDelete = arrayListOf<AudioPoint>()

            // UploadDisabled is the only mode that skips server-side deletion; the local reset
            // below still runs in every mode.
            val shouldCheckWithServer = when(config.serverMode) {
                ExaminationConfig.ServerModes.UploadDisabled -> false
                ExaminationConfig.ServerModes.UploadEnabled,
                ExaminationConfig.ServerModes.AudioQualityCheck,
                ExaminationConfig.ServerModes.ExaminationResultSimple,
                ExaminationConfig.ServerModes.ExaminationResultFull -> true
            }

            examinationEntity.audioPoints.forEach { point ->
                if (examinationResult != null) {
                    val serverAudio = examinationResult?.recordings?.firstOrNull {
                        // The explicit == false means a recording with a null validity flag is not
                        // treated as invalid.
                        it.pointId == point.uiInfo.serverId && it.isRecordingValid == false
                    }
                    if (serverAudio != null) {
                        if(shouldCheckWithServer) {
                            toDelete.add(point)
                        }
                        // The local WAV is removed and the point returns to ExamEmpty with unknown
                        // quality, whether or not the server is told.
                        deleteWavFile(point)
                        point.isUploaded = false
                        point.state = AudioPoint.AudioPointStates.ExamEmpty
                        point.isQualityOk = null
                    }
                }
                uiListener?.registerPoint(point)
                // Assigning the state to itself lets the property setter run again, so the point
                // the UI just registered is refreshed.
                point.state = point.state  // trigger UI update
            }

            // The server delete is requested even when toDelete is empty; WavDeleteCallback only
            // logs the outcome.
            if (shouldCheckWithServer) {
                // deletes audio file on the server if examination was stored previously
                middlewareUploader.deleteHeartAudio(toDelete.map { it.uiInfo.serverId }, WavDeleteCallback)
            }
        }

        // Reached from both branches, so the device starts the exam only after every point is
        // registered.
        stethoscopeProxy.setAudioFilter(StethoLib.ListenMode.heart)
        stethoscopeProxy.guiDriver.startExam()
        uiListener?.userActionsEnabled = true
    }


    override fun canFinishExamination(): Boolean = processingPossible

    /**
     * Starts false and changes only through setFinishAvailable, which also tells the state
     * listener.
     */
    var processingPossible = false
    override fun setFinishAvailable(value: Boolean) {
        processingPossible = value
        examinationStateListener?.onExaminationProcessingPossible(value)
    }


    /**
     * Entry point for a user tap. It ignores the tap while recording or when the point cannot be
     * selected. If the stethoscope is disconnected, it asks for a reconnect instead of selecting.
     * A dotNumber outside audioPoints throws IndexOutOfBoundsException.
     */
    fun selectPoint2(dotNumber: Int) {
        Logger.DebugLog.log(tag, "Audio point selected: $dotNumber")
        val point = examinationEntity.audioPoints[dotNumber]
        if (isRecordingActive() || !point.canBeSelected()){
            return
        }
        if(!stethoscopeProxy.isConnected()){
            smManager.notifyReconnectNeeded()
            return
        }
        selectPoint(dotNumber)
    }


    override fun selectPoint(dotNumber: Int) {
        if (!isSelectionAllowed()) return

        // Every point is cleared before the chosen one is marked, so exactly one point ends up
        // selected.
        uiListener?.runOnUiThread {
            examinationEntity.audioPoints.forEach { it.isSelectedPoint = false }
            val current = examinationEntity.audioPoints[dotNumber]
            current.isSelectedPoint = true
            ensureBodyVisible(dotNumber)
        }
    }


    override fun ensureBodyVisible(index: Int, lowFreq: Boolean, highFreq: Boolean) {
        // Under lock, the lowFreq flag sets the noisy state, and the heart view receives only the
        // points whose uiInfo is front-facing.
        synchronized(lock){
            setTooNoisy(lowFreq)
            stethoscopeProxy.guiDriver.showHeart(examinationEntity.audioPoints.filter { it.uiInfo.isFront })
        }
    }

    override fun submitResult(
        apiVersion: ServerVisitId.ApiVersions,
        onResult: (HeartExaminationResult) -> Unit,
        onError: (ExaminationStateListener.ExaminationError) -> Unit
    ) {
        // UploadDisabled builds the result locally. For each group point it creates a HeartAudio
        // with that point's serverId and a flag that is true only when the matching audio point
        // has a WAV path; every other field is null. All other modes fetch the result from the
        // uploader.
        when(config.serverMode) {
            ExaminationConfig.ServerModes.UploadDisabled -> {
                onResult.invoke(HeartExaminationResult(
                    config,
                    null,
                    null,
                    null,
                    null,
                    getPointsForGroup(ageGroup).map { ui ->
                         HeartAudio(
                            ui.serverId,
                             examinationEntity.audioPoints.firstOrNull { it.uiInfo.id == ui.id }?.wavPath != null,
                             null,
                             null,
                             null,
                             null,
                             null
                        )
                    },
                    false))
            }
            ExaminationConfig.ServerModes.UploadEnabled -> {
                middlewareUploader.getHeartResult(config, apiVersion, { result ->
                    onResult.invoke(result)
                }, {
                    // Errors go to the state listener as well as to the caller's onError.
                    examinationStateListener?.onError(it)
                    onError.invoke(it)
                })
            }
            ExaminationConfig.ServerModes.AudioQualityCheck,
            ExaminationConfig.ServerModes.ExaminationResultSimple,
            ExaminationConfig.ServerModes.ExaminationResultFull -> {
                middlewareUploader.getHeartResult(config, apiVersion, { result ->
                    onResult.invoke(result)
                }, {
                    examinationStateListener?.onError(it)
                    onError.invoke(it)
                })
            }
        }
    }

    /**
     * The starting point index is fixed at 3.
     */
    override fun getCurrentPointIndex(): Int = 3

    /**
     * Moves forward through the list and wraps from the last point to the first, returning the
     * first selectable id. If it comes back to the start, it returns current unchanged. Example
     * with ids 0 to 5: current 4, with 5 and 0 not selectable and 1 selectable, returns 1. An id
     * that is not in the list makes first throw NoSuchElementException.
     */
    override fun getNextPointIndex(current: Int): Int {
        val points = getPointsForGroup(ageGroup)
        val startPoint = points.first { it.id == current }
        var currentPoint = startPoint
        while (true) {
            val index = points.indexOf(currentPoint) + 1
            currentPoint = if (index < points.size) points[index] else points[0]
            if (currentPoint == startPoint) return current
            if (examinationEntity.audioPoints[currentPoint.id].canBeSelected()) return currentPoint.id
        }
    }

    /**
     * Mirrors getNextPointIndex in reverse. From the first point it wraps to the last, so current
     * 0 checks 5, then 4, and so on.
     */
    override fun getPreviousPointIndex(current: Int): Int {
        val points = getPointsForGroup(ageGroup)
        val startPoint = points.first { it.id == current }
        var currentPoint = startPoint
        while (true) {
            val index = points.indexOf(currentPoint) - 1
            currentPoint = if (index < 0) points[points.size - 1] else points[index]
            if (currentPoint == startPoint) return current
            if (examinationEntity.audioPoints[currentPoint.id].canBeSelected()) return currentPoint.id
        }
    }

    /**
     * Picks the selectable point nearest by id on the side of the point whose id equals pointId,
     * defaulting to the front when none matches; falls back to the other side, then to null.
     */
    override fun findPointIndex(pointId: Int): Int? {
        val points = getPointsForGroup(ageGroup)
        val frontPoints = points.filter{ it.isFront }
        val rearPoints = points.filter{ !it.isFront }

        val sameFacing: List<AudioPoint.UiPointInfo>
        val oppositeFacing: List<AudioPoint.UiPointInfo>

        val preferredSort: Comparator<AudioPoint.UiPointInfo>
        val otherwiseSort: Comparator<AudioPoint.UiPointInfo>
        // An id missing from the list gives null, which the ?: true turns into a front-side
        // search.
        if(points.firstOrNull { it.id == pointId }?.isFront ?: true) {
            sameFacing = frontPoints
            oppositeFacing = rearPoints
            // All four comparators order by descending id, so both the preferred and the fallback
            // search break ties toward the higher id.
            preferredSort = FrontIdComparator()
            otherwiseSort = FrontFallbackComparator()
        } else {
            sameFacing = rearPoints
            oppositeFacing = frontPoints
            preferredSort = RearIdComparator()
            otherwiseSort = RearFallbackComparator()
        }

        // minByOrNull keeps the first of equal distances, so the sort breaks ties. Example: pointId
        // 2 with only 1 and 3 selectable returns 3 under descending order.
        return sameFacing.filter { examinationEntity.audioPoints[it.id].canBeSelected() }
            .sortedWith(preferredSort)
            .minByOrNull { abs(it.id - pointId) }?.id
        ?:
        oppositeFacing.filter { examinationEntity.audioPoints[it.id].canBeSelected() }
            .sortedWith(otherwiseSort)
            .minByOrNull { abs(it.id - pointId) }
            ?.id
    }

    companion object HeartAudioPoints{
        /**
         * Class.toString gives "class " followed by the fully qualified name, and
         * WavDeleteCallback also uses this as its log tag.
         */
        val tag = HeartExaminationFlow::class.java.toString()

        /**
         * Each call builds a new list. The navigation methods compare UiPointInfo values with ==
         * and indexOf, so they rely on equality within one call's list.
         */
        fun getPointsForGroup(group: PatientInfo.AgeGroups) = when (group) {
            PatientInfo.AgeGroups.Adult -> listOf(
                AudioPoint.UiPointInfo(0, 1, PointF(0.42f, 0.24f), PointF(0.4f, 0.30f), PointLayoutConfig.heart),
                AudioPoint.UiPointInfo(1, 2, PointF(0.57f, 0.24f), PointF(0.6f, 0.30f), PointLayoutConfig.heart),
                AudioPoint.UiPointInfo(2, 3, PointF(0.57f, 0.39f), PointF(0.6f, 0.40f), PointLayoutConfig.heart),
                AudioPoint.UiPointInfo(3, 4, PointF(0.57f, 0.54f), PointF(0.6f, 0.50f), PointLayoutConfig.heart),
                AudioPoint.UiPointInfo(4, 5, PointF(0.71f, 0.73f), PointF(0.7f, 0.65f), PointLayoutConfig.heart),
                AudioPoint.UiPointInfo(5, 6, PointF(0.84f, 0.73f), PointF(0.8f, 0.65f), PointLayoutConfig.heart)
            )
            else -> throw NotImplementedError("Only Adult age group is now supported for heart examination")
        }
    }
}
