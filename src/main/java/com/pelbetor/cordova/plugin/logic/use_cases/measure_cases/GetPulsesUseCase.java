/*
 * Fetches stored heart rate measurements, which the manager returns as a generic
 * ValueMeasureListDTO, and converts them into a PulseList. No input is used. A successful manager
 * response becomes an ok result with the converted list, and a failed one becomes an error result
 * with the error string from its error body.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.measure_cases;

import android.content.Context;

import com.pelbetor.cordova.plugin.logic.domain_objects.measure.PulseList;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.ValueMeasureListDTO;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;

public class GetPulsesUseCase extends UseCase<Void, PulseList, String> {


    /**
     * Held for the life of the use case; each execution asks it for the measurements manager
     * afresh.
     */
    private final ManagersProvider pelbetorManagersProvider;


    public GetPulsesUseCase(Context context, ManagersProvider pelbetorManagersProvider) {
        super(context);
        this.pelbetorManagersProvider = pelbetorManagersProvider;

    }

    @Override
    protected UseCaseResponse<PulseList, String> executeUseCase(Void unused) throws Exception {
        PelbetorResponse<ValueMeasureListDTO> response = pelbetorManagersProvider.getMeasurementsManager().getHeartRates(false);

        if (response.isSuccess()){
            return UseCaseResponse.ok(PulseList.createFromDTO(response.getResponseData()));
        }

        return UseCaseResponse.error(response.getErrorBody().getError());
    }
}
