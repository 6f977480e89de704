/*
 * Logging entry points whose bodies are empty, so every call produces no output.
 */
package lt.zenvenix.obj;

/**
 * Logger; all methods do nothing.
 */
public class Logger {

    public static void logVerbose(String tag, String msg) {
    }

    public static void logDebug(String tag, String msg) {
    }

    public static void logError(String tag, String msg) {
    }
}
