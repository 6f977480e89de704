package unnamed

import com.torlarel.api.FirmwareData
import com.torlarel.api.FirmwareUpdateInfo
import com.torlarel.api.SMFirmwareProvider
import com.torlarel.api.SMFirmwareUpdateListener
import com.torlarel.lib.VersionInfo

internal class FirmwareUpdateController(
    private val listener: SMFirmwareUpdateListener
) {
    private var available: Boolean = false

    private var progress = 0
    private var confirmed: Boolean = false
    private var inProgress: Boolean = false

    fun setConfirmed(confirmed: Boolean) {
        this.confirmed = confirmed
    }

    fun isConfirmed(): Boolean = confirmed

    fun isAvailable(): Boolean = available

    fun isInProgress(): Boolean = inProgress

    /**
     * Both end paths act only while a run is active, so each run reports finished at most once.
     */
    fun cancelUpdate() {
        if (!inProgress) return
        setInProgress(false)
        listener.onFirmwareUpdateFinished(false)
    }

    /**
     * setProgress(0) marks the run as started, which already resets progress to 0, so no progress
     * event is sent for 0.
     */
    fun startUpdate() {
        listener.onFirmwareUpdateStarted()
        setProgress(0)
    }

    fun completeUpdate() {
        if (!inProgress) return
        setInProgress(false)
        listener.onFirmwareUpdateFinished(true)
    }

    fun createFirmwareProvider(): VersionProvider? =
        listener.firmwareProvider?.let { FirmwareProviderAdapter(it) }

    fun reset() {

    }

    fun setInProgress(inProgress: Boolean) {
        this.inProgress = inProgress
        if (inProgress)
            progress = 0
    }

    fun notifyFirmwareNotSupported(
        onCancelAction: () -> Unit
    ) {
        // The listener hears of the failure before the cancel action runs.
        listener.onFirmwareNotSupported()
        onCancelAction()
    }

    fun notifyFirmwareCheckFailed(
        onCancelAction: () -> Unit
    ) {
        listener.onFirmwareCheckFailed()
        onCancelAction()
    }

    fun notifyHardwareNotSupported(
        onCancelAction: () -> Unit
    ) {
        listener.onHardwareNotSupported()
        onCancelAction()
    }

    fun notifySdkTooOld(
        okAction: () -> Unit
    ) {
        listener.onSdkTooOld()
        okAction()
    }

    fun notifyFirmwareUpdateAvailable(
        currentVersion: VersionInfo,
        availableVersion: VersionInfo,
        doFirmwareUpdate: () -> Unit
    ) {
        listener.onFirmwareUpdateAvailable(currentVersion, availableVersion, doFirmwareUpdate)
    }

    fun notifyFirmwareUpdateRequired(
        currentVersion: VersionInfo,
        requiredVersion: VersionInfo,
        doFirmwareUpdate: () -> Unit
    ) {
        listener.onFirmwareUpdateRequired(currentVersion, requiredVersion, doFirmwareUpdate)
    }

    /**
     * Any progress call starts a run if none is active. Repeated values are dropped: 10, 10, 20
     * gives two events.
     */
    fun setProgress(progress: Int) {
        if (!inProgress) {
            setInProgress(true)
        }
        if (this.progress != progress) {
            this.progress = progress
            listener.onFirmwareUpdateProgress(progress)
        }
    }

    private class FirmwareProviderAdapter(
        private val provider: SMFirmwareProvider
    ): VersionProvider {
        /**
         * Holds the result of the last createVersionInfo call; getFirmware returns its data.
         */
        private var firmware: FirmwareData? = null

        override fun createVersionInfo(
            hardwareVersion: String,
            firmwareVersion: String,
            firmwareFlavor: String,
            appVersion: String,
            deviceId: String
        ): VersionInfo {
            // deviceId is passed before appVersion, the reverse of this method's parameter order.
            firmware = provider.getNewFirmware(
                FirmwareUpdateInfo(
                    hardwareVersion,
                    firmwareVersion,
                    firmwareFlavor,
                    deviceId,
                    appVersion
                )
            )
            // With no firmware from the provider, "1.0.0" is reported and getFirmware returns an
            // empty array.
            return firmware?.let { VersionInfo(it.firmwareVersion) } ?: VersionInfo("1.0.0")
        }

        override fun getFirmware(): ByteArray = firmware?.firmwareData ?: ByteArray(0)

    }
}
