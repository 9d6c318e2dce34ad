/*
 * Reads chat credentials from the nested "response" object of a reply, but only when the base
 * ApiResponse reports no error; of the values parsed, only the token has a getter.
 */
package syvivel.labs.crave.network.responses;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatCredentialsResponse extends ApiResponse {
    private String userId;
    private String fullName;
    private String token;
    private String payload;

    public ChatCredentialsResponse(JSONObject json) {
        super(json);

        if (!hasError()) {
            try {
                JSONObject response = json.getJSONObject("response");
                userId = response.getString("userid");
                fullName = response.getString("fullname");
                token = response.getString("token");

                // The payload is optional; without it the field stays null.
                if (response.has("payload"))
                    payload = response.getString("payload");
            } catch (JSONException e) {
                // A missing required key is only logged: error is left as is, and fields read
                // before the failure keep their values.
                Log.e("ChatCredentialsResponse", "Error: ", e);
            }
        }
    }

    public String getToken() {
        return token;
    }

}
