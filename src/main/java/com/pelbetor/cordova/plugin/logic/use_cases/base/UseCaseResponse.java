package com.pelbetor.cordova.plugin.logic.use_cases.base;

/**
 * Outcome of a use case: an ok result, an error value, or the exception the run threw.
 */
public class UseCaseResponse<R, E> {

    private final boolean ok;
    private final R okResult;
    private final E errorResult;
    private final Exception exception;

    private UseCaseResponse(boolean ok, R okResult, E errorResult, Exception exception) {
        this.ok = ok;
        this.okResult = okResult;
        this.errorResult = errorResult;
        this.exception = exception;
    }

    public static <R, E> UseCaseResponse<R, E> ok() {
        return new UseCaseResponse<>(true, null, null, null);
    }

    public static <R, E> UseCaseResponse<R, E> ok(R result) {
        return new UseCaseResponse<>(true, result, null, null);
    }

    public static <R, E> UseCaseResponse<R, E> error(E error) {
        return new UseCaseResponse<>(false, null, error, null);
    }

    public static <R, E> UseCaseResponse<R, E> exception(Exception e) {
        return new UseCaseResponse<>(false, null, null, e);
    }

    /**
     * Rethrows the stored exception, so the callers' catches see unauthorized and network errors.
     */
    public boolean isOkResult() throws Exception {
        if (exception != null) throw exception;
        return ok;
    }

    public R getOkResult() {
        return okResult;
    }

    public E getErrorResult() {
        return errorResult;
    }
}
