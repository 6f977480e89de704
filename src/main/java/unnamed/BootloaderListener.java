package unnamed;

public interface BootloaderListener {
    void onStart();

    void onError(Throwable throwable);

    void onStateChanged(BootloaderState event);

    void onStop();

    /**
     * Connection phases passed to onStateChanged and carried by StatusEvent.
     */
    enum BootloaderState {
        connectingBtLe, connected, disconnected
    }
}
