/*
 * Builds version info from component version strings and supplies firmware bytes.
 */
package unnamed;

import com.torlarel.lib.VersionInfo;

public interface VersionProvider {
    public VersionInfo createVersionInfo(String hardwareVersion, String firmwareVersion, String firmwareFlavor, String appVersion, String deviceId);

    public byte[] getFirmware();
}
