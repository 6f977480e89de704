/*
 * Builds a result holding the user and at most one blood measure of the requested kind. It loads
 * the user's info first; if that call fails, the run ends before any measure is requested. It then
 * loads the measure list, and a failure there returns that response's error. Only the first entry
 * of the list is used. It is copied into a BloodMeasureDTO holding the value, the time and the
 * source path, then converted by the domain class matching the type. An empty list still succeeds,
 * returning the user with no measure.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.measure_cases;

import android.content.Context;

import com.pelbetor.cordova.plugin.logic.domain_objects.measure.BloodMeasure;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.BloodMeasureType;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Cholesterol;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Glucose;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.UricAcid;
import com.pelbetor.cordova.plugin.logic.domain_objects.user.User;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.BloodMeasureDTO;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.ValueMeasureDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.ValueMeasureListDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.users.UserDataDTO;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;

public class GetLastBloodMeasureUseCase extends UseCase<BloodMeasureType, GetLastBloodMeasureUseCase.OkOutput, String> {
    private final ManagersProvider pelbetorManagersProvider;

    public GetLastBloodMeasureUseCase(Context context,
                                      ManagersProvider pelbetorManagersProvider) {
        super(context);
        this.pelbetorManagersProvider = pelbetorManagersProvider;
    }

    @Override
    protected UseCaseResponse<OkOutput, String> executeUseCase(BloodMeasureType type) throws Exception {

        // User info is fetched before the measure, and its error is returned when it fails. Its data
        // is used in both successful outcomes.
        PelbetorResponse<UserDataDTO> userResponse = pelbetorManagersProvider.getUsersManager().getUserInfo();
        if (!userResponse.isSuccess()) {
            return UseCaseResponse.error(userResponse.getErrorBody().getError());
        }
        UserDataDTO userDTO = userResponse.getResponseData();

        PelbetorResponse<ValueMeasureListDTO> measureResponse;

        // Mirrors the fetch switch of GetBloodMeasuresUseCase but passes true. Any type besides
        // CHOLESTEROL and URIC_ACID falls through to glucose, and a null type throws a
        // NullPointerException.
        switch (type) {
            case CHOLESTEROL:
                measureResponse = pelbetorManagersProvider.getMeasurementsManager().getCholesterols(true);
                break;
            case URIC_ACID:
                measureResponse = pelbetorManagersProvider.getMeasurementsManager().getUricAcids(true);
                break;
            case GLUCOSE:
            default:
                measureResponse = pelbetorManagersProvider.getMeasurementsManager().getGlucoses(true);
                break;
        }

        if (measureResponse.isSuccess()) {
            ValueMeasureListDTO measureDTOList = measureResponse.getResponseData();
            BloodMeasureDTO mRawMeasure = null;
            // Entries after index 0 are ignored. With no entries mRawMeasure stays null, and the
            // reply carries only the user.
            if (measureDTOList.getMeasuresDTOs().size() > 0) {
                ValueMeasureDTO measureValueDTO = measureDTOList.getMeasuresDTOs().get(0);
                // The time argument is the result of getTime on the measurement date, and the
                // source argument is the source's path string.
                mRawMeasure = new BloodMeasureDTO(
                        measureValueDTO.getMeasure().getValue(),
                        measureValueDTO.getMeasurementAt().getDate().getTime(),
                        measureValueDTO.getSource().getPath()
                );
            }
            if (mRawMeasure != null) {
                BloodMeasure measure;
                // Must pick the same kind as the fetch switch above, so that a URIC_ACID request
                // builds a UricAcid from the uric acid list.
                switch (type) {
                    case CHOLESTEROL:
                        measure = Cholesterol.createFromDTO(mRawMeasure);
                        break;
                    case URIC_ACID:
                        measure = UricAcid.createFromDTO((mRawMeasure));
                        break;
                    case GLUCOSE:
                    default:
                        measure = Glucose.createFromDTO(mRawMeasure);
                        break;
                }
                return UseCaseResponse.ok(new OkOutput(User.createFromDTO(userDTO), measure));
            } else {
                return UseCaseResponse.ok(new OkOutput(User.createFromDTO(userDTO)));
            }
        } else {
            return UseCaseResponse.error(measureResponse.getErrorBody().getError());
        }
    }

    /**
     * Result of a successful run. bloodMeasure is null when the list was empty; the no-argument
     * constructor leaves both user and bloodMeasure null. getBloodMeasure can therefore return
     * null.
     */
    public static class OkOutput {
        private User user;
        private BloodMeasure bloodMeasure;

        public OkOutput(User user) {
            this.user = user;
            this.bloodMeasure = null;
        }

        public OkOutput(User user, BloodMeasure rawData) {
            this.user = user;
            this.bloodMeasure = rawData;
        }

        public OkOutput() {
        }

        public User getUser() {
            return user;
        }

        public BloodMeasure getBloodMeasure() {
            return bloodMeasure;
        }
    }
}
