/*
 * Drives a firmware upload to a stethoscope and reports it as an Observable of progress values.
 * beginUpload resolves the firmware bytes on an io thread and can ask the device to reboot into
 * bootloader mode, then scans until the device reappears. connectBootloader then connects, and
 * startUpload streams the bytes. Every path reports through progressSubject and ends a run by
 * setting it to null; callbacks check for null before acting. Three TimeoutTimer watchdogs guard
 * the reboot, the bootloader connection and the upload. The stethoscope field is shared by scan
 * callbacks and the reboot watchdog under lock.
 */
package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.torlarel.lib.StethoLib
import com.torlarel.lib.VersionInfo
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

internal class FirmwareUploader(private val context: Context, private val stethoLib: StethoLib) {

    companion object {
        @JvmStatic
        val TAG: String = FirmwareUploader::class.java.simpleName

        /**
         * One second, used as the gap between scans and scaled up for the scan length (9000 ms)
         * and the reboot watchdog (10000 ms).
         */
        @JvmStatic
        val pollIntervalMs = TimeUnit.SECONDS.toMillis(1)
        @JvmStatic
        val connectTimeoutMs = TimeUnit.SECONDS.toMillis(10).toInt()
        /**
         * Scheduled again on every chunk callback, so it limits the wait between callbacks rather
         * than the whole transfer.
         */
        @JvmStatic
        val uploadTimeoutMs = TimeUnit.SECONDS.toMillis(10).toInt()
    }

    /**
     * The bundled source is always added first, both in init and in setSource, so this list is
     * never empty when selectSource calls first().
     */
    private val sources = arrayListOf<VersionProvider>()
    /**
     * Cached choice: resolveFirmware picks a source only when this is null, while getVersionInfo
     * picks again and overwrites it.
     */
    private var selectedSource: VersionProvider? = null
    /**
     * When non-null at the start of a run, firmware resolution is skipped and these bytes are
     * uploaded.
     */
    private var firmware: ByteArray? = null
    /**
     * Null means no run is active; any callback that finds it null stops without reporting.
     */
    private var progressSubject: PublishSubject<Int>? = null
    /**
     * Raised once per phase (firmware ready, device found, bootloader connected) and emitted minus
     * one, so the phases report 0, 1 and 2 in order.
     */
    private var progressSteps = 0
    private var searchAttempts = 0
    /**
     * Ranges from 0 to 3; see retryUpload.
     */
    private var uploadRetries = 0
    /**
     * Device seen in bootloader mode after a reboot; null until the first scan hit, and read or
     * written only under lock in the scan and watchdog paths.
     */
    private var stethoscope: DeviceScanResult? = null
    private val lock = Object()

    /**
     * Main-looper handler: message 100 starts one bootloader scan and message 200 disconnects the
     * current link.
     */
    private val handler: Handler by lazy { Handler(Looper.getMainLooper(), Handler.Callback(fun(msg: Message): Boolean {
        when (msg.what) {
            // search for the device in bootloader mode
            100 -> {
                // Counted before scanning, so the limit of 10 includes this scan; each scan is
                // given 9000 ms (1000 × 10 × 0.9).
                searchAttempts++
                stethoLib.scanDevices(object : StethoscopeSearchCallback {
                    // Stops quietly if the run has ended. After attempt 3 it posts message 100
                    // again with a 1 s delay; after attempt 10 it fails the run.
                    fun retrySearch() {
                        if (progressSubject == null) {
                            return
                        }
                        if (searchAttempts < 10) {
                            debugLog.debug(TAG, "Stethoscope still not found, re-searching")
                            handler.sendEmptyMessageDelayed(100, pollIntervalMs)
                        } else {
                            debugLog.warn(TAG, "Stethoscope still not found, max search attempts reached")
                            progressSubject?.onError(Exception("Could not find bootloader"))
                            progressSubject = null
                        }
                    }

                    // A scan that ends without a hit starts a retry; holding the lock keeps this
                    // from racing a device found at the same moment.
                    override fun onScanFinished() {
                        synchronized(lock) {
                            if (stethoscope == null) {
                                retrySearch()
                            }
                        }
                    }

                    override fun onScanStarted() {

                    }

                    override fun onDeviceFound(stethoscope: DeviceScanResult) {
                        synchronized(lock) {
                            // Only the first device found during a run is used; later hits from
                            // this scan or a retried one are ignored.
                            if (this@FirmwareUploader.stethoscope != null || progressSubject == null) {
                                // Already found device in list
                                return
                            }

                            try {
                                // Cancelled first so the reboot watchdog cannot fail a run whose
                                // device has already returned.
                                rebootWatchdog.cancel()
                                debugLog.debug(TAG, "Found device in bootloader mode")
                                this@FirmwareUploader.stethoscope = stethoscope
                                // Example: after firmware resolution progressSteps is 1, so this
                                // makes it 2 and emits 1.
                                progressSteps++ // reboot completed, on to bootloader connection
                                emitProgress(progressSteps - 1)
                                connectBootloader()
                            } catch (e: Throwable) {
                                debugLog.error(e, TAG, "Error after reboot")
                            }
                        }
                    }

                    // A scan error is handled like an empty scan, as a retry, until the attempt
                    // limit is reached.
                    override fun onScanError(error: Throwable) {
                        synchronized(lock) {
                            if (stethoscope == null) {
                                retrySearch()
                            }
                        }
                    }

                }, (pollIntervalMs * 10 * 0.9).toInt())

            }
            // disconnect once the reboot is scheduled
            200 -> {
                stethoLib.disconnect()
            }
        }
        // Every message is reported as handled, including unknown codes.
        return true
    })) }

    /**
     * Scheduled for 10 s when a reboot is requested; on timeout it fails the run only if no device
     * has been found, checked under the same lock the scan callbacks use.
     */
    private val rebootWatchdog = TimeoutTimer(object : TimeoutTimer.TimeoutListener {
        override fun onTimeout() {
            synchronized(lock) {
                if (stethoscope == null) {
                    debugLog.warn(TAG, "Watchdog timeout, device not found after reboot")
                    progressSubject?.onError(Exception("Could not reboot the device"))
                    progressSubject = null
                }
            }
        }
    })

    /**
     * Armed for connectTimeoutMs while connecting; on timeout it ends the run and does not check
     * stethoscope or take the lock.
     */
    private val bootloaderWatchdog = TimeoutTimer(object : TimeoutTimer.TimeoutListener {
        override fun onTimeout() {
            debugLog.error(TAG, "Watchdog timeout, connect to bootloader failed")
            progressSubject?.onError(Exception("Error while connecting to bootloader (watchdog timeout)"))
            progressSubject = null
        }
    })

    /**
     * A silent upload first uses up the retries in retryUpload; the run fails only when none are
     * left.
     */
    private val uploadWatchdog = TimeoutTimer(object : TimeoutTimer.TimeoutListener {
        override fun onTimeout() {
            if (!retryUpload()) {
                progressSubject?.onError(Exception("Firmware upload timed out"))
                progressSubject = null
            }
        }
    })

    init {
        sources.add(BundledFirmwareSource(context))
    }

    /**
     * Entered both after a reboot scan and directly when no reboot was requested.
     */
    fun connectBootloader() {
        if (progressSubject == null) {
            // doesn't look like we're currently on track ignore
            return
        }

        // An existing connection is taken as the bootloader, so the connect phase and its progress
        // step are skipped.
        if (stethoLib.getConnectedDevice() != null) {
            releaseLog.debug(TAG, "Bootloader already connected")
            startUpload()
        } else {
            // now connect to the bootloader to upload firmware
            bootloaderWatchdog.schedule(connectTimeoutMs)

            stethoLib.connectDeviceFor(stethoscope, object : BootloaderListener {
                override fun onConnected() {
                    bootloaderWatchdog.cancel()
                    releaseLog.debug(TAG, "Bootloader connected")
                    // Example: after a reboot progressSteps goes from 2 to 3 and 2 is emitted;
                    // without a reboot it goes from 1 to 2 and 1 is emitted.
                    progressSteps++
                    emitProgress(progressSteps - 1)
                    startUpload()
                }

                override fun onStateChanged(state: BootloaderListener.BootloaderState?) {
                    releaseLog.debug(TAG, "Bootloader connection state: $state")
                }

                override fun onConnectionError(e: Throwable?) {
                    bootloaderWatchdog.cancel()
                    releaseLog.error(e, TAG, "Could not connect to bootloader)")
                    progressSubject?.onError(e ?: Exception("Error while connecting to device"))
                    progressSubject = null
                }

                // Any disconnect also stops the upload watchdog; it counts as a failure only while
                // the subject is live and not yet completed.
                override fun onDisconnected() {
                    releaseLog.debug(TAG, "Bootloader disconnected")
                    uploadWatchdog.cancel()

                    if (progressSubject != null && !progressSubject!!.hasComplete()) {
                        progressSubject?.onError(Exception("Bootloader disconnected"))
                        progressSubject = null
                    }
                }
            }, StethoLib.ConnectionTarget.bootloader)
        }
    }

    /**
     * Ends the run with success: the subject completes, then is cleared so later callbacks do
     * nothing.
     */
    fun close() {
        bootloaderWatchdog.cancel()
        stethoLib.disconnect()

        progressSubject?.onComplete()
        progressSubject = null
    }

    /**
     * Used for the first attempt and every retry; each call arms the upload watchdog again and
     * calls releaseResources before writing.
     */
    fun startUpload(forceSmallChunkSize: Boolean = false) {
        releaseLog.debug(TAG, "Initiating firmware upload...")
        uploadWatchdog.schedule(uploadTimeoutMs)

        stethoLib.releaseResources()

        // the last retry uses much smaller chunks
        val chunkSize = if (forceSmallChunkSize) 16 else 2048

        stethoLib.writeData(firmware, chunkSize, object : StreamListener {
            override fun onData(info: AudioChunk) {
                // The run ended elsewhere, so later chunks only stop the watchdog and release the
                // stream.
                if (progressSubject == null) {
                    uploadWatchdog.cancel()
                    stethoLib.releaseResources()
                    return
                }
                uploadWatchdog.schedule(uploadTimeoutMs)

                // Example: 1024 of 4096 bytes gives 25. Values no greater than progressSteps are
                // not emitted, so the percentage never reports below the phase steps already sent.
                val progress = info.sentBytes() * 100 / info.totalBytes()
                if (progress > progressSteps) {
                    emitProgress(progress)
                }
            }

            override fun onComplete() {
                debugLog.debug(TAG, "Firmware upload complete, rebooting device")
                uploadWatchdog.cancel()
                // close completes the subject, so subscribers see onComplete after the last
                // progress value.
                close()
            }

            override fun onError(e: Throwable?) {
                debugLog.error(e, TAG, "Error while uploading firmware")

                // A failure with retries left starts a new attempt; only once they are spent does
                // it disconnect and fail the run.
                if (!retryUpload()) {
                    uploadWatchdog.cancel()
                    if (stethoLib.getConnectedDevice() != null) {
                        stethoLib.disconnect()
                    }
                    if (e != null) {
                        progressSubject?.onError(e)
                    } else {
                        progressSubject?.onError(Exception("Unknown error while uploading firmware"))
                    }
                    progressSubject = null
                }
            }
        })
    }

    /**
     * Returns true when it started a new attempt. With uploadRetries at 0 or 1 it retries with
     * 2048-byte chunks, at 2 it retries once with 16-byte chunks, and at 3 it returns false, which
     * allows four attempts in all.
     */
    fun retryUpload(): Boolean {
        debugLog.error(TAG, "Firmware upload failed")

        when {
            uploadRetries < 2 -> {
                debugLog.error(TAG, "Retrying firmware upload, uploadRetryCount=$uploadRetries")
                uploadRetries++
                startUpload()
                return true
            }
            uploadRetries == 2 -> {
                debugLog.error(TAG, "Last retry to upload firmware (small chunk size), uploadRetryCount=$uploadRetries")
                uploadRetries++
                startUpload(true)
                return true
            }
            else -> return false
        }
    }

    /**
     * Clears the cached source and firmware so the next run selects and loads them again; the
     * bundled source stays first, ahead of the optional extra source.
     */
    fun setSource(source: VersionProvider?) {
        selectedSource = null
        firmware = null
        sources.clear()
        sources.add(BundledFirmwareSource(context))
        if (source != null) {
            sources.add(source)
        }
    }

    /**
     * Uploads new firmware to the stethoscope.
     *
     * In order to upload firmware:
     *  - If the stethoscope is not already in bootloader mode, reboot to bootloader
     *  - Reconnect
     *  - Upload new firmware
     *
     * @return an Observable that emits firmware progress percentage as integers and completes upon
     * success, or terminates with an exception otherwise.
     */
    fun uploadFirmware(hardwareVersion: String, firmwareVersion: String, firmwareFlavor: String,
                       appVersion: String, deviceId: String, reboot: Boolean, firmware: ByteArray): Observable<Int> {

        // Storing the bytes here makes beginUpload skip resolveFirmware.
        this.firmware = firmware
        return beginUpload(hardwareVersion, firmwareVersion, firmwareFlavor, appVersion, deviceId, reboot)
    }

    /**
     * Resets all per-run counters and the found device before replacing the subject, so nothing
     * from an earlier run carries over.
     */
    fun beginUpload(hardwareVersion: String, firmwareVersion: String, firmwareFlavor: String,
                    appVersion: String, deviceId: String, reboot: Boolean): Observable<Int> {
        progressSteps = 0
        searchAttempts = 0
        uploadRetries = 0
        synchronized(lock) {
            stethoscope = null
        }

        progressSubject = SubjectUtils.renewSubject(progressSubject)
        // The empty Observable only moves the work to an io thread: onComplete runs there right
        // after subscription, and the other callbacks do nothing.
        Observable.empty<Any>().subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(object : Observer<Any> {
            override fun onComplete() {
                try {
                    if (firmware == null) {
                        firmware = resolveFirmware(hardwareVersion, firmwareVersion, firmwareFlavor, appVersion, deviceId)
                    }
                } catch (e: Exception) {
                    debugLog.error(e, TAG, "Could not get/download newest firmware")
                    progressSubject?.onError(Exception("Could not get/download newest firmware"))
                    progressSubject = null
                    // The run has already failed, so it stops before any progress or reboot.
                    return
                }

                // The first phase: progressSteps goes to 1 and 0 is emitted.
                progressSteps++
                emitProgress(progressSteps - 1)

                // Without a reboot the device is expected to be reachable for the bootloader
                // already.
                if (!reboot) {
                    debugLog.debug(TAG, "No need to reboot the device")
                    connectBootloader()
                } else {
                    debugLog.debug(TAG, "About to reboot the device")
                    // 10 × 1000 ms = 10000 ms for the device to reboot and be found again.
                    rebootWatchdog.schedule((10 * pollIntervalMs).toInt())

                    stethoLib.setBootloaderMode(StethoLib.ConnectionTarget.bootloader, object : CompletionCallback {
                        override fun onError(e: Throwable?) {
                            rebootWatchdog.cancel()
                            if (e != null) {
                                progressSubject?.onError(e)
                            } else {
                                progressSubject?.onError(Exception("Error while rebooting device"))
                            }
                            progressSubject = null
                        }

                        override fun onComplete() {
                            releaseLog.debug(TAG, "Reboot scheduled, waiting...")
                            // Disconnects at once, then starts the first bootloader scan 1 s later
                            // on the main looper.
                            handler.sendMessage(handler.obtainMessage(200))
                            handler.sendMessageDelayed(handler.obtainMessage(100), pollIntervalMs)
                        }
                    })
                }
            }

            override fun onSubscribe(d: Disposable) {

            }

            override fun onError(e: Throwable) {

            }

            override fun onNext(t: Any) {

            }
        })
        // The subject is returned at once while the work goes on in the background; later events
        // reach whoever subscribes to it.
        return this.progressSubject!!
    }

    fun selectSource(hardwareVersion: String, firmwareVersion: String, firmwareFlavor: String,
                     applicationId: String, deviceId: String): VersionProvider? {
        // The comparator sorts from the highest VersionInfo down, so first() is the newest source.
        // Because the sort is stable, a tie keeps list order and the bundled source wins.
        return sources.asSequence().sortedWith(FirmwareSourceComparator(hardwareVersion, firmwareVersion, firmwareFlavor, applicationId, deviceId)).first()
    }

    private fun emitProgress(progress: Int) {
        // Caps values at 100; lower values pass through unchanged.
        progressSubject?.onNext(if (progress > 100) 100 else progress)
    }

    class FirmwareSourceComparator(private val hardwareVersion: String, private val firmwareVersion: String,
                                   private val firmwareFlavor: String, private val appVersion: String, private val deviceId: String) : Comparator<VersionProvider> {
        /**
         * The arguments are swapped (o2 before o), which reverses natural order to give a
         * descending sort.
         */
        override fun compare(o: VersionProvider, o2: VersionProvider): Int {
            return compareValues(o2.createVersionInfo(hardwareVersion, firmwareVersion, firmwareFlavor, appVersion, deviceId),
                    o.createVersionInfo(hardwareVersion, firmwareVersion, firmwareFlavor, appVersion, deviceId))
        }
    }

    fun resolveFirmware(hardwareVersion: String, firmwareVersion: String, firmwareFlavor: String,
                        appVersion: String, deviceId: String): ByteArray? {
        if (selectedSource == null) {
            selectedSource = selectSource(hardwareVersion, firmwareVersion, firmwareFlavor, appVersion, deviceId)
        }

        // The source is non-null here because selectSource returns an element of a list that is
        // never empty.
        val source = selectedSource!!
        source.createVersionInfo(hardwareVersion, firmwareVersion, firmwareFlavor, appVersion, deviceId)
        return source.getFirmware()
    }

    fun getVersionInfo(hardwareVersion: String, firmwareVersion: String, firmwareFlavor: String,
                       applicationId: String, deviceId: String): VersionInfo {
        // Picks again on every call and caches the result, so a later resolveFirmware uses this
        // same source.
        selectedSource = selectSource(hardwareVersion, firmwareVersion, firmwareFlavor, applicationId, deviceId)
        return selectedSource!!.createVersionInfo(hardwareVersion, firmwareVersion, firmwareFlavor, applicationId, deviceId)
    }

}
