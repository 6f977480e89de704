package unnamed

/**
 * The identifiers sent along with a firmware version check.
 */
object Configuration {
    fun getApplicationId(): String = DeviceInfo.getLibraryVersion()

    fun getDeviceId(): String = DeviceInfo.getDeviceDescription()
}
