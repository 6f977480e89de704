/*
 * Returns the user together with the first stethoscope record, converted to StethoscopeData.
 * Unlike the pressure, pulse, oxygen and weight cases, the user comes from getUserInfo. Its
 * failure ends the run before the stethoscope request. The measure object from the response is
 * reused directly; its timestamp is set from the record's measurement date before conversion. An
 * empty list yields the user alone, and a failed fetch returns the error text from the error body.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.measure_cases;

import android.content.Context;

import com.pelbetor.cordova.plugin.logic.domain_objects.measure.StethoscopeData;
import com.pelbetor.cordova.plugin.logic.domain_objects.user.User;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.MeasureDataStethoscopeDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.StethoscopeMeasureDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.StethoscopeMeasureListDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.users.UserDataDTO;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;

/**
 * Takes no input, yields OkOutput on success and the error text as a String on failure.
 */
public class GetLastStethoscopeUseCase extends UseCase<Void, GetLastStethoscopeUseCase.OkOutput, String> {
    private final ManagersProvider pelbetorManagersProvider;

    public GetLastStethoscopeUseCase(Context context, ManagersProvider pelbetorManagersProvider)
    {
        super(context);
        this.pelbetorManagersProvider = pelbetorManagersProvider;
    }

    @Override
    protected UseCaseResponse<OkOutput, String> executeUseCase(Void request) throws Exception
    {
        // The user is loaded with getUserInfo, and a failure returns its error before any
        // stethoscope request.
        PelbetorResponse<UserDataDTO> userResponse = pelbetorManagersProvider.getUsersManager().getUserInfo();
        if (!userResponse.isSuccess()) {
            return UseCaseResponse.error(userResponse.getErrorBody().getError());
        }
        UserDataDTO userDataDTO = userResponse.getResponseData();

        PelbetorResponse<StethoscopeMeasureListDTO> stethoscopeListResponse = pelbetorManagersProvider.getMeasurementsManager().getStethoscopes(true);

        if(stethoscopeListResponse.isSuccess())
        {
            StethoscopeMeasureListDTO stethoscopeMeasureListDTO = stethoscopeListResponse.getResponseData();
            MeasureDataStethoscopeDTO lastStethoscope = null;
            // An empty list keeps lastStethoscope null, giving a user-only success.
            if(stethoscopeMeasureListDTO.getMeasuresDTOs().size() > 0)
            {
                // Element 0 is the record used; which reading that is follows the manager's
                // ordering.
                StethoscopeMeasureDTO stethoscopeMeasureDTO = stethoscopeMeasureListDTO.getMeasuresDTOs().get(0);
                // No copy is made: the DTO held inside the response list is the one later
                // converted.
                lastStethoscope = stethoscopeMeasureDTO.getMeasure();
                // The timestamp must be set before createFromDTO reads the DTO. The setter changes
                // that same object in the response list.
                lastStethoscope.setTimestamp(stethoscopeMeasureDTO.getMeasurementAt().getDate().getTime());
            }

            // Non-null only when the list had at least one record.
            if(lastStethoscope != null)
            {
                return UseCaseResponse.ok(new OkOutput(User.createFromDTO(userDataDTO), StethoscopeData.createFromDTO(lastStethoscope)));
            }
            return UseCaseResponse.ok(new OkOutput(User.createFromDTO(userDataDTO)));
        }

        // Reached only when the stethoscope fetch failed.
        return UseCaseResponse.error(stethoscopeListResponse.getErrorBody().getError());
    }

    /**
     * Success payload. stethoscopeData is null when the list was empty, and the no-argument
     * constructor leaves both fields null.
     */
    public static class OkOutput
    {
        private User user;
        private StethoscopeData stethoscopeData;

        public OkOutput(User user)
        {
            this.user = user;
            this.stethoscopeData = null;
        }

        public OkOutput(User user, StethoscopeData stethoscopeData)
        {
            this.stethoscopeData = stethoscopeData;
            this.user = user;
        }

        public OkOutput() {}

        public StethoscopeData getStethoscopeData()
        {
            return stethoscopeData;
        }

        public User getUser()
        {
            return user;
        }
    }
}
