/*
 * Turns the "conversations" array of a reply into one Conversation, parsing whether or not the
 * base response carries an error.
 */
package syvivel.labs.crave.network.responses;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syvivel.labs.crave.entities.Conversation;

public class ConversationResponse extends ApiResponse {

    private Conversation conversation;

    public ConversationResponse(JSONObject json) {
        super(json);

        try {
            JSONArray conversations = this.getJson().getJSONArray("conversations");
            // Each element overwrites the field, so only the last one is kept; an empty array
            // leaves it null.
            for (int i = 0; i < conversations.length(); i++) {
                JSONObject conversationObject = conversations.getJSONObject(i);
                conversation = new Conversation(conversationObject);
            }
        } catch (JSONException e) {
            // A missing array is only printed, and getConversation() then returns null.
            e.printStackTrace();
        }
    }

    public Conversation getConversation() {
        return conversation;
    }
}
