/*
 * Observer that ignores every item and only writes debug log lines for subscription, completion
 * and error. Errors are logged without the throwable, so nothing reaches the caller.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Empty observer with default behaviour.
 */
public class EmptyObserver<T> implements Observer<T> {

    @Override
    public void onComplete() {
        Logs.debugLog.debug("EmptyObserver", "onComplete");
    }

    @Override
    public void onError(Throwable tr) {
        Logs.debugLog.debug("EmptyObserver", "onError");
    }

    @Override
    public void onNext(T t) {
        // skip
    }

    @Override
    public void onSubscribe(Disposable d) {
        Logs.debugLog.debug("EmptyObserver", "onSubscribe");
    }
}
