/*
 * Fetches the configuration through the configuration manager and turns its array of medical
 * device names into a list of MedicalDeviceType values, kept in the same order, by looking up each
 * name with findByPath. A successful fetch always yields an OkOutput, even when the configuration
 * has no device names; in that case the list is empty. A failed fetch yields the error string
 * taken from the response's error body. The use case takes no input, so its request type is Void.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.configuration;

import android.content.Context;
import android.util.Log;

import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.rest.dto.configuration.ConfigurationDTO;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;
import com.pelbetor.cordova.plugin.measurement.children.drawer_menu.types.MedicalDeviceType;

import java.util.ArrayList;

public class GetConfigurationDevicesUseCase extends UseCase<Void, GetConfigurationDevicesUseCase.OkOutput, String> {
    /**
     * The configuration manager is obtained from this provider on every execution.
     */
    private ManagersProvider pelbetorManagersProvider;

    public GetConfigurationDevicesUseCase(
            Context context,
            ManagersProvider pelbetorManagersProvider
    ) {
        super(context);
        this.pelbetorManagersProvider = pelbetorManagersProvider;
    }

    @Override
    protected UseCaseResponse<OkOutput, String> executeUseCase(Void requestValues) throws Exception {
        Log.i("GetConfigurationUseCase", "executeUseCase: " + requestValues);
        PelbetorResponse<ConfigurationDTO> configurationResponse = pelbetorManagersProvider.getConfigurationManager().getConfiguration();

        if (configurationResponse.isSuccess()) {
            ArrayList<MedicalDeviceType> devices = new ArrayList<>();
            // A null device array is treated like an empty one, so the caller gets an empty list
            // rather than an error.
            if (configurationResponse.getResponseData().getMedicalDevices() != null) {
                String[] names = configurationResponse.getResponseData().getMedicalDevices();
                for (String name : names) {
                    // One entry is added per name, duplicates included, so the list always has as
                    // many elements as the array.
                    devices.add(MedicalDeviceType.findByPath(name));
                }
            }

            return UseCaseResponse.ok(new OkOutput(devices));
        } else {
            return UseCaseResponse.error(configurationResponse.getErrorBody().getError());
        }
    }

    /**
     * Wraps the converted list that is returned on success.
     */
    public static class OkOutput {
        private ArrayList<MedicalDeviceType> devices;

        public OkOutput(ArrayList<MedicalDeviceType> devices) {
            this.devices = devices;
        }

        public ArrayList<MedicalDeviceType> getDevices() {
            return devices;
        }
    }
}
