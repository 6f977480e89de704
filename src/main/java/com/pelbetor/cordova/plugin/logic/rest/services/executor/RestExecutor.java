package com.pelbetor.cordova.plugin.logic.rest.services.executor;

import android.util.Log;

import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorNetworkException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorServiceException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorUnauthorizedException;
import com.pelbetor.cordova.plugin.logic.rest.errors.ErrorBody2DTO;
import com.pelbetor.cordova.plugin.logic.rest.errors.ErrorBodyDTO;
import com.pelbetor.cordova.plugin.logic.rest.network_manager.NetworkManager;
import com.pelbetor.cordova.plugin.logic.rest.services.io.PelbetorRestRequest;
import com.pelbetor.cordova.plugin.logic.rest.services.io.PelbetorRestResponse;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Class to execute a rest api service.
 */

public class RestExecutor implements RestServiceExecutor {

    private final String LOG_TAG = getClass().getSimpleName();

    private NetworkManager networkManager;
    private Gson gson;

    public RestExecutor(Gson gson, NetworkManager networkManager) {
        this.gson = gson;
        this.networkManager = networkManager;
    }

    /**
     * Execute a service call
     *
     * @param request Pelbetor call with request
     * @return a Pelbetor response with the response wrapped or the error
     * @throws PelbetorNetworkException when there isn't connection
     * @throws PelbetorServiceException when occurs a problem in the service or call
     * @throws PelbetorUnauthorizedException when occurs a connection authentication problem
     */
    @Override
    public <T> PelbetorRestResponse<T> executeCall(PelbetorRestRequest<T> request) throws PelbetorNetworkException, PelbetorServiceException, PelbetorUnauthorizedException {
        Log.i(LOG_TAG, "ExecuteCall");

        Call<T> call = request.getRetrofitCall();

        try {
            // Runs before the request is sent. A PelbetorNetworkException from here passes through
            // unchanged, since only JSON and IO errors are caught below.
            networkManager.checkConnectivity();
            // Retrofit's execute() blocks the current thread, and a Call can be executed only
            // once.
            Response<T> response = call.execute();

            int code = response.code();

            if (response.isSuccessful()) {
                Log.i(LOG_TAG, "MakeCall OK");
                // create(T) leaves the code null, so isSuccess() is true even when the body is
                // null.
                return PelbetorRestResponse.create(response.body());
            } else {
                // A 401 throws instead of returning. With no error body, parseError returns null,
                // so hint falls back to 0 and the message to a fixed text.
                if (code == 401){
                    ErrorBodyDTO error = parseError(code, response.errorBody());
                    Log.e(LOG_TAG, "MakeCall Authentication error");
                    long hint = error != null && error.getHint() != null ? error.getHint().longValue() : 0L;
                    String message = error != null ? error.getError() : "No autorizado";
                    throw new PelbetorUnauthorizedException(hint, message);
                }
                Log.e(LOG_TAG, "MakeCall KO");
                // Any non-null code string makes isSuccess() false. The error body may be null
                // when the response has none.
                return PelbetorRestResponse.create(String.valueOf(response.code()), parseError(code, response.errorBody()));
            }
        } catch (JsonSyntaxException e) {
            Log.e(LOG_TAG, "JsonSyntaxException: " + e.toString());
            String url = call.request().url().toString();
            throw new PelbetorServiceException(e.getMessage(), url);
        } catch (IOException e) {
            Log.e(LOG_TAG, "Network exception: " + e.toString());
            String url = call.request().url().toString();
            throw new PelbetorServiceException(e.getMessage(), url);
        }
    }

    /**
     * Method to parse the error response body
     * @param code Code of the response error
     * @param error Response body of the error
     * @return The error parsed
     * @throws JsonSyntaxException
     * @throws IOException
     * @throws PelbetorNetworkException
     */
    private ErrorBodyDTO parseError(int code, ResponseBody error) throws JsonSyntaxException, IOException, PelbetorNetworkException {
        // OkHttp's string() consumes the body, so it is read once here and parsed from the copy. A
        // 422 maps straight to ErrorBodyDTO; every other code goes through ErrorBody2DTO.
        if (error != null) {
            String json = error.string();
            Log.e(LOG_TAG, "ErrorBody " + json);
            if (code == 422) {
                return gson.fromJson(json, ErrorBodyDTO.class);
            } else if (code == -5) {
                throw new PelbetorNetworkException("Time-out");
            } else {
                return new ErrorBodyDTO(gson.fromJson(json, ErrorBody2DTO.class));
            }
        } else {
            return null;
        }
    }

}
