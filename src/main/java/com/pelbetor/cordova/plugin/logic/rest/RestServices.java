/*
 * Builds and caches the networking stack. Each data source is created lazily and wraps the one
 * shared RestExecutor plus a Retrofit service proxy from the main Retrofit. A second Retrofit adds
 * scalar and RxJava2 support for TorlaRel2Services. Both Retrofits use clients that hold the same
 * authorization interceptor, so setCredentials reaches requests from either one. Each static field
 * is filled on first use and then reused for the life of the process, so the executor keeps the
 * Context from the first data-source call.
 */
package com.pelbetor.cordova.plugin.logic.rest;

import android.content.Context;
import android.util.Log;

import com.pelbetor.cordova.plugin.logic.rest.interceptor.AuthorizationRestInterceptor;
import com.pelbetor.cordova.plugin.logic.rest.network_manager.NetworkManagerImpl;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.authentication.AuthenticationDataSource;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.authentication.AuthenticationDataSourceImpl;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.authentication.AuthenticationServices;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.configuration.ConfigurationDataSource;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.configuration.ConfigurationDataSourceImpl;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.configuration.ConfigurationServices;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.measurements.MeasurementsDataSource;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.measurements.MeasurementsDataSourceImpl;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.measurements.MeasurementsServices;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.torlarel.TorlaRel2Services;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.users.UsersDataSource;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.users.UsersDataSourceImpl;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.users.UsersServices;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.video_calls.VideoCallsDataSource;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.video_calls.VideoCallsDataSourceImpl;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.video_calls.VideoCallsServices;
import com.pelbetor.cordova.plugin.logic.rest.services.executor.RestExecutor;
import com.pelbetor.cordova.plugin.logic.rest.services.executor.RestServiceExecutor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RestServices {

    /**
     * Cached data sources. Each is created on the first call to its provider and returned
     * unchanged after that.
     */
    private static AuthenticationDataSource authenticationDataSource;
    private static MeasurementsDataSource measurementsDataSource;
    private static UsersDataSource usersDataSource;
    private static ConfigurationDataSource configurationDataSource;
    private static VideoCallsDataSource videoCallsDataSource;

    /**
     * retrofit serves the data-source services, and stethoMeretrofit is the one built by
     * providesTorlaRelRetrofit.
     */
    private static Retrofit retrofit;
    private static Retrofit stethoMeretrofit;

    /**
     * A single instance, added to both HTTP clients.
     */
    private static AuthorizationRestInterceptor authorizationRestInterceptor = new AuthorizationRestInterceptor();

    private static RestExecutor restExecutor;

    // This code will enable regular logging of the api calls and responses when verbose logging is enabled for the OkHttp tag.
    private static HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        // The level chain below ends with BODY, which replaces HEADERS, so request and response
        // bodies also reach this logger.
        @Override
        public void log(String message) {
            // The interceptor still produces each line, and this check only decides whether the
            // line is decoded and printed.
            if (!Log.isLoggable("OkHttp", Log.VERBOSE)) {
                return;
            }

            try {
                // Only the request and response start lines, which begin with "-->" or "<--", are
                // URL-decoded so that percent-encoded URLs read plainly. Headers and bodies pass
                // through as sent. The length test keeps substring(0, 3) in range.
                if (message.length()>3 && ("-->".equals(message.substring(0, 3)) ||
                        "<--".equals(message.substring(0, 3)))) {
                    message = URLDecoder.decode(message,"UTF-8");
                }
            }catch (UnsupportedEncodingException e){

            }
            // If UnsupportedEncodingException is thrown, message was never reassigned, so the raw
            // line is logged.
            Log.v("OkHttp", message);
        }
    }).setLevel(HttpLoggingInterceptor.Level.HEADERS).setLevel(HttpLoggingInterceptor.Level.BODY);

    // This code manages the security of requests to the backend, ensuring that they only succeed when the connection
    // is encrypted with the correct certificate.
    private static CertificatePinner certificatePinner = new CertificatePinner.Builder()
            .add("pre.backend-host.example", "sha256/H5YtKFBRDo8LQ2xckvbISC+NMwHZqlNruSYF0sCkxXE=")
            .add("backend-host.example", "sha256/H5YtKFBRDo8LQ2xckvbISC+NMwHZqlNruSYF0sCkxXE=").build();

    /**
     * Lazily creates the users data source from the shared executor and a new UsersServices proxy.
     * The context matters only if the executor does not exist yet.
     */
    public static UsersDataSource providesUserDataSource(Context context) {
        if (usersDataSource == null) {
            usersDataSource = new UsersDataSourceImpl(providesRestServiceExecutor(context), providesUsersServices());
        }
        return usersDataSource;
    }

    public static ConfigurationDataSource providesConfigurationDataSource(Context context) {
        if (configurationDataSource == null) {
            configurationDataSource = new ConfigurationDataSourceImpl(providesRestServiceExecutor(context), providesConfigurationServices());
        }
        return configurationDataSource;
    }

    /**
     * Follows the same lazy pattern. Once the source is cached, later calls ignore the context
     * argument.
     */
    public static MeasurementsDataSource providesMeasurementsDataSource(Context context) {
        if (measurementsDataSource == null) {
            measurementsDataSource = new MeasurementsDataSourceImpl(providesRestServiceExecutor(context), providesMeasurementsServices());
        }
        return measurementsDataSource;
    }

    public static AuthenticationDataSource providesAuthenticationDataSource(Context context) {
        if (authenticationDataSource == null) {
            authenticationDataSource = new AuthenticationDataSourceImpl(providesRestServiceExecutor(context), providesAuthenticationServices());
        }
        return authenticationDataSource;
    }

    public static VideoCallsDataSource providesVideoCallsDataSource(Context context) {
        if (videoCallsDataSource == null) {
            videoCallsDataSource = new VideoCallsDataSourceImpl(providesRestServiceExecutor(context), providesVideoCallsServices());
        }
        return videoCallsDataSource;
    }

    /**
     * Hands the token to the interceptor instance held by both HTTP clients. No client or data
     * source is rebuilt here.
     */
    public static void setCredentials(String accessToken) {
        authorizationRestInterceptor.setCredentials(accessToken);
    }

    /**
     * These service factories are called only inside the data-source null checks, so each proxy is
     * built once for its cached data source.
     */
    private static MeasurementsServices providesMeasurementsServices() {
        return providesRetrofit().create(MeasurementsServices.class);
    }

    private static ConfigurationServices providesConfigurationServices() {
        return providesRetrofit().create(ConfigurationServices.class);
    }

    private static AuthenticationServices providesAuthenticationServices() {
        return providesRetrofit().create(AuthenticationServices.class);
    }

    private static VideoCallsServices providesVideoCallsServices() {
        return providesRetrofit().create(VideoCallsServices.class);
    }

    private static UsersServices providesUsersServices() {
        return providesRetrofit().create(UsersServices.class);
    }

    /**
     * Not cached, unlike the data sources: each call creates a new proxy over the shared TorlaRel
     * Retrofit.
     */
    public static TorlaRel2Services providesTorlaRel2Services(){
        return providesTorlaRelRetrofit().create(TorlaRel2Services.class);
    }

    /**
     * Created once, with its own Gson and a network manager bound to the Context passed on that
     * first call. Every data source shares it.
     */
    private static RestServiceExecutor providesRestServiceExecutor(Context context) {
        if (restExecutor == null) {
            restExecutor = new RestExecutor(new GsonBuilder().create(), new NetworkManagerImpl(context));
        }
        return restExecutor;
    }

    /**
     * Built once. The auth interceptor is added to the client first and the logging interceptor
     * after it, so logging sees each request as the auth interceptor passed it on.
     */
    private static Retrofit providesRetrofit() {
        if (retrofit == null) {
            Gson gson = new GsonBuilder().create();

            OkHttpClient.Builder okHttpBuilder = getOkHttpBuilder(authorizationRestInterceptor);
            okHttpBuilder.addInterceptor(httpLoggingInterceptor);

            retrofit = providesRetrofit(okHttpBuilder.build(), gson);
        }
        return retrofit;
    }

    /**
     * Cached like providesRetrofit but configured inline. Retrofit asks converters in order and
     * Gson accepts any type, so the scalars converter must come first for String and primitive
     * bodies to be read as plain text. The RxJava2 adapter lets services return Rx types.
     */
    static Retrofit providesTorlaRelRetrofit() {
        if (stethoMeretrofit == null) {
            Gson gson = new GsonBuilder().create();
            OkHttpClient.Builder okHttpBuilder = getOkHttpBuilder(authorizationRestInterceptor);
            okHttpBuilder.addInterceptor(httpLoggingInterceptor);
            OkHttpClient client =  okHttpBuilder.build();

            stethoMeretrofit = new Retrofit.Builder()
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .baseUrl("http://localhost/")
                    .client(client)
                    .build();

        }
        return stethoMeretrofit;
    }

    /**
     * Gson is the only converter and no call adapter is added, unlike the Retrofit built in
     * providesTorlaRelRetrofit.
     */
    private static Retrofit providesRetrofit(OkHttpClient okHttpClient, Gson gson) {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl("http://localhost/")
                .client(okHttpClient).build();
    }

    /**
     * Common client setup: the given interceptor, the certificate pins, and 60-second timeouts. A
     * connect, read or write that stalls for 60 seconds fails with a timeout.
     */
    private static OkHttpClient.Builder getOkHttpBuilder(Interceptor authInterceptor) {
        return new OkHttpClient.Builder()
                .addInterceptor(authInterceptor)
                .certificatePinner(certificatePinner)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);
    }

}
