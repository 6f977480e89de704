/*
 * Drives lungs and heart examinations against a remote middleware server. It obtains a visit ID,
 * uploads each WAV recording as Base64 inside JSON and reports whether the server judged that
 * point valid, deletes recordings, and finally fetches and converts the server's result.
 * serverVisitId is the state all of this shares: the start methods set it, cancelExamination
 * clears it, and uploads, deletes and result getters read it, so a visit must exist (usually via
 * ensure*) before any upload. pendingRequests counts in-flight calls, and each fetch waits on its
 * own thread until that count reaches zero, for up to about 30 s, so its result reflects finished
 * uploads. Converted results are laid out on fixed point sets and then trimmed by the ServerModes
 * value.
 */
package unnamed

import android.util.Base64
import com.google.gson.Gson
import com.torlarel.api.Consents
import com.torlarel.api.ExaminationConfig.ServerModes
import com.torlarel.api.HeartExaminationConfig
import com.torlarel.api.LungsAuscultationModes
import com.torlarel.api.LungsExaminationConfig
import com.torlarel.api.SMManager
import com.torlarel.api.ServerVisitId
import com.torlarel.api.interfaces.ExaminationStateListener.CommunicationTimeoutError
import com.torlarel.api.interfaces.ExaminationStateListener.ExaminationError
import com.torlarel.api.interfaces.ExaminationStateListener.InternalError
import com.torlarel.api.interfaces.ExaminationStateListener.NetworkCommunicationError
import com.torlarel.api.interfaces.ExaminationStateListener.ServerError
import com.torlarel.api.interfaces.ExaminationStateListener.UnsupportedApiVersionError
import com.torlarel.examination.HeartAudio
import com.torlarel.examination.HeartExaminationResult
import com.torlarel.examination.LungsAudio
import com.torlarel.examination.LungsExaminationResult
import com.torlarel.examination.PatientInfo
import com.torlarel.network.MiddlewareApiV1
import com.torlarel.network.MiddlewareApiV2
import com.torlarel.network.requests.v2.DeleteWavRequest
import com.torlarel.network.requests.v2.HeartCheckExamResponse
import com.torlarel.network.requests.v2.HeartExaminationUploadRequest
import com.torlarel.network.requests.v2.HeartExaminationUploadResponse
import com.torlarel.network.requests.v2.LungsCheckExamResponse
import com.torlarel.network.requests.v2.LungsExaminationUploadRequest
import com.torlarel.network.requests.v2.LungsExaminationUploadResponse
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import org.apache.commons.io.FileUtils
import java.io.File
import java.io.IOException
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import kotlin.reflect.KMutableProperty0

class MiddlewareUploader {

    /**
     * Both API interfaces are built in init from the same Retrofit instance; apiV1 is used only by
     * fetchLungsResult, apiV2 by every other call.
     */
    private val apiV1: MiddlewareApiV1
    private val apiV2: MiddlewareApiV2
    /**
     * The current server visit. A null value or an empty id means no visit, which makes ensure*
     * start one and delete* skip the request.
     */
    private var serverVisitId: ServerVisitId? = null
    private val gson = Gson()
    /**
     * Each call site increments this before subscribing and decrements it in the callback that
     * ends the call; fetch* poll it until it reaches zero and hold it above zero during their own
     * request.
     */
    private val pendingRequests = AtomicInteger(0)
    /** Callbacks waiting on a lungs visit ID request that is still running. */
    private var pendingLungsStart: MutableList<(Boolean) -> Unit>? = null
    /** Callbacks waiting on a heart visit ID request that is still running. */
    private var pendingHeartStart: MutableList<(Boolean) -> Unit>? = null

    companion object {
        /**
         * Sent as the library version in the meta of every upload; because it is a var, a value
         * changed at runtime is picked up by later uploads.
         */
        var libraryVersion: String = "com.torlarel.lib, 1.3.1-b3662bd (code=5, release)"

        /**
         * Class.toString puts "class " before the qualified name, and that whole string is used as
         * the log tag.
         */
        val TAG = MiddlewareUploader::class.java.toString()
    }

    init {
        // Each interface is created once per uploader and shares whatever base URL, client and
        // adapters getRetrofit configures.
        apiV1 = ApiClientHolder.ApiSettings.getRetrofit().create(MiddlewareApiV1::class.java)
        apiV2 = ApiClientHolder.ApiSettings.getRetrofit().create(MiddlewareApiV2::class.java)
    }

    @Synchronized
    fun startLungsExamination(examination: ExaminationEntity, onDone: (Boolean) -> Unit) {
        // The visit ID request completes on an io thread, so this callback and onDone run there
        // rather than under this method's lock.
        requestLungsVisitId(examination) { response, exam ->
            val newId = response?.id
            // Only a non-null id starts a visit; on a failed request the response is null and
            // serverVisitId keeps its previous value.
            if (newId != null) {
                Logger.info.debug(TAG, "Got new exam ID $newId")
                // Replaces any earlier visit. Later uploads, deletes and result fetches target
                // this one, tagged as API v2 and lungs.
                serverVisitId = ServerVisitId(newId, ServerVisitId.ApiVersions.v2,SMManager.AuscultationTypes.Lungs)
                onDone(true)
            } else {
                Logger.info.debug(TAG, "Failed to get new exam ID")
                onDone(false)
            }
        }
    }

    @Synchronized
    fun startHeartExamination(examination: HeartExaminationEntity, onDone: (Boolean) -> Unit) {
        // Same flow as startLungsExamination, but the visit is tagged as heart; fetchHeartResult
        // checks only the API version, not this tag.
        requestHeartVisitId(examination) { response, exam ->
            val newId = response?.id
            if (newId != null) {
                Logger.info.debug(TAG, "Got new exam ID $newId")
                serverVisitId = ServerVisitId(newId, ServerVisitId.ApiVersions.v2,SMManager.AuscultationTypes.Heart)
                onDone(true)
            } else {
                Logger.info.debug(TAG, "Failed to get new exam ID")
                onDone(false)
            }
        }
    }

    @Synchronized
    fun cancelExamination() {
        Logger.debug.debug(TAG, "Cancel examination")
        // Only forgets the ID. Requests already sent keep running and their callbacks still fire,
        // and the next ensure call starts a fresh visit.
        serverVisitId = null
    }

    fun deleteLungsAudio(pointIds: List<Int>, onDone: (Boolean) -> Unit) {
        // A null visit and an empty id are treated alike; onDone(false) then reports that nothing
        // was sent, and pendingRequests is left untouched.
        if (!serverVisitId?.id.isNullOrEmpty()) {
            Logger.info.debug(TAG, "Deleting audio on middleware")
            // Counted so that a fetch started now waits for this delete to finish before reading
            // the result.
            pendingRequests.incrementAndGet()
            // The body is the pointIds list serialized by toLungsDeleteJson. Success is signalled
            // by completion, not by an emitted item, so onNext is ignored. The trampoline
            // scheduler adds no thread hop, so onDone runs on the io thread that delivers the
            // outcome.
            apiV2.lungsDeleteVisitWav(serverVisitId!!.id, toLungsDeleteJson(pointIds))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.trampoline())
                .subscribeBy(
                    onError = {
                        Logger.info.error(it, TAG, "Audio delete error on server")
                        pendingRequests.decrementAndGet()
                        onDone(false)
                    },
                    onNext = { },
                    onComplete = {
                        Logger.info.debug(TAG, "Audio deleted on server")
                        pendingRequests.decrementAndGet()
                        onDone(true)
                    }
                )
        } else {
            Logger.info.debug(TAG, "Current exam ID is null, skipping delete")
            onDone(false)
        }
    }

    fun deleteHeartAudio(pointIds: List<Int>, onDone: (Boolean) -> Unit) {
        // Same guard and counting as deleteLungsAudio, against the heart endpoint; the request
        // body has the same shape for both.
        if (!serverVisitId?.id.isNullOrEmpty()) {
            Logger.info.debug(TAG, "Deleting audio on middleware")
            pendingRequests.incrementAndGet()
            apiV2.heartDeleteVisitWav(serverVisitId!!.id, toHeartDeleteJson(pointIds))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.trampoline())
                .subscribeBy(
                    onError = {
                        Logger.info.error(it, TAG, "Audio delete error on server")
                        pendingRequests.decrementAndGet()
                        onDone(false)
                    },
                    onNext = { },
                    onComplete = {
                        Logger.info.debug(TAG, "Audio deleted on server")
                        pendingRequests.decrementAndGet()
                        onDone(true)
                    }
                )
        } else {
            Logger.info.debug(TAG, "Current exam ID is null, skipping delete")
            onDone(false)
        }
    }

    @Synchronized
    fun checkLungsAudioQuality(
        examination: ExaminationEntity,
        pointId: Int,
        wavPath: String,
        ageGroup: PatientInfo.AgeGroups,
        auscultationType: LungsAuscultationModes,
        customData: String?,
        resultReceived: (Int, Boolean?) -> Unit
    ) {
        Logger.info.debug(TAG, "Checking audio quality")
        // Resolves the UI point to its server index. If no audio point has this pointId, find
        // returns null and the !! throws here, before any request is made.
        val serverIndex = examination.audioPoints.find { it.pointId == pointId }!!.uiInfo.serverId
        // A visit is requested only if none exists yet; checks that arrive while it is starting
        // share that one request through startVisitOnce.
        ensureLungsExamination(examination) { success ->
            if (success) {
                uploadLungsVisit(
                    examination = examination,
                    filePath = wavPath,
                    index = serverIndex,
                    deviceSerial = examination.deviceSerial ?: "N/A",
                    ageGroup = ageGroup,
                    auscultationType = auscultationType,
                    customData = customData
                ) {
                    // true means the server marked this point valid. false means the JSON could
                    // not be built, the upload failed, or the reply had the point as invalid or
                    // did not list it.
                    resultReceived(serverIndex, it)
                }
            } else {
                // null, unlike false, tells the caller that no visit could be obtained, so nothing
                // was uploaded.
                resultReceived(serverIndex, null)
            }
        }
    }

    @Synchronized
    fun checkHeartAudioQuality(
        examination: HeartExaminationEntity,
        pointId: Int,
        wavPath: String,
        ageGroup: PatientInfo.AgeGroups,
        customData: String?,
        resultReceived: (Int, Boolean?) -> Unit
    ) {
        Logger.info.debug(TAG, "Checking audio quality")
        // Same lookup as the lungs variant; an unknown pointId throws before any request.
        val serverIndex = examination.audioPoints.find { it.pointId == pointId }!!.uiInfo.serverId
        // The heart path shares the single serverVisitId with lungs, so an existing visit of
        // either type is reused.
        ensureHeartExamination(examination) { success ->
            if (success) {
                uploadHeartVisit(
                    examination = examination,
                    filePath = wavPath,
                    index = serverIndex,
                    deviceSerial = examination.deviceSerial ?: "N/A",
                    ageGroup = ageGroup,
                    customData = customData
                ) {
                    // Reports the server index together with the upload verdict, as in the lungs
                    // path.
                    resultReceived(serverIndex, it)
                }
            } else {
                // null signals that no visit could be started.
                resultReceived(serverIndex, null)
            }
        }
    }

    @Synchronized
    fun ensureLungsExamination(examination: ExaminationEntity, onDone: (Boolean) -> Unit) {
        // Any non-empty visit ID counts, whatever auscultation type it was created for.
        val id = serverVisitId?.id;
        if (!id.isNullOrEmpty())
            // Runs synchronously, still holding the lock, when a visit already exists.
            onDone(true)
        else {
            // Runs under this method's lock, so the check and set of pendingLungsStart in
            // startVisitOnce cannot interleave with another ensure call. For example, if two
            // checks arrive before the ID returns, the first creates the list and sends the
            // request, the second only appends its callback, and both receive the same success
            // flag.
            startVisitOnce(this::pendingLungsStart, onDone) { startLungsExamination(examination, it) }
        }
    }

    @Synchronized
    fun ensureHeartExamination(examination: HeartExaminationEntity, onDone: (Boolean) -> Unit) {
        val id = serverVisitId?.id;
        if (!id.isNullOrEmpty())
            onDone(true)
        else {
            // Same as the lungs path but coordinated through pendingHeartStart. Lungs and heart
            // starts use separate lists, so one of each can be in flight at the same time.
            startVisitOnce(this::pendingHeartStart, onDone) { startHeartExamination(examination, it) }
        }
    }

    /**
     * Starts a visit with start, unless one is already starting: then onDone waits for that one.
     * Every waiting callback hears the result once it arrives.
     */
    private fun startVisitOnce(
        pending: KMutableProperty0<MutableList<(Boolean) -> Unit>?>,
        onDone: (Boolean) -> Unit,
        start: ((Boolean) -> Unit) -> Unit
    ) {
        // A non-null list means a request is already in flight, so onDone is queued and start is
        // not called again.
        pending.get()?.let {
            it.add(onDone)
            return
        }
        // Kept in a local so the completion can still reach every queued callback after the
        // property is reset to null.
        val callbacks = mutableListOf(onDone)
        // Set before start is called, so callers arriving while the request runs find it pending.
        pending.set(callbacks)
        Logger.debug.debug(TAG, "Starting new examination")
        // The completion arrives on an io thread. It retakes the instance lock only to clear
        // pending, so a later ensure can try again, and then invokes the callbacks outside the
        // lock in the order they were queued.
        start { success ->
            synchronized(this) { pending.set(null) }
            callbacks.forEach { it(success) }
        }
    }

    private fun uploadLungsVisit(
        examination: ExaminationEntity,
        filePath: String?,
        index: Int,
        deviceSerial: String,
        ageGroup: PatientInfo.AgeGroups,
        auscultationType: LungsAuscultationModes?,
        customData: String?,
        onDone: (Boolean) -> Unit
    ) {
        // Any throwable while building the JSON lands in the catch: a null visit or patient field
        // hit by !!, a null auscultationType, or an IOException reading the file. Each ends in
        // onDone(false) before pendingRequests is incremented.
        try {
            // auscultationType is nullable in the signature but must be present here, like the
            // visit ID and the four patient fields.
            val json = buildLungsUploadJson(
                filePath = filePath,
                index = index,
                visitId = serverVisitId!!.id,
                age = examination.patientAge!!,
                sex = examination.patientSex!!,
                weight = examination.patientWeight!!,
                height = examination.patientHeight!!,
                ageGroup = ageGroup.toServerString(),
                auscultationType = auscultationType!!.toServerString(),
                customData = customData,
                deviceSerial = deviceSerial
            )
            // buildLungsUploadJson returns null when the visit id is null or empty.
            if (json == null) {
                Logger.info.warn(TAG, "Could not create json string, skipping upload")
                onDone(false)
            } else {
                pendingRequests.incrementAndGet()
                // The reply lists per-point verdicts, and only the entry whose point equals index
                // decides the outcome. Example: index 4 with points [{2, valid}, {4, invalid}]
                // gives false; a reply with no point 4 also gives false.
                apiV2.lungsUploadVisitWav(serverVisitId!!.id, json)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribeBy(
                        onError = {
                            Logger.info.exception(it, TAG, "Examination upload error")
                            pendingRequests.decrementAndGet()
                            onDone(false)
                        },
                        onNext = { resp ->
                            pendingRequests.decrementAndGet()
                            onDone(resp.points.find { it.point == index }?.valid ?: false)
                        })
            }
        } catch (error: Throwable) {
            Logger.info.exception(error, TAG, "Could not upload visit")
            onDone(false)
        }
    }

    private fun uploadHeartVisit(
        examination: HeartExaminationEntity,
        filePath: String,
        index: Int,
        deviceSerial: String,
        ageGroup: PatientInfo.AgeGroups,
        customData: String?,
        onDone: (Boolean) -> Unit
    ) {
        // Same error handling as uploadLungsVisit: failures while building the JSON call
        // onDone(false) without counting a request.
        try {
            // The heart builder takes no patient arguments, because it fills in the patient
            // metadata itself.
            val json = buildHeartUploadJson(
                filePath = filePath,
                index = index,
                visitId = serverVisitId!!.id,
                deviceSerial = deviceSerial,
                ageGroup = ageGroup.toServerString(),
                customData = customData
            )
            if (json == null) {
                Logger.info.warn(TAG, "Could not create json string, skipping upload")
                onDone(false)
            } else {
                pendingRequests.incrementAndGet()
                // As with lungs, the verdict is the valid flag of the reply entry whose point
                // equals index, and false when that entry is absent.
                apiV2.heartUploadVisitWav(serverVisitId!!.id, json)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribeBy(
                        onError = {
                            Logger.info.exception(it, TAG, "Examination upload error")
                            pendingRequests.decrementAndGet()
                            onDone(false)
                        },
                        onNext = { resp ->
                            pendingRequests.decrementAndGet()
                            onDone(resp.points.find { it.point == index }?.valid ?: false)
                        })
            }
        } catch (error: Throwable) {
            Logger.info.exception(error, TAG, "Could not upload visit")
            onDone(false)
        }
    }

    @Synchronized
    fun requestLungsVisitId(
        examination: ExaminationEntity,
        onDone: (LungsExaminationUploadResponse?, ExaminationEntity) -> Unit
    ) {
        // The counter rises before subscribing and falls in whichever callback ends the call, so
        // fetch* also wait for this request.
        pendingRequests.incrementAndGet()
        // An error is reported as a null response together with the examination that was passed
        // in, so the caller handles failure and success in one callback.
        apiV2.lungsGetNewVisitId()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribeBy(
                onError = {
                    Logger.info.warn(TAG, "Could not read new examination upload id")
                    pendingRequests.decrementAndGet()
                    onDone(null, examination)
                },
                onNext = { resp ->
                    pendingRequests.decrementAndGet()
                    onDone(resp, examination)
                })
    }

    @Synchronized
    fun requestHeartVisitId(
        examination: HeartExaminationEntity,
        onDone: (HeartExaminationUploadResponse?, HeartExaminationEntity) -> Unit
    ) {
        // Counted exactly like the lungs visit ID request.
        pendingRequests.incrementAndGet()
        // A failure is reported as a null response, which startHeartExamination treats as no
        // visit.
        apiV2.heartGetNewVisitId()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribeBy(
                onError = {
                    Logger.info.warn(TAG, "Could not read new examination upload id")
                    pendingRequests.decrementAndGet()
                    onDone(null, examination)
                },
                onNext = { resp ->
                    pendingRequests.decrementAndGet()
                    onDone(resp, examination)
                })
    }

    @Throws(IOException::class)
    fun buildLungsUploadJson(
        filePath: String?,
        index: Int?,
        visitId: String?,
        age: Double,
        sex: String,
        weight: Double,
        height: Double,
        ageGroup: String,
        auscultationType: String,
        customData: String?,
        deviceSerial: String?
    ): String? {
        // Without a visit id there is nothing to attach the file to, so null tells the caller to
        // skip the upload instead of throwing.
        if (visitId.isNullOrEmpty()) {
            return null
        }
        val files = ArrayList<LungsExaminationUploadRequest.File>()
        // The file is optional: if filePath or index is null, the request carries an empty files
        // list and only the metadata.
        if (filePath != null && index != null) {
            // The whole WAV is read into memory; a missing or unreadable file throws IOException
            // to the caller, as declared.
            val wavBytes = FileUtils.readFileToByteArray(File(filePath))
            // Base64.DEFAULT wraps the encoded text with line breaks, and the string goes into the
            // JSON as it is.
            val wavBase64 = Base64.encodeToString(wavBytes, Base64.DEFAULT)
            files.add(LungsExaminationUploadRequest.File(wavBase64, index))
        }
        // The firmware version is null when getDeviceInfo returns null; the device type field is a
        // fixed string.
        val device =
            LungsExaminationUploadRequest.Meta.Device(deviceSerial, SMSdk.getDeviceInfo()?.firmwareVersion, "SM")
        val patient = LungsExaminationUploadRequest.Meta.Patient(age, sex, weight, height)
        // Null or blank customData becomes a null field, which Gson leaves out of the JSON by
        // default, so the server receives no custom data object.
        val meta =
            LungsExaminationUploadRequest.Meta(
                device,
                patient,
                libraryVersion,
                ageGroup,
                auscultationType,
                if (customData.isNullOrBlank()) null else LungsExaminationUploadRequest.Meta.CustomData(
                    customData
                )
            )
        // sync is always true. Serializing against the explicit class makes Gson use the request's
        // declared field types.
        return gson.toJson(
            LungsExaminationUploadRequest(
                files = files,
                id = visitId,
                meta = meta,
                sync = true
            ), LungsExaminationUploadRequest::class.java
        )
    }

    @Throws(IOException::class)
    fun buildHeartUploadJson(
        filePath: String,
        index: Int,
        visitId: String?,
        deviceSerial: String?,
        ageGroup: String,
        customData: String?
    ): String? {
        // Unlike the lungs builder, the file is required here: a blank path or a missing visit id
        // yields null and no request is sent.
        if (visitId.isNullOrEmpty() || filePath.isBlank()) {
            return null
        }
        // Reads and encodes the WAV the same way as the lungs builder, so a read failure throws
        // IOException.
        val wavBytes = FileUtils.readFileToByteArray(File(filePath))
        val wavBase64 = Base64.encodeToString(wavBytes, Base64.DEFAULT)
        val files = ArrayList<HeartExaminationUploadRequest.File>()
        files.add(HeartExaminationUploadRequest.File(wavBase64, index))
        val device =
            HeartExaminationUploadRequest.Meta.Device(
                deviceSerial,
                SMSdk.getDeviceInfo()?.firmwareVersion,
                "SM"
            )
        // Patient metadata is a fixed set of values rather than data from the examination, and the
        // age group sent is always Adult; toHeartResult likewise uses the adult point layout.
        val patient = HeartExaminationUploadRequest.Meta.Patient(1.0, "M", 1.0, 1.0)
        val defaultAgeGroup = PatientInfo.AgeGroups.Adult.toServerString()

        // The auscultation type slot is null for heart uploads, and blank customData is omitted
        // just as in the lungs request.
        val meta =
            HeartExaminationUploadRequest.Meta(
                device,
                patient,
                libraryVersion,
                defaultAgeGroup,
                null,
                if (customData.isNullOrBlank()) null else HeartExaminationUploadRequest.Meta.CustomData(
                    customData
                )
            )
        // Serialized the same way as the lungs request, with sync set to true.
        return gson.toJson(
            HeartExaminationUploadRequest(
                files = files,
                id = visitId,
                meta = meta,
                sync = true
            ), HeartExaminationUploadRequest::class.java
        )
    }

    fun fetchLungsResult(
        visitId: String,
        onResponseReceived: (LungsCheckExamResponse) -> Unit,
        onResponseReceiveFailed: (Error) -> Unit
    ) {
        // The whole flow runs on a new thread, so the caller returns at once and both callbacks
        // fire on that thread.
        thread {
            // Lets wait for pending requests (recording uploads) to finish
            var waitForUploadCycles = 100
            // Polls every 300 ms for at most 100 rounds, about 30 s in total. Because of the
            // post-decrement, the logged count runs from 99 down to 0, and the loop stops sleeping
            // as soon as the counter reaches zero.
            while (pendingRequests.get() > 0 && waitForUploadCycles-- > 0) {
                Logger.info.debug(TAG, "Waiting for previous requests to finish ($waitForUploadCycles)")
                Thread.sleep(300L)
            }

            // A request still counted after the wait fails the fetch with a timeout, instead of
            // reading a result that might not yet include recent uploads.
            if (pendingRequests.get() > 0) {
                Logger.info.warn(TAG, "Max timeout for waiting on pending requests exceeded [lungs]. Returning errored response from middleware")
                // After the timeout the counter is left as it is. Requests still running decrement
                // it when they finish, so the next fetch waits only for what is really pending.
                onResponseReceiveFailed(CommunicationTimeoutError())
                return@thread
            }

            // Lets store response here and signal from the subscriber that process is over
            pendingRequests.incrementAndGet()
            // The fetch counts itself as pending, so a second fetch started now waits for this
            // one.
            var response: LungsCheckExamResponse? = null

            try {
                Logger.info.debug(TAG, "Getting exam result from middleware id=$visitId")
                // response is read right after subscribeBy returns. With both schedulers set to
                // trampoline, only an emission delivered during that call is seen; otherwise
                // response stays null and the failure callback runs.
                apiV1.lungsCheckVisit(visitId)
                    .subscribeOn(Schedulers.trampoline())
                    .observeOn(Schedulers.trampoline())
                    .subscribeBy(
                        onError = {
                            Logger.info.exception(
                                it,
                                TAG,
                                "Error while reading pulmonary exam status from middleware"
                            )
                        },
                        onNext = {
                            response = it
                        }
                    )

                // isComplete only chooses the log line; an incomplete response is still passed to
                // onResponseReceived below.
                if (response?.isComplete == true) {
                    Logger.info.debug(TAG, "Response from middleware has completed")
                } else {
                    Logger.info.warn(TAG, "Response from middleware is null or not completed")
                }
            } catch (error: Throwable) {
                Logger.info.exception(error, TAG, "Error while getting response from middleware")
            }

            // Decremented on every path out of the try, including caught exceptions, so the
            // counter returns to its value before this fetch.
            pendingRequests.decrementAndGet()
            response?.let {
                Logger.info.debug(TAG, "Returning response from middleware")
                onResponseReceived(it)
            } ?: run {
                Logger.info.debug(TAG, "Returning errored response from middleware")
                // Subscription errors are only logged in onError and surface here as this generic
                // error.
                onResponseReceiveFailed(Error("Server communication error"))
            }
        }
    }

    fun fetchLungsResultV2(
        visit: ServerVisitId,
        onResponseReceived: (LungsCheckExamResponse) -> Unit,
        onResponseReceiveFailed: (Error) -> Unit
    ) {
        thread {
            // Lets wait for pending requests (recording uploads) to finish
            var waitForUploadCycles = 100
            // Same bounded wait as fetchLungsResult: at most 100 sleeps of 300 ms.
            while (pendingRequests.get() > 0 && waitForUploadCycles-- > 0) {
                Logger.info.debug(TAG, "Waiting for previous requests to finish ($waitForUploadCycles)")
                Thread.sleep(300L)
            }

            // Fails with a timeout and leaves the counter as it is, as in fetchLungsResult.
            if (pendingRequests.get() > 0) {
                Logger.info.warn(TAG, "Max timeout for waiting on pending requests exceeded [lungs]. Returning errored response from middleware")
                onResponseReceiveFailed(CommunicationTimeoutError())
                return@thread
            }

            // Lets store response here and signal from the subscriber that process is over
            pendingRequests.incrementAndGet()
            var response: LungsCheckExamResponse? = null

            try {
                Logger.info.debug(TAG, "Getting exam result from middleware id=$visit")
                // Only v2 visit IDs are queried here. Any other version gives back the count this
                // fetch took and fails at once without a request.
                if (visit.apiVersion == ServerVisitId.ApiVersions.v2) {
                    apiV2.lungsCheckVisit(visit.id)
                        .subscribeOn(Schedulers.trampoline())
                        .observeOn(Schedulers.trampoline())
                        .subscribeBy(
                            onError = {
                                Logger.info.exception(
                                    it,
                                    TAG,
                                    "Error while reading pulmonary exam status from middleware"
                                )
                            },
                            onNext = {
                                response = it
                            }
                        )

                    if (response?.isComplete == true) {
                        Logger.info.debug(TAG, "Response from middleware has completed")
                    } else {
                        Logger.info.warn(TAG, "Response from middleware is null or not completed")
                    }
                } else {
                    Logger.info.warn(TAG, "This call should not be used for API v2")

                    pendingRequests.decrementAndGet()
                    onResponseReceiveFailed(Error("This call should not be used for API v2"))
                    return@thread
                }
            } catch (error: Throwable) {
                Logger.info.exception(error, TAG, "Error while getting response from middleware")
            }

            pendingRequests.decrementAndGet()
            // The response object is changed in place: birthDate, if present, is multiplied by
            // 1000, so 5 becomes 5000, which toLungsResult then wraps as milliseconds. A missing
            // patient or birthDate stays null.
            response?.let {
                Logger.info.debug(TAG, "Returning response from middleware")
                // Convert birth date from second to milliseconds
                it.meta.patient?.birthDate?.let { birth ->
                    it.meta.patient?.birthDate = birth * 1000
                }
                onResponseReceived(it)
            } ?: run {
                Logger.info.debug(TAG, "Returning errored response from middleware")
                onResponseReceiveFailed(Error("Server communication error"))
            }
        }
    }

    fun fetchHeartResult(
        visit: ServerVisitId,
        onResponseReceived: (HeartCheckExamResponse) -> Unit,
        onResponseReceiveFailed: (Error) -> Unit
    ) {
        // Same thread, wait and counting scheme as the lungs fetches; birthDate is not converted
        // on this path.
        thread {
            // Lets wait for pending requests (recording uploads) to finish
            var waitForUploadCycles = 100
            while (pendingRequests.get() > 0 && waitForUploadCycles-- > 0) {
                Logger.info.debug(TAG, "Waiting for previous requests to finish ($waitForUploadCycles)")
                Thread.sleep(300L)
            }

            if (pendingRequests.get() > 0) {
                Logger.info.warn(TAG, "Max timeout for waiting on pending requests exceeded [heart]. Returning errored response from middleware")
                onResponseReceiveFailed(CommunicationTimeoutError())
                return@thread
            }

            // Lets store response here and signal from the subscriber that process is over
            pendingRequests.incrementAndGet()
            var response: HeartCheckExamResponse? = null

            try {
                Logger.info.debug(TAG, "Getting exam result from middleware id=$visit")
                // A non-v2 visit fails with UnsupportedApiVersionError after giving back this
                // fetch's count.
                if (visit.apiVersion == ServerVisitId.ApiVersions.v2) {
                    apiV2.heartCheckVisit(visit.id)
                        .subscribeOn(Schedulers.trampoline())
                        .observeOn(Schedulers.trampoline())
                        .subscribeBy(
                            onError = {
                                Logger.info.exception(
                                    it,
                                    TAG,
                                    "Error while reading cardiac exam status from middleware"
                                )
                            },
                            onNext = {
                                response = it
                            }
                        )

                    // As for lungs, completeness only picks the log line; an incomplete response
                    // is still delivered.
                    if (response?.isComplete() == true) {
                        Logger.info.debug(TAG, "Response from middleware has completed")
                    } else {
                        Logger.info.warn(TAG, "Response from middleware is null or not completed")
                    }
                } else {
                    Logger.info.warn(TAG, "Unsupported API version")

                    pendingRequests.decrementAndGet()
                    onResponseReceiveFailed(UnsupportedApiVersionError())
                    return@thread
                }
            } catch (error: Throwable) {
                Logger.info.exception(error, TAG, "Error while getting response from middleware")
            }

            // Reached after success or a caught exception; a null response then goes to the
            // failure callback.
            pendingRequests.decrementAndGet()
            response?.let {
                Logger.info.debug(TAG, "Returning response from middleware")
                onResponseReceived(it)
            } ?: run {
                Logger.info.debug(TAG, "Returning errored response from middleware")
                onResponseReceiveFailed(Error("Server communication error"))
            }
        }
    }

    /**
     * Both delete builders produce the same body, a DeleteWavRequest holding the list; the list is
     * not checked, so an empty list is sent as it is.
     */
    fun toHeartDeleteJson(list: List<Int>): String {
        return gson.toJson(DeleteWavRequest(list), DeleteWavRequest::class.java)
    }

    /**
     * Identical to toHeartDeleteJson; the endpoint alone tells lungs and heart apart.
     */
    fun toLungsDeleteJson(list: List<Int>): String {
        return gson.toJson(DeleteWavRequest(list), DeleteWavRequest::class.java)
    }

    fun getLungsResult(
        serverMode: ServerModes,
        onResult: (LungsExaminationResult) -> Unit,
        onError: (ExaminationError) -> Unit
    ) {
        // The visit is captured once here and passed to the fetch, so a cancel during the wait
        // does not change which visit is queried.
        val id = serverVisitId ?: run {
            onError(NetworkCommunicationError("No external ID"))
            return
        }

        // The callbacks run on the fetch thread. Every failure from fetchLungsResultV2, a timeout
        // included, is reported as a ServerError, and the original error is dropped.
        fetchLungsResultV2(
            id,
            {
                if (it == null) {
                    onError(ServerError("Could not read response from the server (null)"))
                    return@fetchLungsResultV2
                }
                // A response without points cannot be mapped onto the layout, because
                // toLungsResult dereferences points.
                if (it.points == null) {
                    onError(ServerError("Could not read response from the server (no points)"))
                    return@fetchLungsResultV2
                }
                // Any failure while building the result is mapped to InternalError.
                try {
                    // toLungsResult gets no id, so it reads serverVisitId again when the response
                    // arrives; if cancelExamination ran in the meantime, that read throws and the
                    // catch reports InternalError.
                    val result = toLungsResult(serverMode, it)
                    onResult(result)
                } catch (e: Throwable) {
                    onError(InternalError("Could not create examination result from server response"))
                }
            }, {
                onError(ServerError("Could not read response from the server"))
            }
        )
    }

    fun getHeartResult(
        config: HeartExaminationConfig,
        apiVersion: ServerVisitId.ApiVersions,
        onResult: (HeartExaminationResult) -> Unit,
        onError: (ExaminationError) -> Unit
    ) {
        // Same capture of the current visit as getLungsResult; the config passed in supplies the
        // server mode used for trimming.
        val id = serverVisitId ?: run {
            onError(NetworkCommunicationError("No external ID"))
            return
        }

        // fetchHeartResult accepts only v2 visits, so a visit of any other version ends in the
        // failure callback below.
        fetchHeartResult(
            id,
            {
                if (it == null) {
                    onError(ServerError("Could not read response from the server (null)"))
                    return@fetchHeartResult
                }
                if (it.points == null) {
                    onError(ServerError("Could not read response from the server (no points)"))
                    return@fetchHeartResult
                }
                try {
                    // toHeartResult also gets no id and reads serverVisitId itself.
                    onResult(toHeartResult(config, it))
                } catch (e: Error) {
                    onError(InternalError("Could not create examination result from server response"))
                }
            }, {
                // Unlike the lungs path, the message appends the underlying error's text after a
                // newline.
                onError(ServerError("Could not read response from the server.\n$it"))
            }
        )
    }

    /**
     * Builds the point layout from the supplied config instead of from the response meta, and
     * takes createdAt from the response in seconds.
     */
    @Deprecated(message = "For v1 only. Use new implementation for new apis")
    fun toLungsResultV1(
        serverMode: ServerModes,
        config: LungsExaminationConfig,
        response: LungsCheckExamResponse,
        id: ServerVisitId?
    ): LungsExaminationResult {
        // An explicit id takes precedence; otherwise the current visit must exist, or the !!
        // throws.
        val usedId = id ?: serverVisitId!!

        // Alarm mapping: 1.0 gives Medium, 2.0 gives Hard, and any other value, such as 0.0 or
        // 1.5, gives None.
        val alarm = when (response.alarm) {
            1.0 -> LungsExaminationResult.LungsExaminationAlarms.Medium
            2.0 -> LungsExaminationResult.LungsExaminationAlarms.Hard
            else -> LungsExaminationResult.LungsExaminationAlarms.None
        }

        val rrAverage = response.rrAverage
        val rrStandardDeviation = response.rrStandardDeviation
        // Only an explicit true is Sufficient; false and null both give Insufficient.
        val confidence = if (response.confident == true) {
            LungsExaminationResult.ExaminationConfidences.Sufficient
        } else {
            LungsExaminationResult.ExaminationConfidences.Insufficient
        }

        // The layout depends on the age group derived from the examination and birth dates and on
        // the auscultation mode. The result lists exactly the layout's points in layout order,
        // whatever the server returned.
        val points = LungsExaminationFlowController.getPointLayout(
            PatientInfo.AgeGroups.parseDates(
                config.patient.examinationDate.time,
                config.patient.birthDate.time
            ),
            config.auscultationMode
        )
        val mergedPoints = points.map {
            val serverId = it.serverId
            // Server point numbers are truncated with toInt before matching, so 3.0 and 3.7 both
            // match server id 3. The first match wins, and server points that are not in the
            // layout are dropped.
            val point = response.points!!.find { it?.point?.toInt() == serverId }
            if (point != null) {
                LungsAudio.fromPoint(
                    point,
                    serverMode
                )
            } else {
                // A layout point the server did not report is kept as not recorded and not valid,
                // with zero values.
                LungsAudio(
                    serverId,
                    false,
                    false,
                    0.0,
                    null,
                    0.0,
                    null,
                    null
                ) // Audio related quality, risk and labels will be null
            }
        }
        // createdAt must be present; it comes in seconds and becomes milliseconds below, so 12
        // becomes 12000.
        val createdAt = response.createdAt!!
        val meta = response.meta
        val result = LungsExaminationResult(
            config,
            usedId,
            alarm,
            rrAverage,
            rrStandardDeviation,
            confidence,
            mergedPoints,
            createdAt * 1000, // Convert to milliseconds
            meta

        )

        return applyLungsMode(serverMode, result)

    }

    fun toLungsResult(
        serverMode: ServerModes,
        response: LungsCheckExamResponse,
        id: ServerVisitId? = null
    ): LungsExaminationResult {
        // Expects birthDate already in milliseconds, as converted in fetchLungsResultV2. A missing
        // patient, birthDate, createdAt or sex throws NullPointerException, which getLungsResult
        // turns into InternalError.
        val birthDate = Date(response.meta.patient!!.birthDate!!)
        // createdAt is in seconds and is scaled to milliseconds for Date.
        val createdAt = Date(response.createdAt!! * 1000)
        // A missing height or weight defaults to 0.0 instead of failing.
        val info = PatientInfo(
            birthDate,
            createdAt,
            PatientInfo.Genders.parse(response.meta.patient!!.sex!!),
            response.meta.patient!!.height ?: 0.0,
            response.meta.patient!!.weight ?: 0.0
        )
        // The rebuilt config has an empty consent list and an empty File path, because neither
        // comes from the server reply.
        val consents = Consents(0, listOf())
        val config = LungsExaminationConfig(
            info, consents,
            File(""),
            serverMode,
            (response.meta.auscultationType?.let {
                LungsAuscultationModes.fromServerString(it)
            } ?: run {
                // A missing auscultation type in the meta sets the config's mode to Simple, with
                // an info log.
                Logger.info.info(TAG, "response.meta.auscultationType is null, setting default auscultation mode to Simple")
                LungsAuscultationModes.Simple
            }
                    )
        )

        // Same id fallback as toLungsResultV1: the current visit is used when none is passed.
        val usedId = id ?: serverVisitId!!

        // Uses the same alarm and confidence rules as toLungsResultV1.
        val alarm = when (response.alarm) {
            1.0 -> LungsExaminationResult.LungsExaminationAlarms.Medium
            2.0 -> LungsExaminationResult.LungsExaminationAlarms.Hard
            else -> LungsExaminationResult.LungsExaminationAlarms.None
        }

        val rrAverage = response.rrAverage
        val rrStandardDeviation = response.rrStandardDeviation
        val confidence = if (response.confident == true) {
            LungsExaminationResult.ExaminationConfidences.Sufficient
        } else {
            LungsExaminationResult.ExaminationConfidences.Insufficient
        }

        // Here the layout comes from the age group and auscultation type in the response meta,
        // both forced non-null, rather than from a supplied config.
        val ageGroup = PatientInfo.AgeGroups.parse(response.meta.ageGroup!!)
        val auscultationType = LungsAuscultationModes.fromServerString(response.meta.auscultationType!!)
        val points = LungsExaminationFlowController.getPointLayout(ageGroup,auscultationType)
        val mergedPoints = points.map {
            val serverId = it.serverId
            // Matching by truncated point number and filling of unreported points follow
            // toLungsResultV1.
            val point = response.points!!.find { it?.point?.toInt() == serverId }
            if (point != null) {
                LungsAudio.fromPoint(
                    point,
                    serverMode
                )
            } else {
                LungsAudio(
                    serverId,
                    false,
                    false,
                    0.0,
                    null,
                    0.0,
                    null,
                    null
                ) // Audio related quality, risk and labels will be null
            }
        }
        // Same seconds-to-milliseconds scaling as above, so 12 becomes 12000.
        val createdAtMs = response.createdAt!! * 1000 // Convert to milliseconds
        val meta = response.meta
        val result = LungsExaminationResult(
            config,
            usedId,
            alarm,
            rrAverage,
            rrStandardDeviation,
            confidence,
            mergedPoints,
            createdAtMs, meta

        )

        // The trimmed copy, not the full result, is returned.
        return applyLungsMode(serverMode, result)

    }

    fun toHeartResult(
        config: HeartExaminationConfig,
        response: HeartCheckExamResponse,
        id: ServerVisitId? = null
    ): HeartExaminationResult {
        // The server mode comes from the caller's config, not from the response.
        val serverMode = config.serverMode
        val usedId = id ?: serverVisitId!!

        // Only an alarm of exactly 0.0 maps to None; any other value, such as 1.0 or 0.5, becomes
        // Alarm.
        val alarm =
            if (response.alarm == 0.0) HeartExaminationResult.HeartExaminationAlarms.None else HeartExaminationResult.HeartExaminationAlarms.Alarm
        val bpmAverage = response.bpmAverage
        val bpmStandardDeviation = response.bpmStandardDeviation

        // Points always follow the adult layout, which matches the Adult age group sent on upload.
        val points = HeartExaminationFlow.getPointsForGroup(PatientInfo.AgeGroups.Adult)
        val mergedPoints = points.map {
            val serverId = it.serverId
            // Compared without conversion, unlike the lungs mapping, so the server's point value
            // must equal serverId exactly.
            val point = response.points!!.find { it?.point == serverId }
            if (point != null) {
                HeartAudio.fromPoint(
                    point,
                    config.serverMode
                )
            } else {
                // Unreported points become unrecorded, invalid entries with zero quality and zero
                // bpm.
                HeartAudio(
                    serverId,
                    false,
                    false,
                    0.0,
                    0.0,
                    null,
                    null
                )
            }
        }
        // confident is passed through unchanged, and applyHeartMode may then reset it to false.
        val confidence = response.confident

        val result = HeartExaminationResult(
            config,
            usedId,
            alarm,
            bpmAverage,
            bpmStandardDeviation,
            mergedPoints,
            confidence

        )
        return applyHeartMode(serverMode, result)
    }

    fun applyHeartMode(
        serverMode: ServerModes,
        result: HeartExaminationResult
    ): HeartExaminationResult {
        // Each mode keeps more than the one before it. UploadDisabled keeps only point ids and
        // recorded flags, UploadEnabled adds the visit id, AudioQualityCheck adds validity,
        // quality and confidence, Simple adds the alarm, bpm statistics and per-point bpm and
        // alarm, and Full adds cardiac phenomena. The when has no else branch, so a new mode must
        // be handled here before the code compiles.
        return when (serverMode) {
            ServerModes.UploadDisabled -> {
                // Recordings are rebuilt rather than copied, so every field this mode hides is
                // nulled; confident is forced to false.
                result.copy(
                    config = result.config,
                    serverId = null,
                    alarm = null,
                    bpmAverage = null,
                    bpmStandardDeviation = null,
                    recordings = result.recordings.map {
                        HeartAudio(
                            pointId = it.pointId,
                            isRecorded = it.isRecorded,
                            isRecordingValid = null,
                            quality = null,
                            bpm = null,
                            cardiacAlarm = null,
                            cardiacPhenomenas = null
                        )
                    },
                    confident = false
                )
            }
            // Same as UploadDisabled except that the visit id survives.
            ServerModes.UploadEnabled -> {
                result.copy(
                    config = result.config,
                    serverId = result.serverId,
                    alarm = null,
                    bpmAverage = null,
                    bpmStandardDeviation = null,
                    recordings = result.recordings.map {
                        HeartAudio(
                            pointId = it.pointId,
                            isRecorded = it.isRecorded,
                            isRecordingValid = null,
                            quality = null,
                            bpm = null,
                            cardiacAlarm = null,
                            cardiacPhenomenas = null
                        )
                    },
                    confident = false
                )
            }
            // The first mode that exposes per-recording validity and quality, along with the
            // confidence flag.
            ServerModes.AudioQualityCheck -> {
                result.copy(
                    config = result.config,
                    serverId = result.serverId,
                    alarm = null,
                    bpmAverage = null,
                    bpmStandardDeviation = null,
                    recordings = result.recordings.map {
                        HeartAudio(
                            pointId = it.pointId,
                            isRecorded = it.isRecorded,
                            isRecordingValid = it.isRecordingValid,
                            quality = it.quality,
                            bpm = null,
                            cardiacAlarm = null,
                            cardiacPhenomenas = null
                        )
                    },
                    confident = result.confident
                )
            }
            // Simple shows the alarm and bpm figures but still hides cardiacPhenomenas.
            ServerModes.ExaminationResultSimple -> {
                result.copy(
                    config = result.config,
                    serverId = result.serverId,
                    alarm = result.alarm,
                    bpmAverage = result.bpmAverage,
                    bpmStandardDeviation = result.bpmStandardDeviation,
                    recordings = result.recordings.map {
                        HeartAudio(
                            pointId = it.pointId,
                            isRecorded = it.isRecorded,
                            isRecordingValid = it.isRecordingValid,
                            quality = it.quality,
                            bpm = it.bpm,
                            cardiacAlarm = it.cardiacAlarm,
                            cardiacPhenomenas = null
                        )
                    },
                    confident = result.confident
                )
            }
            // Full keeps every field, yet still builds a copy, unlike applyLungsMode, which
            // returns the same object.
            ServerModes.ExaminationResultFull -> {
                result.copy(
                    config = result.config,
                    serverId = result.serverId,
                    alarm = result.alarm,
                    bpmAverage = result.bpmAverage,
                    bpmStandardDeviation = result.bpmStandardDeviation,
                    recordings = result.recordings.map {
                        HeartAudio(
                            pointId = it.pointId,
                            isRecorded = it.isRecorded,
                            isRecordingValid = it.isRecordingValid,
                            quality = it.quality,
                            bpm = it.bpm,
                            cardiacAlarm = it.cardiacAlarm,
                            cardiacPhenomenas = it.cardiacPhenomenas
                        )
                    },
                    confident = result.confident
                )
            }
        }
    }

    fun applyLungsMode(serverMode: ServerModes, result: LungsExaminationResult):
            LungsExaminationResult {
        // Unlike the heart version, recordings pass through unchanged in every mode; only the
        // visit id and the summary fields are hidden. UploadEnabled and AudioQualityCheck give the
        // same result.
        return when (serverMode) {
            // Drops the visit id as well, so the result carries no reference to a server visit.
            ServerModes.UploadDisabled -> {
                result.copy(
                    config = result.config,
                    serverId = null,
                    alarm = null,
                    rrAverage = null,
                    rrStandardDeviation = null,
                    confidence = null,
                    recordings = result.recordings
                )
            }
            // Keeps the visit id but hides the alarm, the rr statistics and the confidence.
            ServerModes.UploadEnabled -> {
                result.copy(
                    config = result.config,
                    serverId = result.serverId,
                    alarm = null,
                    rrAverage = null,
                    rrStandardDeviation = null,
                    confidence = null,
                    recordings = result.recordings
                )
            }
            ServerModes.AudioQualityCheck -> {
                result.copy(
                    config = result.config,
                    serverId = result.serverId,
                    alarm = null,
                    rrAverage = null,
                    rrStandardDeviation = null,
                    confidence = null,
                    recordings = result.recordings
                )
            }
            // Every summary field is shown, so this copy holds the same values as the input.
            ServerModes.ExaminationResultSimple -> {
                result.copy(
                    config = result.config,
                    serverId = result.serverId,
                    alarm = result.alarm,
                    rrAverage = result.rrAverage,
                    rrStandardDeviation = result.rrStandardDeviation,
                    confidence = result.confidence,
                    recordings = result.recordings
                )
            }
            // Returned as is, since every field is shown.
            ServerModes.ExaminationResultFull -> result
        }
    }
}
