/*
 * Starts, reattaches and stops UseCase loaders through a LoaderManager, finding each loader by its
 * callback's getLoaderId. execute restarts idle loaders but only reattaches the callback to a
 * running one. pendingLoaders reconnects callbacks just to loaders still running. stopLoader
 * interrupts use cases that have not delivered yet. Each lookup casts the found loader to UseCase.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.base;

import android.app.LoaderManager;

import java.util.List;
import java.util.Objects;

public class UseCaseHandler {
    private LoaderManager loaderManager;

    public UseCaseHandler(LoaderManager manager) {
        this.loaderManager = manager;
    }

    /**
     * Runs again only when there is no delivered OK response for this callback's loader.
     */
    public <Request, Result, Err> void retryUseCase(UseCaseCallback<Request, Result, Err> callback) {
        if (!isOkResult(callback)) {
            execute(callback);
        }
    }

    public <Request, Result, Err> void execute(UseCaseCallback<Request, Result, Err> callback) {
        Objects.requireNonNull(callback, "Callback in UseCase is null. Did you forget to init it?");

        UseCase useCase = (UseCase) loaderManager.getLoader(callback.getLoaderId());
        // restartLoader replaces an idle or finished loader with a fresh run; initLoader on a
        // running one attaches the callback so the in-flight result reaches it without starting a
        // second run.
        if (useCase == null || !useCase.isRunning()) {
            loaderManager.restartLoader(callback.getLoaderId(), null, callback);
        } else {
            loaderManager.initLoader(callback.getLoaderId(), null, callback);
        }
    }

    /**
     * Finished loaders are skipped, so their results are not redelivered here.
     */
    public void pendingLoaders(List<UseCaseCallback> callbacks) {
        for (UseCaseCallback callback : callbacks) {
            UseCase useCase = (UseCase) loaderManager.getLoader(callback.getLoaderId());
            if (useCase != null && useCase.isRunning()) {
                loaderManager.initLoader(callback.getLoaderId(), null, callback);
            }
        }
    }

    public void pendingLoaders(UseCaseCallback callback) {
        UseCase useCase = (UseCase) loaderManager.getLoader(callback.getLoaderId());
        if (useCase != null && useCase.isRunning()) {
            loaderManager.initLoader(callback.getLoaderId(), null, callback);
        }
    }

    public void stopLoader(List<UseCaseCallback> callbacks) {
        for (UseCaseCallback callback : callbacks) {
            stopLoader(callback);
        }
    }

    public void stopLoader(UseCaseCallback... callbacks) {
        for (UseCaseCallback callback : callbacks) {
            stopLoader(callback);
        }
    }

    public void destroyLoader(UseCaseCallback callback) {
        UseCase useCase = (UseCase) loaderManager.getLoader(callback.getLoaderId());
        // Only a running loader is destroyed; a finished or absent one is left untouched.
        if (useCase != null && useCase.isRunning()) {
            loaderManager.destroyLoader(callback.getLoaderId());
        }
    }

    public void stopLoader(UseCaseCallback callback) {
        UseCase useCase = (UseCase) loaderManager.getLoader(callback.getLoaderId());
        // Only undelivered use cases are interrupted; their later result is then dropped and the
        // loader reset by UseCase.deliverResult.
        if (useCase != null && !useCase.checkStateDelivered()) {
            useCase.interrupt();
        }
    }

    /**
     * Returns false when there is no loader, nothing delivered, no cached response, or when
     * isOkResult throws.
     */
    private boolean isOkResult(UseCaseCallback callback) {
        UseCase useCase = (UseCase) loaderManager.getLoader(callback.getLoaderId());
        if (useCase == null || !useCase.checkStateDelivered() || useCase.getResponse() == null) {
            return false;
        }

        try {
            return useCase.getResponse().isOkResult();
        } catch (Exception e) {
            return false;
        }
    }
}
