package unnamed

/**
 * Tells whether a bootloader response has to be ignored: a firmware updater that is no longer the
 * running request of its queue (finished, timed out or cancelled) writes nothing more.
 */
object DeviceCheck {
    fun check(updater: GattRequest): Boolean {
        val queue = updater.listener as? RequestQueue ?: return false
        return queue.currentRequest !== updater
    }
}
