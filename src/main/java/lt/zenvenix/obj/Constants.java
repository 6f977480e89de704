/*
 * Shared numeric codes: link states, volume-step directions and bounds, the sync-timeout code,
 * echo-mode values and version-type selectors, plus the client configuration descriptor UUID.
 */
package lt.zenvenix.obj;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.UUID;

public class Constants {
    /**
     * Client characteristic configuration descriptor UUID
     */
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    // BLE status
    public static final int BLE_GATT_DISCONNECTED = 500;
    /**
     * getBleState returns one of these three values.
     */
    public static final int BLE_GATT_CONNECTING = 502;
    public static final int BLE_GATT_CONNECTED = 503;
    /**
     * Raise the volume
     */
    public static final int ADJUST_VOLUME_RAISE = 1;
    /**
     * Lower the volume
     */
    public static final int ADJUST_VOLUME_LOWER = -1;
    /**
     * Volume level maximum
     */
    public static final int EXCEPTION_VOLUME_LEVEL_MAX = 10;
    /**
     * Volume level minimum
     */
    public static final int EXCEPTION_VOLUME_LEVEL_MIN = 0;
    /**
     * Synchronize data timeout
     */
    public static final int EXCEPTION_SYNC_DATA_TIMEOUT = -1;
    /**
     * BELL and HS share value 0, and DIAPHRAGM and LS share value 1, so either name of a pair
     * selects the same mode on the device.
     */
    @Deprecated
    public static final int ECHO_MODE_BELL = 0;
    public static final int ECHO_MODE_HS = 0;
    @Deprecated
    public static final int ECHO_MODE_DIAPHRAGM = 1;
    public static final int ECHO_MODE_LS = 1;
    /**
     * Hardware version
     */
    public static final int VERSION_TYPE_HARDWARE = 801;
    /**
     * Software version
     */
    public static final int VERSION_TYPE_SOFTWARE = 802;

    /**
     * SOURCE retention drops these markers at compile time; they have no members and check nothing
     * at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EchoMode {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Direction {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface VersionType {
    }
}
