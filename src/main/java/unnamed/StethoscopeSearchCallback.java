package unnamed;

/**
 * Receives the events of a stethoscope scan.
 */
public interface StethoscopeSearchCallback {
    void onScanStarted();

    void onScanError(Throwable throwable);

    /**
     * The result carries the target kind matched from the advertised services.
     */
    void onDeviceFound(DeviceScanResult result);

    void onScanFinished();
}
