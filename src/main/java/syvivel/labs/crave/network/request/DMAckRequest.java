/*
 * Builds a method-code-2 request to dm/ack that sends a conversation id as convid; create passes
 * the id through with no null check.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class DMAckRequest extends RequestBuilder {

    @Override
    public String getTag() {
        return "DMAckRequest";
    }

    private DMAckRequest(String convId) {
        super(2, "https://api.server.example///dm/ack");
        addFormField("convid", convId);
    }

    public static DMAckRequest create(String convId) {
        return new DMAckRequest(convId);
    }
}
