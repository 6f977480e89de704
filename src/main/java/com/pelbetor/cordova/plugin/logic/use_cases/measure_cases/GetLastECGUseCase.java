/*
 * Builds a result holding the user and, when available, the first ECG. It loads the user's info
 * first, then requests the ECG list with the flag true. A failed user call returns its error
 * before the ECG list is requested, and a failed ECG call returns its own error. The first entry's
 * numeric readings are rounded and packed, together with its graph and time, into an ECGDTO, which
 * ECG.createFromDTO turns into the domain object.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.measure_cases;

import android.content.Context;

import com.pelbetor.cordova.plugin.logic.domain_objects.measure.ECG;
import com.pelbetor.cordova.plugin.logic.domain_objects.user.User;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.ECGDTO;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.ECGMeasureDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.ECGMeasureListDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.MeasureDataECGDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.users.UserDataDTO;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;

public class GetLastECGUseCase extends UseCase<Void, GetLastECGUseCase.OkOutput, String> {
    private final ManagersProvider pelbetorManagersProvider;

    public GetLastECGUseCase(Context context,
                             ManagersProvider pelbetorManagersProvider) {
        super(context);
        this.pelbetorManagersProvider = pelbetorManagersProvider;
    }

    @Override
    protected UseCaseResponse<OkOutput, String> executeUseCase(Void request) throws Exception {
        // The user info call must succeed before its data is used.
        PelbetorResponse<UserDataDTO> userResponse = pelbetorManagersProvider.getUsersManager().getUserInfo();
        if (!userResponse.isSuccess()) {
            return UseCaseResponse.error(userResponse.getErrorBody().getError());
        }
        UserDataDTO userDTO = userResponse.getResponseData();

        PelbetorResponse<ECGMeasureListDTO> measureResponse = pelbetorManagersProvider.getMeasurementsManager().getECGs(true);


        if (measureResponse.isSuccess()) {
            ECGMeasureListDTO measureDTOList = measureResponse.getResponseData();
            ECGDTO mRawMeasure = null;
            // Only index 0 is read. An empty list leaves mRawMeasure null, so the reply holds just
            // the user.
            if (measureDTOList.getMeasuresDTOs().size() > 0) {
                ECGMeasureDTO measureValueDTO = measureDTOList.getMeasuresDTOs().get(0);
                // Each reading passes through Math.round, which rounds halves upward: a heart rate
                // of 72.5 is stored as 73 and one of 72.4 as 72. The argument order follows the
                // ECGDTO constructor: rrMax, rrMin, heart rate, hrv, mood, br, graph, duration,
                // time. The measure is cast to MeasureDataECGDTO to read the graph, so any other
                // subtype would throw a ClassCastException.
                mRawMeasure = new ECGDTO(
                        Math.round(measureValueDTO.getMeasure().getRrMax()),
                        Math.round(measureValueDTO.getMeasure().getRrMin()),
                        Math.round(measureValueDTO.getMeasure().getHeartRate()),
                        Math.round(measureValueDTO.getMeasure().getHrv()),
                        Math.round(measureValueDTO.getMeasure().getMood()),
                        Math.round(measureValueDTO.getMeasure().getBr()),
                        ((MeasureDataECGDTO) measureValueDTO.getMeasure()).getGraph(),
                        Math.round(measureValueDTO.getMeasure().getDuration()),
                        measureValueDTO.getMeasurementAt().getDate().getTime());
            }
            if (mRawMeasure != null) {
                return UseCaseResponse.ok(new OkOutput(User.createFromDTO(userDTO), ECG.createFromDTO(mRawMeasure)));
            } else {
                return UseCaseResponse.ok(new OkOutput(User.createFromDTO(userDTO)));
            }
        } else {
            return UseCaseResponse.error(measureResponse.getErrorBody().getError());
        }
    }

    /**
     * Result of a successful run. ecg is null when the list was empty, and the no-argument
     * constructor leaves both ecg and user null.
     */
    public static class OkOutput {
        private User user;
        private ECG ecg;

        public OkOutput(User user) {
            this.user = user;
            this.ecg = null;
        }

        public OkOutput(User user, ECG rawData) {
            this.ecg = rawData;
            this.user = user;
        }

        public OkOutput() {
        }

        public ECG getECG() {
            return ecg;
        }

        public User getUser() {
            return user;
        }
    }
}
