/*
 * Loads the current user's profile image from the app's private files directory, where it is
 * cached as "<userId>.jpg", and returns its bytes without any network call. The file name follows
 * the same pattern that GetSessionUserUseCase uses when it writes the image from the user DTO's
 * id.
 */
package com.pelbetor.cordova.plugin.logic.use_cases.session_cases;

import android.content.Context;
import android.util.Log;

import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCase;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;

import java.io.File;

public class GetCachedUserImageUseCase extends UseCase<Void, GetCachedUserImageUseCase.OkOutput, Void> {

    private ManagersProvider pelbetorManagersProvider;

    public GetCachedUserImageUseCase(Context context, ManagersProvider managersProvider){
        super(context);
        pelbetorManagersProvider = managersProvider;
    }

    @Override
    protected UseCaseResponse<GetCachedUserImageUseCase.OkOutput, Void> executeUseCase(Void values) throws Exception {
        Log.i("GetUserImageUseCase", "executeUseCase: " + values);

        File fileSource = new File(getContext().getFilesDir(), pelbetorManagersProvider.getUsersManager().getUserId() + ".jpg");
        byte[] profileImage = null;

        // A missing file is not an error: the result is still ok, with a null image.
        if (fileSource.exists()) {
            // A read failure throws from executeUseCase rather than returning an error response.
            profileImage = org.apache.commons.io.FileUtils.readFileToByteArray(fileSource);
        }

        return UseCaseResponse.ok(new OkOutput(profileImage));
    }

    public static class OkOutput {

        private byte[] image;

        public OkOutput(byte[] image){
            this.image = image;
        }

        public byte[] getImage() {
            return image;
        }
    }

}
