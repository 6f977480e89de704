package lt.zenvenix.stethoscope.dfu.internal.scanner;

/**
 * Used for a simple scan for a device in bootloader mode.
 */
public interface BootloaderScanner {
	/**
	 * Shared scan time limit for implementations of searchFor.
	 */
	long TIMEOUT = 5000;

	/**
	 * The difference between the normal address and the address in bootloader mode.
	 */
	int ADDRESS_DIFF = 1;

	/**
	 * Searches for the device in bootloader mode.
	 *
	 * @param address the device address of the device before it switched to bootloader mode
	 * @return the address of the device in bootloader mode, or <code>null</code> if it was not found
	 */
	String searchFor(final String address);
}
