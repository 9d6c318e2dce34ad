package syvivel.labs.crave.network.responses;

import org.json.JSONObject;

/**
 * Reply to an email login: the signed-in user under "user", read through getUser.
 */
public class ApiResponse2 extends ApiResponse {

    public ApiResponse2(JSONObject json) {
        super(json);
    }
}
