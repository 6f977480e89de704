/*
 * Turns a recorded raw PCM audio file into a WAV file and uploads the WAV bytes as a stethoscope
 * measure through the measurements manager. On success it moves the PCM file to a path derived
 * from the returned measure and deletes the WAV copy. The caller supplies the PCM path and the
 * heart-mode flag through Input. The WAV file is written next to the PCM file before the upload,
 * because the upload reads its bytes.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.measure_cases;

import android.content.Context;
import android.util.Log;

import com.pelbetor.cordova.plugin.logic.domain_objects.measure.StethoscopeData;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.MeasureDataStethoscopeDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.StethoscopeMeasureDTO;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;
import com.pelbetor.cordova.plugin.logic.utils.AudioUtils;

import java.io.File;
import java.io.IOException;

public class SetStethoscopeUseCase extends UseCase<SetStethoscopeUseCase.Input, Void, String> {

    private final ManagersProvider pelbetorManagersProvider;

    public SetStethoscopeUseCase(Context context, ManagersProvider managersProvider){
        super(context);
        pelbetorManagersProvider = managersProvider;
    }

    @Override
    protected UseCaseResponse<Void, String> executeUseCase(SetStethoscopeUseCase.Input values) throws Exception {
        File pcmAudioFile = new File(values.getFilePath());
        // The WAV path replaces every "pcm" substring of the path with "wav", so "/rec/a.pcm"
        // becomes "/rec/a.wav".
        File waveAudioFile = new File(values.getFilePath().replace("pcm", "wav"));
        try {
            AudioUtils.rawToWave(pcmAudioFile, waveAudioFile);
        } catch (IOException e) {
            Log.e(LOG_TAG, e.toString());
            return UseCaseResponse.error(e.toString());
        }
        // Whole kilobytes by integer division, used only for the log line: 5000 bytes gives 4.
        int file_size = Integer.parseInt(String.valueOf(waveAudioFile.length() / 1024));
        Log.i(LOG_TAG, "Audio File Size: " + file_size + " Kb");
        // An IOException here is outside the try above, so it propagates from executeUseCase
        // instead of becoming an error response.
        byte[] audio = org.apache.commons.io.FileUtils.readFileToByteArray(waveAudioFile);

        PelbetorResponse response = pelbetorManagersProvider.getMeasurementsManager().addMeasure(audio, values.isHeartMode());
        if (response.isSuccess()) {
            StethoscopeData stethoscopeData = StethoscopeData.createFromDTO(
                    new MeasureDataStethoscopeDTO(((StethoscopeMeasureDTO) response.getResponseData()).getMeasure().getAudioUrl())
            );

            // The new PCM location comes from the audio URL the server returned, which ties the
            // local file to the stored measure.
            pcmAudioFile.renameTo(new File(stethoscopeData.getAudioPCMFilePath(getContext())));
            waveAudioFile.delete();
            return UseCaseResponse.ok();
        }

        // On failure both the PCM file and the WAV file are left in place.
        return UseCaseResponse.error(response.getErrorBody().getError());
    }

    public static class Input{

        private String filePath;
        private boolean isHeartMode;

        public Input(String filePath, boolean isHeartMode) {
            this.filePath = filePath;
            this.isHeartMode = isHeartMode;
        }

        public boolean isHeartMode() {
            return isHeartMode;
        }

        public String getFilePath() {
            return filePath;
        }
    }

}
