/*
 * Turns the measure REST endpoints into PelbetorResponse values for the user given at
 * construction. List methods pass a lambda to page(), which picks between the first-page query and
 * a remembered next link and updates nextLinks from the reply's pagination. Add methods pass a
 * family-specific data object to add(), which stamps the time, posts it, clears that kind's next
 * link and converts the untyped reply into the caller's DTO class. Any reply the data source marks
 * unsuccessful becomes a PelbetorErrorResponse through error(). nextLinks is the only mutable
 * state and is shared by all list and add calls on one instance.
 */
package com.pelbetor.cordova.plugin.logic.managers;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.gson.Gson;
import com.pelbetor.cordova.plugin.logic.cipher.Base64NoWrap;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.BloodMeasureType;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorNetworkException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorServiceException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorUnauthorizedException;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.BloodMeasureDTO;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.ECGDTO;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.PressureDTO;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.SPO2HDTO;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.TemperatureDTO;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.TorlarelDTO;
import com.pelbetor.cordova.plugin.logic.iweight.models.WeightDTO;
import com.pelbetor.cordova.plugin.logic.managers.responses.Meta;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorErrorResponse;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorOkResponse;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.rest.dto.PaginationDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.BloodPressureMeasureDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.BloodPressureMeasureListDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.ECGMeasureDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.ECGMeasureListDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.MeasureAudioDataStethoscopeDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.MeasureDataBloodPressureDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.MeasureDataECGDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.MeasureDataOximetryDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.MeasureDataTorlarelDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.MeasureDataValueDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.MeasureDataWeightDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.MeasureImageDataOtoscopeDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.OtoscopeMeasureDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.OtoscopeMeasureListDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.OximetryMeasureDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.OximetryMeasureListDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.StethoscopeMeasureDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.StethoscopeMeasureListDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.TorlarelMeasureListDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.ValueMeasureDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.ValueMeasureListDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.WeightMeasureListDTO;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.measurements.MeasurementsDataSource;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.request.MeasureRequest;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.BloodPressureMeasuresDataResponse;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.ECGMeasuresDataResponse;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.MeasureResponseData;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.OtoscopeMeasuresDataResponse;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.OximetryMeasuresDataResponse;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.PaginationDataResponse;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.ServerTimeResponseData;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.StethoscopeMeasuresDataResponse;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.TorlarelMeasuresDataResponse;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.ValueMeasuresDataResponse;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.WeightMeasuresDataResponse;
import com.pelbetor.cordova.plugin.logic.rest.services.io.PelbetorRestResponse;
import com.pelbetor.cordova.plugin.logic.rest.utils.DateFormats;
import com.pelbetor.cordova.plugin.logic.utils.BitmapUtil;
import com.pelbetor.cordova.plugin.logic.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.ResponseBody;

/**
 * Measures of the session's user. Each family has one collection, {baseURL}v1/measures/{family};
 * the value family tells its kinds apart by type code. A list asked with last=false pages on: the
 * next call of the same kind follows the remembered links.next, and starts over once the list
 * ends or a measure of that kind is added.
 */
public class MeasurementsManager {
    /**
     * Taken from the runtime class, so a subclass logs under its own simple name.
     */
    protected final String LOG_TAG = getClass().getSimpleName();

    private static final String VALUES = "v1/measures/values";
    private static final String OXIMETRY = "v1/measures/oximetry";
    private static final String BLOOD_PRESSURE = "v1/measures/blood-pressure";
    private static final String ECG = "v1/measures/ecg";
    private static final String WEIGHT = "v1/measures/weight";
    private static final String OTOSCOPE = "v1/measures/otoscope";
    private static final String STETHOSCOPE = "v1/measures/stethoscope";
    private static final String TORLAREL = "v1/measures/torlarel";
    /**
     * Type codes of the single-kind families; the value family's kinds ("heart-rate",
     * "temperature", "glucose", "cholesterol", "uric-acid") are passed as literals instead. Path
     * plus code is the nextLinks key, e.g. VALUES + "glucose" gives "v1/measures/valuesglucose",
     * so each value kind pages on its own.
     */
    private static final String OXIMETRY_CODE = "pulse-oximetry";
    private static final String BLOOD_PRESSURE_CODE = "blood-pressure";
    private static final String ECG_CODE = "ecg";
    private static final String WEIGHT_CODE = "weight";
    private static final String OTOSCOPE_CODE = "otoscope";
    private static final String STETHOSCOPE_CODE = "stethoscope";
    private static final String TORLAREL_CODE = "torlarel";

    private final MeasurementsDataSource dataSource;
    private final String baseURL;
    private final String userId;
    /**
     * Used only by add() to reshape the reply's measure into the requested DTO class.
     */
    private final Gson gson = new Gson();
    /** Next page link per path and type code. */
    private final Map<String, String> nextLinks = new ConcurrentHashMap<>();

    /**
     * userId is sent with every first-page list query and inside every MeasureRequest. Paging
     * state is not tied to it, so each user needs a new instance.
     */
    public MeasurementsManager(MeasurementsDataSource dataSource, String baseURL, String userId) {
        this.dataSource = dataSource;
        this.baseURL = baseURL;
        this.userId = userId;
    }

    //region Lists
    public PelbetorResponse<ValueMeasureListDTO> getHeartRates(boolean last) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        // All five value kinds go through getValues with their own code, so they share one
        // collection but keep separate next links.
        return getValues("heart-rate", last);
    }

    public PelbetorResponse<ValueMeasureListDTO> getTemperatures(boolean last) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        return getValues("temperature", last);
    }

    public PelbetorResponse<ValueMeasureListDTO> getGlucoses(boolean last) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        return getValues("glucose", last);
    }

    public PelbetorResponse<ValueMeasureListDTO> getCholesterols(boolean last) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        return getValues("cholesterol", last);
    }

    public PelbetorResponse<ValueMeasureListDTO> getUricAcids(boolean last) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        return getValues("uric-acid", last);
    }

    /**
     * Traced for last=false: the first call finds no link, so the lambda gets null and asks
     * baseURL + VALUES for this user and code. If the reply's pagination is not at the end, its
     * link is stored. The next call passes that link to the one-argument getValueMeasures, which
     * takes only the full link, without user or code. For last=true the lambda always gets null
     * and builds the first-page query.
     */
    private PelbetorResponse<ValueMeasureListDTO> getValues(String code, boolean last) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        PelbetorRestResponse<ValueMeasuresDataResponse> r = page(VALUES, code, last, next -> next != null
                ? dataSource.getValueMeasures(next) : dataSource.getValueMeasures(baseURL + VALUES, userId, last, code));
        // The list DTO's pagination is null when the reply has no meta. Callers must handle that
        // as well as an end-of-list flag.
        return r.isSuccess() ? new PelbetorOkResponse<>(new ValueMeasureListDTO(r.getResponse().getMeasureDTOS(), pagination(r.getResponse()))) : error(r);
    }

    /**
     * Same scheme as getValues with a fixed path and code. The lambda's null check chooses between
     * following the stored link and building the first-page query with user, last and code.
     */
    public PelbetorResponse<OximetryMeasureListDTO> getOximetries(boolean last) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        PelbetorRestResponse<OximetryMeasuresDataResponse> r = page(OXIMETRY, OXIMETRY_CODE, last, next -> next != null
                ? dataSource.getOximetryMeasures(next) : dataSource.getOximetryMeasures(baseURL + OXIMETRY, userId, last, OXIMETRY_CODE));
        return r.isSuccess() ? new PelbetorOkResponse<>(new OximetryMeasureListDTO(r.getResponse().getMeasureDTOS(), pagination(r.getResponse()))) : error(r);
    }

    /**
     * Blood pressure lists page under the key BLOOD_PRESSURE + BLOOD_PRESSURE_CODE. Adding a blood
     * pressure measure clears that key, so the next history call restarts.
     */
    public PelbetorResponse<BloodPressureMeasureListDTO> getBloodPressures(boolean last) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        PelbetorRestResponse<BloodPressureMeasuresDataResponse> r = page(BLOOD_PRESSURE, BLOOD_PRESSURE_CODE, last, next -> next != null
                ? dataSource.getBloodPressureMeasures(next) : dataSource.getBloodPressureMeasures(baseURL + BLOOD_PRESSURE, userId, last, BLOOD_PRESSURE_CODE));
        return r.isSuccess() ? new PelbetorOkResponse<>(new BloodPressureMeasureListDTO(r.getResponse().getMeasureDTOS(), pagination(r.getResponse()))) : error(r);
    }

    public PelbetorResponse<ECGMeasureListDTO> getECGs(boolean last) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        PelbetorRestResponse<ECGMeasuresDataResponse> r = page(ECG, ECG_CODE, last, next -> next != null
                ? dataSource.getECGMeasures(next) : dataSource.getECGMeasures(baseURL + ECG, userId, last, ECG_CODE));
        return r.isSuccess() ? new PelbetorOkResponse<>(new ECGMeasureListDTO(r.getResponse().getMeasureDTOS(), pagination(r.getResponse()))) : error(r);
    }

    /**
     * Otoscope lists page separately from every other family. Their measures carry the image URLs
     * returned when the picture was uploaded.
     */
    public PelbetorResponse<OtoscopeMeasureListDTO> getOtoscopes(boolean last) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        PelbetorRestResponse<OtoscopeMeasuresDataResponse> r = page(OTOSCOPE, OTOSCOPE_CODE, last, next -> next != null
                ? dataSource.getOtoscopeMeasures(next) : dataSource.getOtoscopeMeasures(baseURL + OTOSCOPE, userId, last, OTOSCOPE_CODE));
        return r.isSuccess() ? new PelbetorOkResponse<>(new OtoscopeMeasureListDTO(r.getResponse().getMeasureDTOS(), pagination(r.getResponse()))) : error(r);
    }

    public PelbetorResponse<StethoscopeMeasureListDTO> getStethoscopes(boolean last) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        PelbetorRestResponse<StethoscopeMeasuresDataResponse> r = page(STETHOSCOPE, STETHOSCOPE_CODE, last, next -> next != null
                ? dataSource.getStethoscopeMeasures(next) : dataSource.getStethoscopeMeasures(baseURL + STETHOSCOPE, userId, last, STETHOSCOPE_CODE));
        return r.isSuccess() ? new PelbetorOkResponse<>(new StethoscopeMeasureListDTO(r.getResponse().getMeasureDTOS(), pagination(r.getResponse()))) : error(r);
    }

    /**
     * Follows the same link-or-first-page choice, with the torlarel path and code as the paging
     * key.
     */
    public PelbetorResponse<TorlarelMeasureListDTO> getTorlarel(boolean last) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        PelbetorRestResponse<TorlarelMeasuresDataResponse> r = page(TORLAREL, TORLAREL_CODE, last, next -> next != null
                ? dataSource.getTorlarelMeasures(next) : dataSource.getTorlarelMeasures(baseURL + TORLAREL, userId, last, TORLAREL_CODE));
        return r.isSuccess() ? new PelbetorOkResponse<>(new TorlarelMeasureListDTO(r.getResponse().getMeasureDTOS(), pagination(r.getResponse()))) : error(r);
    }

    /**
     * The paging key is WEIGHT + WEIGHT_CODE, which addMeasure(WeightDTO) clears after a
     * successful upload.
     */
    public PelbetorResponse<WeightMeasureListDTO> getWeights(boolean last) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        PelbetorRestResponse<WeightMeasuresDataResponse> r = page(WEIGHT, WEIGHT_CODE, last, next -> next != null
                ? dataSource.getWeightMeasures(next) : dataSource.getWeightMeasures(baseURL + WEIGHT, userId, last, WEIGHT_CODE));
        return r.isSuccess() ? new PelbetorOkResponse<>(new WeightMeasureListDTO(r.getResponse().getMeasureDTOS(), pagination(r.getResponse()))) : error(r);
    }

    /**
     * Lets page() run the fetch and manage links without knowing the family's data source method
     * or response type.
     */
    private interface Fetch<R> {
        /** nextLink null asks for the first page. */
        PelbetorRestResponse<R> run(String nextLink) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException;
    }

    /**
     * Fetches a page; a history (last=false) follows and then remembers its kind's next link.
     */
    private <R extends PaginationDataResponse> PelbetorRestResponse<R> page(String path, String code, boolean last, Fetch<R> fetch) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        // With last=true null is passed even if a history is mid-way. The stored link is neither
        // used nor changed, so a later last=false call resumes where it left off.
        PelbetorRestResponse<R> response = fetch.run(last ? null : nextLinks.get(path + code));
        // Only a successful history request changes the link. After a failure or a thrown
        // exception the entry stays, so a retry asks for the same page again.
        if (response.isSuccess() && !last) {
            PaginationDTO pagination = pagination(response.getResponse());
            // Missing meta and an end-of-list flag both remove the entry. Example: pages A, B, C
            // where C is flagged as the end; after C the key is gone and the fourth call asks for
            // the first page again.
            if (pagination != null && !pagination.isEndList()) nextLinks.put(path + code, pagination.getLink());
            else nextLinks.remove(path + code);
        }
        return response;
    }

    /**
     * Gives null instead of throwing when the reply carries no meta.
     */
    private static PaginationDTO pagination(PaginationDataResponse response) {
        return response.getMetaDTO() != null ? response.getMetaDTO().getPagination() : null;
    }
    //endregion

    //region Adding
    public PelbetorResponse<ValueMeasureDTO> addMeasure(TemperatureDTO temperature, String deviceSerial) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        // Temperatures are stored in the value collection under code "temperature", with the DTO's
        // own source and timestamp.
        return add(VALUES, "temperature", temperature.getSource(), deviceSerial, temperature.getTimestamp(),
                new MeasureDataValueDTO(temperature.getValue()), ValueMeasureDTO.class);
    }

    public PelbetorResponse<ValueMeasureDTO> addMeasure(BloodMeasureDTO bloodMeasure, BloodMeasureType type, String deviceSerial) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        // Anything other than CHOLESTEROL or URIC_ACID, null included, is stored as "glucose".
        String code = type == BloodMeasureType.CHOLESTEROL ? "cholesterol" : type == BloodMeasureType.URIC_ACID ? "uric-acid" : "glucose";
        return add(VALUES, code, bloodMeasure.getSource(), deviceSerial, bloodMeasure.getTimestamp(),
                new MeasureDataValueDTO(bloodMeasure.getValue()), ValueMeasureDTO.class);
    }

    public PelbetorResponse<ValueMeasureDTO> addHeartRate(SPO2HDTO spo2h, String deviceSerial) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        // Only the pulse rate of an oximeter reading is saved, as a value measure in the
        // heart-rate list. The int is widened to double for MeasureDataValueDTO.
        return add(VALUES, "heart-rate", spo2h.getSource(), deviceSerial, spo2h.getTimestamp(),
                new MeasureDataValueDTO((double) spo2h.getHeartRate()), ValueMeasureDTO.class);
    }

    public PelbetorResponse<OximetryMeasureDTO> addMeasure(SPO2HDTO spo2h, String deviceSerial) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        // Saves both the saturation and the pulse rate of the same reading in the oximetry
        // collection. addHeartRate must be called separately to also list it under heart rate.
        return add(OXIMETRY, OXIMETRY_CODE, spo2h.getSource(), deviceSerial, spo2h.getTimestamp(),
                new MeasureDataOximetryDTO((double) spo2h.getSpo2h(), (double) spo2h.getHeartRate()), OximetryMeasureDTO.class);
    }

    public PelbetorResponse<BloodPressureMeasureDTO> addMeasure(PressureDTO pressure, String deviceSerial) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        // Systolic, diastolic and heart rate are each widened to double in that order, the order
        // MeasureDataBloodPressureDTO's constructor receives them.
        return add(BLOOD_PRESSURE, BLOOD_PRESSURE_CODE, pressure.getSource(), deviceSerial, pressure.getTimestamp(),
                new MeasureDataBloodPressureDTO((double) pressure.getSystolicPressure(), (double) pressure.getDiastolicPressure(), (double) pressure.getHeartRate()),
                BloodPressureMeasureDTO.class);
    }

    public PelbetorResponse<ECGMeasureDTO> addMeasure(ECGDTO ecg, String deviceSerial) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        // The source is the fixed string "device", not taken from the ECG object, unlike the other
        // device readings.
        return add(ECG, ECG_CODE, "device", deviceSerial, ecg.getTimestamp(),
                new MeasureDataECGDTO(ecg.getBr(), ecg.getDuration(), ecg.getHrv(), ecg.getMood(), ecg.getRrMax(), ecg.getRrMin(), ecg.getHeartRate(), ecg.getWave()),
                ECGMeasureDTO.class);
    }

    public PelbetorResponse<ValueMeasureDTO> addMeasure(WeightDTO weight) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        // No device serial is sent, and the reply is mapped to ValueMeasureDTO rather than a
        // weight-specific DTO.
        return add(WEIGHT, WEIGHT_CODE, weight.getSource(), null, weight.getTimestamp(),
                new MeasureDataWeightDTO(weight.getBodyFatRate(), weight.getBoneMass(), weight.getBodyMassIndex(), weight.getBasalMetabolicRate(),
                        weight.getPhysicalBodyAge(), weight.getProteinPercentage(), weight.getRateOfMuscle(), weight.getSubcutaneousFatRate(),
                        weight.getVisceralFat(), weight.getMoistureRate(), weight.getWeight()),
                ValueMeasureDTO.class);
    }

    public PelbetorResponse<ValueMeasureDTO> addMeasure(TorlarelDTO torlarel) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        // Only the external id is sent as the measure data, with no device serial. The reply is
        // mapped to ValueMeasureDTO.
        return add(TORLAREL, TORLAREL_CODE, torlarel.getSource(), null, torlarel.getTimestamp(),
                new MeasureDataTorlarelDTO(torlarel.getExternalId()), ValueMeasureDTO.class);
    }

    /**
     * Uploads the picture as a JPEG; the reply holds the URLs the server serves it at.
     */
    public PelbetorResponse<OtoscopeMeasureDTO> addMeasure(Bitmap image) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        // One clock reading serves as both the measure time and the file name. A reading of
        // 1700000000000 gives the name "otoscope_1700000000000.jpg".
        long now = System.currentTimeMillis();
        return add(OTOSCOPE, OTOSCOPE_CODE, "device", null, now,
                new MeasureImageDataOtoscopeDTO(BitmapUtil.compress(image, 90), "otoscope_" + now + ".jpg"), OtoscopeMeasureDTO.class);
    }

    /**
     * Uploads a WAV recording of the heart or the lungs; the reply holds its audio_url.
     */
    public PelbetorResponse<StethoscopeMeasureDTO> addMeasure(byte[] wav, boolean heart) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        long now = System.currentTimeMillis();
        // The recording goes out as one Base64 string without line breaks, tagged "heart" when
        // heart is true and "lung" otherwise. Its name uses the same millisecond value as the
        // timestamp.
        return add(STETHOSCOPE, STETHOSCOPE_CODE, "device", null, now,
                new MeasureAudioDataStethoscopeDTO(Base64NoWrap.encodeToString(wav), heart ? "heart" : "lung", "stethoscope_" + now + ".wav"),
                StethoscopeMeasureDTO.class);
    }

    /**
     * Every upload goes through here. The timestamp is turned into text by DateFormats in the
     * YYYYMMDD_HHmmssT format, in the request, together with the user, type code, source and
     * serial (null for some families).
     */
    private <T> PelbetorResponse<T> add(String path, String code, String source, String deviceSerial, long timestamp, Object measure, Class<T> type) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        Log.d(LOG_TAG, "addMeasure " + code);
        MeasureRequest request = new MeasureRequest(userId, code, source, deviceSerial,
                DateFormats.toString(new Date(timestamp), DateFormats.TimeFormat.YYYYMMDD_HHmmssT), measure);
        PelbetorRestResponse<MeasureResponseData> response = dataSource.addMeasure(baseURL + path, request);
        // A failed upload returns before the link is cleared, so paging of that kind goes on
        // unchanged.
        if (!response.isSuccess()) return error(response);
        // After a successful add, the next history call of this kind starts again from the first
        // page, so the new measure is not missed by a half-read list.
        nextLinks.remove(path + code);
        // The reply's measure is untyped; a JSON round trip gives the family's DTO.
        return new PelbetorOkResponse<>(gson.fromJson(gson.toJsonTree(response.getResponse().getMeasureResponse()), type));
    }
    //endregion

    /**
     * Downloads a stored file, keeps a copy at localPath and gives its bytes.
     */
    public PelbetorResponse<byte[]> getFile(String localPath, String url) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        // The url is used as given, not joined to baseURL, so callers pass a full URL such as one
        // returned when a file measure was added.
        PelbetorRestResponse<ResponseBody> response = dataSource.getFile(url);
        if (!response.isSuccess()) return error(response);
        // try-with-resources closes the body whether reading or saving succeeds or throws.
        try (ResponseBody body = response.getResponse()) {
            // The whole file is read into memory once. The saved copy and the returned array come
            // from the same bytes, so they match.
            byte[] bytes = body.bytes();
            FileUtils.saveFile(localPath, new ByteArrayInputStream(bytes));
            return new PelbetorOkResponse<>(bytes);
        } catch (IOException e) {
            // A read or save failure is reported as a service error carrying the url, not as an
            // error response.
            throw new PelbetorServiceException(e.getMessage(), url);
        }
    }

    public PelbetorResponse<Date> getServerTime() throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        // The time is read from the server's own clock, not this device's.
        PelbetorRestResponse<ServerTimeResponseData> response = dataSource.getServerTime(baseURL + "v1/server-time");
        if (!response.isSuccess()) return error(response);
        return new PelbetorOkResponse<>(response.getResponse().getServerTime());
    }

    /**
     * Every unsuccessful reply in this class is reshaped here. The error body is handed to
     * Meta.createKO, and the value type is free, so one helper serves all result types.
     */
    private static <T> PelbetorResponse<T> error(PelbetorRestResponse<?> response) {
        return new PelbetorErrorResponse<>(Meta.createKO(response.getErrorBody()));
    }
}
