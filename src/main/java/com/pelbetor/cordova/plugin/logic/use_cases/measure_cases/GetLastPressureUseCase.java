/*
 * Returns the user together with a PressureDTO built from the blood-pressure list, converted to a
 * Pressure. The user is loaded first, and a failed load ends the run with that error before the
 * pressure list is requested. When the pressure fetch succeeds, an empty list yields the user
 * alone. A non-empty list yields systolic, diastolic and heart rate rounded to ints, with a
 * missing heart rate sent as -1. A failed pressure fetch returns the error text from its error
 * body.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.measure_cases;

import android.content.Context;

import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Pressure;
import com.pelbetor.cordova.plugin.logic.domain_objects.user.User;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.PressureDTO;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.BloodPressureMeasureDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.BloodPressureMeasureListDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.users.UserDataDTO;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;

/**
 * Takes no input, yields OkOutput on success and the error text as a String on failure.
 */
public class GetLastPressureUseCase extends UseCase<Void, GetLastPressureUseCase.OkOutput, String> {
    private final ManagersProvider pelbetorManagersProvider;

    public GetLastPressureUseCase(Context context, ManagersProvider pelbetorManagersProvider)
    {
        super(context);
        this.pelbetorManagersProvider = pelbetorManagersProvider;
    }

    @Override
    protected UseCaseResponse<OkOutput, String> executeUseCase(Void request) throws Exception
    {
        // The user lookup goes first; its failure ends the run before the blood-pressure request
        // is made.
        PelbetorResponse<UserDataDTO> userResponse = pelbetorManagersProvider.getUsersManager().getUser();
        if (!userResponse.isSuccess()) {
            return UseCaseResponse.error(userResponse.getErrorBody().getError());
        }
        UserDataDTO userDataDTO = userResponse.getResponseData();

        // Despite the variable's name, this holds the blood-pressure list.
        PelbetorResponse<BloodPressureMeasureListDTO> stethoscopeListResponse = pelbetorManagersProvider.getMeasurementsManager().getBloodPressures(true);

        if(stethoscopeListResponse.isSuccess())
        {
            BloodPressureMeasureListDTO pressureMeasureListDTO = stethoscopeListResponse.getResponseData();
            PressureDTO lastPressure = null;
            // An empty list leaves lastPressure null, which gives a user-only result instead of an
            // error.
            if(pressureMeasureListDTO.getMeasuresDTOs().size() > 0)
            {
                // Element 0 is the record reported, so the manager's ordering decides which
                // reading this is.
                BloodPressureMeasureDTO pressureMeasureDTO = pressureMeasureListDTO.getMeasuresDTOs().get(0);
                // Each value is rounded to the nearest int, e.g. systolic 120.6 gives 121 and
                // diastolic 79.5 gives 80. A null heart rate becomes -1 before rounding, so it
                // stays -1.
                lastPressure = new PressureDTO(
                        (int)Math.round(pressureMeasureDTO.getMeasure().getSystolic()),
                        (int)Math.round(pressureMeasureDTO.getMeasure().getDiastolic()),
                        (int)Math.round(pressureMeasureDTO.getMeasure().getHeartRate() != null ? pressureMeasureDTO.getMeasure().getHeartRate() : -1D),
                        pressureMeasureDTO.getMeasurementAt().getDate().getTime(),
                        pressureMeasureDTO.getSource().getPath());
            }

            if(lastPressure == null)
            {
                // A successful fetch with no records still succeeds; pressure is null in the
                // output.
                return UseCaseResponse.ok(new OkOutput(User.createFromDTO(userDataDTO)));
            }
            return UseCaseResponse.ok(new OkOutput(User.createFromDTO(userDataDTO), Pressure.createFromDTO(lastPressure)));
        }

        // Only reached when the pressure fetch failed; the message comes from its error body.
        return UseCaseResponse.error(stethoscopeListResponse.getErrorBody().getError());
    }

    /**
     * Success payload. pressure is null when the list was empty, and the no-argument constructor
     * leaves both fields null.
     */
    public static class OkOutput
    {
        private User user;
        private Pressure pressure;

        public OkOutput(User user)
        {
            this.user = user;
            this.pressure = null;
        }

        public OkOutput(User user, Pressure pressure)
        {
            this.user = user;
            this.pressure = pressure;
        }

        public OkOutput() {}

        public User getUser()
        {
            return user;
        }
        public Pressure getPressure()
        {
            return pressure;
        }
    }
}
