/*
 * Uploads one blood measurement together with its BloodMeasureType and the serial number of the
 * connected health monitor, if there is one. The caller packs both values into the nested Input.
 * executeUseCase first reads the device id from the health monitor manager, then passes the
 * measurement's DTO, the type and that id to the measurements manager. It maps the response to an
 * empty ok result or to the error string from its error body.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.measure_cases;

import android.content.Context;

import com.pelbetor.cordova.plugin.logic.domain_objects.measure.BloodMeasure;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.BloodMeasureType;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.ValueMeasureDTO;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;

public class SetBloodMeasureUseCase extends UseCase<SetBloodMeasureUseCase.Input, Void, String> {
    private final ManagersProvider pelbetorManagersProvider;

    public SetBloodMeasureUseCase(Context context, ManagersProvider pelbetorManagersProvider) {
        super(context);
        this.pelbetorManagersProvider = pelbetorManagersProvider;
    }

    @Override
    protected UseCaseResponse<Void, String> executeUseCase(Input input) throws Exception {

        // Stays null when no device info is available, and null is then handed to addMeasure as
        // the serial number.
        String serialNumberDevice = null;
        if(pelbetorManagersProvider.getHealthMonitorManager().getDeviceInfo() != null){
            serialNumberDevice = pelbetorManagersProvider.getHealthMonitorManager().getDeviceInfo().getDeviceId();
        }

        PelbetorResponse<ValueMeasureDTO> response = pelbetorManagersProvider.getMeasurementsManager().addMeasure(input.bloodMeasure.getBloodMeasureDTO(), input.bloodMeasureType,serialNumberDevice);

        if (response.isSuccess()){
            return UseCaseResponse.ok();
        }

        return UseCaseResponse.error(response.getErrorBody().getError());
    }


    /**
     * Bundles the measurement and its type, because the use case accepts a single input object;
     * the outer class reads the private fields directly.
     */
    public static class Input {
        private BloodMeasure bloodMeasure;
        private BloodMeasureType bloodMeasureType;

        public Input(BloodMeasure bloodMeasure, BloodMeasureType bloodMeasureType) {
            this.bloodMeasure = bloodMeasure;
            this.bloodMeasureType = bloodMeasureType;
        }
    }
}
