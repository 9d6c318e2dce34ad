/*
 * Base for feed replies: keeps ApiResponse's parsing and adds a JoinMessage list that each
 * subclass extracts from the JSON.
 */
package syvivel.labs.crave.presenter;

import java.util.List;

import org.json.JSONObject;

import syvivel.labs.crave.chat2.JoinMessage;
import syvivel.labs.crave.network.responses.ApiResponse;

public abstract class FeedResponse extends ApiResponse {
    public FeedResponse(JSONObject json) {
        super(json);
    }

    public abstract List<JoinMessage> getItems();
}
