/*
 * Sends a hang-up for an existing video call by passing its DTO to the video calls manager. It
 * then returns a VideoCall rebuilt from the DTO in the response, or the error text on failure.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.video_calls_cases;

import android.content.Context;

import com.pelbetor.cordova.plugin.logic.domain_objects.video_call.VideoCall;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.rest.dto.video_calls.VideoCallDTO;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;

public class VideoCallHangUpUseCase extends UseCase<VideoCall, VideoCall, String> {

    private final ManagersProvider pelbetorManagersProvider;

    public VideoCallHangUpUseCase(Context context, ManagersProvider managersProvider){
        super(context);
        pelbetorManagersProvider = managersProvider;
    }

    @Override
    protected UseCaseResponse<VideoCall, String> executeUseCase(VideoCall values) throws Exception {
        // The second argument is passed as null, as in the other video call use cases here.
        PelbetorResponse<VideoCallDTO> response = pelbetorManagersProvider.getVideoCallsManager().videoCallHangUp(values.getVideoCallDTO(), null);
        // The result is a new VideoCall built from the response DTO rather than the input object,
        // so callers should use the returned value.
        if (response.isSuccess())
            return UseCaseResponse.ok(VideoCall.createFromDTO(response.getResponseData()));

        return UseCaseResponse.error(response.getErrorBody().getError());
    }

}
