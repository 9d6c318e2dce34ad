/*
 * Reads the updated user profile from a follow reply; FollowSuggestionsResponse extends it to add
 * a suggestion list.
 */
package syvivel.labs.crave.network.responses;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import syvivel.labs.crave.entities.User;

public class FollowResponse extends ApiResponse {
    private User profile;

    public User getProfile() {
        return profile;
    }

    public FollowResponse(JSONObject json) {
        super(json);

        if (!hasError()) {
            // The profile key is optional: when it is absent, getProfile() returns null and no
            // error is recorded.
            if (super.getJson().has("profile")) {
                try {
                    profile = new User(super.getJson().getJSONObject("profile"));
                } catch (JSONException e) {
                    Log.e("FollowResponse", "error:", e);
                    // A malformed profile sets error to code 1004 with the parser message and
                    // leaves profile null.
                    error = new ApiError(1004, e.getMessage());
                }
            }
        }
    }


}
