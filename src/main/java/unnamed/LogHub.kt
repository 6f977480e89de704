/*
 * Category-tagged logging that forwards to one shared, replaceable SMLogHandler. Each Logger
 * prefixes a message with the process id, thread id, its category and the caller's tag. It passes
 * the message on only when the handler's verbosity admits that level. While no handler is set,
 * every call is dropped. The companion object holds one Logger per area (DEV, USER, UI, MODEL, BT,
 * NETWORK) and an OkHttp interceptor slot.
 */
package unnamed

import android.os.Process
import android.util.Log
import com.torlarel.api.interfaces.SMLogHandler
import okhttp3.Interceptor

class LogHub {
    class Logger(private val category: String) {

        private fun formatMessage(tag: String, message: String): String {
            // For pid 1234, tid 1240, category BT and tag Scan, this gives "1234-1240|{BT}[Scan]
            // message"; the braces around the category are literal.
            return "${Process.myPid()}-${Process.myTid()}|{$category}[$tag] $message"
        }

        fun debug(tag: String, message: String) {
            // A null handler makes the whole call a no-op.
            logHandler?.apply {
                // The levels are android.util.Log constants, ordered VERBOSE 2, DEBUG 3, INFO 4,
                // WARN 5, ERROR 6. A verbosity of WARN lets warn and error through and drops
                // debug, verbose and info.
                if (getLogVerbosity() <= Log.DEBUG)
                    log(Log.DEBUG, formatMessage(tag, message))
            }
        }

        fun debug(exception: Throwable?, tag: String, message: String) {
            logHandler?.apply {
                if (getLogVerbosity() <= Log.DEBUG)
                    log(Log.DEBUG, formatMessage(tag, message), exception)
            }
        }

        fun verbose(tag: String, message: String) {
            logHandler?.apply {
                if (getLogVerbosity() <= Log.VERBOSE)
                    log(Log.VERBOSE, formatMessage(tag, message))
            }
        }

        fun error(tag: String, message: String) {
            logHandler?.apply {
                if (getLogVerbosity() <= Log.ERROR)
                    log(Log.ERROR, formatMessage(tag, message))
            }
        }

        fun error(ex: Throwable?, tag: String, message: String) {
            logHandler?.apply {
                if (getLogVerbosity() <= Log.ERROR)
                    log(Log.ERROR, formatMessage(tag, message), ex)
            }
        }

        fun warn(tag: String, message: String) {
            logHandler?.apply {
                if (getLogVerbosity() <= Log.WARN)
                    log(Log.WARN, formatMessage(tag, message))
            }
        }

        fun warn(exception: Throwable?, tag: String, message: String) {
            logHandler?.apply {
                if (getLogVerbosity() <= Log.WARN)
                    log(Log.WARN, formatMessage(tag, message), exception)
            }
        }

        fun info(tag: String, message: String) {
            logHandler?.apply {
                if (getLogVerbosity() <= Log.INFO)
                    log(Log.INFO, formatMessage(tag, message))
            }
        }

        // The other spellings the SDK's files use for the same levels
        fun log(tag: String, message: String) = debug(tag, message)
        fun log(ex: Throwable?, tag: String, message: String) = debug(ex, tag, message)
        /**
         * exception and critical both log at ERROR, so the level alone can't tell them apart from
         * error.
         */
        fun exception(ex: Throwable?, tag: String, message: String) = error(ex, tag, message)
        fun critical(ex: Throwable?, tag: String, message: String) = error(ex, tag, message)
        fun d(tag: String, message: String) = debug(tag, message)
        fun i(tag: String, message: String) = info(tag, message)
        fun e(tag: String, message: String) = error(tag, message)
    }

    companion object {
        /**
         * Shared by every Logger, and nothing is logged until it is set.
         */
        var logHandler: SMLogHandler? = null
        /**
         * This class only stores the interceptor; none of its loggers read it.
         */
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
