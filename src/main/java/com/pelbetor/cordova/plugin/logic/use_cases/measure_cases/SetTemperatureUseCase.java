/*
 * Uploads a temperature measure through the measurements manager, tagged with the health monitor's
 * device id. It maps the manager's response to an empty success or to the error text from the
 * response's error body.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.measure_cases;

import android.content.Context;

import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Temperature;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.ValueMeasureDTO;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;

public class SetTemperatureUseCase extends UseCase<Temperature, Void, String> {

    private final ManagersProvider pelbetorManagersProvider;

    public SetTemperatureUseCase(Context context, ManagersProvider managersProvider){
        super(context);
        pelbetorManagersProvider = managersProvider;
    }

    @Override
    protected UseCaseResponse<Void, String> executeUseCase(Temperature temperature) throws Exception {

        // With no device info the id stays an empty string, so the measure is still sent rather
        // than rejected.
        String deviceId = "";
        if (pelbetorManagersProvider.getHealthMonitorManager().getDeviceInfo() != null)
            deviceId = pelbetorManagersProvider.getHealthMonitorManager().getDeviceInfo().getDeviceId();

        // getTemperatureDTO supplies the body; only isSuccess decides the outcome, and the
        // returned data is ignored.
        PelbetorResponse<ValueMeasureDTO> response = pelbetorManagersProvider.getMeasurementsManager().addMeasure(temperature.getTemperatureDTO(), deviceId);
        if (response.isSuccess())
            return UseCaseResponse.ok();

        return UseCaseResponse.error(response.getErrorBody().getError());
    }

}
