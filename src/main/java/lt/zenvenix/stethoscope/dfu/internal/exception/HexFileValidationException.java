package lt.zenvenix.stethoscope.dfu.internal.exception;

import java.io.IOException;

/**
 * The exception is thrown if the HEX file is not valid.
 */
public class HexFileValidationException extends IOException {
	private static final long serialVersionUID = -6467104024030837875L;


	/**
	 * As an IOException, file reading code can handle it with other I/O errors.
	 */
	public HexFileValidationException(final String message) {
		super(message);
	}
}
