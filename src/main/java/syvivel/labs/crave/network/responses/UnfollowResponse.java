package syvivel.labs.crave.network.responses;

import org.json.JSONObject;

/**
 * Reply to an unfollow: the unfollowed user under "user", read through getUser.
 */
public class UnfollowResponse extends ApiResponse {

    public UnfollowResponse(JSONObject json) {
        super(json);
    }
}
