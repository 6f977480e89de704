/*
 * Returns the user together with the first heart-rate record, wrapped as an SPO2H. The user is
 * loaded first, and its failure ends the run before the heart-rate request. On a successful fetch,
 * an empty list yields the user alone. Otherwise the value is rounded to an int pulse, and -1
 * fills the saturation slot. A failed heart-rate fetch returns the error text from its error body.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.measure_cases;

import android.content.Context;

import com.pelbetor.cordova.plugin.logic.domain_objects.measure.SPO2H;
import com.pelbetor.cordova.plugin.logic.domain_objects.user.User;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.SPO2HDTO;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.ValueMeasureDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.ValueMeasureListDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.users.UserDataDTO;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;

/**
 * Takes no input, yields OkOutput on success and the error text as a String on failure.
 */
public class GetLastPulseUseCase extends UseCase<Void, GetLastPulseUseCase.OkOutput, String> {
    private final ManagersProvider pelbetorManagersProvider;

    public GetLastPulseUseCase(Context context, ManagersProvider pelbetorManagersProvider)
    {
        super(context);
        this.pelbetorManagersProvider = pelbetorManagersProvider;
    }

    @Override
    protected UseCaseResponse<OkOutput, String> executeUseCase(Void request) throws Exception
    {
        // The user lookup runs first, and its error short-circuits the heart-rate request.
        PelbetorResponse<UserDataDTO> userResponse = pelbetorManagersProvider.getUsersManager().getUser();
        if (!userResponse.isSuccess()) {
            return UseCaseResponse.error(userResponse.getErrorBody().getError());
        }
        UserDataDTO userDataDTO = userResponse.getResponseData();

        // Unlike the oxygen case, exceptions from this fetch are not caught here, so they
        // propagate out of executeUseCase.
        PelbetorResponse<ValueMeasureListDTO> heartRateListResponse = pelbetorManagersProvider.getMeasurementsManager().getHeartRates(true);

        if(heartRateListResponse.isSuccess())
        {
            ValueMeasureListDTO valueMeasureListDTO = heartRateListResponse.getResponseData();
            SPO2HDTO lastUserPulse = null;
            // An empty list leaves lastUserPulse null and leads to the user-only result.
            if(valueMeasureListDTO.getMeasuresDTOs().size() > 0)
            {
                // Element 0 is taken, so the manager's list order decides which reading is
                // reported.
                ValueMeasureDTO valueMeasureDTO = valueMeasureListDTO.getMeasuresDTOs().get(0);
                // Saturation is -1 because a heart-rate record has one value only. The value is
                // rounded to a long, then narrowed to an int, e.g. 68.5 gives 69.
                lastUserPulse = new SPO2HDTO(
                        -1,
                        Long.valueOf(Math.round(valueMeasureDTO.getMeasure().getValue())).intValue(),
                        valueMeasureDTO.getMeasurementAt().getDate().getTime(),
                        valueMeasureDTO.getSource().getPath());
            }

            // A successful fetch with no records is still a success, with spo2H null.
            if(lastUserPulse == null)
                return UseCaseResponse.ok(new OkOutput(User.createFromDTO(userDataDTO)));

            return UseCaseResponse.ok(new OkOutput(
                    User.createFromDTO(userDataDTO),
                    SPO2H.createFromDTO(lastUserPulse)
                    ));
        }

        // Reached only on a failed heart-rate fetch.
        return UseCaseResponse.error(heartRateListResponse.getErrorBody().getError());
    }

    /**
     * Success payload. spo2H is null when the list was empty, and the no-argument constructor
     * leaves both fields null.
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
