/*
 * Builds a result holding the user and, when available, the first otoscopy. It loads the user's
 * info first, then requests the otoscope list with the flag true. A failed user call returns its
 * error before the otoscope list is requested; a failed otoscope call returns its own error.
 * Unlike the blood and ECG variants, the measure DTO taken from the list is used as it is rather
 * than copied into a new object, and only its timestamp is filled in before conversion.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.measure_cases;

import android.content.Context;

import com.pelbetor.cordova.plugin.logic.domain_objects.measure.OtoscopeData;
import com.pelbetor.cordova.plugin.logic.domain_objects.user.User;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.MeasureDataOtoscopeDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.OtoscopeMeasureDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.OtoscopeMeasureListDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.users.UserDataDTO;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;

public class GetLastOtoscopeUseCase extends UseCase<Void, GetLastOtoscopeUseCase.OkOutput, String> {

    private final ManagersProvider pelbetorManagersProvider;

    public GetLastOtoscopeUseCase(Context context,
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

        PelbetorResponse<OtoscopeMeasureListDTO> otoscopeResponse = pelbetorManagersProvider.getMeasurementsManager().getOtoscopes(true);


        if (otoscopeResponse.isSuccess()) {
            OtoscopeMeasureListDTO measureDTOList = otoscopeResponse.getResponseData();
            MeasureDataOtoscopeDTO mRawMeasure = null;
            // Entries after index 0 are ignored, and an empty list returns the user with no
            // otoscope data.
            if (measureDTOList.getMeasuresDTOs().size() > 0) {
                OtoscopeMeasureDTO measureValueDTO = measureDTOList.getMeasuresDTOs().get(0);
                // mRawMeasure is the same object the list entry holds, so the setTimestamp call on
                // the next line changes that entry too. The value set is getTime of the entry's
                // measurement date.
                mRawMeasure = measureValueDTO.getMeasure();
                mRawMeasure.setTimestamp(measureValueDTO.getMeasurementAt().getDate().getTime());
            }
            if (mRawMeasure != null) {
                return UseCaseResponse.ok(new OkOutput(User.createFromDTO(userDTO), OtoscopeData.createFromDTO(mRawMeasure)));
            } else {
                return UseCaseResponse.ok(new OkOutput(User.createFromDTO(userDTO)));
            }
        } else {
            return UseCaseResponse.error(otoscopeResponse.getErrorBody().getError());
        }
    }

    /**
     * Result of a successful run. otoscopeData is null when the list was empty, and the
     * no-argument constructor leaves both otoscopeData and user null.
     */
    public static class OkOutput {
        private User user;
        private OtoscopeData otoscopeData;

        public OkOutput(User user) {
            this.user = user;
            this.otoscopeData = null;
        }

        public OkOutput(User user, OtoscopeData rawData) {
            this.otoscopeData = rawData;
            this.user = user;
        }

        public OkOutput() {
        }

        public OtoscopeData getOtoscopeData() {
            return otoscopeData;
        }

        public User getUser() {
            return user;
        }
    }
}
