package unnamed

/**
 * Only logs the server delete outcome; a null result is logged as null.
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
    }
}
