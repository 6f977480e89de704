/*
 * Declares the measurement REST contract: one upload, a pair of reads for each of eight
 * measurement kinds, a server time read and a raw file fetch. Each pair has two overloads. The
 * four-argument one adds a user id, a last flag and a type code to the path. The path-only one
 * sends nothing else. MeasurementsDataSourceImpl in this document also adds a newest-first
 * ordering on measurement_at to every four-argument read, so a caller that picks the short
 * overload gets no ordering from this layer.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.measurements;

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
import com.pelbetor.cordova.plugin.logic.rest.services.io.PelbetorRestResponse;

import okhttp3.ResponseBody;

/**
 * Each method runs one REST call and returns its result wrapped in PelbetorRestResponse. Any of them
 * may throw PelbetorNetworkException, PelbetorUnauthorizedException or PelbetorServiceException instead
 * of returning. Paths come from the caller, so this contract fixes no URLs.
 */
public interface MeasurementsDataSource {
    /**
     * The request body is passed apart from the path, so the same MeasureRequest can be sent to
     * whatever measurement endpoint the caller names.
     */
    PelbetorRestResponse<MeasureResponseData> addMeasure(String measurePath, MeasureRequest measureRequest) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException;

    /**
     * The four-argument reads have the same shape for all eight kinds. last is a boxed Boolean,
     * but the implementation unboxes it, so passing null fails with a NullPointerException rather
     * than meaning unset.
     */
    PelbetorRestResponse<ValueMeasuresDataResponse> getValueMeasures(String valueMeasuresPath, String userId, Boolean last, String typeCode) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException;
    /**
     * With the path-only overload, any filter the caller wants has to be written into
     * valueMeasuresPath itself.
     */
    PelbetorRestResponse<ValueMeasuresDataResponse> getValueMeasures(String valueMeasuresPath) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException;

    /**
     * The oximetry, blood pressure, ECG, otoscope and stethoscope pairs below repeat the
     * value-measure signatures, each with its own response type.
     */
    PelbetorRestResponse<OximetryMeasuresDataResponse> getOximetryMeasures(String oximetryMeasuresPath, String userId, Boolean last, String typeCode) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException;
    PelbetorRestResponse<OximetryMeasuresDataResponse> getOximetryMeasures(String oximetryMeasuresPath) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException;

    PelbetorRestResponse<BloodPressureMeasuresDataResponse> getBloodPressureMeasures(String bloodPressureMeasuresPath, String userId, Boolean last, String typeCode) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException;
    PelbetorRestResponse<BloodPressureMeasuresDataResponse> getBloodPressureMeasures(String bloodPressureMeasuresPath) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException;

    PelbetorRestResponse<ECGMeasuresDataResponse> getECGMeasures(String ecgMeasuresPath, String userId, Boolean last, String typeCode) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException;
    PelbetorRestResponse<ECGMeasuresDataResponse> getECGMeasures(String ecgMeasuresPath) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException;

    PelbetorRestResponse<OtoscopeMeasuresDataResponse> getOtoscopeMeasures(String otoscopeMeasuresPath, String userId, Boolean last, String typeCode) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException;
    PelbetorRestResponse<OtoscopeMeasuresDataResponse> getOtoscopeMeasures(String otoscopeMeasuresPath) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException;

    PelbetorRestResponse<StethoscopeMeasuresDataResponse> getStethoscopeMeasures(String stethoscopeMeasuresPath, String userId, Boolean last, String typeCode) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException;
    PelbetorRestResponse<StethoscopeMeasuresDataResponse> getStethoscopeMeasures(String stethoscopeMeasuresPath) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException;

    /**
     * Takes only a path and returns ServerTimeResponseData. There is no filtered overload for it.
     */
    PelbetorRestResponse<ServerTimeResponseData> getServerTime(String serverTimePath) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException;

    /**
     * The argument is named fileUrl rather than a path, and the result is the raw okhttp3
     * ResponseBody, so no response model is decoded for this call.
     */
    PelbetorRestResponse<ResponseBody> getFile(String fileUrl) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException;

    /**
     * Torlarel follows the same pairing and parameter order as the other measurement kinds.
     */
    PelbetorRestResponse<TorlarelMeasuresDataResponse> getTorlarelMeasures(String torlarelMeasuresPath, String userId, Boolean last, String typeCode) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException;
    PelbetorRestResponse<TorlarelMeasuresDataResponse> getTorlarelMeasures(String torlarelMeasuresPath) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException;

    /**
     * Weight declares its path-only overload before the four-argument one. Callers see no
     * difference, because Java picks the overload by argument count.
     */
    PelbetorRestResponse<WeightMeasuresDataResponse> getWeightMeasures(String weightMeasuresPath) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException;
    PelbetorRestResponse<WeightMeasuresDataResponse> getWeightMeasures(String weightMeasuresPath, String userId, Boolean last, String typeCode) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException;
}
