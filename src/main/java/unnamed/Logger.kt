package unnamed

/**
 * The names the SDK's files log through, each one of LogHub's loggers: device and Bluetooth code
 * logs as BT, network code as NETWORK, the rest as DEV.
 */
object Logger {
    @JvmField val writer = LogHub.devLogger
    @JvmField val info = LogHub.devLogger
    @JvmField val debug = LogHub.devLogger
    @JvmField val errors = LogHub.devLogger
    @JvmField val ERROR = LogHub.devLogger
    @JvmField val DEBUG = LogHub.devLogger
    @JvmField val DebugLog = LogHub.devLogger
    @JvmField val InfoLog = LogHub.devLogger
    @JvmField val instance = LogHub.btLogger
    @JvmField val logWriter = LogHub.btLogger

    fun log(tag: String, message: String) = LogHub.btLogger.log(tag, message)
}

object Logs {
    @JvmField val debugLog = LogHub.devLogger
    @JvmField val logWriter = LogHub.btLogger
}

object DebugLog {
    @JvmField val serverLog = LogHub.networkLogger

    fun log(tag: String, message: String) = LogHub.devLogger.log(tag, message)
}

object SdkLog {
    @JvmField val BLUETOOTH = LogHub.btLogger
    @JvmField val GENERAL = LogHub.devLogger
    @JvmField val UPDATE = LogHub.devLogger
    @JvmField val AUTH = LogHub.networkLogger
}

internal val debugLog = LogHub.devLogger
internal val releaseLog = LogHub.userLogger
