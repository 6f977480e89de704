/*
 * Fetches the session user from the users manager and, when the user has a profile image, caches
 * it to "<id>.jpg" in the app files directory. It returns a User built from the DTO plus the
 * decoded image bytes. A PelbetorIllegalStateException raised along the way is rethrown as
 * PelbetorUnauthorizedException, so callers see a missing or invalid session as an authorization
 * failure.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.session_cases;

import android.content.Context;
import android.util.Log;

import com.pelbetor.cordova.plugin.logic.cipher.Base64NoWrap;
import com.pelbetor.cordova.plugin.logic.domain_objects.user.User;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorIllegalStateException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorUnauthorizedException;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.rest.dto.users.UserDataDTO;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;
import com.pelbetor.cordova.plugin.logic.utils.FileUtils;

import java.io.File;

public class GetSessionUserUseCase extends UseCase<Void, GetSessionUserUseCase.OkOutput, Void> {

    private ManagersProvider pelbetorManagersProvider;

    public GetSessionUserUseCase(Context context, ManagersProvider managersProvider){
        super(context);
        pelbetorManagersProvider = managersProvider;
    }

    @Override
    protected UseCaseResponse<GetSessionUserUseCase.OkOutput, Void> executeUseCase(Void values) throws Exception {
        Log.i("GetSessionUserUseCase", "executeUseCase: " + values);
        try {
            UserDataDTO userDataDTO = (UserDataDTO) pelbetorManagersProvider.getUsersManager().getUser().getResponseData();
            byte[] profileImage = null;
            // The cache file name is built from this DTO's id, so each user has a separate cached
            // image.
            File fileSource = new File(getContext().getFilesDir(), userDataDTO.getId() + ".jpg");

            // Without a profile image, profileImage stays null and any previously cached file for
            // this id is left untouched.
            if (userDataDTO.getProfileImage() != null) {
                String uuid = userDataDTO.getProfileImage().getBinaries();
                profileImage = Base64NoWrap.decode(uuid);
                // saveFile decodes the Base64 string, so the file and the User both get the
                // decoded bytes.
                FileUtils.saveFile(fileSource.getAbsolutePath(), uuid);
            }
            return UseCaseResponse.ok(new OkOutput(User.createFromDTO(userDataDTO, profileImage)));
        } catch (PelbetorIllegalStateException e) {
            // The new exception carries code 0 and a fixed message; the original exception is not
            // chained to it.
            throw new PelbetorUnauthorizedException(0L, "No autorizado");
        }
    }

    public static class OkOutput {

        private User user;

        public OkOutput(User user){
            this.user = user;
        }

        public User getUser() {
            return user;
        }
    }

}
