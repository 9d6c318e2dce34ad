package syvivel.labs.crave.network.responses;

import org.json.JSONObject;

/**
 * Reply to a Facebook sign-in, which signs up a new user at the same time; read like
 * FacebookLoginResponse.
 */
public class FacebookSignupResponse extends FacebookLoginResponse {

    public FacebookSignupResponse(JSONObject json) {
        super(json);
    }
}
