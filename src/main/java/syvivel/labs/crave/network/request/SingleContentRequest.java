/*
 * Builds a method-code-1 request for one content item, with the cid put into the URL path and
 * keep-alive set by create.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class SingleContentRequest extends RequestBuilder {
    @Override
    public String getTag() {
        return "SingleContentRequest";
    }

    public static SingleContentRequest create(String cid) {
        SingleContentRequest request = null;
        // A null cid yields null, so replace never gets a null argument.
        if (cid != null) {
            request = new SingleContentRequest(cid);
            request.setKeepAlive(true);
        }
        return request;
    }

    private SingleContentRequest(String cid) {
        super(1, "https://api.server.example///content/{cid}".replace("{cid}", cid));
    }
}
