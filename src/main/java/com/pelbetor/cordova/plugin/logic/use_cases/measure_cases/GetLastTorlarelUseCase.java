/*
 * Loads the user through getUserInfo, then the Torlarel measurement list, and turns the first
 * record into a TorlarelDTO. That DTO is then converted to TorlarelData. Only three fields are
 * carried over: the measure's external id, the measurement date in epoch milliseconds and the
 * source path. A failed user lookup ends the run before the Torlarel request is made. A successful
 * fetch with an empty list still succeeds and returns the user alone.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.measure_cases;

import android.content.Context;

import com.pelbetor.cordova.plugin.logic.domain_objects.measure.TorlarelData;
import com.pelbetor.cordova.plugin.logic.domain_objects.user.User;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.TorlarelDTO;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.TorlarelMeasureDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.TorlarelMeasureListDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.users.UserDataDTO;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;

/**
 * Returns the user together with the latest Torlarel record. If the list fetch fails, the error
 * text from the response's error body becomes the error output.
 */
public class GetLastTorlarelUseCase extends UseCase<Void, GetLastTorlarelUseCase.OkOutput, String> {
    /**
     * Supplies both the users manager and the measurements manager for each run.
     */
    private final ManagersProvider pelbetorManagersProvider;

    public GetLastTorlarelUseCase(Context context, ManagersProvider pelbetorManagersProvider)
    {
        super(context);
        this.pelbetorManagersProvider = pelbetorManagersProvider;
    }

    @Override
    protected UseCaseResponse<OkOutput, String> executeUseCase(Void request) throws Exception
    {
        // The user is loaded first; its failure returns that error without requesting the Torlarel
        // list.
        PelbetorResponse<UserDataDTO> userResponse = pelbetorManagersProvider.getUsersManager().getUserInfo();
        if (!userResponse.isSuccess()) {
            return UseCaseResponse.error(userResponse.getErrorBody().getError());
        }
        UserDataDTO userDataDTO = userResponse.getResponseData();

        // The list fetch that decides between the success and error branches.
        PelbetorResponse<TorlarelMeasureListDTO> torlarelListResponse = pelbetorManagersProvider.getMeasurementsManager().getTorlarel(true);

        if(torlarelListResponse.isSuccess())
        {
            TorlarelMeasureListDTO torlarelMeasureListDTO = torlarelListResponse.getResponseData();
            TorlarelDTO lastTorlarel = null;
            // An empty list leaves lastTorlarel null, giving the user-only output.
            if(torlarelMeasureListDTO.getMeasuresDTOs().size() > 0)
            {
                // Element 0 is the record reported, so the manager's list order decides which
                // record that is.
                TorlarelMeasureDTO torlarelMeasureDTO = torlarelMeasureListDTO.getMeasuresDTOs().get(0);
                // The only measure field copied is the external id; the timestamp comes from
                // measurementAt rather than from the measure itself.
                lastTorlarel = new TorlarelDTO(
                        torlarelMeasureDTO.getMeasure().getExternalId(),
                        torlarelMeasureDTO.getMeasurementAt().getDate().getTime(),
                        torlarelMeasureDTO.getSource().getPath());
            }

            if(lastTorlarel == null)
                return UseCaseResponse.ok(new OkOutput(User.createFromDTO(userDataDTO)));
            return UseCaseResponse.ok(new OkOutput(User.createFromDTO(userDataDTO), TorlarelData.createFromDTO(lastTorlarel)));
        }

        return UseCaseResponse.error(torlarelListResponse.getErrorBody().getError());
    }

    /**
     * getTorlarel returns null when the list was empty. The no-argument constructor leaves both
     * fields null.
     */
    public static class OkOutput
    {
        private User user;
        private TorlarelData torlarelData;

        public OkOutput(User user)
        {
            this.user = user;
            this.torlarelData = null;
        }

        public OkOutput(User user, TorlarelData torlarelData)
        {
            this.torlarelData = torlarelData;
            this.user = user;
        }

        public OkOutput() {}

        public TorlarelData getTorlarel()
        {
            return torlarelData;
        }

        public User getUser()
        {
            return user;
        }
    }
}
