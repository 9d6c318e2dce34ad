/*
 * Adds follow suggestions to a follow reply: after FollowResponse has read the profile, the users
 * under follow_suggestions.data are collected in reply order.
 */
package syvivel.labs.crave.network.responses;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syvivel.labs.crave.entities.User;

public class FollowSuggestionsResponse extends FollowResponse {

    /**
     * Starts empty, so the getter never returns null.
     */
    private LinkedList<User> followSuggestions = new LinkedList<>();

    public FollowSuggestionsResponse(JSONObject json) {
        super(json);

        // This check runs even when the base response reports an error.
        if (getJson().has("follow_suggestions")) {
            try {
                // This local shadows the field, hence this.followSuggestions inside the loop.
                JSONObject followSuggestions = getJson().getJSONObject("follow_suggestions");
                JSONArray list = followSuggestions.getJSONArray("data");

                for (int i = 0; i < list.length(); i++) {
                    JSONObject jo = list.getJSONObject(i);
                    this.followSuggestions.add(new User(jo));
                }
            } catch (JSONException e) {
                // On a malformed entry, users parsed before it stay in the list.
                e.printStackTrace();
            }
        }
    }

    public LinkedList<User> getFollowSuggestions() {
        return followSuggestions;
    }
}
