/*
 * Downloads a stethoscope recording. The measurements manager receives two values: the local PCM
 * file path, resolved with the use case's Context, and the remote audio URL. The response data is
 * returned as a byte array, and a failed response yields the error string from its error body.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.measure_cases;

import android.content.Context;

import com.pelbetor.cordova.plugin.logic.domain_objects.measure.StethoscopeData;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;

public class GetAudioFileUseCase extends UseCase<StethoscopeData, byte[], String> {
    private final ManagersProvider pelbetorManagersProvider;

    public GetAudioFileUseCase(Context context,
                               ManagersProvider pelbetorManagersProvider) {
        super(context);
        this.pelbetorManagersProvider = pelbetorManagersProvider;
    }


    @Override
    protected UseCaseResponse<byte[], String> executeUseCase(StethoscopeData stethoscopeData) throws Exception {
        /*
         * Call measurement manager & paso el url del audio.
         */
        PelbetorResponse audioFileResponse = pelbetorManagersProvider.getMeasurementsManager().getFile(stethoscopeData.getAudioPCMFilePath(getContext()), stethoscopeData.getAudioUrl());

        // The response is declared without a type parameter, so its data is cast to byte[]; data
        // of any other type would raise a ClassCastException here.
        if (audioFileResponse.isSuccess()) {
            return UseCaseResponse.ok((byte[]) audioFileResponse.getResponseData());
        } else {
            return UseCaseResponse.error(audioFileResponse.getErrorBody().getError());
        }
    }
}
