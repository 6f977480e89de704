/*
 * Fetches the full list of blood measures of one kind (cholesterol, uric acid or glucose) and
 * converts the returned DTO into the matching domain list type. The requested type picks both the
 * manager call and the converter through two switches, which must stay in step: a new kind needs a
 * case in both, or it falls through to the glucose branches. A failure returns the error string
 * from the response's error body.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.measure_cases;

import android.content.Context;

import com.pelbetor.cordova.plugin.logic.domain_objects.measure.BloodMeasureList;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.BloodMeasureType;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.CholesterolList;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.GlucoseList;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.UricAcidList;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.ValueMeasureListDTO;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;

public class GetBloodMeasuresUseCase extends UseCase<BloodMeasureType, BloodMeasureList, String> {
    private final ManagersProvider pelbetorManagersProvider;

    public GetBloodMeasuresUseCase(Context context,
                                   ManagersProvider pelbetorManagersProvider) {
        super(context);
        this.pelbetorManagersProvider = pelbetorManagersProvider;
    }

    @Override
    protected UseCaseResponse<BloodMeasureList, String> executeUseCase(BloodMeasureType type) throws Exception {

        PelbetorResponse<ValueMeasureListDTO> measureResponse;

        // A null type throws a NullPointerException at this switch. Every manager call here passes
        // false, where GetLastBloodMeasureUseCase passes true to the same methods. Any value other
        // than CHOLESTEROL and URIC_ACID is fetched as glucose.
        switch (type) {
            case CHOLESTEROL:
                measureResponse = pelbetorManagersProvider.getMeasurementsManager().getCholesterols(false);
                break;
            case URIC_ACID:
                measureResponse = pelbetorManagersProvider.getMeasurementsManager().getUricAcids(false);
                break;
            case GLUCOSE:
            default:
                measureResponse = pelbetorManagersProvider.getMeasurementsManager().getGlucoses(false);
                break;
        }

        if (measureResponse.isSuccess()) {
            // Repeats the mapping of the first switch, so for example a URIC_ACID list fetched
            // with getUricAcids is converted by UricAcidList.
            switch (type) {
                case CHOLESTEROL:
                    return UseCaseResponse.ok(CholesterolList.createFromDTO(measureResponse.getResponseData()));
                case URIC_ACID:
                    return UseCaseResponse.ok(UricAcidList.createFromDTO(measureResponse.getResponseData()));
                case GLUCOSE:
                default:
                    return UseCaseResponse.ok(GlucoseList.createFromDTO(measureResponse.getResponseData()));
            }
        } else {
            return UseCaseResponse.error(measureResponse.getErrorBody().getError());
        }
    }
}
