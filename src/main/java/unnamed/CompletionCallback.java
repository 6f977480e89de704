/*
 * Callback contract signalling either successful completion or failure with a Throwable.
 */
package unnamed;

public interface CompletionCallback {
    void onComplete();

    void onError(Throwable error);
}
