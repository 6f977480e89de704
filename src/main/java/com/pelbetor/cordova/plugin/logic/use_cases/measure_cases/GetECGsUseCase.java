/*
 * Fetches the ECG measure list from the measurements manager, passing the flag false, and converts
 * it to an ECGList. On failure it returns the error string from the response's error body.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.measure_cases;

import android.content.Context;

import com.pelbetor.cordova.plugin.logic.domain_objects.measure.ECGList;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.ECGMeasureListDTO;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;

public class GetECGsUseCase extends UseCase<Void, ECGList, String> {
    private final ManagersProvider pelbetorManagersProvider;

    public GetECGsUseCase(Context context,
                          ManagersProvider pelbetorManagersProvider) {
        super(context);
        this.pelbetorManagersProvider = pelbetorManagersProvider;
    }

    @Override
    protected UseCaseResponse<ECGList, String> executeUseCase(Void request) throws Exception {
        // GetLastECGUseCase calls this same method with true and reads only the first entry of the
        // result.
        PelbetorResponse<ECGMeasureListDTO> measureResponse = pelbetorManagersProvider.getMeasurementsManager().getECGs(false);

        if (measureResponse.isSuccess()) {
            return UseCaseResponse.ok(ECGList.createFromDTO(measureResponse.getResponseData()));
        } else {
            return UseCaseResponse.error(measureResponse.getErrorBody().getError());
        }
    }
}
