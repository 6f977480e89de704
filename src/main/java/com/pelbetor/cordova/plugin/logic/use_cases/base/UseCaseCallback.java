/*
 * Base loader callbacks that hold a use case's request, a weak reference to the owning Fragment
 * and an optional ErrorHandler. The loader id is derived from the callback's class name plus a
 * Gson JSON form of the request, so the same callback class with an equal request maps to the same
 * loader in UseCaseHandler. The id is computed once and cached, which means the request must be
 * set before the first getLoaderId call. Subclasses override onSuccess and onError, which only log
 * here.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.base;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Random;

public abstract class UseCaseCallback<Request, Result, Err> implements LoaderManager.LoaderCallbacks<UseCaseResponse<Result, Err>> {
    private final String LOG_TAG = getClass().getSimpleName();

    protected Request request;
    /**
     * Held weakly so a pending callback does not keep the Fragment alive; UseCaseCallbackImpl
     * skips the result when the reference is cleared.
     */
    protected WeakReference<Fragment> weakContext;
    protected ErrorHandler errorHandler;
    /**
     * Null until the first getLoaderId call, then fixed for the life of this callback.
     */
    private Integer id = null;

    public UseCaseCallback(Fragment context, ErrorHandler handler) {
        weakContext = new WeakReference<>(context);
        this.errorHandler = handler;
    }

    /**
     * Example: with a null request Gson yields "null", so the id is the hash of the canonical
     * class name followed by "null"; requests holding Bitmap data instead get a hash of the
     * current time in milliseconds, so repeated callbacks never share a loader.
     */
    protected int getLoaderId() {
        if (id == null) {
            if (request == null || request.getClass().getDeclaredFields().length == 0) {
                id = (getClass().getCanonicalName() + reflectSerialize(request, 0)).hashCode();
            } else if ((request instanceof Bitmap) || (request instanceof byte[])) {
                id = String.valueOf(System.currentTimeMillis()).hashCode();
            } else {
                // Only fields declared directly on the request class are checked, and a field
                // typed Object also matches, because Object is assignable from Bitmap.
                for (Field field : request.getClass().getDeclaredFields()) {
                    if (field.getType().isAssignableFrom(Bitmap.class) || field.getType().isAssignableFrom(byte[].class)) {
                        id = String.valueOf(System.currentTimeMillis()).hashCode();
                        break;
                    }
                }

                if (id == null) {
                    id = (getClass().getCanonicalName() + reflectSerialize(request, 0)).hashCode();
                }
            }
        }
        return this.id;
    }

    private String reflectSerialize(Object object, int actDepth) {
        return new Gson().toJson(object);
    }

    /**
     * Builds "(name|value)" for each declared field, for example "(count|3)"; a value whose
     * toString contains its class's simple name is written as JSON instead. Past depth 20, or for
     * a null or field-less object, a random number from 0 to 998 is returned.
     */
    protected String reflectSerializeLong(Object object, int actDepth) {
        ++actDepth;
        if (actDepth > 20) return String.valueOf(new Random().nextInt(999));

        if (object == null || object.getClass().getDeclaredFields() == null || object.getClass().getDeclaredFields().length == 0) {
            return String.valueOf(new Random().nextInt(999));
        }
        StringBuilder strBuilder = new StringBuilder();

        for (Field field : object.getClass().getDeclaredFields()) {
            // Makes private fields readable; a field that still throws IllegalAccessException is
            // left out of the string.
            field.setAccessible(true);
            try {
                Object obField = field.get(object);
                if (obField != null) {
                    String strObject = String.valueOf(obField);
                    if (strObject.contains(obField.getClass().getSimpleName())) {
                        strBuilder.append("(").append(field.getName()).append("|").append(reflectSerialize(obField, actDepth)).append(")");
                    } else {
                        strBuilder.append("(").append(field.getName()).append("|").append(strObject).append(")");
                    }
                } else {
                    strBuilder.append("(").append(field.getName()).append("|").append("null").append(")");
                }

            } catch (IllegalAccessException e) {
            }
        }

        return strBuilder.toString();
    }

    public void setErrorHandler(ErrorHandler handler) {
        errorHandler = handler;
    }

    /**
     * Calling this after getLoaderId does not change the cached loader id.
     */
    public UseCaseCallback<Request, Result, Err> setRequestValues(Request requestValues) {
        request = requestValues;
        return this;
    }

    @Override
    public void onLoaderReset(Loader<UseCaseResponse<Result, Err>> loader) {
        Log.d(LOG_TAG, String.format("onLoaderReset %s", this.getClass().getSimpleName()));
    }

    public void onSuccess(Result result) {
        Log.d(LOG_TAG, String.format("onSuccess %s", this.getClass().getSimpleName()));
    }

    public void onError(Err err) {
        Log.d(LOG_TAG, String.format("onError %s", this.getClass().getSimpleName()));
    }

    /**
     * Receives the failure kinds that UseCaseCallbackImpl classifies from exceptions.
     */
    public interface ErrorHandler {
        /**
         * Indicator of unauthorized error, means that pass the call to your logic when the access is unauthorized
         */
        void unauthorized();

        /**
         * Indicator of networkUnavailable error, means that pass the call to your logic when the network is unavailable
         */
        void onNetworkUnavailable();

        /**
         * Generic error to launch an error
         */
        void onGenericError();
    }
}
