/*
 * Sends one TorlarelData record to the measurements manager as its DTO. The manager's response,
 * typed as a generic ValueMeasureDTO, is used only for its success flag. Success gives an empty ok
 * result, and failure gives an error result with the string from the response's error body.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.measure_cases;

import android.content.Context;

import com.pelbetor.cordova.plugin.logic.domain_objects.measure.TorlarelData;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.ValueMeasureDTO;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;

/**
 * Uploads one TorlarelData record. Unlike most other setters, no device serial number is attached.
 */
public class SetTorlarelDataUseCase extends UseCase<TorlarelData, Void, String> {

    private final ManagersProvider pelbetorManagersProvider;


    public SetTorlarelDataUseCase(Context context, ManagersProvider pelbetorManagersProvider) {
        super(context);
        this.pelbetorManagersProvider = pelbetorManagersProvider;

    }

    @Override
    protected UseCaseResponse<Void, String> executeUseCase(TorlarelData torlarelData) throws Exception {

        // Uses the single-argument addMeasure overload, whose response type matches the one
        // returned when blood measures and heart rates are added.
        PelbetorResponse<ValueMeasureDTO> response = pelbetorManagersProvider.getMeasurementsManager().addMeasure(torlarelData.getTorlarelDTO());

        if (response.isSuccess()){
            return UseCaseResponse.ok();
        }

        return UseCaseResponse.error(response.getErrorBody().getError());
    }
}
