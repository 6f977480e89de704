/*
 * Turns each measurement operation into a Retrofit Call built by the injected
 * MeasurementsServices. That Call is wrapped, together with its response class, in a
 * PelbetorRestRequest, and whatever RestServiceExecutor.executeCall produces is returned
 * unchanged, so the declared exceptions surface from the executor rather than from this class. The
 * filtered overloads do two more steps before building the Call: they map the Boolean last flag to
 * "1" or null, and they encode one ordering entry, measurement_at descending, through ArrayUtils.
 * The only state is the two collaborators set in the constructor, and nothing is cached between
 * calls.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.measurements;

import android.util.Log;

import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorNetworkException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorServiceException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorUnauthorizedException;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.request.MeasureRequest;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.BloodPressureMeasuresDataResponse;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.ECGMeasuresDataResponse;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.MeasureResponseData;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.OtoscopeMeasuresDataResponse;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.OximetryMeasuresDataResponse;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.ServerTimeResponseData;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.TorlarelMeasuresDataResponse;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.StethoscopeMeasuresDataResponse;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.ValueMeasuresDataResponse;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.WeightMeasuresDataResponse;
import com.pelbetor.cordova.plugin.logic.rest.services.executor.RestServiceExecutor;
import com.pelbetor.cordova.plugin.logic.rest.services.io.PelbetorRestRequest;
import com.pelbetor.cordova.plugin.logic.rest.services.io.PelbetorRestResponse;
import com.pelbetor.cordova.plugin.videoroom.video.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.Collections;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Every method follows the same steps: log, build the Call, execute it. A new measurement kind
 * therefore needs a matching MeasurementsServices method and response class before it can be added
 * here.
 */
public class MeasurementsDataSourceImpl implements MeasurementsDataSource {
    /**
     * This is an instance field rather than a static one because getClass() needs an instance. As
     * a result, a subclass would log under its own simple name.
     */
    private final String LOG_TAG = getClass().getSimpleName();
    /**
     * Source of every Call. Each of its methods receives the same path and query values this class
     * is given, plus the ordering parameters built here.
     */
    private MeasurementsServices services;
    /**
     * Runs each wrapped Call. Every method here returns its PelbetorRestResponse unchanged.
     */
    private RestServiceExecutor serviceExecutor;

    /**
     * Neither argument is checked for null. A null collaborator only shows up as a
     * NullPointerException on the first method call that uses it.
     */
    public MeasurementsDataSourceImpl(RestServiceExecutor serviceExecutor, MeasurementsServices services) {
        this.services = services;
        this.serviceExecutor = serviceExecutor;
    }

    /**
     * The class passed to PelbetorRestRequest.create matches the Call's type parameter, here
     * MeasureResponseData. The same pairing holds in every method below, and a mismatch would not
     * be caught at compile time by this line alone.
     */
    @Override
    public PelbetorRestResponse<MeasureResponseData> addMeasure(String measurePath, MeasureRequest measureRequest) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        Log.d(LOG_TAG, "addMeasure");
        // A Retrofit Call can be executed only once, so a new one is built on every invocation
        // instead of being kept in a field.
        Call<MeasureResponseData> responseCall = services.addMeasure(measurePath, measureRequest);
        return serviceExecutor.executeCall(PelbetorRestRequest.create(responseCall, MeasureResponseData.class));
    }

    /**
     * Filtered read. last.booleanValue() unboxes the flag, so a null last throws a
     * NullPointerException before any request is built. True sends "1", while false sends null
     * rather than "0", which leaves MeasurementsServices to decide how an absent value is written.
     */
    @Override
    public PelbetorRestResponse<ValueMeasuresDataResponse> getValueMeasures(String valueMeasuresPath, String userId, Boolean last, String typeCode) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        Log.d(LOG_TAG, "getValueMeasures");
        // Both lists hold one entry, so measurement_at and DESC sit at the same position. A second
        // sort key must be appended to both lists in the same order to keep each field aligned
        // with its direction.
        ArrayList<String> aField = new ArrayList<>(Collections.singletonList("measurement_at"));
        ArrayList<String> aSort = new ArrayList<>(Collections.singletonList("DESC"));
        // The two patterns differ only in their final bracket, [field] versus [sort], so between
        // them the two encoded results describe a single ordering entry.
        Call<ValueMeasuresDataResponse> responseCall = services.getValueMeasures(valueMeasuresPath, userId, last.booleanValue() ? "1" : null, typeCode,ArrayUtils.getArrayUrlEncode("order[%d][field]", aField),ArrayUtils.getArrayUrlEncode("order[%d][sort]", aSort));
        return serviceExecutor.executeCall(PelbetorRestRequest.create(responseCall, ValueMeasuresDataResponse.class));
    }

    /**
     * Unfiltered read. No user, type, last flag or ordering is added here, so results come back in
     * whatever order the path alone yields.
     */
    @Override
    public PelbetorRestResponse<ValueMeasuresDataResponse> getValueMeasures(String valueMeasuresPath) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        Log.d(LOG_TAG, "getValueMeasures");
        Call<ValueMeasuresDataResponse> responseCall = services.getValueMeasures(valueMeasuresPath);
        return serviceExecutor.executeCall(PelbetorRestRequest.create(responseCall, ValueMeasuresDataResponse.class));
    }

    /**
     * Built the same way as the filtered getValueMeasures, including the NullPointerException on a
     * null last and the single measurement_at DESC ordering. Only the service method and the
     * response class differ.
     */
    @Override
    public PelbetorRestResponse<OximetryMeasuresDataResponse> getOximetryMeasures(String oximetryMeasuresPath, String userId, Boolean last, String typeCode) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        Log.d(LOG_TAG, "getOximetryMeasures");
        ArrayList<String> aField = new ArrayList<>(Collections.singletonList("measurement_at"));
        ArrayList<String> aSort = new ArrayList<>(Collections.singletonList("DESC"));
        Call<OximetryMeasuresDataResponse> responseCall = services.getOximetryMeasures(oximetryMeasuresPath, userId, last.booleanValue() ? "1" : null, typeCode,ArrayUtils.getArrayUrlEncode("order[%d][field]", aField),ArrayUtils.getArrayUrlEncode("order[%d][sort]", aSort));
        return serviceExecutor.executeCall(PelbetorRestRequest.create(responseCall, OximetryMeasuresDataResponse.class));
    }

    /**
     * Path-only oximetry read. Nothing is added beyond the path.
     */
    @Override
    public PelbetorRestResponse<OximetryMeasuresDataResponse> getOximetryMeasures(String oximetryMeasuresPath) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        Log.d(LOG_TAG, "getOximetryMeasures");
        Call<OximetryMeasuresDataResponse> responseCall = services.getOximetryMeasures(oximetryMeasuresPath);
        return serviceExecutor.executeCall(PelbetorRestRequest.create(responseCall, OximetryMeasuresDataResponse.class));
    }


    /**
     * Filtered blood pressure read, built exactly like the value one. Each filtered method builds
     * its own field and sort lists, so a change to the ordering has to be repeated in every one of
     * them.
     */
    @Override
    public PelbetorRestResponse<BloodPressureMeasuresDataResponse> getBloodPressureMeasures(String bloodPressureMeasuresPath, String userId, Boolean last, String typeCode) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        Log.d(LOG_TAG, "getBloodPressureMeasures");
        ArrayList<String> aField = new ArrayList<>(Collections.singletonList("measurement_at"));
        ArrayList<String> aSort = new ArrayList<>(Collections.singletonList("DESC"));
        Call<BloodPressureMeasuresDataResponse> responseCall = services.getBloodPressureMeasures(bloodPressureMeasuresPath, userId, last.booleanValue() ? "1" : null, typeCode,ArrayUtils.getArrayUrlEncode("order[%d][field]", aField),ArrayUtils.getArrayUrlEncode("order[%d][sort]", aSort));
        return serviceExecutor.executeCall(PelbetorRestRequest.create(responseCall, BloodPressureMeasuresDataResponse.class));
    }
    /**
     * Path-only blood pressure read. No ordering or filter is attached.
     */
    @Override
    public PelbetorRestResponse<BloodPressureMeasuresDataResponse> getBloodPressureMeasures(String bloodPressureMeasuresPath) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        Log.d(LOG_TAG, "getBloodPressureMeasures");
        Call<BloodPressureMeasuresDataResponse> responseCall = services.getBloodPressureMeasures(bloodPressureMeasuresPath);
        return serviceExecutor.executeCall(PelbetorRestRequest.create(responseCall, BloodPressureMeasuresDataResponse.class));
    }

    /**
     * Uses the same mapping of last to "1" or null, so a false last sends no value, and the
     * request differs from a true one only by that parameter.
     */
    @Override
    public PelbetorRestResponse<ECGMeasuresDataResponse> getECGMeasures(String ecgMeasuresPath, String userId, Boolean last, String typeCode) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        Log.d(LOG_TAG, "getECGMeasures");
        ArrayList<String> aField = new ArrayList<>(Collections.singletonList("measurement_at"));
        ArrayList<String> aSort = new ArrayList<>(Collections.singletonList("DESC"));
        Call<ECGMeasuresDataResponse> responseCall = services.getECGMeasures(ecgMeasuresPath, userId, last.booleanValue() ? "1" : null, typeCode,ArrayUtils.getArrayUrlEncode("order[%d][field]", aField),ArrayUtils.getArrayUrlEncode("order[%d][sort]", aSort));
        return serviceExecutor.executeCall(PelbetorRestRequest.create(responseCall, ECGMeasuresDataResponse.class));
    }
    /**
     * Path-only ECG read. Any filter has to be part of ecgMeasuresPath.
     */
    @Override
    public PelbetorRestResponse<ECGMeasuresDataResponse> getECGMeasures(String ecgMeasuresPath) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        Log.d(LOG_TAG, "getECGMeasures");
        Call<ECGMeasuresDataResponse> responseCall = services.getECGMeasures(ecgMeasuresPath);
        return serviceExecutor.executeCall(PelbetorRestRequest.create(responseCall, ECGMeasuresDataResponse.class));
    }


    /**
     * Filtered otoscope read with the same ordering entry. Here too, a null last fails on unboxing
     * before the service is called.
     */
    @Override
    public PelbetorRestResponse<OtoscopeMeasuresDataResponse> getOtoscopeMeasures(String otoscopeMeasuresPath, String userId, Boolean last, String typeCode) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        Log.d(LOG_TAG, "getOtoscopeMeasures");
        ArrayList<String> aField = new ArrayList<>(Collections.singletonList("measurement_at"));
        ArrayList<String> aSort = new ArrayList<>(Collections.singletonList("DESC"));
        Call<OtoscopeMeasuresDataResponse> responseCall = services.getOtoscopeMeasures(otoscopeMeasuresPath, userId, last.booleanValue() ? "1" : null, typeCode,ArrayUtils.getArrayUrlEncode("order[%d][field]", aField), ArrayUtils.getArrayUrlEncode("order[%d][sort]", aSort));
        return serviceExecutor.executeCall(PelbetorRestRequest.create(responseCall, OtoscopeMeasuresDataResponse.class));
    }
    /**
     * Path-only otoscope read, with nothing added beyond the path.
     */
    @Override
    public PelbetorRestResponse<OtoscopeMeasuresDataResponse> getOtoscopeMeasures(String otoscopeMeasuresPath) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        Log.d(LOG_TAG, "getOtoscopeMeasures");
        Call<OtoscopeMeasuresDataResponse> responseCall = services.getOtoscopeMeasures(otoscopeMeasuresPath);
        return serviceExecutor.executeCall(PelbetorRestRequest.create(responseCall, OtoscopeMeasuresDataResponse.class));
    }




    /**
     * Filtered stethoscope read. The userId and typeCode strings are passed to the service
     * untouched, with no null or empty check at this layer.
     */
    @Override
    public PelbetorRestResponse<StethoscopeMeasuresDataResponse> getStethoscopeMeasures(String stethoscopeMeasuresPath, String userId, Boolean last, String typeCode) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        Log.d(LOG_TAG, "getStethoscopeMeasures");
        ArrayList<String> aField = new ArrayList<>(Collections.singletonList("measurement_at"));
        ArrayList<String> aSort = new ArrayList<>(Collections.singletonList("DESC"));
        Call<StethoscopeMeasuresDataResponse> responseCall = services.getStethoscopeMeasures(stethoscopeMeasuresPath, userId, last.booleanValue() ? "1" : null, typeCode,ArrayUtils.getArrayUrlEncode("order[%d][field]", aField),ArrayUtils.getArrayUrlEncode("order[%d][sort]", aSort));
        return serviceExecutor.executeCall(PelbetorRestRequest.create(responseCall, StethoscopeMeasuresDataResponse.class));
    }
    /**
     * Path-only stethoscope read.
     */
    @Override
    public PelbetorRestResponse<StethoscopeMeasuresDataResponse> getStethoscopeMeasures(String stethoscopeMeasuresPath) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        Log.d(LOG_TAG, "getStethoscopeMeasures");
        Call<StethoscopeMeasuresDataResponse> responseCall = services.getStethoscopeMeasures(stethoscopeMeasuresPath);
        return serviceExecutor.executeCall(PelbetorRestRequest.create(responseCall, StethoscopeMeasuresDataResponse.class));
    }

    /**
     * fileUrl is passed to services.getFile unchanged. The result is typed as the raw okhttp3
     * ResponseBody rather than a decoded model, so the caller reads the body content itself.
     */
    @Override
    public PelbetorRestResponse<ResponseBody> getFile(String fileUrl) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        Log.d(LOG_TAG, "getFile");
        Call<ResponseBody> responseCall = services.getFile(fileUrl);
        return serviceExecutor.executeCall(PelbetorRestRequest.create(responseCall, ResponseBody.class));
    }

    /**
     * Torlarel uses the same filter and newest-first ordering rules as the filtered
     * getValueMeasures.
     */
    @Override
    public PelbetorRestResponse<TorlarelMeasuresDataResponse> getTorlarelMeasures(String torlarelMeasuresPath, String userId, Boolean last, String typeCode) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        Log.d(LOG_TAG, "getTorlarelMeasures");
        ArrayList<String> aField = new ArrayList<>(Collections.singletonList("measurement_at"));
        ArrayList<String> aSort = new ArrayList<>(Collections.singletonList("DESC"));
        // Passes the same six values, in the same order, as the other filtered reads, with the
        // Torlarel response type.
        Call<TorlarelMeasuresDataResponse> responseCall = services.getTorlarelMeasures(torlarelMeasuresPath, userId, last.booleanValue() ? "1" : null, typeCode,ArrayUtils.getArrayUrlEncode("order[%d][field]", aField),ArrayUtils.getArrayUrlEncode("order[%d][sort]", aSort));
        return serviceExecutor.executeCall(PelbetorRestRequest.create(responseCall, TorlarelMeasuresDataResponse.class));
    }
    @Override
    public PelbetorRestResponse<TorlarelMeasuresDataResponse> getTorlarelMeasures(String torlarelMeasuresPath) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        // Path-only Torlarel read. No ordering is sent.
        Log.d(LOG_TAG, "getTorlarelMeasures");
        Call<TorlarelMeasuresDataResponse> responseCall = services.getTorlarelMeasures(torlarelMeasuresPath);
        return serviceExecutor.executeCall(PelbetorRestRequest.create(responseCall, TorlarelMeasuresDataResponse.class));
    }

    /**
     * The path-only weight read appears before its filtered overload. This has no effect on which
     * overload a caller reaches, since Java chooses by argument count.
     */
    @Override
    public PelbetorRestResponse<WeightMeasuresDataResponse> getWeightMeasures(String weightMeasuresPath) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        Log.d(LOG_TAG, "getWeightMeasures");
        Call<WeightMeasuresDataResponse> responseCall = services.getWeightMeasures(weightMeasuresPath);
        return serviceExecutor.executeCall(PelbetorRestRequest.create(responseCall, WeightMeasuresDataResponse.class));
    }

    /**
     * Filtered weight read. It uses the same last mapping, the same null-unboxing failure and the
     * same single measurement_at DESC ordering entry as the other filtered reads.
     */
    @Override
    public PelbetorRestResponse<WeightMeasuresDataResponse> getWeightMeasures(String weightMeasuresPath, String userId, Boolean last, String typeCode) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        Log.d(LOG_TAG, "getWeightMeasures");
        ArrayList<String> aField = new ArrayList<>(Collections.singletonList("measurement_at"));
        ArrayList<String> aSort = new ArrayList<>(Collections.singletonList("DESC"));
        Call<WeightMeasuresDataResponse> responseCall = services.getWeightMeasures(weightMeasuresPath, userId, last.booleanValue() ? "1" : null, typeCode,ArrayUtils.getArrayUrlEncode("order[%d][field]", aField),ArrayUtils.getArrayUrlEncode("order[%d][sort]", aSort));
        return serviceExecutor.executeCall(PelbetorRestRequest.create(responseCall, WeightMeasuresDataResponse.class));
    }

    /**
     * The only method here that writes no debug log line. Otherwise it follows the same
     * build-and-execute steps, with just a path.
     */
    @Override
    public PelbetorRestResponse<ServerTimeResponseData> getServerTime(String serverTimePath) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        Call<ServerTimeResponseData> responseCall = services.getServerTime(serverTimePath);
        return serviceExecutor.executeCall(PelbetorRestRequest.create(responseCall, ServerTimeResponseData.class));
    }
}
