package com.pelbetor.cordova.plugin.logic.use_cases.base;

/**
 * Same events as UseCaseCallback and ErrorHandler, each with a String tag passed alongside.
 */
public interface UseCaseTaggedCallback<Result, Err> {

    /**
     * Handler used to check the presenter is ready and don't make any NPE when the presenter is null
     *
     * @return true if the presenter is ready
     */
    boolean isReady();

    void onSuccess(String tag, Result result);

    void unauthorized(String tag);

    void onNetworkUnavailable(String tag);

    void onGenericError(String tag);

    void onError(String tag, Err err);
}
