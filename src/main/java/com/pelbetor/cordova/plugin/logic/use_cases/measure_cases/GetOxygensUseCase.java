/*
 * Reads the stored oximetry measurements from the measurements manager and converts them to an
 * SPO2HList. No input is taken, and a single manager call decides the outcome: a successful
 * response is mapped into an ok result, and a failed one is reduced to the error string from its
 * error body.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.measure_cases;

import android.content.Context;

import com.pelbetor.cordova.plugin.logic.domain_objects.measure.SPO2HList;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.OximetryMeasureListDTO;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;

public class GetOxygensUseCase extends UseCase<Void, SPO2HList, String> {


    private final ManagersProvider pelbetorManagersProvider;


    public GetOxygensUseCase(Context context, ManagersProvider pelbetorManagersProvider) {
        super(context);
        this.pelbetorManagersProvider = pelbetorManagersProvider;

    }

    @Override
    protected UseCaseResponse<SPO2HList, String> executeUseCase(Void unused) throws Exception {
        // getOximetries receives false on every call from this use case, and the flag is passed
        // through unchanged.
        PelbetorResponse<OximetryMeasureListDTO> response = pelbetorManagersProvider.getMeasurementsManager().getOximetries(false);

        if (response.isSuccess()){
            return UseCaseResponse.ok(SPO2HList.createFromDTO(response.getResponseData()));
        }

        return UseCaseResponse.error(response.getErrorBody().getError());
    }
}
