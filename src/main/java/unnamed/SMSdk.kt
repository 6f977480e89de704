package unnamed

/**
 * What the SDK knows of the connected stethoscope: set while StethoscopeController connects and
 * cleared on every disconnect; the uploads' metadata reads it.
 */
object SMSdk {
    class DeviceDetails(
        val address: String?,
        val firmwareVersion: String?,
        val hardwareVersion: String?,
        val serial: String?,
        val initStatus: String?,
        val crashStacktrace: String?
    )

    private var controller: StethoscopeController? = null
    private var deviceAddress: String? = null
    private var versionValue: VersionCallback.VersionValue? = null
    private var serial: String? = null
    private var initStatus: String? = null
    private var crashStacktrace: String? = null

    fun setController(controller: StethoscopeController?) {
        this.controller = controller
    }

    fun setDeviceAddress(address: String?) {
        deviceAddress = address
    }

    fun setVersionValue(value: VersionCallback.VersionValue?) {
        versionValue = value
    }

    fun setSerial(serial: String?) {
        this.serial = serial
    }

    fun setInitStatus(status: String?) {
        initStatus = status
    }

    fun setCrashStacktrace(stacktrace: String?) {
        crashStacktrace = stacktrace
    }

    /**
     * Null until the versions of a device have been read.
     */
    fun getDeviceInfo(): DeviceDetails? = versionValue?.let {
        DeviceDetails(deviceAddress, it.firmware, it.hardware, serial, initStatus, crashStacktrace)
    }

    /**
     * The client token sent with the device's auth challenge to the middleware.
     */
    fun getOperationToken(): String? =
        ApiClientHolder.ApiSettings.cachedToken ?: ApiClientHolder.ApiSettings.authProvider?.clientToken
}
