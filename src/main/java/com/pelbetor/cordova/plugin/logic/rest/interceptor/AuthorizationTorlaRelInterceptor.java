/*
 * OkHttp interceptor that replaces any Authorization header with "Bearer " plus the key fixed at
 * construction. It does this on every request, with no URL exclusion and no retry.
 */
package com.pelbetor.cordova.plugin.logic.rest.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthorizationTorlaRelInterceptor implements Interceptor {
    private final String LOG_TAG = getClass().getSimpleName();
    private final String torlaRelApiKey;

    public AuthorizationTorlaRelInterceptor(final String token) {
        torlaRelApiKey = token;
    }

    @Override
    public Response intercept(final Chain chain) throws IOException {
        Request request = chain.request();
        request = addSessionToken(request);
        return chain.proceed(request);
    }

    private Request addSessionToken(Request request) {
        Request.Builder req;
        req = request.newBuilder().removeHeader("Authorization");
        req.addHeader("Authorization", String.format("Bearer %s", torlaRelApiKey));
        return req.build();
    }
}
