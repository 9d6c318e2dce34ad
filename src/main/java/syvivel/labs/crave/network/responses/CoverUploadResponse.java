package syvivel.labs.crave.network.responses;

import org.json.JSONObject;

/**
 * Reply to a cover photo upload; read like a picture upload.
 */
public class CoverUploadResponse extends PictureUploadResponse {

    public CoverUploadResponse(JSONObject json) {
        super(json);
    }
}
