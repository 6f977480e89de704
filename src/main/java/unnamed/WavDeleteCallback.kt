package unnamed

/**
 * Only logs the server delete outcome (a null result is logged as null), so a failed or null
 * delete result changes nothing else. Heart and lungs flows both hand it on.
 */
object WavDeleteCallback: (Boolean?) -> Unit {
    override fun invoke(p1: Boolean?) {
        logDeleteResult(p1)
    }

    fun logDeleteResult(result: Boolean?) {
        Logger.InfoLog.log(
            HeartExaminationFlow.tag,
            "WAV delete from server successful=$result"
        )
        DebugLog.serverLog.log(LungsExaminationFlowController.TAG, "WAV delete from server successful=$result")
    }
}
