package lt.zenvenix.stethoscope.dfu.internal.exception;

/**
 * Thrown when an upload is aborted.
 */
public class UploadAbortedException extends Exception {
	/**
	 * There is no message constructor, so the exception type alone signals the abort.
	 */
	private static final long serialVersionUID = -6901728550661937942L;
}
