/*
 * Callbacks for a bootloader connection and its connecting, connected and disconnected states.
 */
package unnamed;

public interface BootloaderListener {
    void onConnected();

    void onConnectionError(Throwable throwable);

    void onStateChanged(BootloaderState event);

    void onDisconnected();

    enum BootloaderState {
        connectingBtLe, connected, disconnected
    }
}
