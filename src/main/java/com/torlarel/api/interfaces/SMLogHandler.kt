/*
 * Receives log messages with a priority and an optional throwable; verbosity defaults to Android's
 * Log.DEBUG unless an implementation overrides it.
 */
package com.torlarel.api.interfaces

import android.util.Log

interface SMLogHandler {

    fun log(priority: Int, message: String?, t: Throwable? = null)

    fun getLogVerbosity() = Log.DEBUG
}
