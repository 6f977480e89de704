/*
 * Uploads a weight measure through the measurements manager and maps the response to an empty
 * success or to the error text from its error body.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.measure_cases;

import android.content.Context;

import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Weight;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.ValueMeasureDTO;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;

public class SetWeightUseCase  extends UseCase<Weight, Void, String> {

    private final ManagersProvider pelbetorManagersProvider;

    public SetWeightUseCase(Context context, ManagersProvider managersProvider){
        super(context);
        pelbetorManagersProvider = managersProvider;
    }

    @Override
    protected UseCaseResponse<Void, String> executeUseCase(Weight weight) throws Exception {
        // Unlike the temperature upload, no device id is passed here; only the success flag of the
        // response is used, not its data.
        PelbetorResponse<ValueMeasureDTO> response = pelbetorManagersProvider.getMeasurementsManager().addMeasure(weight.getWeightDTO());
        if (response.isSuccess())
            return UseCaseResponse.ok();

        // The error string comes from getErrorBody, which is read only on the failure branch.
        return UseCaseResponse.error(response.getErrorBody().getError());
    }

}
