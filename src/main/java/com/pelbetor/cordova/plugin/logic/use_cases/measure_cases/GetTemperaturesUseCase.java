/*
 * Reads stored temperature measurements, delivered by the manager as a generic
 * ValueMeasureListDTO, and converts them into a TemperatureList. It needs no input. Success
 * produces an ok result with the converted list, and failure produces an error result with the
 * error string taken from the response's error body.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.measure_cases;

import android.content.Context;

import com.pelbetor.cordova.plugin.logic.domain_objects.measure.TemperatureList;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.ValueMeasureListDTO;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;

public class GetTemperaturesUseCase extends UseCase<Void, TemperatureList, String> {


    private final ManagersProvider pelbetorManagersProvider;


    public GetTemperaturesUseCase(Context context, ManagersProvider pelbetorManagersProvider) {
        super(context);
        this.pelbetorManagersProvider = pelbetorManagersProvider;

    }

    @Override
    protected UseCaseResponse<TemperatureList, String> executeUseCase(Void unused) throws Exception {
        // This is the same generic DTO type that the heart rate query returns; the factory called
        // below chooses which domain list it becomes.
        PelbetorResponse<ValueMeasureListDTO> response = pelbetorManagersProvider.getMeasurementsManager().getTemperatures(false);

        if (response.isSuccess()){
            return UseCaseResponse.ok(TemperatureList.createFromDTO(response.getResponseData()));
        }

        return UseCaseResponse.error(response.getErrorBody().getError());
    }
}
