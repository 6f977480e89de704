/*
 * Uploads one otoscope image, given as an Android Bitmap, through the measurements manager. The
 * bitmap is handed over as it is, with no device serial number and no conversion in this class.
 * The response is reduced to an empty ok result on success or to the error string from its error
 * body on failure.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.measure_cases;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.OtoscopeMeasureDTO;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;

public class SetOtoscopeUseCase extends UseCase<Bitmap, Void, String> {


    private final ManagersProvider pelbetorManagersProvider;


    public SetOtoscopeUseCase(Context context, ManagersProvider pelbetorManagersProvider) {
        super(context);
        this.pelbetorManagersProvider = pelbetorManagersProvider;
    }

    @Override
    protected UseCaseResponse<Void, String> executeUseCase(Bitmap image) throws Exception {

        PelbetorResponse<OtoscopeMeasureDTO> response = pelbetorManagersProvider.getMeasurementsManager().addMeasure(image);

        if (response.isSuccess()){
            return UseCaseResponse.ok();
        }

        return UseCaseResponse.error(response.getErrorBody().getError());
    }
}
