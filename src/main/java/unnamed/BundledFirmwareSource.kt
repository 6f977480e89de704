/*
 * Supplies the firmware image packaged as a raw app resource, reporting BUNDLED_VERSION for it
 * whatever device or app details are passed in.
 */
package unnamed

import android.content.Context
import com.torlarel.lib.R
import com.torlarel.lib.VersionInfo
import org.apache.commons.io.IOUtils

internal class BundledFirmwareSource(private val context: Context) : VersionProvider {

    companion object {
        @JvmField val BUNDLED_VERSION = VersionInfo("6.2.21")
        @JvmField val ZERO_VERSION = VersionInfo("2.3")
    }

    override fun getFirmware(): ByteArray {
        // Reads the whole resource into memory, and use closes the stream even if the copy throws.
        return context.resources.openRawResource(R.raw.torlarel_2_4_0_6_2_21).use { IOUtils.toByteArray(it) }
    }

    override fun createVersionInfo(hardwareVersion: String, firmwareVersion: String, firmwareFlavor: String,
                                   appVersion: String, deviceId: String): VersionInfo {
        return BUNDLED_VERSION
    }

}
