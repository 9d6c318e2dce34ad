/*
 * Extracts the id of published media from a reply whose base response has no error.
 */
package syvivel.labs.crave.network.responses;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishMediaResponse extends ApiResponse {

    private String id;

    public String getId() {
        return id;
    }

    public PublishMediaResponse(JSONObject json) {
        super(json);

        if (!hasError()) {
            try {
                // The id is required: without it error becomes 1004 with the parser message and
                // getId() returns null.
                id = super.getJson().getString("id");
            } catch (JSONException e) {
                Log.e("PublishMediaResponse", "error:", e);
                error = new ApiError(1004, e.getMessage());
            }
        }
    }
}
