/*
 * Runs a subclass's executeUseCase on a loader background thread and wraps the outcome in a
 * UseCaseResponse, tracking progress through a READY, RUNNING, DELIVERED or INTERRUPTED state. The
 * request is stored by setRequestValues and read by the background run, so it has to be set before
 * loading starts. onStartLoading either redelivers a cached response or forces a load, and
 * loadInBackground turns anything thrown into an exception response. interrupt() marks the state
 * and interrupts the recorded worker thread. deliverResult and onCanceled then drop the result and
 * reset the loader instead of caching it.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.base;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import com.pelbetor.cordova.plugin.logic.exceptions.UserInterruptedException;

public abstract class UseCase<Request, Result, Err> extends AsyncTaskLoader<UseCaseResponse<Result, Err>> {
    /**
     * Tag taken from the runtime subclass, so each concrete use case logs under its own name.
     */
    protected final String LOG_TAG = getClass().getSimpleName();
    protected static final String LOG_LIFECYCLE_TAG = "USECASECYCLE";

    private Request mRequestValues;
    private UseCaseResponse<Result, Err> response;
    /**
     * Written by the worker thread and read by interrupt() from another thread, hence volatile; it
     * is null whenever no run is in progress.
     */
    private volatile Thread thread;
    private UseCaseState state;

    public UseCase(Context context) {
        super(context);
        state = UseCaseState.READY;
    }

    public boolean isRunning() {
        return state == UseCaseState.RUNNING;
    }

    public boolean checkStateDelivered() {
        return state == UseCaseState.DELIVERED;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // Once delivered, a new start neither redelivers the cached response nor loads again; only
        // a reset (state back to READY) allows another run.
        if (checkStateDelivered()) return;

        // The response is cached by deliverResult or onCanceled and handed back as is; when there
        // is none and nothing is running, forceLoad schedules loadInBackground.
        if (response != null) {
            deliverResult(response);
        } else if (!isRunning()) {
            forceLoad();
        }
    }

    @Override
    public UseCaseResponse<Result, Err> loadInBackground() {
        Log.v(LOG_LIFECYCLE_TAG, String.format("loadInBackground %s", getClass().getSimpleName()));
        // An interrupt that arrives before the work begins keeps INTERRUPTED, so a failure from
        // the run is still reported as a user interruption.
        if (state != UseCaseState.INTERRUPTED) {
            state = UseCaseState.RUNNING;
        }

        UseCaseResponse<Result, Err> pendingResult;
        try {
            // Recorded so interrupt() can reach this thread; the finally block clears it whether
            // run() returns or throws.
            thread = Thread.currentThread();
            pendingResult = run();
            Log.i(LOG_LIFECYCLE_TAG, String.format("loadInBackground %s OK", getClass().getSimpleName()));
        } catch (Exception e) {
            // While interrupted, any exception, including one caused by the thread interrupt,
            // becomes a UserInterruptedException response, which UseCaseCallbackImpl only logs.
            if (state == UseCaseState.INTERRUPTED) {
                Log.d(LOG_TAG, String.format("UseCase was interrupted by User: %s", e.toString()));
                return UseCaseResponse.exception(new UserInterruptedException(e));
            }
            Log.e(LOG_LIFECYCLE_TAG, String.format("loadInBackground %s KO", getClass().getSimpleName() + " " + e.toString()));
            pendingResult = UseCaseResponse.exception(e);
        } catch (Throwable throwable) {
            Log.e(LOG_LIFECYCLE_TAG, String.format("loadInBackground Throwable %s KO", getClass().getSimpleName() + " " + throwable.toString()));
            pendingResult = UseCaseResponse.exception(new Exception(throwable.getMessage()));
        } finally {
            thread = null;
        }

        Log.i(LOG_LIFECYCLE_TAG, String.format("loadInBackground %s return pendingResult", getClass().getSimpleName()));
        return pendingResult;
    }

    public void interrupt() {
        Log.v(LOG_LIFECYCLE_TAG, String.format("interrupt %s", getClass().getSimpleName()));
        state = UseCaseState.INTERRUPTED;

        // Copied to a local because the worker's finally block may null the field between the
        // check and the call.
        Thread thread = this.thread;
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    public void deliverResult(UseCaseResponse<Result, Err> data) {
        // An interrupted use case delivers nothing: checkStateInterrupted resets the loader, which
        // sets READY and clears the cached response.
        if (checkStateInterrupted()) {
            Log.v(LOG_LIFECYCLE_TAG, String.format("deliverResult %s StateInterrupted!", getClass().getSimpleName()));
            return;
        }
        Log.v(LOG_LIFECYCLE_TAG, String.format("deliverResult %s", getClass().getSimpleName()));

        // The state becomes DELIVERED only after super.deliverResult has passed the data to the
        // callback.
        this.response = data;
        super.deliverResult(data);
        state = UseCaseState.DELIVERED;
    }

    private boolean checkStateInterrupted() {
        if (state == UseCaseState.INTERRUPTED) {
            Log.v(LOG_LIFECYCLE_TAG, String.format("checkStateInterrupted %s INTERRUPTED", getClass().getSimpleName()));
            reset();
            return true;
        }
        return false;
    }

    @Override
    public void onCanceled(UseCaseResponse<Result, Err> data) {
        if (checkStateInterrupted()) return;

        // A canceled result is kept like a delivered one, so UseCaseHandler.isOkResult can still
        // inspect it.
        super.onCanceled(data);
        this.response = data;
        state = UseCaseState.DELIVERED;
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Loading is stopped before the state returns to READY and the cached response is dropped,
        // so the next start runs executeUseCase again.
        onStopLoading();
        state = UseCaseState.READY;
        this.response = null;
    }

    public UseCase<Request, Result, Err> setRequestValues(Request requestValues) {
        mRequestValues = requestValues;
        return this;
    }

    public UseCaseResponse<Result, Err> getResponse() {
        return response;
    }

    private UseCaseResponse<Result, Err> run() throws Exception {
        return executeUseCase(mRequestValues);
    }

    /**
     * Subclasses return a success or error response or throw; loadInBackground converts anything
     * thrown into an exception response.
     */
    protected abstract UseCaseResponse<Result, Err> executeUseCase(Request request) throws Exception;

    private enum UseCaseState {
        READY, RUNNING, DELIVERED, INTERRUPTED
    }
}
