/*
 * Retries a request once at the Location target when the response is a 307 or 308, keeping the
 * original method and body. Without that header, the redirect response is returned unchanged.
 */
package unnamed

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal class RedirectingInterceptor : Interceptor {
    companion object {
        var locationHeader = "location"
        private val TAG = RedirectingInterceptor::class.java.toString()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var response = chain.proceed(chain.request())
        if (response.code() == 307 || response.code() == 308) {
            response.header(locationHeader)?.let {
                LogHub.networkLogger.info(TAG, "Retrying request (got 307 or 308 response)")
                val request = chain.request()
                // The first response is closed before the chain proceeds again.
                response.close()
                response =
                    chain.proceed(request.newBuilder().url(it).method(request.method(), request.body()).build())
            }
        }
        return response
    }
}
