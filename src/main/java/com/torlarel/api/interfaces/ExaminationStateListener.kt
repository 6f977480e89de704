/*
 * Defines the callbacks an examination sends to its observer: a recorded WAV file, completion,
 * whether processing is possible, cancellation, errors and headphone jack changes. It also
 * declares the errors it can report. Most of them extend ExaminationError, which extends Error, so
 * they can be passed to onError.
 */
package com.torlarel.api.interfaces

import com.torlarel.examination.ExaminationResult
import unnamed.DeviceScanResult

interface ExaminationStateListener<in R: ExaminationResult> {

    fun onWavRecorded(wavPath: String)

    fun onExaminationComplete()

    fun onExaminationProcessingPossible(isPossible: Boolean)

    fun onExaminationCancelled()

    fun onError(e: ExaminationError)

    fun onJackStateChanged(state: SMJackStates)

    //exceptions
    abstract class ExaminationError(message: String?  = null): Error(message)
    class RecordingInProgressError(override val message: String? = null): ExaminationError(message)
    class ExaminationInProgressError(override val message: String? = null): ExaminationError(message)
    class ProcessingInProgressError(override val message: String? = null): ExaminationError(message)
    class NoRecordingsError(override val message: String? = null): ExaminationError(message)
    class ExaminationNotProcessedError(override val message: String? = null): ExaminationError(message)
    /**
     * These subclasses pass no message to the base constructor, so the message comes only from the
     * overriding property.
     */
    class NetworkUnavailableError(override val message: String? = null): ExaminationError()
    class NetworkCommunicationError(override val message: String? = null): ExaminationError()
    class BluetoothCommunicationError(override val message: String? = null): ExaminationError()
    class ServerError(override val message: String? = null): ExaminationError()
    class InternalError(override val message: String? = null): ExaminationError()


    /**
     * This class and the next extend Error directly rather than ExaminationError, so onError
     * cannot accept them.
     */
    class CommunicationTimeoutError(override val message: String? = null): Error(message)
    class UnsupportedApiVersionError(override val message: String? = null): Error(message)

    //device state
    class StethoscopeNotFoundException : ExaminationError("TorlaRel device not found")
    /**
     * Holds the scan results of every device found, so the caller can offer a choice.
     */
    class ManyStethoscopesFoundException(var stethoscopes: List<DeviceScanResult>) : ExaminationError("Several TorlaRel devices have been found")
    class FirmwareUpgradeNeededException : ExaminationError("TorlaRel device firmware requires update")
    /**
     * The cause's message is added after a newline; if the cause has no message, the text ends
     * with the word null.
     */
    class StethoscopeUnauthorizedException constructor(rootCause: Throwable) : ExaminationError("TorlaRel device authorization failed\n${rootCause.message}")

    enum class SMJackStates {
        empty, headphones
    }
}
