/*
 * Asks the measurements manager for the server's time and returns it as a Date. Unlike the list
 * getters, the manager already yields the final value, so a successful response is passed through
 * with no conversion. A failed response becomes an error result carrying the error string from its
 * error body.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.measure_cases;

import android.content.Context;

import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;

import java.util.Date;

public class GetServerTimeUseCase extends UseCase<Void, Date, String> {


    private final ManagersProvider pelbetorManagersProvider;


    public GetServerTimeUseCase(Context context, ManagersProvider pelbetorManagersProvider) {
        super(context);
        this.pelbetorManagersProvider = pelbetorManagersProvider;
    }

    @Override
    protected UseCaseResponse<Date, String> executeUseCase(Void unused) throws Exception {
        PelbetorResponse<Date> response = pelbetorManagersProvider.getMeasurementsManager().getServerTime();
        if (response.isSuccess()){
            return UseCaseResponse.ok(response.getResponseData());
        }

        return UseCaseResponse.error(response.getErrorBody().getError());
    }
}
