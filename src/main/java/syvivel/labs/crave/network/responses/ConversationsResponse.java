package syvivel.labs.crave.network.responses;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import syvivel.labs.crave.entities.Conversation;

public class ConversationsResponse extends ApiResponse {

    /**
     * Filled even for an error reply, so callers always get a list. A missing "conversations"
     * array leaves it empty.
     */
    private List<Conversation> conversations = new ArrayList<>();

    public List<Conversation> getConversations() {
        return conversations;
    }

    /**
     * True when the inbox has more pages after this one.
     */
    public boolean hasMore() {
        return getJson().optBoolean("has_more");
    }

    public ConversationsResponse(JSONObject json) {
        super(json);

        JSONArray array = getJson().optJSONArray("conversations");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject gives null for entries that are not objects; Conversation then
                // stays empty.
                conversations.add(new Conversation(array.optJSONObject(i)));
            }
        }
    }
}
