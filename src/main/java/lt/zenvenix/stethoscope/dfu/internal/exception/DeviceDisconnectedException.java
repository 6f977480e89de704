package lt.zenvenix.stethoscope.dfu.internal.exception;

/**
 * Thrown when the device gets disconnected.
 */
public class DeviceDisconnectedException extends Exception {
	/**
	 * Fixed so serialized instances stay compatible across builds of this class.
	 */
	private static final long serialVersionUID = -6901728550661937942L;

	public DeviceDisconnectedException(String message) {
		// Only a message is kept, because no cause is chained here.
		super(message);
	}
}
