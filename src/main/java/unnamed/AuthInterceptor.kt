package unnamed

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * An OkHttp interceptor that attaches the bearer token to requests.
 * When a 401 response reports an expired or missing token, it asks the handler to renew the token and
 * repeats the original request with the new token, or clears the token if the renewed one is empty.
 */

class AuthInterceptor(private val authHandler: AuthHandler) : Interceptor {

    companion object {
        private val TAG = AuthInterceptor::class.java.toString()
    }

    fun withAuthHeader(original: Request): Request {
        // Replaces any existing Authorization header instead of adding a second one. Without a
        // token the request passes through unchanged.
        return if (authHandler.token != null) {
            original
                    .newBuilder()
                    .removeHeader("Authorization")
                    .addHeader("Authorization", "Bearer ${authHandler.token}")
                    .build()
        } else original
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        request = withAuthHeader(request)
        val response = chain.proceed(request)
        if (response.code() == 401) {
            //if "expired auth token" message received
            val responseText = response.peekBody(1000).string()
            // Matching ignores case. Any other 401 is returned unchanged.
            if (responseText.contains("Expired JWT Token", true) ||
                    responseText.contains("Expired token", true) ||
                    responseText.contains("JWT Token not found", true)) {
                authHandler.onTokenExpired()
                // The token is read again after renewal. Null or empty means renewal failed.
                if (authHandler.token.isNullOrEmpty()) {
                    LogHub.networkLogger.debug(TAG, "New auth token is empty, logging out")
                    authHandler.clearToken()
                } else {
                    LogHub.networkLogger.debug(TAG, "Auth token renewed, retrying request")
                    // Starts from the chain's original request so the header holds the renewed
                    // token.
                    request = chain.request() //add a bearer header to the original request
                    request = withAuthHeader(request)
                    val repeat =
                            request.newBuilder().method(request.method(), request.body()).build()
                    // The request is repeated only once. A second 401 is returned as it is.
                    response.close()
                    return chain.proceed(repeat)
                }
            }
        }

        return response
    }

    interface AuthHandler {
        /**
         * returns the current auth token
         */
        val token: String?

        /**
         * called when an auth token expires. Should renew the token
         */
        fun onTokenExpired()

        /**
         * called when the token could not be renewed
         */
        fun clearToken()
    }
}
