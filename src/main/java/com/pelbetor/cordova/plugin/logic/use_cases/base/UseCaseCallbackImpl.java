/*
 * Finishes a loader round trip by passing the response to onSuccess or onError, but only while the
 * owning Fragment is still attached. Exceptions thrown while reading the response or inside those
 * handlers are mapped to the ErrorHandler: unauthorized, network unavailable, or a generic error.
 * Two of the exception types are only logged.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.base;

import android.app.Fragment;
import android.content.Loader;
import android.util.Log;

import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorIllegalStateException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorNetworkException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorServiceException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorServiceNoImplemented;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorUnauthorizedException;
import com.pelbetor.cordova.plugin.logic.exceptions.IllegalResponseException;
import com.pelbetor.cordova.plugin.logic.exceptions.NetworkUnavailableException;
import com.pelbetor.cordova.plugin.logic.exceptions.RepositoryException;
import com.pelbetor.cordova.plugin.logic.exceptions.UserInterruptedException;
import com.pelbetor.cordova.plugin.logic.exceptions.WSUnauthorizedException;

public abstract class UseCaseCallbackImpl<Request, Result, Err> extends UseCaseCallback<Request, Result, Err> {
    protected final String LOG_TAG = this.getClass().getSimpleName();

    public UseCaseCallbackImpl(Fragment context, ErrorHandler errorHandler) {
        super(context, errorHandler);
    }

    @Override
    public void onLoadFinished(Loader<UseCaseResponse<Result, Err>> loader, UseCaseResponse<Result, Err> response) {
        try {
            Fragment fragment = weakContext.get();
            // A cleared or detached Fragment means the result is dropped without calling any
            // handler.
            if (fragment == null || !fragment.isAdded()) {
                Log.d(LOG_TAG, "Fragment is Null!");
                return;
            }

            // Thrown so that it falls into the final catch and becomes a generic error.
            if (response == null) throw new NullPointerException("Loader Result Null");

            // Anything thrown while reading the response or inside the subclass's onSuccess or
            // onError is classified by the catch blocks below.
            if (response.isOkResult()) {
                onSuccess(response.getOkResult());
            } else {
                onError(response.getErrorResult());
            }
        } catch (WSUnauthorizedException | PelbetorUnauthorizedException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            unauthorized();
        } catch (NetworkUnavailableException | PelbetorNetworkException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            networkUnavailable();
        } catch (PelbetorIllegalStateException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            genericError();
        } catch (RepositoryException | PelbetorServiceException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            genericError();
        } catch (PelbetorServiceNoImplemented e) {
            Log.e(LOG_TAG, e.getMessage());
        } catch (UserInterruptedException e) {
            Log.e(LOG_TAG, "UseCase interrupted", e);
        } catch (IllegalResponseException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            genericError();
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            genericError();
        }
    }

    /**
     * With no handler set, these three methods do nothing.
     */
    protected void networkUnavailable() {
        if (errorHandler != null) errorHandler.onNetworkUnavailable();
    }

    protected void unauthorized() {
        if (errorHandler != null) errorHandler.unauthorized();
    }

    protected void genericError() {
        if (errorHandler != null) errorHandler.onGenericError();
    }
}
