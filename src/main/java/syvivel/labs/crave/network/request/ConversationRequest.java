/*
 * Builds the request for one direct-message conversation, sending the conversation id and
 * recipient as query parameters. create adds no checks, so null arguments pass straight to
 * addQueryParam.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class ConversationRequest extends RequestBuilder {
    private ConversationRequest(String convid, String recipient) {
        super(1, "https://backend.example///dm/conversation");
        addQueryParam("convid", convid);
        addQueryParam("recipients", recipient);
    }

    public static ConversationRequest create(String id, String recipient) {
        return new ConversationRequest(id, recipient);
    }
}
