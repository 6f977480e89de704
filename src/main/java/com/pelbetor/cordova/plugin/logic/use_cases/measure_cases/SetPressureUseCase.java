/*
 * Uploads one blood pressure reading along with the serial number of the connected health monitor,
 * when device info exists. The steps run in a fixed order: read the device id, convert the
 * Pressure to its DTO, call the measurements manager, then turn the response into an empty ok
 * result or into an error result holding the string from its error body.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.measure_cases;

import android.content.Context;

import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Pressure;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.BloodPressureMeasureDTO;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;

public class SetPressureUseCase extends UseCase<Pressure, Void, String> {

    private final ManagersProvider pelbetorManagersProvider;


    public SetPressureUseCase(Context context, ManagersProvider pelbetorManagersProvider) {
        super(context);
        this.pelbetorManagersProvider = pelbetorManagersProvider;
    }

    @Override
    protected UseCaseResponse<Void, String> executeUseCase(Pressure bloodPressure) throws Exception {

        // Left null when the health monitor has no device info; addMeasure then receives a null
        // serial.
        String serialNumberDevice = null;
        if(pelbetorManagersProvider.getHealthMonitorManager().getDeviceInfo() != null){
            serialNumberDevice = pelbetorManagersProvider.getHealthMonitorManager().getDeviceInfo().getDeviceId();
        }

        PelbetorResponse<BloodPressureMeasureDTO> response = pelbetorManagersProvider.getMeasurementsManager().addMeasure(bloodPressure.getPressureDTO(),serialNumberDevice );

        if (response.isSuccess()){
            return UseCaseResponse.ok();
        }

        return UseCaseResponse.error(response.getErrorBody().getError());
    }
}
