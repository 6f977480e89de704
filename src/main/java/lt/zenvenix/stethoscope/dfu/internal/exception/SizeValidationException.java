package lt.zenvenix.stethoscope.dfu.internal.exception;

import java.io.IOException;

/**
 * The exception is thrown if a size validation fails.
 */
public class SizeValidationException extends IOException {
	private static final long serialVersionUID = -6467104024030837875L;

	/**
	 * Shares IOException handling, so size failures surface with other read errors.
	 */
	public SizeValidationException(final String message) {
		super(message);
	}
}
