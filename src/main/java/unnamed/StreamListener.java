/*
 * Listener receiving AudioChunk data plus an error or completion signal.
 */
package unnamed;

public interface StreamListener {
    void onData(AudioChunk chunk);
    void onError(Throwable error);
    void onComplete();
}
