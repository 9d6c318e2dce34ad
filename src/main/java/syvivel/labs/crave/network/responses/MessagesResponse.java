/*
 * Parses the messages array of a reply into JoinMessage objects and returns them from the
 * overridden getItems() of FeedResponse.
 */
package syvivel.labs.crave.network.responses;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syvivel.labs.crave.chat2.JoinMessage;
import syvivel.labs.crave.presenter.FeedResponse;

public class MessagesResponse extends FeedResponse {

    private List<JoinMessage> messages;

    public MessagesResponse(JSONObject json) {
        super(json);

        try {

            // Created before any lookup, so getItems() returns at least an empty list even when
            // parsing fails.
            messages = new ArrayList<>();

            JSONArray messagesArray = this.getJson().getJSONArray("messages");

            for (int i = 0; i < messagesArray.length(); i++) {
                JSONObject messageObject = messagesArray.getJSONObject(i);
                JoinMessage joinMessage = new JoinMessage(messageObject);

                if (joinMessage != null) {
                    messages.add(joinMessage);
                }


            }


        } catch (JSONException | IllegalArgumentException e) {
            // A missing array or a failing entry stops the loop; messages added before it are
            // kept. IllegalArgumentException is caught alongside JSONException.
            e.printStackTrace();
        }

    }

    @Override
    public List<JoinMessage> getItems() {
        return messages;
    }
}
