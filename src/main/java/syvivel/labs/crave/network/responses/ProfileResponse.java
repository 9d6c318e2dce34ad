/*
 * Reads a user profile from a reply when the base response has no error; the profile key is
 * optional and its absence is not an error.
 */
package syvivel.labs.crave.network.responses;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import syvivel.labs.crave.entities.User;

public class ProfileResponse extends ApiResponse {
    private User profile;

    public User getProfile() {
        return profile;
    }

    public ProfileResponse(JSONObject json) {
        super(json);

        if (!hasError()) {
            if (super.getJson().has("profile")) {
                try {
                    // The User is built first, so the debug log below runs only after a successful
                    // parse.
                    profile = new User(super.getJson().getJSONObject("profile"));
                    Log.d("iaptest", "ProfileResponse: " + super.getJson().getJSONObject("profile"));
                } catch (JSONException e) {
                    Log.e("ProfileResponse", "error:", e);
                    // Parse failures are recorded as error 1004 with the parser message, leaving
                    // profile null.
                    error = new ApiError(1004, e.getMessage());
                }
            }
        }
    }
}
