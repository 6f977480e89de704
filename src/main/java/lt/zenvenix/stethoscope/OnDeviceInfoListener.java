/*
 * Callback for parsed device info and for version strings tagged by version type.
 */
package lt.zenvenix.stethoscope;

public interface OnDeviceInfoListener {
    void onDeviceInfo(DeviceInfo info);
    void onDeviceVersion(int version, String value);
}
