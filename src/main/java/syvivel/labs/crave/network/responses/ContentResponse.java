package syvivel.labs.crave.network.responses;

import org.json.JSONObject;

/**
 * Reply to an action on a content item. Its "response" object holds the updated item as the first
 * element of "contents".
 */
public class ContentResponse extends ApiResponse {

    public ContentResponse(JSONObject json) {
        super(json);
    }

    public JSONObject getContent() {
        return getData();
    }

    public JSONObject getResponseObject() {
        return getData();
    }
}
