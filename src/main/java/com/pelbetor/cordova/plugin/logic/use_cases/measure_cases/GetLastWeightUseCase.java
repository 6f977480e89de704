/*
 * Returns the user together with the first weight record, built through WeightDTO.create and
 * converted to a Weight. The user is loaded with getUser, and its failure ends the run before the
 * weight request. Most body-composition fields are passed through unchanged. The two integer
 * fields are truncated, and each becomes 0 when missing. An empty list yields the user alone, and
 * a failed fetch returns the error text from its error body.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.measure_cases;

import android.content.Context;

import com.pelbetor.cordova.plugin.logic.domain_objects.measure.Weight;
import com.pelbetor.cordova.plugin.logic.domain_objects.user.User;
import com.pelbetor.cordova.plugin.logic.iweight.models.WeightDTO;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.WeightMeasureDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.WeightMeasureListDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.users.UserDataDTO;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;

/**
 * Takes no input, yields OkOutput on success and the error text as a String on failure.
 */
public class GetLastWeightUseCase extends UseCase<Void, GetLastWeightUseCase.OkOutput,String> {
    private final ManagersProvider pelbetorManagersProvider;

    public GetLastWeightUseCase(Context context, ManagersProvider pelbetorManagersProvider)
    {
        super(context);
        this.pelbetorManagersProvider = pelbetorManagersProvider;
    }

    @Override
    protected UseCaseResponse<OkOutput, String> executeUseCase(Void request) throws Exception
    {
        // The user lookup runs first, and its error short-circuits the weight request.
        PelbetorResponse<UserDataDTO> userResponse = pelbetorManagersProvider.getUsersManager().getUser();
        if (!userResponse.isSuccess()) {
            return UseCaseResponse.error(userResponse.getErrorBody().getError());
        }
        UserDataDTO userDataDTO = userResponse.getResponseData();

        PelbetorResponse<WeightMeasureListDTO> weightMeasureListResponse = pelbetorManagersProvider.getMeasurementsManager().getWeights(true);

        if(weightMeasureListResponse.isSuccess())
        {
            WeightMeasureListDTO weightMeasureListDTO = weightMeasureListResponse.getResponseData();
            WeightDTO lastWeight = null;
            // An empty list leaves lastWeight null and leads to the user-only success.
            if(weightMeasureListDTO.getMeasuresDTOs().size() > 0)
            {
                // Element 0 is the record used, so the manager's list order decides which weighing
                // is reported.
                WeightMeasureDTO weightMeasureDTO = weightMeasureListDTO.getMeasuresDTOs().get(0);
                // Arguments follow WeightDTO.create's order. For uvi and body age, intValue()
                // truncates before Math.round sees the value: 5.7 becomes 5, and the round of an
                // int changes nothing. A null for either becomes 0. The other fields pass through
                // as they are.
                lastWeight = WeightDTO.create(
                        weightMeasureDTO.getMeasure().getWeight(),
                        weightMeasureDTO.getMeasure().getBmi(),
                        weightMeasureDTO.getMeasure().getBfr(),
                        weightMeasureDTO.getMeasure().getSfr(),
                        weightMeasureDTO.getMeasure().getUvi() != null ? Math.round(weightMeasureDTO.getMeasure().getUvi().intValue()) : 0,
                        weightMeasureDTO.getMeasure().getRom(),
                        weightMeasureDTO.getMeasure().getBmr(),
                        weightMeasureDTO.getMeasure().getBm(),
                        weightMeasureDTO.getMeasure().getVwc(),
                        weightMeasureDTO.getMeasure().getBodyAge() != null ? Math.round(weightMeasureDTO.getMeasure().getBodyAge().intValue()) : 0,
                        weightMeasureDTO.getMeasure().getPp(),
                        weightMeasureDTO.getMeasurementAt().getDate().getTime(),
                        weightMeasureDTO.getSource().getPath());
            }

            if(lastWeight != null)
                return UseCaseResponse.ok(new OkOutput(User.createFromDTO(userDataDTO), Weight.createFromDTO(lastWeight)));

            return UseCaseResponse.ok(new OkOutput(User.createFromDTO(userDataDTO)));
        }

        // Reached only when the weight fetch failed.
        return UseCaseResponse.error(weightMeasureListResponse.getErrorBody().getError());
    }

    /**
     * Success payload. weight is null when the list was empty, and the no-argument constructor
     * leaves both fields null.
     */
    public static class OkOutput
    {
        private User user;
        private Weight weight;

        public OkOutput(User user)
        {
            this.user = user;
            this.weight = null;
        }

        public OkOutput(User user, Weight weight)
        {
            this.user = user;
            this.weight = weight;
        }

        public OkOutput() {}

        public User getUser()
        {
            return user;
        }
        public Weight getWeight()
        {
            return weight;
        }
    }
}
