package unnamed;

/**
 * Interface to handle callbacks from an async value operation.
 */
public interface ValueCallback<T> {
    void onValue(T value);
    /**
     * Reports failure instead of a value. The two methods are alternative outcomes.
     */
    void onError(Throwable throwable);
}
