/*
 * Uploads one ECG recording along with the id of the connected health monitor device, if one is
 * known. executeUseCase reads the device info from the health monitor manager, converts the ECG to
 * its DTO and sends both to the measurements manager. It returns an empty ok result on success or
 * the error string from the response's error body on failure.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.measure_cases;

import android.content.Context;

import com.pelbetor.cordova.plugin.logic.domain_objects.measure.ECG;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.ECGMeasureDTO;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;

public class SetECGUseCase extends UseCase<ECG, Void, String> {

    private final ManagersProvider pelbetorManagersProvider;


    public SetECGUseCase(Context context, ManagersProvider pelbetorManagersProvider) {
        super(context);
        this.pelbetorManagersProvider = pelbetorManagersProvider;
    }

    @Override
    protected UseCaseResponse<Void, String> executeUseCase(ECG ecg) throws Exception {
        // Remains null if getDeviceInfo returns null; the upload still goes ahead with a null
        // serial number.
        String serialNumberDevice = null;
        if(pelbetorManagersProvider.getHealthMonitorManager().getDeviceInfo() != null){
            serialNumberDevice = pelbetorManagersProvider.getHealthMonitorManager().getDeviceInfo().getDeviceId();
        }
        PelbetorResponse<ECGMeasureDTO> response = pelbetorManagersProvider.getMeasurementsManager().addMeasure(ecg.getECGDTO(),serialNumberDevice);

        if (response.isSuccess()){
            return UseCaseResponse.ok();
        }

        return UseCaseResponse.error(response.getErrorBody().getError());
    }
}
