package syvivel.labs.crave.network.responses;

import org.json.JSONObject;

public class SignUpResponse extends ApiResponse {

    public SignUpResponse(JSONObject json) {
        super(json);
    }

    /**
     * The new account's session token, from "token"; null when the reply has none.
     */
    public String getToken() {
        return getJson().optString("token", null);
    }
}
