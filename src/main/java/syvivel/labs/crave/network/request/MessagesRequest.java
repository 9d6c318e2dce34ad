/*
 * Builds the paged request for direct messages, identified by a conversation id and recipients.
 */
package syvivel.labs.crave.network.request;

import android.text.TextUtils;

import syvivel.labs.crave.network.RequestBuilder;

public class MessagesRequest extends RequestBuilder {
    public MessagesRequest(String convid, String recipient, String next) {
        super(1, "https://backend.example///dm/messages");
        // An empty conversation id or next cursor is left out, but recipients is always added. A
        // call with only a recipient therefore still yields a request carrying "recipients".
        if (!TextUtils.isEmpty(convid)) {
            addQueryParam("convid", convid);
        }
        addQueryParam("recipients", recipient);
        if (!TextUtils.isEmpty(next)) {
            addQueryParam("next", next);
        }
    }

    public static MessagesRequest create(String id, String recipient, String next) {
        return new MessagesRequest(id, recipient, next);
    }
}
