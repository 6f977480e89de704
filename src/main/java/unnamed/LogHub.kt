package unnamed

import android.os.Process
import android.util.Log
import com.torlarel.api.interfaces.SMLogHandler
import okhttp3.Interceptor

class LogHub {
    class Logger(private val category: String) {

        private fun formatMessage(tag: String, message: String): String {
            // The braces around category are literal text. For example, pid 1234, tid 1240,
            // category DEV and tag Net give "1234-1240|{DEV}[Net] msg".
            return "${Process.myPid()}-${Process.myTid()}|{$category}[$tag] $message"
        }

        fun debug(tag: String, message: String) {
            // With no handler set, the message is dropped without being formatted.
            logHandler?.apply {
                // Android levels rise from VERBOSE (2) to ERROR (6). A message passes when its
                // level is at least the handler's logVerbosity.
                if (logVerbosity <= Log.DEBUG)
                    log(Log.DEBUG, formatMessage(tag, message))
            }
        }

        fun debug(exception: Throwable?, tag: String, message: String) {
            logHandler?.apply {
                if (logVerbosity <= Log.DEBUG)
                    log(Log.DEBUG, formatMessage(tag, message), exception)
            }
        }

        fun verbose(tag: String, message: String) {
            logHandler?.apply {
                if (logVerbosity <= Log.VERBOSE)
                    log(Log.VERBOSE, formatMessage(tag, message))
            }
        }

        fun error(tag: String, message: String) {
            logHandler?.apply {
                if (logVerbosity <= Log.ERROR)
                    log(Log.ERROR, formatMessage(tag, message))
            }
        }

        fun error(exception: Throwable?, tag: String, message: String) {
            logHandler?.apply {
                if (logVerbosity <= Log.ERROR)
                    log(Log.ERROR, formatMessage(tag, message), exception)
            }
        }

        fun warn(tag: String, message: String) {
            logHandler?.apply {
                if (logVerbosity <= Log.WARN)
                    log(Log.WARN, formatMessage(tag, message))
            }
        }

        fun warn(exception: Throwable?, tag: String, message: String) {
            logHandler?.apply {
                if (logVerbosity <= Log.WARN)
                    log(Log.WARN, formatMessage(tag, message), exception)
            }
        }
    }

    companion object {
        /**
         * Null by default, so every Logger does nothing until a handler is assigned.
         */
        var logHandler: SMLogHandler? = null
        var interceptor: Interceptor? = null
        @JvmField
        val devLogger = Logger("DEV")
        @JvmField
        val userLogger = Logger("USER")
        @JvmField
        val uiLogger = Logger("UI")
        @JvmField
        val modelLogger = Logger("MODEL")
        @JvmField
        val btLogger = Logger("BT")
        @JvmField
        val networkLogger = Logger("NETWORK")
    }
}
