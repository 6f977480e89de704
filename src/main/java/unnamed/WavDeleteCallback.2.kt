package unnamed

/**
 * Only logs the outcome, so a failed or null delete result changes nothing else.
 */
object WavDeleteCallback : Function1<Boolean?, Unit> {
    override fun invoke(successful: Boolean?) {
        logDeleteResult(successful)
    }

    private fun logDeleteResult(value: Boolean?) {
        DebugLog.serverLog.log(LungsExaminationFlowController.TAG, "WAV delete from server successful=$value")
    }
}
