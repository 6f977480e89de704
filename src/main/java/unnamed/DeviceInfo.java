package unnamed;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import com.torlarel.lib.StethoLib;
import com.torlarel.lib.VersionInfo;

/**
 * Basic user device information.
 */
public class DeviceInfo {

    /**
     * Gets minimum supported firmware version
     * @param context
     *              Application context.
     * @return
     *              Minimum supported firmware version
     */
    public static String getMinSupportedFirmware(Context context) {
        // The stored preference wins. Without one, the library minimum is round-tripped through
        // VersionInfo to give the same string format.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("MIN_SUPPORTED_FIRMWARE", new VersionInfo(StethoLib.MIN_FIRMWARE_VERSION.toString()).toString());
    }

    /**
     * Creates device description.
     *
     * @return device description
     */
    public static String getDeviceDescription() {
        //format: manufacturer model serial
        String deviceDescription = Build.MANUFACTURER + " " + Build.MODEL;

        try {
            // From API 26, the serial comes from getSerial, which throws SecurityException without
            // the required permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                deviceDescription += " " + Build.getSerial();
            } else {
                deviceDescription += " " + Build.SERIAL;
            }
        } catch (SecurityException e) {
            // Without permission, the description still gets the legacy field plus a marker
            // suffix.
            deviceDescription += " " + Build.SERIAL + "_PERMISSION_MISSING";
        }

        // Spaces become underscores, so "Acme Phone X 123" becomes "Acme_Phone_X_123".
        return deviceDescription.replace(" ", "_");
    }

    /**
     * Gets library version.
     * @return
     *      Library version
     */
    public static String getLibraryVersion(){
        // This is a fixed string and is not read from build configuration.
        return "com.torlarel.lib-1.3.1-b3662bd-5-release";
    }

}
