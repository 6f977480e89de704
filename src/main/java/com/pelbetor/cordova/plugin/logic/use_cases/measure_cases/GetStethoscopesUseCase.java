/*
 * Retrieves stored stethoscope measurements through the measurements manager and converts them
 * into a StethoscopeDataList. The use case takes no input. Its single manager call decides the
 * result: an ok response wrapping the converted list, or an error response holding the string from
 * the failed response's error body.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.measure_cases;

import android.content.Context;

import com.pelbetor.cordova.plugin.logic.domain_objects.measure.StethoscopeDataList;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.StethoscopeMeasureListDTO;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;

public class GetStethoscopesUseCase extends UseCase<Void, StethoscopeDataList, String> {


    private final ManagersProvider pelbetorManagersProvider;


    public GetStethoscopesUseCase(Context context, ManagersProvider pelbetorManagersProvider) {
        super(context);
        this.pelbetorManagersProvider = pelbetorManagersProvider;
    }

    @Override
    protected UseCaseResponse<StethoscopeDataList, String> executeUseCase(Void unused) throws Exception {
        PelbetorResponse<StethoscopeMeasureListDTO> response = pelbetorManagersProvider.getMeasurementsManager().getStethoscopes(false);

        if (response.isSuccess()){
            // Conversion runs only on the success branch, so the list is built solely from
            // successful response data.
            return UseCaseResponse.ok(StethoscopeDataList.createFromDTO(response.getResponseData()));
        }

        return UseCaseResponse.error(response.getErrorBody().getError());
    }
}
