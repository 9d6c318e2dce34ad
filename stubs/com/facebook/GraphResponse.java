// Stand-in for the Facebook SDK's GraphResponse (the Graph API can't be had here).
package com.facebook;

import org.json.JSONObject;

/**
 * The answer to a GraphRequest.
 */
public class GraphResponse {
    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
