/*
 * Builds the user's latest blood-oxygen result by combining two measurement lists. executeUseCase
 * first loads the user and stops with that error if the load fails. Otherwise it fetches the
 * oximetry list, then the heart-rate list through getUserLastPulse, and merges them into one
 * SPO2HDTO before converting it to an SPO2H. A heart-rate reading overrides the pulse stored with
 * the oximetry record. When the oximetry list is empty, a heart-rate reading alone is returned,
 * with -1 as its saturation. A failed oximetry fetch returns the error text from the response's
 * error body.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.measure_cases;

import android.content.Context;

import com.pelbetor.cordova.plugin.logic.domain_objects.measure.SPO2H;
import com.pelbetor.cordova.plugin.logic.domain_objects.user.User;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.SPO2HDTO;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.OximetryMeasureDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.OximetryMeasureListDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.ValueMeasureDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.ValueMeasureListDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.users.UserDataDTO;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;

/**
 * Takes no input (Void), yields OkOutput on success and the server's error text as a String on
 * failure.
 */
public class GetLastOxygenUseCase extends UseCase<Void, GetLastOxygenUseCase.OkOutput, String> {
    /**
     * Supplies both the users manager and the measurements manager; each execution goes through it
     * again, so nothing is cached between runs.
     */
    private final ManagersProvider pelbetorManagersProvider;

    public GetLastOxygenUseCase(Context context, ManagersProvider pelbetorManagersProvider)
    {
        super(context);
        this.pelbetorManagersProvider = pelbetorManagersProvider;
    }

    @Override
    protected UseCaseResponse<OkOutput, String> executeUseCase(Void request) throws Exception
    {
        // The user is fetched before any measurement, so a failed user lookup returns its error
        // without sending a measurement request.
        PelbetorResponse<UserDataDTO> userResponse = pelbetorManagersProvider.getUsersManager().getUser();
        if (!userResponse.isSuccess()) {
            return UseCaseResponse.error(userResponse.getErrorBody().getError());
        }
        UserDataDTO userDataDTO = userResponse.getResponseData();

        // The oximetry list decides success or failure; the heart-rate list fetched afterwards can
        // never turn this into an error.
        PelbetorResponse<OximetryMeasureListDTO> oximetryListResponse = pelbetorManagersProvider.getMeasurementsManager().getOximetries(true);

        if(oximetryListResponse.isSuccess())
        {
            // Runs only after the oximetry fetch succeeds, and yields null when the heart-rate
            // fetch fails, is empty or throws.
            SPO2HDTO lastUserPulse = getUserLastPulse();

            OximetryMeasureListDTO oximetryMeasureListDTO = oximetryListResponse.getResponseData();
            SPO2HDTO lastOxymetry = null;
            // An empty list leaves lastOxymetry null, which routes to the heart-rate-only or
            // user-only result below.
            if(oximetryMeasureListDTO.getMeasuresDTOs().size() > 0)
            {
                // Element 0 is taken as the reading to report, so which record that is depends on
                // the order the manager returns.
                OximetryMeasureDTO oximetryMeasureDTO = oximetryMeasureListDTO.getMeasuresDTOs().get(0);
                Double oximetryPulse = oximetryMeasureDTO.getMeasure().getHeartRate();

                // Pulse precedence: the heart-rate list wins, then the oximetry record's own heart
                // rate, then -1; e.g. oximetry 80.0 with heart-rate 75.4 gives 75, and oximetry
                // null with no heart-rate gives -1.
                if(lastUserPulse != null)
                    oximetryPulse = (double)lastUserPulse.getHeartRate();
                else if(oximetryPulse == null)
                    oximetryPulse = -1D;

                // Saturation and pulse are rounded to the nearest int, e.g. saturation 96.5
                // becomes 97 and pulse 72.4 becomes 72; the timestamp is the measurement date in
                // epoch milliseconds.
                lastOxymetry = new SPO2HDTO(
                        (int)Math.round(oximetryMeasureDTO.getMeasure().getSaturation()),
                        Long.valueOf(Math.round(oximetryPulse)).intValue(),
                        oximetryMeasureDTO.getMeasurementAt().getDate().getTime(),
                        oximetryMeasureDTO.getSource().getPath());
            }

            // Reached only when the oximetry list was empty, because a non-empty list always
            // builds lastOxymetry.
            if(lastOxymetry == null)
            {
                if(lastUserPulse == null)
                {
                    // No reading from either list, so the output carries the user with a null
                    // SPO2H.
                    return UseCaseResponse.ok(new OkOutput(User.createFromDTO(userDataDTO)));
                }
                else
                {
                    // The heart-rate-only result still reports -1 as saturation, because
                    // getUserLastPulse builds it that way.
                    return UseCaseResponse.ok(new OkOutput(
                            User.createFromDTO(userDataDTO),
                            SPO2H.createFromDTO(lastUserPulse)));
                }
            }

            return UseCaseResponse.ok(new OkOutput(User.createFromDTO(userDataDTO), SPO2H.createFromDTO(lastOxymetry)));
        }

        // The error text comes from the oximetry response's error body.
        return UseCaseResponse.error(oximetryListResponse.getErrorBody().getError());
    }

    /**
     * Reads the first heart-rate record as an SPO2HDTO. Any exception, a failed response or an
     * empty list all yield null, so the caller treats a heart-rate problem as having no heart-rate
     * value.
     */
    private SPO2HDTO getUserLastPulse()
    {
        try
        {
            PelbetorResponse<ValueMeasureListDTO> heartRateListResponse = pelbetorManagersProvider.getMeasurementsManager().getHeartRates(true);

            if (heartRateListResponse.isSuccess())
            {
                ValueMeasureListDTO valueMeasureListDTO = heartRateListResponse.getResponseData();
                if (valueMeasureListDTO.getMeasuresDTOs().size() > 0)
                {
                    ValueMeasureDTO valueMeasureDTO = valueMeasureListDTO.getMeasuresDTOs().get(0);
                    // A heart-rate record supplies only the pulse, so the saturation slot is -1;
                    // the value is rounded, e.g. 71.5 gives 72.
                    return new SPO2HDTO(
                            -1,
                            Long.valueOf(Math.round(valueMeasureDTO.getMeasure().getValue())).intValue(),
                            valueMeasureDTO.getMeasurementAt().getDate().getTime(),
                            valueMeasureDTO.getSource().getPath());
                }
            }
        }
        catch (Exception e) {}

        return null;
    }

    /**
     * Success payload. spo2H is null when neither list had a reading, and the no-argument
     * constructor leaves both fields null.
     */
    public static class OkOutput
    {
        private User user;
        private SPO2H spo2H;

        public OkOutput(User user)
        {
            this.user = user;
            this.spo2H = null;
        }

        public OkOutput(User user, SPO2H spo2H)
        {
            this.user = user;
            this.spo2H = spo2H;
        }

        public OkOutput() {}

        public User getUser()
        {
            return user;
        }
        public SPO2H getSpo2H()
        {
            return spo2H;
        }
    }
}
