package syvivel.labs.crave.network.responses;

import org.json.JSONObject;

/**
 * Reply to the configuration request. Its settings are read by ConfigResponse from the stored
 * copy; here only the error and the current user under "user" are used.
 */
public class ServerConfigResponse extends ApiResponse {

    public ServerConfigResponse(JSONObject json) {
        super(json);
    }
}
