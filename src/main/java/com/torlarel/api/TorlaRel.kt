/*
 * Starts the SDK. Construction stores the server address, auth provider and log handler in shared
 * static settings. getSMManager then builds the StethoLib, registers the callbacks and returns an
 * SMManager backed by one lazily created StethoscopeController. Because these settings are static,
 * the values of the most recently constructed instance are the ones in effect.
 */
package com.torlarel.api

import android.content.Context
import android.net.Uri
import android.os.Process
import android.util.Log
import com.torlarel.api.interfaces.SMLogHandler
import com.torlarel.lib.R
import com.torlarel.lib.StethoLib
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import unnamed.ApiClientHolder
import unnamed.ApiClientHolder.ApiSettings as ServerConfig
import unnamed.LogHub
import unnamed.StethoscopeController

class TorlaRel(
    private val context: Context,
    private val authProvider: AuthProvider,
    serverAddress: String = context.getString(R.string.torlarel_server_address),
    val logHandler: SMLogHandler? = null
) {

    init {
        // The same address is set as both the server address and the base URL;
        // getSdkProductLabelUri reads it back.
        ServerConfig.setServerAddress(serverAddress)
        ServerConfig.setBaseUrl(serverAddress)
        LogHub.logHandler = logHandler

        // The interceptor is installed only when a handler is given. It reads LogHub.logHandler at
        // request time, not the constructor argument, and it rethrows failures after logging them,
        // so callers still see them.
        if (logHandler != null) {
            // Logs every HTTP request and its outcome through the SDK log handler
            LogHub.interceptor = Interceptor { chain ->
                val request: Request = chain.request()
                LogHub.logHandler?.log(
                    Log.DEBUG,
                    "${Process.myPid()}-${Process.myTid()}|{NETWORK}[OkHttp] --> ${request.method()} ${request.url()}"
                )
                try {
                    val response: Response = chain.proceed(request)
                    LogHub.logHandler?.log(
                        Log.DEBUG,
                        "${Process.myPid()}-${Process.myTid()}|{NETWORK}[OkHttp] <-- ${response.code()} ${response.message()} ${response.request().url()}"
                    )
                    response
                } catch (e: Throwable) {
                    LogHub.logHandler?.log(
                        Log.ERROR,
                        "${Process.myPid()}-${Process.myTid()}|{NETWORK}[OkHttp] <-- HTTP request failed",
                        e
                    )
                    throw e
                }
            }
        }

        ServerConfig.authProvider = authProvider
        LogHub.devLogger.debug(
            TAG, "Starting TorlaRel SDK version=$sdkVersionCode ($sdkVersionName), server=$serverAddress"
        )
    }

    private var stethoLib: StethoLib? = null


    /**
     * Dereferences stethoLib on first access, so it must not be read before stethoLib is assigned;
     * getSMManager assigns stethoLib before its first use here.
     */
    private val stethoscope by lazy {
        StethoscopeController(
            stethoLib!!,
            authProvider
        )
    }

    /**
     * Returns an instance of the SMManager.
     */
    fun getSMManager(smManagerListener: SMManagerListener, smFirmwareUpdateListener: SMFirmwareUpdateListener): SMManager {
        stethoLib = StethoLib(context)

        ApiClientHolder.bindFirmwareUpdater(object : ApiClientHolder.Callback {
            override fun getContext(): Context = this@TorlaRel.context
        })

        ApiClientHolder.bindDeviceListener(stethoscope)

        return SMManager(context, stethoscope, smManagerListener, smFirmwareUpdateListener)
    }

    fun getSdkProductLabelUri(): Uri {
        // Appends the label path to the configured address, so address S gives
        // S/product-label/?html=1.
        return Uri.parse("${ServerConfig.getServerAddress()}/product-label/?html=1")
    }

    /**
     * The TorlaRel auth provider
     */
    interface AuthProvider {
        val clientId: Long
        val clientToken: String
        fun renewClientToken(): String
    }

    companion object {

        var sdkVersionCode = 5
        var sdkVersionName = "1.3.1-b3662bd"

        /**
         * This is Class.toString output, so the tag reads "class com.torlarel.api.TorlaRel".
         */
        val TAG = TorlaRel::class.java.toString()
    }

}
