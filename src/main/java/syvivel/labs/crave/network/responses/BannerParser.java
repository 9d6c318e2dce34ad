/*
 * Reads the "banner" object of a successful reply into a StreamEntity; an error status or a
 * missing key skips parsing.
 */
package syvivel.labs.crave.network.responses;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import syvivel.labs.crave.entities.StreamEntity;

public class BannerParser extends ApiResponse {

    private StreamEntity result;

    /**
     * Null when the reply is an error, has no "banner" object, or it cannot be parsed.
     */
    public StreamEntity getResult() {
        return result;
    }

    public BannerParser(JSONObject json) {
        super(json);

        if (!hasError() && super.getJson().has("banner")) {
            try {
                StreamEntity entity = new StreamEntity();
                entity.parse(super.getJson().getJSONObject("banner"));
                // Assigned only after parse returns, so a JSONException leaves the result null and
                // marks the reply as an error with code 1004.
                result = entity;
            } catch (JSONException e) {
                Log.e("BannerParser", "error:", e);
                error = new ApiError(1004, e.getMessage());
            }
        }
    }
}
