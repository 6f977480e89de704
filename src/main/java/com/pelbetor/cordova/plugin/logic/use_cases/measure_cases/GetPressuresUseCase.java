/*
 * Retrieves stored blood pressure measurements from the measurements manager and converts them
 * into a PressureList. Execution takes no input and performs a single manager call. Success yields
 * an ok result holding the converted list, while failure yields an error result carrying only the
 * error string taken from the response's error body.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.measure_cases;

import android.content.Context;

import com.pelbetor.cordova.plugin.logic.domain_objects.measure.PressureList;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.BloodPressureMeasureListDTO;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;

public class GetPressuresUseCase extends UseCase<Void, PressureList, String> {


    private final ManagersProvider pelbetorManagersProvider;


    public GetPressuresUseCase(Context context, ManagersProvider pelbetorManagersProvider) {
        super(context);
        this.pelbetorManagersProvider = pelbetorManagersProvider;
    }

    @Override
    protected UseCaseResponse<PressureList, String> executeUseCase(Void unused) throws Exception {
        PelbetorResponse<BloodPressureMeasureListDTO> response = pelbetorManagersProvider.getMeasurementsManager().getBloodPressures(false);

        if (response.isSuccess()){
            // The DTO list is converted only after isSuccess has been checked.
            return UseCaseResponse.ok(PressureList.createFromDTO(response.getResponseData()));
        }

        return UseCaseResponse.error(response.getErrorBody().getError());
    }
}
