/*
 * Uploads one oximetry reading together with the connected health monitor's device id. The use
 * case looks up the device info first, converts the SPO2H reading to its DTO and passes both to
 * the measurements manager's addMeasure overload for oximetry. It answers with an empty ok result,
 * or with the error string from the failed response's error body.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.measure_cases;

import android.content.Context;

import com.pelbetor.cordova.plugin.logic.domain_objects.measure.SPO2H;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.OximetryMeasureDTO;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;

public class SetOxygenUseCase extends UseCase<SPO2H, Void, String> {

    private final ManagersProvider pelbetorManagersProvider;


    public SetOxygenUseCase(Context context, ManagersProvider pelbetorManagersProvider) {
        super(context);
        this.pelbetorManagersProvider = pelbetorManagersProvider;
    }

    @Override
    protected UseCaseResponse<Void, String> executeUseCase(SPO2H spo2H) throws Exception {

        // Null unless the health monitor manager reports device info; a null id is still
        // forwarded.
        String serialNumberDevice = null;
        if(pelbetorManagersProvider.getHealthMonitorManager().getDeviceInfo() != null){
            serialNumberDevice = pelbetorManagersProvider.getHealthMonitorManager().getDeviceInfo().getDeviceId();
        }
        PelbetorResponse<OximetryMeasureDTO> response = pelbetorManagersProvider.getMeasurementsManager().addMeasure(spo2H.getSPO2HDTO(), serialNumberDevice);

        if (response.isSuccess()){
            return UseCaseResponse.ok();
        }

        return UseCaseResponse.error(response.getErrorBody().getError());
    }
}
