/*
 * Takes HTTP log messages as plain strings.
 */
package com.torlarel.api.interfaces

interface SMHttpLogHandler {
    fun log(message: String)
}
