/*
 * Fetches the stored otoscope measurements through the measurements manager and turns them into an
 * OtoscopeDataList. The caller supplies no input; executeUseCase makes one manager call, then
 * either wraps the converted list in an ok response or forwards the error string from the
 * manager's error body, so the String type argument carries the failures.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.measure_cases;

import android.content.Context;

import com.pelbetor.cordova.plugin.logic.domain_objects.measure.OtoscopeDataList;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.OtoscopeMeasureListDTO;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;

public class GetOtoscopesUseCase extends UseCase<Void, OtoscopeDataList, String> {


    private final ManagersProvider pelbetorManagersProvider;


    public GetOtoscopesUseCase(Context context, ManagersProvider pelbetorManagersProvider) {
        super(context);
        this.pelbetorManagersProvider = pelbetorManagersProvider;
    }

    @Override
    protected UseCaseResponse<OtoscopeDataList, String> executeUseCase(Void unused) throws Exception {
        PelbetorResponse<OtoscopeMeasureListDTO> response = pelbetorManagersProvider.getMeasurementsManager().getOtoscopes(false);

        if (response.isSuccess()){
            // The DTO is converted only on the success branch, so createFromDTO never receives the
            // data of a failed response.
            return UseCaseResponse.ok(OtoscopeDataList.createFromDTO(response.getResponseData()));
        }

        return UseCaseResponse.error(response.getErrorBody().getError());
    }
}
