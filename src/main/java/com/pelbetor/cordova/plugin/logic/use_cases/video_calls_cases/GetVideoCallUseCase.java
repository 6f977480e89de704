/*
 * Looks up a single video call by its uuid through the video calls manager. It turns the returned
 * DTO into a VideoCall domain object, or returns the error text from the response's error body.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.video_calls_cases;

import android.content.Context;

import com.pelbetor.cordova.plugin.logic.domain_objects.video_call.VideoCall;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.rest.dto.video_calls.VideoCallDTO;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;

public class GetVideoCallUseCase extends UseCase<String, VideoCall, String> {

    private final ManagersProvider pelbetorManagersProvider;

    public GetVideoCallUseCase(Context context, ManagersProvider managersProvider){
        super(context);
        pelbetorManagersProvider = managersProvider;
    }

    @Override
    protected UseCaseResponse<VideoCall, String> executeUseCase(String uuid) throws Exception {
        // The uuid is forwarded unchanged, and the second argument is passed as null.
        PelbetorResponse<VideoCallDTO> response = pelbetorManagersProvider.getVideoCallsManager().getVideoCall(uuid, null);
        // On success the call is rebuilt from the server's DTO, not from any local copy.
        if (response.isSuccess())
            return UseCaseResponse.ok(VideoCall.createFromDTO(response.getResponseData()));

        return UseCaseResponse.error(response.getErrorBody().getError());
    }

}
