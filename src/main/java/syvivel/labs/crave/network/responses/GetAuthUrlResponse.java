/*
 * Pulls the auth_url string out of a reply.
 */
package syvivel.labs.crave.network.responses;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAuthUrlResponse extends ApiResponse {

    private String authUrl;

    public GetAuthUrlResponse(JSONObject json){
        super(json);
        try {
            // Read without checking hasError(); a missing key is only logged and leaves authUrl
            // null.
            authUrl = getJson().getString("auth_url");
        } catch (JSONException e) {
            Log.e("GetAuthUrlResponse", "Error: " + e);
        }
    }

    public String getAuthUrl(){
        return authUrl;
    }
}
