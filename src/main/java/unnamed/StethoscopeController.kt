/*
 * Drives one stethoscope through the StethoLib object: scanning, connecting, recording, audio
 * filtering, firmware upload and AT commands. Public searchStethoscopes and connectTo block the
 * calling thread on connectionLock until a library callback signals. Connecting runs as a chain of
 * callbacks: connectDeviceFor, then readDeviceVersion, then authorizeDevice, then
 * checkFirmwareAndConnect. That chain either marks the device ready through setStethoscope or
 * hands the decision to the FirmwareUpdateController. Connection changes are published on
 * connectionEvents, and firmwareUpgradeHandler must be assigned before connectTo reads it.
 */
package unnamed

import android.content.Context
import android.util.Base64

import com.torlarel.api.ExaminationConfig
import com.torlarel.api.FirmwareData
import com.torlarel.api.SMDevice
import com.torlarel.api.SMManager
import com.torlarel.api.TorlaRel
import com.torlarel.api.interfaces.ExaminationStateListener
import com.torlarel.lib.StethoLib
import com.torlarel.lib.VersionInfo
import com.torlarel.network.MiddlewareApiV2

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.io.File
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.withLock

/**
 * Wraps StethoLib for a single stethoscope. Search and connect block the caller on connectionLock
 * until the library callback signals. AT commands are queued and sent one at a time. It also
 * answers the bluetooth authorization challenge through encryptToken.
 */
class StethoscopeController(private val stethoLib: StethoLib, private val authProvider: TorlaRel.AuthProvider) : AuthOperation.TokenCipher {

    /**
     * Outcome of the firmware check that checkFirmwareAndConnect switches on. Each value maps to
     * one branch there, which marks the device ready, offers or demands an update, or disconnects,
     * at once or through a handler callback.
     */
    enum class FirmwareNotSupportedAction {
        OK,
        NoUpdatesFound,
        UpdatePossible,
        UpdateRequired,
        CheckFailed,
        NotSupportedAnymore,
        HardwareNotSupported,
        SdkTooOld
    }

    /**
     * A non-null value is what isConnected, toString, searchStethoscopes and connectTo treat as
     * connected. Outside code can read it, but only setStethoscope in this class writes it.
     */
    var stethoscope: DeviceScanResult? = null
        private set
    /**
     * connectTo reads this directly and passes it down the whole connect chain, so it must be
     * assigned first. An unassigned lateinit throws when read.
     */
    internal lateinit var firmwareUpgradeHandler: FirmwareUpdateController
    /**
     * The readDeviceVersion callbacks fill these three caches before setStethoscope copies them
     * onto the device. Any setStethoscope call that does not copy them clears all three.
     */
    private var firmwareVersion: String? = null
    private var hardwareVersion: String? = null
    private var serial: String? = null

    /**
     * The caller holds this lock from before the scan or connect starts until await releases it.
     * Because each callback must take the lock before it signals, it cannot signal before the
     * caller is waiting.
     */
    private val connectionLock = ReentrantLock()
    private val connectionCondition = connectionLock.newCondition()

    /**
     * Pairs with the subscriber in init so that only one AT command is outstanding at the library
     * at a time.
     */
    private val commandLock = ReentrantLock()
    private val commandCondition = commandLock.newCondition()
    /**
     * Commands pushed by sendAtCommand pass through here to the subscriber created in init.
     */
    private val commandSubject: PublishSubject<AtCommandParams> = PublishSubject.create()

    /**
     * True only while setStethoscope has stored a device. The connect chain sets it after a
     * successful firmware check, and disconnects and errors clear it.
     */
    fun isConnected(): Boolean = stethoscope != null

    /**
     * Releases the library's resources but leaves stethoscope and the cached versions as they are.
     */
    fun resetStethoLib() {
        stethoLib.releaseResources()
    }

    /**
     * subscribeOn with trampoline subscribes on the constructing thread. observeOn with io hands
     * items to an io worker one at a time, so the await at the end of onNext holds back the next
     * command until the current one is answered.
     */
    init {
        // AT commands are executed one at a time; the next one waits until the previous has answered.
        commandSubject
                .subscribeOn(Schedulers.trampoline())
                .observeOn(Schedulers.io())
                .subscribeBy(
                        onError = {},
                        onComplete = {},
                        onNext = { atCommandParams ->
                            commandLock.withLock {
                                // The answer callback takes commandLock too. It can only get the
                                // lock once the await below has released it, so the signal always
                                // finds a waiter.
                                stethoLib.setDebugScreen(atCommandParams.cmd, object : ValueCallback<String> {
                                    override fun onValue(result: String?) {
                                        commandLock.withLock {
                                            // The caller's callback runs on the library's callback
                                            // thread while commandLock is held. The signal that
                                            // follows wakes the await below.
                                            atCommandParams.onResult(result)
                                            commandCondition.signal()
                                        }
                                    }

                                    override fun onError(e: Throwable?) {
                                        commandLock.withLock {
                                            atCommandParams.onError(e)
                                            commandCondition.signal()
                                        }
                                    }
                                })

                                // Releases commandLock while waiting. Commands pushed meanwhile
                                // stay buffered in observeOn and are sent in the order they were
                                // pushed.
                                commandCondition.await()
                            }
                        }
                )
    }

    override fun toString(): String {
        return stethoscope?.let { device -> "TorlaRel BT:$device" } ?: "[NOT CONNECTED]"
    }

    /**
     * Emits connected after an OK firmware check and disconnected on disconnect, connection error,
     * version-read error or unsupported firmware. It also re-publishes each non-null bootloader
     * state the library reports.
     */
    val connectionEvents: PublishSubject<BootloaderListener.BootloaderState> = PublishSubject.create()

    /**
     * Created on first access and shares the same stethoLib instance.
     */
    val guiDriver by lazy { StethoController(stethoLib) }

    /**
     * The device is stored in every case. Versions and serial are copied onto it only when it is
     * non-null and both cached versions are present. Otherwise, for example for a null device or a
     * firmware version that was never read, the SMSdk device info and all three caches are
     * cleared.
     */
    fun setStethoscope(s: DeviceScanResult?) {
        stethoscope = s
        val firmwareVersion = firmwareVersion
        val hardwareVersion = hardwareVersion
        if (s != null && firmwareVersion != null && hardwareVersion != null) {
            s.setFirmwareVersion(VersionInfo(firmwareVersion))
            stethoscope!!.setVersion(VersionInfo(hardwareVersion))
            s.setLabel(serial)
        } else {
            // These SMSdk values are set by checkFirmwareAndConnect and readDeviceVersion, so
            // clearing them here keeps them from outliving the connection.
            SMSdk.setController(null)
            SMSdk.setDeviceAddress(null)
            SMSdk.setVersionValue(null)
            this@StethoscopeController.firmwareVersion = null
            this@StethoscopeController.hardwareVersion = null
            this@StethoscopeController.serial = null
        }
    }

    /**
     * Collects every non-null scan report into one list. onResult gets that list when the scan
     * finishes, or null when the library reports a scan error.
     */
    private fun scanDevicesFor(timeoutMs: Int, stopAfterFirst: Boolean, onResult: (List<DeviceScanResult>?) -> Unit) {
        val stethoscopes = ArrayList<DeviceScanResult>()

        stethoLib.scanDevicesFor(object : StethoscopeSearchCallback {
            override fun onDeviceFound(stethoscope: DeviceScanResult?) {
                SdkLog.BLUETOOTH.info(TAG, "Stethoscope found $stethoscope")
                if (stethoscope != null) {
                    stethoscopes.add(stethoscope)
                }
                // Stops after the first report, whether or not it carried a device.
                if (stopAfterFirst) stopScanning()
            }

            override fun onScanStarted() {
                SdkLog.BLUETOOTH.info(TAG, "Searching stethoscopes")
            }

            override fun onScanError(e: Throwable?) {
                SdkLog.BLUETOOTH.error(e, TAG, "Error while searching stethoscopes")
                onResult(null)
            }

            override fun onScanFinished() {
                SdkLog.BLUETOOTH.info(TAG, "Stethoscopes search finished")
                onResult(stethoscopes)
            }
        }, timeoutMs, StethoLib.ConnectionTarget.all)
    }

    fun disconnect() {
        stethoLib.disconnect()
    }

    /**
     * Blocks until the scan callback signals, for roughly timeoutMs. When a device is already
     * connected it returns an empty list at once instead of scanning.
     */
    @Throws(InterruptedException::class)
    fun searchStethoscopes(timeoutMs: Int, stopAfterFirst: Boolean): List<SMDevice> {
        var stethoscopesFound: List<SMDevice> = ArrayList()

        try {
            connectionLock.lock()

            if (stethoscope != null) {
                return emptyList()
            }

            scanDevicesFor(timeoutMs, stopAfterFirst) { devices ->
                connectionLock.withLock {
                    if (devices != null && !devices.isEmpty()) {
                        stethoscopesFound = devices.map { device ->
                            val smDevice = SMDevice(VersionInfo("0.0.0"), VersionInfo("0.0.0"), "")
                            smDevice.btStethoscope = device
                            smDevice
                        }

                        // Both branches signal, so the waiting thread wakes on a scan error or an
                        // empty scan too. Emptiness is checked after the lock is released.
                        connectionCondition.signal()
                    } else {
                        connectionCondition.signal()
                    }
                }
            }

            // await releases connectionLock, which lets the scan callback take it and deliver the
            // list.
            connectionCondition.await()
        } finally {
            connectionLock.unlock()
        }

        // A null list from a scan error, no devices found, and a scan that only reported nulls all
        // end here as StethoscopeNotFoundException.
        if (stethoscopesFound.size == 0) {
            throw ExaminationStateListener.StethoscopeNotFoundException()
        }

        // The strongest signal comes first. For example, rssi -40 sorts before -70, and a null
        // rssi sorts last because compareValues treats null as smallest.
        return stethoscopesFound.sortedWith(compareByDescending { device -> device.btStethoscope?.rssi })
    }

    @Throws(ExaminationStateListener.StethoscopeNotFoundException::class,
            ExaminationStateListener.FirmwareUpgradeNeededException::class,
            ExaminationStateListener.StethoscopeUnauthorizedException::class)
    /**
     * Blocks until the connect chain calls onConnected, onDisconnected or onError, then maps the
     * resulting state to an exception or a normal return. Returning without throwing means the
     * device was stored and the handler reports neither an available nor a confirmed update.
     */
    fun connectTo(stethoscopeToConnect: DeviceScanResult) {
        // Auth failures, whether from the chain's onError or thrown while starting the connection,
        // are kept here. They are rethrown as StethoscopeUnauthorizedException only after the lock
        // is released.
        var unauthorizedException: AuthOperation.AuthException? = null

        try {
            connectionLock.lock()
            // Returns from inside try, so finally still unlocks. None of the firmware checks below
            // run for an existing connection.
            if (stethoscope != null) {
                return
            }

            // setStethoscope runs under the lock before the signal, so stethoscope is already set
            // when the waiting thread wakes.
            connectDeviceFor(stethoscopeToConnect, firmwareUpgradeHandler, {
                connectionLock.withLock {
                    setStethoscope(stethoscopeToConnect)
                    connectionCondition.signal()
                }
            },
                    onDisconnected = {
                        connectionLock.withLock {
                            // Wakes the caller without storing a device, so the checks after the
                            // lock see stethoscope as null.
                            connectionCondition.signal()
                        }
                    },
                    onError = { error ->
                        if (error is AuthOperation.AuthException) {
                            // The assignment happens before the lock is taken to signal. The
                            // waiting thread reads it only after reacquiring that lock, so it sees
                            // the value.
                            unauthorizedException = error
                        }
                        connectionLock.withLock {
                            connectionCondition.signal()
                        }
                    })

            connectionCondition.await()

        } catch (error: Throwable) {
            // Other throwables are not recorded. The outcome then comes from stethoscope and the
            // handler state below.
            if (error is AuthOperation.AuthException) {
                unauthorizedException = error
            }
        } finally {
            connectionLock.unlock()
        }

        // An auth failure takes precedence over the firmware and not-found checks.
        unauthorizedException?.let {
            throw ExaminationStateListener.StethoscopeUnauthorizedException(it)
        }

        // If the handler reports an update available or confirmed, FirmwareUpgradeNeededException
        // is thrown even when a device was stored. Otherwise only a null stethoscope leads to
        // StethoscopeNotFoundException.
        if (!firmwareUpgradeHandler.isAvailable() && !firmwareUpgradeHandler.isConfirmed()) {
            if (stethoscope == null) {
                throw ExaminationStateListener.StethoscopeNotFoundException()
            }
        } else {
            throw ExaminationStateListener.FirmwareUpgradeNeededException()
        }
    }

    fun setGuiObserver(stethoscopeGuiObserver: UpdateListener) {
        stethoLib.startGuiNotifications(stethoscopeGuiObserver)
    }

    /**
     * Audio starts only after the mono command byte is acknowledged. If that send fails, the error
     * is logged and the recorder callback is never invoked.
     */
    fun startRecording(context: Context, callback: RecorderListener, config: ExaminationConfig,
                       realtimeDecodedAudioHandler: SMManager.RealtimeDecodedAudioHandler?) {
        // Switches the stethoscope to mono channel mode before the recording starts.
        stethoLib.sendByte(32.toByte(), object : CompletionCallback {

            override fun onError(error: Throwable?) {
                SdkLog.GENERAL.error(error, TAG, "Could not set mono channel mode, recording not started")
            }

            override fun onComplete() {
                stethoLib.startAudio(object : AudioFileNamer {

                    // Locale.US keeps the digits ASCII. Each file is named after the local time in
                    // seconds, so 14:03:09 gives 140309.wav.
                    private val format = SimpleDateFormat("HHmmss", Locale.US)
                    // mkdirs is called on every file and its result is ignored. The configured
                    // directory is returned either way.
                    override fun getDirectory(now: Date?): File {
                        config.audioFileDirectory.mkdirs()
                        return config.audioFileDirectory
                    }

                    override fun getFileName(now: Date?): String {
                        return format.format(now) + ".wav"
                    }
                }, callback, realtimeDecodedAudioHandler)
            }

        })
    }

    /**
     * Passing false sends nothing. With true, the byte is sent without a callback, so a failure
     * goes unreported.
     */
    fun setMonoChannel(isMono: Boolean) {
        // Mono is command byte 32, as before a recording
        if (isMono) stethoLib.sendByte(32.toByte(), null)
    }

    /**
     * The call returns at once. The new listen mode is applied asynchronously, and errors only
     * reach the log.
     */
    fun setAudioFilter(filter: StethoLib.ListenMode) {
        stethoLib.setListenMode(filter, object : CompletionCallback {
            override fun onError(e: Throwable?) {
                SdkLog.BLUETOOTH.error(e, TAG, "Error while setting audio filter")
            }

            override fun onComplete() {
            }
        })
    }

    /**
     * Uploads the firmware image supplied by the caller. startUpdate runs first so the handler is
     * in update state before progress arrives. Integer progress is forwarded as it comes, and the
     * stream ends in completeUpdate or cancelUpdate.
     */
    fun updateFirmware(firmware: FirmwareData) {
        SdkLog.GENERAL.info(TAG, "Starting firmware update to version ${firmware.firmwareVersion}")

        try {
            // Anything thrown synchronously here or while setting up the upload lands in the catch
            // below and cancels the update.
            firmwareUpgradeHandler.startUpdate()

            stethoLib.uploadFirmwareData(
                    firmware.compatibleHardware,
                    firmware.firmwareVersion,
                    firmware.firmwareFlavor,
                    "",
                    "",
                    firmware.firmwareData)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(object : Observer<Int> {
                        override fun onComplete() {
                            firmwareUpgradeHandler.completeUpdate()
                        }

                        override fun onSubscribe(d: Disposable) {}

                        override fun onNext(progress: Int) {
                            firmwareUpgradeHandler.setProgress(progress)
                        }

                        override fun onError(e: Throwable) {
                            SdkLog.UPDATE.error(e, TAG, "Error while updating firmware")
                            firmwareUpgradeHandler.cancelUpdate()
                        }
                    })
        } catch (e: Exception) {
            SdkLog.GENERAL.error(e, TAG, "Firmware update failed")
            firmwareUpgradeHandler.cancelUpdate()
        }
    }

    /**
     * Unlike the public overload, the library fetches the newest firmware itself from the
     * versions, flavor and ids given. The last argument is true unless the device was found in
     * bootloader mode.
     */
    private fun updateFirmware(hardwareVersion: String, firmwareVersion: String, flavor: String, applicationId: String, deviceId: String, mode: StethoLib.ConnectionTarget) {
        SdkLog.GENERAL.info(TAG, "Starting firmware update to newest version")

        try {
            firmwareUpgradeHandler.startUpdate()

            stethoLib.uploadFirmware(hardwareVersion,
                    firmwareVersion,
                    flavor,
                    applicationId,
                    deviceId,
                    mode != StethoLib.ConnectionTarget.bootloader)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(object : Observer<Int> {
                        override fun onComplete() {
                            firmwareUpgradeHandler.completeUpdate()
                        }

                        override fun onSubscribe(d: Disposable) {}

                        override fun onNext(progress: Int) {
                            firmwareUpgradeHandler.setProgress(progress)
                        }

                        override fun onError(e: Throwable) {
                            SdkLog.UPDATE.error(e, TAG, "Error while updating firmware")
                            firmwareUpgradeHandler.cancelUpdate()
                        }
                    })
        } catch (e: Exception) {
            SdkLog.GENERAL.error(e, TAG, "Firmware update failed")
            firmwareUpgradeHandler.cancelUpdate()
        }
    }

    /**
     * Answers the authorization challenge during authorizeDevice. The raw challenge bytes are
     * followed by the UTF-8 operation token, Base64-encoded, and sent to authorize, and the
     * returned Base64 string is decoded. For example, a 16-byte challenge and a 20-character token
     * make a 36-byte buffer.
     */
    override fun encryptToken(challenge: ByteArray?): ByteArray {
        val middlewareApi = ApiClientHolder.ApiSettings.getRetrofit().create(MiddlewareApiV2::class.java)
        // Both the operation token here and the challenge below are asserted non-null with !!, so
        // a missing one throws NullPointerException.
        val operationToken = SMSdk.getOperationToken()!!.toByteArray(Charsets.UTF_8)

        val challengeAndToken = ByteBuffer.allocate(challenge!!.size + operationToken.size)
        challengeAndToken.put(challenge)
        challengeAndToken.put(operationToken)

        // Base64.DEFAULT wraps the output with line breaks and ends it with a newline.
        val base64String = Base64.encodeToString(challengeAndToken.array(), Base64.DEFAULT)
        var encodedConnectToken = ""

        // Both schedulers are trampoline, so subscription stays on the calling thread.
        // encodedConnectToken is read right after subscribeBy returns. Errors are logged, not
        // rethrown.
        try {
            middlewareApi.authorize(base64String)
                    .subscribeOn(Schedulers.trampoline())
                    .observeOn(Schedulers.trampoline())
                    .subscribeBy(
                            onError = { error ->
                                SdkLog.AUTH.error(error, TAG, "Error while getting auth token")
                            },
                            onNext = { result ->
                                SdkLog.AUTH.info(TAG, "Got auth token")
                                encodedConnectToken = result
                            }
                    )
        } catch (e: Throwable) {
            SdkLog.AUTH.error(e, TAG, "Error while getting auth token")
        }

        return Base64.decode(encodedConnectToken, Base64.DEFAULT)
    }

    /**
     * Sets up the listener that drives the rest of the chain. onConnected moves on to reading
     * versions. The disconnect and error paths call the caller's callback first, then clear the
     * stored device and publish disconnected.
     */
    private fun connectDeviceFor(
            stethoscope: DeviceScanResult,
            firmwareUpgradeHandler: FirmwareUpdateController,
            onConnected: (() -> Any)? = null,
            onDisconnected: (() -> Any)? = null,
            onEvent: ((BootloaderListener.BootloaderState?) -> Any)? = null,
            onError: ((Throwable?) -> Any)? = null) {
        stethoLib.connectDevice(stethoscope, object : BootloaderListener {
            override fun onConnected() {
                SdkLog.BLUETOOTH.info(TAG, "Connected to $stethoscope")

                readDeviceVersion(firmwareUpgradeHandler, onConnected, stethoscope, onError)
            }

            override fun onDisconnected() {
                onDisconnected?.invoke()
                setStethoscope(null)
                connectionEvents.onNext(BootloaderListener.BootloaderState.disconnected)
            }

            // Null states still reach onEvent but are not published, because RxJava 2 subjects
            // reject null items.
            override fun onStateChanged(event: BootloaderListener.BootloaderState?) {
                onEvent?.invoke(event)
                if (event != null) {
                    connectionEvents.onNext(event)
                }
            }

            override fun onConnectionError(error: Throwable?) {
                onError?.invoke(error)
                setStethoscope(null)
                connectionEvents.onNext(BootloaderListener.BootloaderState.disconnected)
            }
        })
    }

    /**
     * Reads hardware and firmware versions, caches them, then reads the serial and moves on to
     * authorizeDevice. The scan result's firmware flavor is passed when present.
     */
    private fun readDeviceVersion(
            upgradeHandler: FirmwareUpdateController,
            onConnected: (() -> Any)?,
            device: DeviceScanResult,
            onError: ((Throwable?) -> Any)?) {
        stethoLib.checkHardwareVersion(device.firmwareVersion?.flavor ?: "", object : VersionCallback {
            override fun onError(error: Throwable?) {
                onError?.invoke(error)
                setStethoscope(null)
                connectionEvents.onNext(BootloaderListener.BootloaderState.disconnected)
            }

            // Either version may be null here. checkFirmwareAndConnect later reports a
            // version-read error in that case.
            override fun onVersionRead(versionValue: VersionCallback.VersionValue?) {
                firmwareVersion = versionValue?.firmware
                hardwareVersion = versionValue?.hardware
                stethoLib.readDeviceInfo(object : ValueCallback<String> {
                    // A serial read error reaches onError but, unlike a version read error, does
                    // not clear the device or publish disconnected.
                    override fun onError(e: Throwable?) {
                        SdkLog.BLUETOOTH.warn(e, TAG, "Stethoscope serial read error")
                        onError?.invoke(e)
                    }

                    override fun onValue(result: String?) {
                        SdkLog.BLUETOOTH.info(TAG, "Device serial = $result")
                        serial = result
                        SMSdk.setSerial(result)
                        authorizeDevice(upgradeHandler, onConnected, device, versionValue, onError)
                    }
                })
            }
        })
    }

    /**
     * Decides from the reported firmware whether bluetooth authorization is needed. For example,
     * 4.2.0 has major 4 and skips it, while 6.1.0 goes through sendCommand. Null versions also
     * skip it and fail later in checkFirmwareAndConnect.
     */
    private fun authorizeDevice(
            upgradeHandler: FirmwareUpdateController,
            onConnected: (() -> Any)?,
            device: DeviceScanResult,
            versionValue: VersionCallback.VersionValue?,
            onError: ((Throwable?) -> Any)?) {
        // Firmware below major version 5 is connected without bluetooth authorization.
        if (versionValue == null || versionValue.firmware == null || VersionInfo(versionValue.firmware).major < 5) {
            checkFirmwareAndConnect(upgradeHandler, onConnected, device, versionValue, false, onError)
        } else {
            // The auth provider must be set before sendCommand, which calls back into
            // encryptToken and uses the session API.
            ApiClientHolder.ApiSettings.authProvider = authProvider
            // The same clientId appears in the success and failure logs as the user.
            val clientId = authProvider.clientId
            // this is passed as the TokenCipher, so the challenge is answered by
            // encryptToken.
            stethoLib.sendCommand(clientId, this, object : CompletionCallback {
                override fun onComplete() {
                    SdkLog.BLUETOOTH.info(TAG, "BT auth success, user=$clientId")
                    checkFirmwareAndConnect(upgradeHandler, onConnected, device, versionValue, true, onError)
                }

                override fun onError(e: Throwable?) {
                    SdkLog.BLUETOOTH.warn(e, TAG, "BT auth failed, user=$clientId")
                    onError?.invoke(e)
                }
            })
        }
    }

    /**
     * Needs both firmware and hardware versions. When they are present, it stores the device info
     * in SMSdk, asks the library for the newest firmware, classifies the pair with checkFirmware
     * and acts on the result. Exceptions from these steps go to the catch, which reports them and
     * defers disconnecting to the handler.
     */
    private fun checkFirmwareAndConnect(
            upgradeHandler: FirmwareUpdateController,
            onConnected: (() -> Any)?,
            device: DeviceScanResult,
            versionValue: VersionCallback.VersionValue?,
            authorized: Boolean,
            onError: ((Throwable?) -> Any)?) {
        // If either version is missing, the error is reported and the handler's check-failed
        // callback disconnects if shouldDisconnect allows.
        if (versionValue != null && versionValue.firmware != null && versionValue.hardware != null) {
            // These SMSdk values are cleared again by setStethoscope when a later call cannot copy
            // versions.
            SMSdk.setDeviceAddress(device.device.address)
            SMSdk.setVersionValue(versionValue)
            SdkLog.BLUETOOTH.info(TAG, "Stethoscope firmware = ${versionValue.firmware}, hardware = ${versionValue.hardware}")
            try {
                // onReady is invoked only on the authorized path, after the init status and the
                // crash stacktrace reads have finished or one of them has failed.
                val onDeviceReady = { handler: FirmwareUpdateController, onReady: (() -> Any)?, readyDevice: DeviceScanResult ->
                    handler.setUpdateRequired(false)
                    setStethoscope(readyDevice)
                    if (authorized) {
                        // Reads the init status first and then the crash log, so onReady runs
                        // once, after the second read or after the first failure.
                        stethoLib.readInitStatus(object : ValueCallback<String> {
                            override fun onError(e: Throwable?) {
                                SdkLog.BLUETOOTH.error(e, TAG, "Stethoscope init status read error")
                                onReady?.invoke()
                            }

                            // For example, "STATUS ready\r\n" gives "ready". With no space,
                            // substringAfter returns the whole string, and a null result becomes
                            // N/A.
                            override fun onValue(result: String?) {
                                // The value follows the first space and ends at the line break.
                                SMSdk.setInitStatus(result?.substringAfter(" ")?.substringBefore("\r") ?: "N/A")
                                stethoLib.readCrashLog(object : ValueCallback<String> {
                                    override fun onError(e: Throwable?) {
                                        SdkLog.BLUETOOTH.error(e, TAG, "Stethoscope last nvc crash stacktrace read error")
                                        onReady?.invoke()
                                    }

                                    override fun onValue(result: String?) {
                                        // Parsed the same way as the init status.
                                        SMSdk.setCrashStacktrace(result?.substringAfter(" ")?.substringBefore("\r") ?: "N/A")
                                        onReady?.invoke()
                                    }
                                })
                            }
                        })
                    } else {
                        SMSdk.setInitStatus("N/A")
                    }
                }

                // Drops the link, clears the stored device and publishes disconnected, in that
                // order. Several branches below share it.
                val onNotSupported = {
                    disconnect()
                    setStethoscope(null)
                    connectionEvents.onNext(BootloaderListener.BootloaderState.disconnected)
                }

                // The caller's firmware provider, if any, is a source beside the bundled image.
                stethoLib.setApiCallback(upgradeHandler.createFirmwareProvider())
                // May throw when the newest version cannot be determined, which leads to the catch
                // below.
                val newestFirmwareAvailable = stethoLib.getVersionInfo(versionValue.hardware, versionValue.firmware,
                        versionValue.flavor, Configuration.getApplicationId(), Configuration.getDeviceId())
                val checkResult = checkFirmware(versionValue.firmware, versionValue.hardware, newestFirmwareAvailable,
                        upgradeHandler.getGuiObserving())
                // A device connected in bootloader mode always gets UpdateRequired, whatever
                // checkFirmware returned.
                val action = if (device.mode == StethoLib.ConnectionTarget.bootloader) FirmwareNotSupportedAction.UpdateRequired else checkResult

                when (action) {
                    FirmwareNotSupportedAction.OK -> {
                        // The device is stored and connected is published at once. onConnected,
                        // and so connectTo's wake-up, waits for the init-status and crash-log
                        // reads to finish.
                        onDeviceReady(upgradeHandler, onConnected, device)
                        connectionEvents.onNext(BootloaderListener.BootloaderState.connected)
                    }
                    // The device is made ready first. The handler may then start the update, which
                    // also reports an error to the caller.
                    FirmwareNotSupportedAction.UpdatePossible -> {
                        onDeviceReady(upgradeHandler, onConnected, device)
                        upgradeHandler.onUpdatePossible(VersionInfo(versionValue.firmware), newestFirmwareAvailable) {
                            updateFirmware(versionValue.hardware, versionValue.firmware, versionValue.flavor,
                                    Configuration.getApplicationId(), Configuration.getDeviceId(), device.mode)
                            onError?.invoke(Error("Firmware update started"))
                        }
                    }
                    // The device is not made ready here. It connects only if the handler runs the
                    // callback, which starts the update and reports an error.
                    FirmwareNotSupportedAction.UpdateRequired -> {
                        upgradeHandler.setUpdateRequired(true)
                        upgradeHandler.onUpdateRequired(VersionInfo(versionValue.firmware), newestFirmwareAvailable) {
                            updateFirmware(versionValue.hardware, versionValue.firmware, versionValue.flavor,
                                    Configuration.getApplicationId(), Configuration.getDeviceId(), device.mode)
                            onError?.invoke(Error("Firmware needs to be updated"))
                        }
                    }
                    // Disconnects at once. If the handler later runs its callback, the disconnect
                    // and the error are repeated.
                    FirmwareNotSupportedAction.NotSupportedAnymore -> {
                        onNotSupported()
                        onError?.invoke(Error("Firmware not supported"))
                        upgradeHandler.onFirmwareNotSupported {
                            onNotSupported()
                            onError?.invoke(Error("Firmware not supported"))
                        }
                    }
                    // Nothing is disconnected unless the handler runs the callback.
                    FirmwareNotSupportedAction.CheckFailed -> {
                        upgradeHandler.onCheckFailed {
                            onNotSupported()
                            onError?.invoke(Error("Firmware check failed"))
                        }
                    }
                    // The only branch that disconnects immediately without waiting for a handler
                    // callback.
                    FirmwareNotSupportedAction.NoUpdatesFound -> {
                        upgradeHandler.onNoUpdatesFound()
                        onNotSupported()
                        onError?.invoke(Error("Firmware update needed but not found"))
                    }
                    // As with CheckFailed, disconnecting is left to the handler's callback.
                    FirmwareNotSupportedAction.SdkTooOld -> {
                        upgradeHandler.onSdkTooOld {
                            onNotSupported()
                            onError?.invoke(Error("Sdk too old for firmware"))
                        }
                    }
                    FirmwareNotSupportedAction.HardwareNotSupported -> {
                        upgradeHandler.onHardwareNotSupported {
                            onNotSupported()
                            onError?.invoke(Error("Hardware not supported"))
                        }
                    }
                }
            } catch (e: Exception) {
                // Covers failures from setApiCallback, getVersionInfo, checkFirmware and the
                // branch actions above.
                SdkLog.GENERAL.critical(e, TAG, "Cannot update firmware, error occurred while reading firmware version")
                // The error is reported through onError. Disconnect happens only if the handler
                // runs the callback.
                upgradeHandler.onCheckFailed {
                    disconnect()
                }
                onError?.invoke(e)
            }
        } else {
            // Reached when versionValue or either of its versions is null. Disconnecting here also
            // depends on shouldDisconnect.
            SdkLog.BLUETOOTH.info(TAG, "Stethoscope version read error")
            onError?.invoke(Error("Stethoscope version read error"))
            upgradeHandler.onCheckFailed {
                if (upgradeHandler.shouldDisconnect()) {
                    disconnect()
                }
            }
        }
    }

    /**
     * Major version 6 is the only line accepted as is. For example, 7.0.0 gives UpdateRequired,
     * and 5.3.0 gives UpdateRequired when the newest is 6.2.0 but NoUpdatesFound when it is 5.4.0.
     * 6.1.0 gives UpdatePossible when the newest is 6.2.0 but OK when it is 7.0.0.
     */
    private fun checkFirmware(
            currentFirmware: String,
            hardware: String,
            newestFirmwareAvailable: VersionInfo,
            guiObserving: UpdateListener): FirmwareNotSupportedAction {
        SdkLog.GENERAL.info(TAG, "Checking if new firmware is available, current version = $currentFirmware")
        // The GUI observer is registered before any comparison, even if the check then fails.
        stethoLib.setFirmwareGuiObserver(guiObserving)
        try {
            // Only firmware with major version 6 is accepted without an update.
            val current = VersionInfo(currentFirmware)
            if (6 < current.major) {
                return FirmwareNotSupportedAction.UpdateRequired
            }
            if (6 > current.major) {
                if (6 == newestFirmwareAvailable.major) {
                    return FirmwareNotSupportedAction.UpdateRequired
                }
                return FirmwareNotSupportedAction.NoUpdatesFound
            }
            // compareTo is used only for major 6. It offers an update only when the newest is also
            // on major 6 and strictly newer.
            if (current.compareTo(newestFirmwareAvailable) < 0 && 6 == newestFirmwareAvailable.major) {
                return FirmwareNotSupportedAction.UpdatePossible
            }
            return FirmwareNotSupportedAction.OK
        } catch (e: Exception) {
            // A VersionInfo that cannot be built from the strings ends here as CheckFailed.
            SdkLog.GENERAL.error(e, TAG, "Firmware update failed")
            return FirmwareNotSupportedAction.CheckFailed
        }
    }

    /**
     * Also called from the scan callback when stopAfterFirst is set.
     */
    fun stopScanning() {
        stethoLib.stopScan()
    }

    /**
     * Ends the running recording; the WAV file is written once the pending audio has arrived.
     */
    fun stopRecording() {
        stethoLib.stopAudio(true)
    }

    /**
     * Returns at once. The command is queued behind any earlier ones, and both callbacks run later
     * on the library's callback thread.
     */
    fun sendAtCommand(cmd: String, onResult: (String?) -> Unit, onError: (Throwable?) -> Unit) {
        commandSubject.onNext(AtCommandParams(cmd, onResult, onError))
    }

    companion object {
        private val TAG = StethoscopeController::class.java.simpleName
    }

    /**
     * Carries one command and its two callbacks through commandSubject to the subscriber in init.
     */
    data class AtCommandParams(val cmd: String, val onResult: (String?) -> Unit, val onError: (Throwable?) -> Unit)
}
