/*
 * Callback for sync start and end, error codes, a result value, volume, battery and echo-mode
 * changes, and raw and filtered 16-bit audio.
 */
package lt.zenvenix.stethoscope;

public interface OnStethoscopeDataListener {

    void onSynchronizingDeviceData(boolean synchronizing);

    void onException(int exception);

    void onResult(int heartRate);

    void onVolumeLevelChanged(int level);

    void onBatteryLevelChanged(int level);

    void onEchoModeSwitch(int echoMode);

    void onRawAudioData(short[] rawPcm16bitData);

    void onFilteredAudioData(short[] filteredPcm16bitData);
}
