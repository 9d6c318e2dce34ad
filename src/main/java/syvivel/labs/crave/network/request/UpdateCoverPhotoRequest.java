/*
 * Builds a method-code-2 request to updatecoverphoto that attaches an image file under the part
 * name img.
 */
package syvivel.labs.crave.network.request;

import java.io.File;
import syvivel.labs.crave.network.RequestBuilder;

public class UpdateCoverPhotoRequest extends RequestBuilder {

    @Override
    public String getTag() {
        return "UpdateCoverPhotoRequest";
    }

    public static UpdateCoverPhotoRequest create(File img) {
        // A null file gives null, so the constructor always has a file to attach.
        if (img != null) {
            return new UpdateCoverPhotoRequest(img);
        }
        return null;
    }

    private UpdateCoverPhotoRequest(File img) {
        super(2, "https://api.server.example///updatecoverphoto");

        withFile("img", img);
    }
}
