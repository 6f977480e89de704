/*
 * Tracks one device firmware update and forwards its outcomes to an SMFirmwareUpdateListener.
 * Flags record whether an update is required, whether the user confirmed it and whether writing is
 * in progress. The first setProgress call, like setInProgress(true), enters the in-progress state
 * with progress reset to 0. completeUpdate and cancelUpdate leave that state and report success or
 * failure once. The check-result methods notify the listener and then either run the caller's
 * action or pass it on, and firmware is fetched through an adapter that presents the listener's
 * SMFirmwareProvider as a VersionProvider.
 */
package unnamed

import com.torlarel.api.FirmwareData
import com.torlarel.api.FirmwareUpdateInfo
import com.torlarel.api.SMFirmwareProvider
import com.torlarel.api.SMFirmwareUpdateListener
import com.torlarel.api.interfaces.ExaminationStateListener
import com.torlarel.lib.VersionInfo

internal class FirmwareUpdateController(
    private val listener: SMFirmwareUpdateListener
) {
    private companion object {
        val TAG: String = FirmwareUpdateController::class.java.simpleName
    }

    private var available: Boolean = false

    private var progress = 0
    private var confirmed: Boolean = false
    private var inProgress: Boolean = false

    fun setConfirmed(confirmed: Boolean) {
        this.confirmed = confirmed
    }

    fun isConfirmed(): Boolean = confirmed

    fun isAvailable(): Boolean = available

    /**
     * Set when the connected device's firmware has to be updated before it can be used.
     */
    fun setUpdateRequired(required: Boolean) {
        available = required
    }

    /**
     * The firmware needs an update and none is to be had.
     */
    fun onNoUpdatesFound() {
        listener.onFirmwareNotSupported()
    }

    /**
     * A device is kept connected while its firmware is being written.
     */
    fun shouldDisconnect(): Boolean = !inProgress

    /**
     * Receives the device's GUI events while the firmware is checked; they are only logged.
     */
    fun getGuiObserving(): UpdateListener = object : UpdateListener {
        override fun onHeadsetStateChanged(attached: Boolean) = log("headset attached=$attached")
        override fun onChargerStateChanged(attached: Boolean) = log("charger attached=$attached")
        override fun onButtonStart() = log("button start")
        override fun onButtonStop() = log("button stop")
        override fun onJackStateChanged(states: ExaminationStateListener.SMJackStates?) = log("jack $states")
        override fun onGuiEvent(event: Int) = log("GUI event $event")
        override fun onError(throwable: Throwable) = LogHub.btLogger.error(throwable, TAG, "GUI error")
        private fun log(event: String) = LogHub.btLogger.debug(TAG, "Firmware check, $event")
    }

    fun isInProgress(): Boolean = inProgress

    fun cancelUpdate() {
        // Does nothing unless an update is running, so repeated cancels report failure only once.
        if (!inProgress) return
        setInProgress(false)
        listener.onFirmwareUpdateFinished(false)
    }

    fun startUpdate() {
        listener.onFirmwareUpdateStarted()
        // Sets inProgress because the flag is still false, but sends no progress event, since
        // progress is already 0.
        setProgress(0)
    }

    fun completeUpdate() {
        if (!inProgress) return
        setInProgress(false)
        listener.onFirmwareUpdateFinished(true)
    }

    /**
     * Returns null when the listener supplies no firmware provider.
     */
    fun createFirmwareProvider(): VersionProvider? =
        listener.firmwareProvider?.let { FirmwareProviderAdapter(it) }

    fun reset() {

    }

    fun setInProgress(inProgress: Boolean) {
        this.inProgress = inProgress
        // Entering the in-progress state resets progress so that the next nonzero value is
        // reported.
        if (inProgress)
            progress = 0
    }

    /**
     * Each of these check results notifies the listener first and then runs the given action.
     */
    fun onFirmwareNotSupported(
        onCancelAction: () -> Unit
    ) {
        listener.onFirmwareNotSupported()
        onCancelAction()
    }

    fun onCheckFailed(
        onCancelAction: () -> Unit
    ) {
        listener.onFirmwareCheckFailed()
        onCancelAction()
    }

    fun onHardwareNotSupported(
        onCancelAction: () -> Unit
    ) {
        listener.onHardwareNotSupported()
        onCancelAction()
    }

    fun onSdkTooOld(
        okAction: () -> Unit
    ) {
        listener.onSdkTooOld()
        okAction()
    }

    fun onUpdatePossible(
        currentVersion: VersionInfo,
        availableVersion: VersionInfo,
        doFirmwareUpdate: () -> Unit
    ) {
        // The update action is handed to the listener rather than run here.
        listener.onFirmwareUpdateAvailable(currentVersion, availableVersion, doFirmwareUpdate)
    }

    fun onUpdateRequired(
        currentVersion: VersionInfo,
        requiredVersion: VersionInfo,
        doFirmwareUpdate: () -> Unit
    ) {
        listener.onFirmwareUpdateRequired(currentVersion, requiredVersion, doFirmwareUpdate)
    }

    fun setProgress(progress: Int) {
        if (!inProgress) {
            setInProgress(true)
        }
        // Reports only changed values; for example, calling setProgress(5) twice sends
        // onFirmwareUpdateProgress(5) once.
        if (this.progress != progress) {
            this.progress = progress
            listener.onFirmwareUpdateProgress(progress)
        }
    }

    private class FirmwareProviderAdapter(
        private val provider: SMFirmwareProvider
    ): VersionProvider {
        /**
         * Set by createVersionInfo and read by getFirmware, so getFirmware returns data only after
         * createVersionInfo has run.
         */
        private var firmware: FirmwareData? = null

        override fun createVersionInfo(
            hardwareVersion: String,
            firmwareVersion: String,
            firmwareFlavor: String,
            appVersion: String,
            deviceId: String
        ): VersionInfo {
            // Asks the provider for firmware matching this device's versions; the result replaces
            // any earlier one, including with null.
            firmware = provider.getNewFirmware(
                FirmwareUpdateInfo(
                    hardwareVersion,
                    firmwareVersion,
                    firmwareFlavor,
                    deviceId,
                    appVersion
                )
            )
            // Falls back to version 1.0.0 when the provider returns no firmware.
            return firmware?.let { VersionInfo(it.firmwareVersion) } ?: VersionInfo("1.0.0")
        }

        /**
         * Returns an empty array when no firmware was fetched.
         */
        override fun getFirmware(): ByteArray = firmware?.firmwareData ?: ByteArray(0)

    }
}
