/*
 * Builds an AppConfig session from a Facebook login reply when the base response has no error.
 */
package syvivel.labs.crave.network.responses;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import syvivel.labs.crave.AppConfig;

public class FacebookLoginResponse extends ApiResponse {

    private AppConfig session;

    public AppConfig getSession() {
        return session;
    }

    public FacebookLoginResponse(JSONObject json) {
        super(json);

        if (!hasError()) {
            try {
                // AppConfig receives the whole reply, not a nested object.
                session = new AppConfig(super.getJson());

            } catch (JSONException e) {
                Log.e("FacebookLoginResponse", "error:", e);
                // A parse failure is stored as this response's error, code 1004 with the exception
                // message, instead of being dropped.
                error = new ApiError(1004, e.getMessage());
            }
        }

    }
}
