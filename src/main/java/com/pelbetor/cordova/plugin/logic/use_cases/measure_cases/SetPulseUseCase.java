/*
 * Uploads a heart rate reading taken from an SPO2H object, together with the health monitor's
 * device id when one is known. The SPO2H value is converted with getSPO2HDTO and passed to the
 * manager's addHeartRate rather than addMeasure, and the manager answers with a ValueMeasureDTO
 * response. That response becomes an empty ok result or the error string from its error body.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.measure_cases;

import android.content.Context;

import com.pelbetor.cordova.plugin.logic.domain_objects.measure.SPO2H;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.ValueMeasureDTO;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;

public class SetPulseUseCase extends UseCase<SPO2H, Void, String> {
    private final ManagersProvider pelbetorManagersProvider;

    public SetPulseUseCase(Context context, ManagersProvider pelbetorManagersProvider) {
        super(context);
        this.pelbetorManagersProvider = pelbetorManagersProvider;
    }

    @Override
    protected UseCaseResponse<Void, String> executeUseCase(SPO2H spo2H) throws Exception {

        // Null when no device info is reported; addHeartRate receives that null unchanged.
        String serialNumberDevice = null;
        if(pelbetorManagersProvider.getHealthMonitorManager().getDeviceInfo() != null){
            serialNumberDevice = pelbetorManagersProvider.getHealthMonitorManager().getDeviceInfo().getDeviceId();
        }
        PelbetorResponse<ValueMeasureDTO> response = pelbetorManagersProvider.getMeasurementsManager().addHeartRate(spo2H.getSPO2HDTO(),serialNumberDevice);

        if (response.isSuccess()){
            return UseCaseResponse.ok();
        }

        return UseCaseResponse.error(response.getErrorBody().getError());
    }
}
