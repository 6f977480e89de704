/*
 * Connects to a Bluetooth stethoscope, creates lungs and heart examinations, and fetches their
 * results from the middleware. Search and connect first pass checkReadyToConnect, and both must
 * run off the main thread. Examinations report their start, finish or cancel back through the
 * ExaminationInternalManager overrides. Those overrides keep one current examination of each kind,
 * and network and Bluetooth events are passed on to it. A subscription to
 * stethoscopeProxy.connectionEvents, made on connect, clears the connected device and notifies
 * listeners when a disconnected state arrives.
 */
package com.torlarel.api

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Looper
import androidx.core.content.ContextCompat
import com.torlarel.api.interfaces.ExaminationInternalManager
import com.torlarel.api.interfaces.ExaminationStateListener
import com.torlarel.api.interfaces.ExaminationUiListener
import com.torlarel.examination.ExaminationResult
import com.torlarel.examination.HeartExaminationResult
import com.torlarel.examination.LungsExaminationResult
import com.torlarel.examination.PatientInfo
import com.torlarel.network.ConnectivityReceiver
import com.torlarel.network.NetworkInfo
import com.torlarel.network.requests.v2.LungsCheckExamResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import unnamed.ApiClientHolder
import unnamed.BootloaderListener
import unnamed.FirmwareUpdateController
import unnamed.HeartExaminationFlow
import unnamed.LocationServicesChecker
import unnamed.LogHub
import unnamed.LungsExaminationFlowController
import unnamed.MiddlewareUploader
import unnamed.StethoscopeController

/**
 * smFirmwareUpdateHandler is not kept as a field; it is only wrapped into a
 * FirmwareUpdateController in init and handed to stethoscopeProxy.
 */
class SMManager(
    private val context: Context,
    private val stethoscopeProxy: StethoscopeController,
    private val smManagerListener: SMManagerListener,
    smFirmwareUpdateHandler: SMFirmwareUpdateListener
) : ExaminationInternalManager {

    // region Consts, data classes and enums
    enum class AuscultationTypes {
        Lungs,
        Heart
    }

    // Receives realtime decoded audio data
    interface RealtimeDecodedAudioHandler {
        fun onDecodedAudio(data: DecodedAudioData)

        /**
         * equals and hashCode are overridden because a data class would compare the ByteArray by
         * reference, so two copies of the same audio would not be equal.
         */
        data class DecodedAudioData(
            var buffer: ByteArray,
            var samplingRate: Int,
            var bitsPerSample: Int,
            var channelCount: Int
        ) {
            // Buffers are compared by content, then samplingRate, bitsPerSample and channelCount,
            // and all four must match.
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false

                other as DecodedAudioData

                if (!buffer.contentEquals(other.buffer)) return false
                if (samplingRate != other.samplingRate) return false
                if (bitsPerSample != other.bitsPerSample) return false
                return channelCount == other.channelCount
            }

            // Uses the buffer's content hash folded with the three numbers by the usual 31
            // multiplier, so objects that equals accepts get the same hash.
            override fun hashCode(): Int {
                var result = buffer.contentHashCode()
                result = 31 * result + samplingRate
                result = 31 * result + bitsPerSample
                result = 31 * result + channelCount
                return result
            }
        }
    }

    companion object {
        private val tag = SMManager::class.java.simpleName
        /**
         * This flag is shared by every SMManager in the process and guarded by the class lock in
         * init, so the connectivity receiver is registered at most once however many managers are
         * built.
         */
        private var connectivityReceiverRegistered = false
        /**
         * validateConsents compares each config against this: the config must carry version 2, and
         * every item here whose isRequired is true must be present and accepted.
         */
        val userConsents = Consents(
            version = 2,
            items = listOf(ConsentsEnum.Warnings, ConsentsEnum.Manuals)
        )
    }
    // endregion

//region Members

    var connectedDevice: SMDevice? = null

    // Handler with realtime decoded audio data from the current session
    // may be used to do some additional processing
    internal var decodedAudioHandler: RealtimeDecodedAudioHandler? = null


    /**
     * Non-null between onExaminationStarted and onExaminationFinished or onExaminationCancelled
     * for a lungs examination; network and Bluetooth events are forwarded to it.
     */
    private var currentLungsExamination: LungsExamination? = null
    /**
     * Same lifecycle as currentLungsExamination, for the heart examination.
     */
    private var currentHeartExamination: HeartExamination? = null

    /**
     * Created in connectToDevice and disposed by its own handler once a disconnected state is
     * seen.
     */
    private var connectionEventsDisposable: Disposable? = null

    /**
     * Lazy, so ApiClientHolder is first read when a result is fetched, not when the manager is
     * built.
     */
    val middlewareUploader: MiddlewareUploader by lazy { ApiClientHolder.examinationUploader }

    //endregion

//region PUBLIC METHODS
    init {
        stethoscopeProxy.firmwareUpgradeHandler = FirmwareUpdateController(smFirmwareUpdateHandler)

        // A new receiver is built on each construction, but it is registered only when no earlier
        // instance registered one.
        val connectivityReceiver = ConnectivityReceiver()

        synchronized(SMManager::class.java) {
            if (!connectivityReceiverRegistered) {
                // The application context is used, so the registration does not depend on the
                // lifetime of the context that was passed in.
                context.applicationContext.registerReceiver(
                    connectivityReceiver,
                    IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION)
                )
                connectivityReceiverRegistered = true
            }
        }

        // The listener is set through ConnectivityReceiver itself, not through the instance
        // registered above, and it is set again on every construction.
        ConnectivityReceiver.setListener(object : ConnectivityReceiver.NetworkConnectionListener {
            override fun onNetworkConnectionChanged(isConnected: Boolean) {
                LogHub.networkLogger.debug(tag, "Connectivity changed, connected=$isConnected")
                smManagerListener.onNetworkStateChanged(isConnected)
                currentLungsExamination?.onNetworkStateChanged(isConnected)
                currentHeartExamination?.onNetworkStateChanged(isConnected)
            }
        })
    }

    /**
     * Throws IllegalArgumentException through require. For example, a config with consents version
     * 1 fails with "Consents version mismatch". A required item that is absent fails with
     * "Consents required item missing", and one that is present but not accepted fails with
     * "Consents item not accepted".
     */
    private fun validateConsents(config: ExaminationConfig) {
        require(userConsents.version == config.consents.version) { "Consents version mismatch" }

        val requiredItems = userConsents.items.filter { it.isRequired }

        for (item in requiredItems) {
            val userConsentItem = config.consents.items.find { it == item }
            require(userConsentItem != null) { "Consents required item missing" }
            require(userConsentItem.isAccepted) { "Consents item not accepted" }
        }

    }

    /**
     * Returns true if the Bluetooth adapter is present and enabled
     */
    public fun isBluetoothEnabled(): Boolean =
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter?.isEnabled == true

    /**
     * Checks that all prerequisites for connection to the stethoscope are met
     * @return true if all prerequisites are met, false otherwise
     */
    public fun checkReadyToConnect(): Boolean {
        // Checks run in order: permissions, then location services, then Bluetooth. Only the first
        // failure is reported to smManagerListener, and the method then returns false.
        val missingPermissions = getMissingPermissions()
        if (missingPermissions.isNotEmpty()) {
            smManagerListener.onPermissionsMissing(missingPermissions.toTypedArray())
            return false
        }
        if (!LocationServicesChecker.isLocationEnabled(context)) {
            smManagerListener.onLocationServicesDisabled()
            return false
        }
        if (!isBluetoothEnabled()) {
            smManagerListener.onBluetoothDisabled()
            return false
        }

        return true
    }

    fun cancelSearchForDevices() {
        stethoscopeProxy.stopScanning()
    }

    fun connectToDevice(device: SMDevice) {
        // Rejects calls from the main thread with IllegalStateException.
        if (Looper.getMainLooper().thread === Thread.currentThread()) {
            throw IllegalStateException("This call should be invoked on a background thread.")
        }

        // check throws IllegalStateException while a stethoscope is already connected.
        check(!stethoscopeProxy.isConnected()) { "Device is already connected, disconnect first." }

        // If a prerequisite fails or btStethoscope is null, nothing is connected. A null
        // btStethoscope produces no listener callback; a failed prerequisite has already been
        // reported by checkReadyToConnect.
        if (checkReadyToConnect() && device.btStethoscope != null) {
            try {
                stethoscopeProxy.connectTo(device.btStethoscope!!)

                // Events are observed on the main thread. Only BootloaderState.disconnected is
                // acted on: it notifies the listener and both current examinations, clears
                // connectedDevice and disposes this subscription.
                connectionEventsDisposable = stethoscopeProxy.connectionEvents
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onNext = {
                        if (it == BootloaderListener.BootloaderState.disconnected) {
                            smManagerListener.onDeviceDisconnected()
                            currentLungsExamination?.onBluetoothDisconnected()
                            currentHeartExamination?.onBluetoothDisconnected()

                            connectedDevice = null
                            if (connectionEventsDisposable != null && !connectionEventsDisposable!!.isDisposed)
                                connectionEventsDisposable?.dispose()
                        }
                    })

                LogHub.devLogger.debug(
                    tag,
                    "Connected to $stethoscopeProxy"
                )

                // This IllegalStateException is not one of the caught types, so it reaches the
                // caller after the subscription above is already active.
                if (stethoscopeProxy.stethoscope == null) {
                    throw IllegalStateException("Bluetooth device is null")
                }

                // The public SMDevice is rebuilt from the proxy's stethoscope firmwareVersion,
                // version and label, not taken from the device argument.
                connectedDevice = SMDevice(
                    stethoscopeProxy.stethoscope!!.firmwareVersion,
                    stethoscopeProxy.stethoscope!!.version,
                    stethoscopeProxy.stethoscope!!.label
                )

                smManagerListener.onDeviceConnected(connectedDevice!!)

                // Current examinations are told about the connection only after the listener has
                // the new connectedDevice.
                currentLungsExamination?.onBluetoothConnected()
                currentHeartExamination?.onBluetoothConnected()

            } catch (exc: ExaminationStateListener.FirmwareUpgradeNeededException) {
                // A firmware upgrade need is only logged here; smManagerListener gets no callback
                // for it.
                LogHub.devLogger.debug(
                    tag,
                    "Cannot connect - firmware upgrade needed"
                )
            } catch (exc: ExaminationStateListener.StethoscopeNotFoundException) {
                LogHub.devLogger.debug(
                    tag,
                    "Stethoscope not found"
                )
                smManagerListener.onDeviceNotFound()
            } catch (exc: ExaminationStateListener.StethoscopeUnauthorizedException) {
                LogHub.devLogger.debug(
                    tag,
                    "Stethoscope unauthorized"
                )
                smManagerListener.onDeviceUnauthorized()
            }
        }
    }

    /**
     * Does nothing when not connected. Cleanup of connectedDevice and the examinations is done in
     * the connectionEvents subscription, not here.
     */
    fun disconnectFromDevice() {
        if (stethoscopeProxy.isConnected()) {
            stethoscopeProxy.disconnect()
        }
    }

    /**
     * A null result reaches onResult as an empty string, and a null error reaches onError as an
     * Exception with the message "AT command failed". A null callback is skipped.
     */
    fun executeAtCommand(command: String, onResult: ((result: String) -> Unit)?, onError: ((error: Throwable) -> Unit)?) {
        stethoscopeProxy.sendAtCommand(
                command,
                { result -> onResult?.invoke(result.orEmpty()) },
                { error -> onError?.invoke(error ?: Exception("AT command failed")) }
        )
    }

    /**
     * Searches for stethoscopes, blocking the calling thread
     * @return found devices, or an empty list when nothing was found or the prerequisites are not met
     */
    @Throws(InterruptedException::class)
    fun searchForDevices(stopOnFirstDevice: Boolean = true, maxScanTimeoutMs: Int = 10000): List<SMDevice> {
        // Same main-thread guard as connectToDevice.
        if (Looper.getMainLooper().thread === Thread.currentThread()) {
            throw IllegalStateException("This call should be invoked on a background thread.")
        }

        check(!stethoscopeProxy.isConnected()) { "Device is already connected, disconnect first." }
        // Returns an empty list when a prerequisite fails; the listener has already been told
        // which one.
        if (!checkReadyToConnect()) return emptyList()

        return try {
            // The timeout is clamped to 500..60000 ms. For example, 100 becomes 500, 90000 becomes
            // 60000, and the default of 10000 is passed unchanged.
            stethoscopeProxy.searchStethoscopes(maxScanTimeoutMs.clampTimeout(), stopOnFirstDevice)
        } catch (exc: ExaminationStateListener.StethoscopeNotFoundException) {
            LogHub.devLogger.debug(
                tag,
                "Stethoscope not found"
            )
            smManagerListener.onDeviceNotFound()
            emptyList()
        }
    }

    /**
     * Validates timeout value belongs to correct interval bounds
     * @param min default min=500 ms
     * @param max default max=60_000 := 60 sec.
     */
    private fun Int.clampTimeout(min: Int = 500, max: Int = 60_000): Int =
        if (this < min) min else if (this > max) max else this

    /**
     * Returns the subset of the four permissions below that are denied, in the order they are
     * listed; an empty list means all four are granted.
     */
    public fun getMissingPermissions(): List<String> {
        val permissions = mutableListOf<String>().apply {
            add(Manifest.permission.ACCESS_FINE_LOCATION)
            add(Manifest.permission.ACCESS_COARSE_LOCATION)
            add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            add(Manifest.permission.READ_PHONE_STATE)
        }

        return mutableListOf<String>().apply {
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(
                        context,
                        permission
                    ) == PackageManager.PERMISSION_DENIED
                ) {
                    add(permission)
                }
            }
        }
    }

    fun setDecodedAudioHandler(audioHandler: RealtimeDecodedAudioHandler) {
        this.decodedAudioHandler = audioHandler
    }

    /**
     * Throws IllegalStateException when no stethoscope is connected; otherwise the firmware is
     * passed straight to the proxy.
     */
    fun updateDeviceFirmware(firmware: FirmwareData) {
        if (!stethoscopeProxy.isConnected())
            throw IllegalStateException("Device is not connected")

        stethoscopeProxy.updateFirmware(firmware)
    }

    /**
     * Consents are validated before the flow is built, so an invalid config throws before any flow
     * exists. The returned examination becomes current only once it reports onExaminationStarted.
     */
    fun initHeartExamination(patientInfo: PatientInfo, config: HeartExaminationConfig): HeartExamination {
        validateConsents(config)
        val flow = HeartExaminationFlow(context, this, config, stethoscopeProxy)
        return HeartExamination(flow, config, this)
    }

    fun initLungsExamination(config: LungsExaminationConfig): LungsExamination {
        validateConsents(config)
        // A non-Pro auscultation mode combined with ExaminationResultFull throws
        // NotImplementedError. Pro accepts every server mode.
        if(config.auscultationMode != LungsAuscultationModes.Pro && config.serverMode == ExaminationConfig.ServerModes.ExaminationResultFull)
            throw NotImplementedError("Full examination result mode is not supported yet")

        val flow = LungsExaminationFlowController(context, this, config, stethoscopeProxy)
        return LungsExamination(flow, config, this)
    }

//endregion

//region Internal methods

    override fun isHeartExamStarted(): Boolean {
        // True only between onExaminationStarted and its finish or cancel for a heart examination.
        return currentHeartExamination != null
    }

    override fun isLungsExamStarted(): Boolean {
        return currentLungsExamination != null
    }

    override fun isNetworkConnected(): Boolean {
        return NetworkInfo.isConnected(context)
    }

    override fun isStethoscopeConnected(): Boolean {
        return stethoscopeProxy.isConnected()
    }

    internal fun notifyReconnectNeeded() {
        smManagerListener.onDeviceReconnectNeeded()
    }

    /**
     * Clears only the field that matches the examination's type; an examination of another type
     * leaves both fields as they are.
     */
    override fun onExaminationCancelled(examination: Examination<*, *, *>) {
        if (examination is LungsExamination) {
            currentLungsExamination = null
        } else if (examination is HeartExamination) {
            currentHeartExamination = null
        }
    }

    override fun onExaminationFinished(examination: Examination<*, *, *>) {
        if (examination is LungsExamination) {
            currentLungsExamination = null
        } else if (examination is HeartExamination) {
            currentHeartExamination = null
        }
    }

    /**
     * Holds one examination per kind, so starting a second lungs examination replaces the
     * reference to the first.
     */
    override fun onExaminationStarted(examination: Examination<*, *, *>) {
        if (examination is LungsExamination) {
            currentLungsExamination = examination
        } else if (examination is HeartExamination) {
            currentHeartExamination = examination
        }
    }

    /**
     * Fetches through the v2 API. A null response or null points gives onResultFailed(Error())
     * with no cause. Any exception thrown while converting the response is wrapped as the cause of
     * the Error passed on.
     */
    fun getLungsExaminationResult(
        serverId: ServerVisitId,
        serverMode: ExaminationConfig.ServerModes,
        onResult: (result: LungsExaminationResult) -> Unit,
        onResultFailed: (error: Error) -> Unit
    ) {

        middlewareUploader.fetchLungsResultV2(
            serverId,
            onResponseReceived = fun LungsCheckExamResponse?.() {
                if (this == null
                    || this.points == null
                ) {
                    LogHub.devLogger.warn(
                        tag,
                        "Got empty response from middleware"
                    )
                    onResultFailed(Error())
                    return
                }

                LogHub.devLogger.debug(
                    tag,
                    "Got response from middleware"
                )
                // onResult runs inside the try, so an exception thrown by the caller's own
                // callback is also caught and reported through onResultFailed.
                try {
                    val result = middlewareUploader.toLungsResult(serverMode, this, serverId)

                    onResult(result)
                } catch (e: Throwable) {
                    LogHub.devLogger.error(
                        ex = e,
                        tag = tag,
                        message = "Error while processing response from middleware"
                    )
                    onResultFailed(Error(e))
                }
            },
            onResponseReceiveFailed = onResultFailed
        )
    }

    /**
     * Same contract as the v2 lungs fetch, but conversion uses the full HeartExaminationConfig
     * rather than only a server mode.
     */
    fun getHeartExaminationResult(
        serverId: ServerVisitId,
        config: HeartExaminationConfig,
        onResult: (result: HeartExaminationResult) -> Unit,
        onResultFailed: (error: Error) -> Unit
    ) {
        return middlewareUploader.fetchHeartResult(
            serverId,
            onResponseReceived = { response ->
                if (response == null
                    || response.points == null
                ) {
                    LogHub.devLogger.warn(
                        tag,
                        "Got empty response from middleware"
                    )
                    onResultFailed(Error())
                    // The labelled return exits only the callback lambda, not
                    // getHeartExaminationResult.
                    return@fetchHeartResult
                }

                LogHub.devLogger.debug(
                    tag,
                    "Got response from middleware"
                )
                try {
                    onResult(middlewareUploader.toHeartResult(config, response, serverId))
                } catch (e: Throwable) {
                    LogHub.devLogger.error(
                        ex = e,
                        tag = tag,
                        message = "Error while processing response from middleware"
                    )
                    onResultFailed(Error(e))
                }
            },
            onResponseReceiveFailed = onResultFailed
        )
    }

    @Deprecated("This method uses deprecated web API. Please use \n        " +
            "getLungsExaminationResult(\n            " +
            "serverId: ServerVisitId,\n            " +
            "serverMode: ExaminationConfig.ServerModes,\n            " +
            "onResult: (result: LungsExaminationResult?) -> Unit,\n            " +
            "onResultFailed: (error: Error) -> Unit)\n        " +
            "instead.")
    /**
     * The plain serverId string is wrapped into a ServerVisitId with ApiVersions.v1 and
     * AuscultationTypes.Lungs before conversion. Failures reach onResultFailed with no error
     * value.
     */
    fun getLungsExaminationResult(
        serverId: String,
        config: LungsExaminationConfig,
        onResult: (result: LungsExaminationResult) -> Unit,
        onResultFailed: () -> Unit
    ) {
        return middlewareUploader.fetchLungsResult(
            serverId,
            onResponseReceived = { response ->
                if (response == null
                    || response.points == null
                ) {
                    LogHub.devLogger.warn(
                        tag,
                        "Got empty response from middleware"
                    )
                    onResultFailed()
                    return@fetchLungsResult
                }

                LogHub.devLogger.debug(
                    tag,
                    "Got response from middleware"
                )
                try {
                    // The server mode is taken from config.serverMode, and the whole config is
                    // also passed to the v1 conversion.
                    onResult(
                        middlewareUploader.toLungsResultV1(
                            config.serverMode,
                            config,
                            response,
                            ServerVisitId(serverId, ServerVisitId.ApiVersions.v1, AuscultationTypes.Lungs)
                        )
                    )
                } catch (e: Throwable) {
                    LogHub.devLogger.error(
                        ex = e,
                        tag = tag,
                        message = "Error while processing response from middleware"
                    )
                    onResultFailed()
                }
            },
            onResponseReceiveFailed = { onResultFailed() }
        )
    }

//endregion
}
