package syvivel.labs.crave.network.responses;

import org.json.JSONObject;

/**
 * Reply to an image upload: the stored image's address under "url".
 */
public class PictureUploadResponse extends ApiResponse {

    public PictureUploadResponse(JSONObject json) {
        super(json);
    }

    public String getUrl() {
        return getJson().optString("url", null);
    }
}
