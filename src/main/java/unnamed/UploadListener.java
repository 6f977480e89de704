/*
 * Callbacks for an upload's completion, result, failure, progress and cancellation.
 */
package unnamed;

public interface UploadListener {
    void onComplete();

    void onResult(Boolean result, String message);

    void onFailure(Throwable error);

    void onProgress(int progress);

    void onCancel();
}
