/*
 * Parses the "content" object of a successful reply into a StreamEntity; an error status or a
 * missing key leaves nothing parsed.
 */
package syvivel.labs.crave.network.responses;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import syvivel.labs.crave.entities.StreamEntity;

public class BroadcastStopResponse extends ApiResponse {

    private StreamEntity content;

    /**
     * The finished live content, from "content". Null when the reply has none.
     */
    public StreamEntity getContent() {
        return content;
    }

    public BroadcastStopResponse(JSONObject json) {
        super(json);

        if (!hasError() && super.getJson().has("content")) {
            try {
                StreamEntity entity = new StreamEntity();
                entity.parse(super.getJson().getJSONObject("content"));
                // Set only after parse finishes, so a JSONException leaves content null and turns
                // the reply into an error with code 1004 and the exception's message.
                content = entity;
            } catch (JSONException e) {
                Log.e("BroadcastStopResponse", "error:", e);
                error = new ApiError(1004, e.getMessage());
            }
        }
    }
}
