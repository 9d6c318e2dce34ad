package syvivel.labs.crave.network.responses;

import org.json.JSONObject;

/**
 * Reply to a profile update: the updated user under "user", read through getUser.
 */
public class ProfileUpdateResponse extends ApiResponse {

    public ProfileUpdateResponse(JSONObject json) {
        super(json);
    }
}
