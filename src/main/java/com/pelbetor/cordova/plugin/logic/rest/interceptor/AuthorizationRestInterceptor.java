/*
 * OkHttp interceptor that forces a single "Accept: application/json" header and adds a Bearer
 * Authorization header built from the token given to setCredentials. No header is added while the
 * token is null or when the URL contains "v1/oauth/token". After a 401 it closes that reply,
 * sleeps two seconds, and applies the header again with whatever token is current at that moment.
 * It then proceeds a second time and returns that reply, whatever its code. The token is mutable
 * state that each request reads.
 */
package com.pelbetor.cordova.plugin.logic.rest.interceptor;

import android.os.SystemClock;
import android.util.Log;

import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorIllegalStateException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorServiceNoImplemented;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class AuthorizationRestInterceptor implements Interceptor {
    private final String LOG_TAG = getClass().getSimpleName();
    /**
     * Stays null until setCredentials is called; while it is null, requests go out without
     * Authorization.
     */
    private String accessToken;

    public void setCredentials(String accessToken){
        this.accessToken = accessToken;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Removing the header before adding it leaves exactly one Accept value, even if the caller
        // set its own.
        request = request.newBuilder()
                .removeHeader("Accept")
                .addHeader("Accept", "application/json").build();

        request = addHeadersIfNeeded(request);

        Response response = chain.proceed(request);

        if (response.code() == 401) {
            Log.e(LOG_TAG, "Authentication error! Trying again...");
            // OkHttp refuses a second proceed while the first response is still open.
            response.close();
            // Blocks the OkHttp calling thread for two seconds; there is only this one retry.
            SystemClock.sleep(2000); // wait, then try again.
            // Reads accessToken again, so a token replaced through setCredentials during the wait
            // is used for the retry.
            request = addHeadersIfNeeded(request);

            response = chain.proceed(request);
        }
        return response;
    }

    private Request addHeadersIfNeeded(Request request){
        // Both checked exceptions are only logged, and the request then goes on unchanged.
        try {
            if (addAuthorizationHeader(request, this.accessToken)) {
                // Removing the header first keeps a second Authorization header from piling up
                // when this runs again on the retry.
                Request.Builder req = request.newBuilder().removeHeader("Authorization");
                req.addHeader("Authorization", String.format("Bearer %s", this.accessToken));
                request = req.build();
            }
        } catch (PelbetorIllegalStateException e) {
            Log.e(LOG_TAG, "PelbetorIllegalStateException", e);
        } catch (PelbetorServiceNoImplemented e) {
            Log.e(LOG_TAG, "PelbetorServiceNoImplemented", e);
        }
        return request;
    }

    /**
     * True only when a token exists and the URL is not the token endpoint, so token requests never
     * carry an old bearer.
     */
    private boolean addAuthorizationHeader(Request request, String session) throws PelbetorIllegalStateException, PelbetorServiceNoImplemented {
        boolean addHeader = false;
        if (session != null) {
            String urlSession = request.url().url().toString();
            addHeader = !urlSession.contains("v1/oauth/token");
        }
        return addHeader;
    }
    /**
     * Writes the body into an okio Buffer and reads it back as UTF-8. It returns "" for a null
     * body and "did not work" if writing fails.
     */
    public static String bodyToString(final RequestBody request){
        try {
            final RequestBody copy = request;
            final Buffer buffer = new Buffer();
            if(copy != null)
                copy.writeTo(buffer);
            else
                return "";
            return buffer.readUtf8();
        }
        catch (final IOException e) {
            return "did not work";
        }
    }
}
