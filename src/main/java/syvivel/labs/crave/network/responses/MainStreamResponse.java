/*
 * Wraps the contents array of a main stream reply in a ContentList when the base response has no
 * error.
 */
package syvivel.labs.crave.network.responses;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import syvivel.labs.crave.entities.ContentList;

public class MainStreamResponse extends ApiResponse {

    private ContentList contents;

    public ContentList getContents() {
        return contents;
    }

    public MainStreamResponse(JSONObject json) {
        super(json);

        if (!hasError()) {
            try {

                // Absent contents leaves getContents() null without setting an error.
                if (super.getJson().has("contents")) {
                    contents = new ContentList(super.getJson().getJSONArray("contents"));
                }

            } catch (JSONException e) {
                Log.e("MainStreamResponse", "error:", e);
                // A contents value that is not an array becomes error 1004 with the parser
                // message.
                error = new ApiError(1004, e.getMessage());
            }
        }


    }
}
