package unnamed;

import com.torlarel.lib.VersionInfo;

/**
 * Builds VersionInfo from its string parts and supplies firmware bytes.
 */
public interface VersionProvider {
    public VersionInfo createVersionInfo(String major, String minor, String patch, String commit, String flavor);

    public byte[] getFirmware();
}
