/*
 * Fetches stored weight measurements from the measurements manager and converts them into a
 * WeightList. No input is read and one manager call is made. Its success flag selects between an
 * ok result holding the converted list and an error result holding the error string from the
 * response's error body.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.measure_cases;

import android.content.Context;

import com.pelbetor.cordova.plugin.logic.domain_objects.measure.WeightList;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.WeightMeasureListDTO;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;

public class GetWeightsUseCase extends UseCase<Void, WeightList, String> {



    /**
     * Serves only to reach the managers; the use case keeps no other state between executions.
     */
    private final ManagersProvider pelbetorManagersProvider;


    public GetWeightsUseCase(Context context, ManagersProvider pelbetorManagersProvider) {
        super(context);
        this.pelbetorManagersProvider = pelbetorManagersProvider;
    }

    @Override
    protected UseCaseResponse<WeightList, String> executeUseCase(Void unused) throws Exception {
        PelbetorResponse<WeightMeasureListDTO> response = pelbetorManagersProvider.getMeasurementsManager().getWeights(false);

        if (response.isSuccess()){
            return UseCaseResponse.ok(WeightList.createFromDTO(response.getResponseData()));
        }

        return UseCaseResponse.error(response.getErrorBody().getError());
    }
}
