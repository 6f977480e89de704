/*
 * Writes each message to Logcat at the matching level under one tag, then forwards it to the
 * handler given to TorlaRel.
 */
package com.torlarel.api

import android.util.Log
import com.torlarel.api.interfaces.SMLogHandler

internal class TorlaRelLogHandler(val torlaRel: TorlaRel) : SMLogHandler {

    /**
     * Reports the lowest Android level, so any caller that filters by this value passes every
     * message.
     */
    override fun getLogVerbosity(): Int = Log.VERBOSE

    override fun log(priority: Int, message: String?, ex: Throwable?) {
        // Priorities outside these five levels, such as Log.ASSERT, skip Logcat but are still
        // forwarded below.
        when (priority) {
            Log.VERBOSE -> {
                Log.v("TorlaRel SDK", message, ex)
            }
            Log.DEBUG -> {
                Log.d("TorlaRel SDK", message, ex)
            }
            Log.INFO -> {
                Log.i("TorlaRel SDK", message, ex)
            }
            Log.WARN -> {
                Log.w("TorlaRel SDK", message, ex)
            }
            Log.ERROR -> {
                Log.e("TorlaRel SDK", message, ex)
            }
        }

        // Forwards to the handler given to TorlaRel. When that is null, messages go only to
        // Logcat.
        torlaRel.logHandler?.log(priority, message, ex)
    }
}
