/*
 * Carries one bootloader state, readable through the public field or getState.
 */
package unnamed;

public class StatusEvent {

    public BootloaderListener.BootloaderState state;
    public StatusEvent(BootloaderListener.BootloaderState state) {
        this.state = state;
    }

    public BootloaderListener.BootloaderState getState() {
        return state;
    }
}
