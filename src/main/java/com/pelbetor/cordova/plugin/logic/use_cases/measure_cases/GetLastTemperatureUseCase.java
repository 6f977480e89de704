/*
 * Returns the user together with the first temperature record, converted to a Temperature. The
 * user is loaded with getUserInfo, and its failure ends the run before the temperature request.
 * Unlike the pulse and pressure cases, the temperature value is passed on without rounding, along
 * with its epoch-millisecond timestamp and source path. An empty list yields the user alone, and a
 * failed fetch returns the error text from its error body.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.measure_cases;

import android.content.Context;

import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Temperature;
import com.pelbetor.cordova.plugin.logic.domain_objects.user.User;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.TemperatureDTO;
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
public class GetLastTemperatureUseCase extends UseCase<Void, GetLastTemperatureUseCase.OkOutput,String> {
    private final ManagersProvider pelbetorManagersProvider;

    public GetLastTemperatureUseCase(Context context, ManagersProvider pelbetorManagersProvider)
    {
        super(context);
        this.pelbetorManagersProvider = pelbetorManagersProvider;
    }

    @Override
    protected UseCaseResponse<OkOutput, String> executeUseCase(Void request) throws Exception
    {
        // The user lookup goes first via getUserInfo; an error here stops the run before the
        // temperature request.
        PelbetorResponse<UserDataDTO> userResponse = pelbetorManagersProvider.getUsersManager().getUserInfo();
        if (!userResponse.isSuccess()) {
            return UseCaseResponse.error(userResponse.getErrorBody().getError());
        }
        UserDataDTO userDataDTO = userResponse.getResponseData();

        PelbetorResponse<ValueMeasureListDTO> temperatureListResponse = pelbetorManagersProvider.getMeasurementsManager().getTemperatures(true);

        if(temperatureListResponse.isSuccess())
        {
            ValueMeasureListDTO valueMeasureListDTO = temperatureListResponse.getResponseData();
            TemperatureDTO lastTemperature = null;
            // An empty list leaves lastTemperature null, which still gives a successful user-only
            // result.
            if(valueMeasureListDTO.getMeasuresDTOs().size() > 0)
            {
                // Element 0 is taken as the reading; the manager's ordering decides which one it
                // is.
                ValueMeasureDTO valueMeasureDTO = valueMeasureListDTO.getMeasuresDTOs().get(0);
                // The value keeps its fraction, e.g. 36.7 stays 36.7, unlike the rounded integers
                // used for pulse and pressure.
                lastTemperature = new TemperatureDTO(
                        valueMeasureDTO.getMeasure().getValue(),
                        valueMeasureDTO.getMeasurementAt().getDate().getTime(),
                        valueMeasureDTO.getSource().getPath());
            }

            if(lastTemperature != null)
                return UseCaseResponse.ok(new OkOutput(User.createFromDTO(userDataDTO), Temperature.createFromDTO(lastTemperature)));

            return UseCaseResponse.ok(new OkOutput(User.createFromDTO(userDataDTO)));
        }

        // Reached only on a failed temperature fetch.
        return UseCaseResponse.error(temperatureListResponse.getErrorBody().getError());
    }

    /**
     * Success payload. temperature is null when the list was empty, and the no-argument
     * constructor leaves both fields null.
     */
    public static class OkOutput
    {
        private User user;
        private Temperature temperature;

        public OkOutput(User user)
        {
            this.user = user;
            this.temperature = null;
        }

        public OkOutput(User user, Temperature temperature)
        {
            this.user = user;
            this.temperature = temperature;
        }

        public OkOutput() {}

        public User getUser()
        {
            return user;
        }
        public Temperature getTemperature()
        {
            return temperature;
        }
    }
}
