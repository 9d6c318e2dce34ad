/*
 * Builds a method-code-2 request to profile/update_picture that attaches one image file as img;
 * create returns null when no file is given, so the constructor never receives null.
 */
package syvivel.labs.crave.network.request;

import java.io.File;
import syvivel.labs.crave.network.RequestBuilder;

public class UpdateProfilePictureRequest extends RequestBuilder {

    @Override
    public String getTag() {
        return "UpdateProfilePictureRequest";
    }

    public static UpdateProfilePictureRequest create(File img) {
        if (img != null) {
            return new UpdateProfilePictureRequest(img);
        }
        return null;
    }

    private UpdateProfilePictureRequest(File img) {
        super(2, "https://api.server.example///profile/update_picture");

        withFile("img", img);
    }
}
