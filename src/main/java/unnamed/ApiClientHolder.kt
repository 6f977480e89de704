/*
 * Keeps process-wide network settings in singletons: the current server URL, session token and
 * middleware listener, plus a lazily created MiddlewareUploader. The nested ApiSettings object
 * holds primary and secondary base URLs and a cached client token, and builds Retrofit instances
 * from them. Each OkHttp client it builds adds, in order, token authentication, a 307/308 retry
 * and an interceptor that forwards to LogHub.interceptor when one is set. All of this is held in
 * plain mutable fields on objects, so a value set by one caller is what later callers read.
 */
package unnamed

import android.content.Context
import com.google.gson.GsonBuilder
import com.torlarel.api.TorlaRel
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

internal object ApiClientHolder {
    private var sessionToken: String? = null
    private var serverUrl: String? = null
    private var middlewareListener: Middleware.Listener? = null
    /**
     * The first read creates the uploader; later reads return the same instance.
     */
    val examinationUploader get() = examinationUploaderLazy.value

    val currentServerUrl get() = serverUrl
    val currentSessionToken get() = sessionToken
    val currentMiddlewareListener get() = middlewareListener


    fun setServerUrl(serverUrl: String?) {
        this.serverUrl = serverUrl
    }

    fun setSessionToken(sessionToken: String?) {
        this.sessionToken = sessionToken
    }

    fun setMiddlewareListener(middlewareListener: Middleware.Listener?) {
        this.middlewareListener = middlewareListener
    }

    private val examinationUploaderLazy = lazy { MiddlewareUploader() }
    interface Callback {
        fun getContext(): Context
    }

    object ApiSettings {
        var authProvider: TorlaRel.AuthProvider? = null
        private var primaryUrl = "https://cert2.middleware.example/"
        /**
         * Empty strings are ignored, so the previous URL stays in place.
         */
        fun setPrimaryUrl(url: String) {
            if (url.isEmpty())
                return
            primaryUrl = url
        }

        fun getPrimaryUrl(): String = primaryUrl

        private var secondaryUrl = "https://cert2.middleware.example/"
        fun setSecondaryUrl(url: String) {
            if (url.isEmpty())
                return
            secondaryUrl = url
        }

        var cachedToken: String? = null

        /**
         * Copied from primaryUrl when the object is initialised; later changes to primaryUrl do
         * not reach it.
         */
        private var serverAddress: String = primaryUrl
        fun setServerAddress(address: String) {
            serverAddress = address
        }

        fun getServerAddress(): String = serverAddress

        /**
         * Sets both URLs to the same value; an empty url leaves both unchanged.
         */
        fun setBaseUrl(url: String) {
            setPrimaryUrl(url)
            setSecondaryUrl(url)
        }

        fun getRetrofit(): Retrofit = createPrimaryRetrofit()

        fun createPrimaryRetrofit(): Retrofit = createRetrofit(primaryUrl)
        fun createSecondaryRetrofit(): Retrofit = createRetrofit(secondaryUrl)

        fun createRetrofit(baseUrl: String): Retrofit{
            // Fills cachedToken from authProvider only when it is null or empty, so a token
            // already cached is reused by every client built later.
            if (cachedToken == null || cachedToken?.isEmpty() == true) {
                cachedToken = authProvider?.clientToken
            }
            // Interceptors run in the order they are added, so the delegating interceptor added
            // below runs after authentication and redirect handling.
            val client = OkHttpClient().newBuilder()
                .addInterceptor(AuthInterceptor(TokenCallbacks()))
                .addInterceptor(RedirectingInterceptor())
            val networking = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())

            client.addInterceptor(
                DelegatingInterceptor
            ) // Delegates to the interceptor set at run time, if any

            // Connect, write and read timeouts are each set to 60 minutes.
            return networking.client(
                client.followRedirects(true).followSslRedirects(true).connectTimeout(
                    60,
                    TimeUnit.MINUTES
                ).writeTimeout(60, TimeUnit.MINUTES).readTimeout(60, TimeUnit.MINUTES).build()
            ).build()
        }

        /**
         * LogHub.interceptor is checked on each request, so one installed after the client was
         * built still takes effect.
         */
        object DelegatingInterceptor : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                return if (LogHub.interceptor != null) {
                    LogHub.interceptor!!.intercept(chain)
                } else {
                    chain.proceed(chain.request())
                }
            }
        }

        class TokenCallbacks : AuthInterceptor.AuthHandler {
            /**
             * Replaces the cached token with a renewed one; without an authProvider the token
             * becomes null.
             */
            override fun onTokenExpired() {
                var renewedToken: String? = null
                if (authProvider != null) {
                    renewedToken = authProvider!!.renewClientToken()
                }
                cachedToken = renewedToken
            }

            /**
             * Read from cachedToken on each access, so renewals and clears are seen at once.
             */
            override val token: String?
                get() = cachedToken

            override fun clearToken() {
                cachedToken = null
            }
        }
    }

    fun bindFirmwareUpdater(cb: Callback?) {}
    fun bindDeviceListener(deviceListener: StethoscopeController?) {}
    fun setUserAgent(userAgent: String?) {}
    fun setAppVersion(appVersion: String?) {}
}
