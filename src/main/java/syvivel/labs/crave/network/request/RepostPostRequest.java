/*
 * Builds a method-code-2 request to content/repost that sends a single cid; create returns null
 * when cid is null.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class RepostPostRequest extends RequestBuilder {
    @Override
    public String getTag() {
        return "RepostPostRequest";
    }

    public static RepostPostRequest create(String cid) {
        if (cid != null) {
            return new RepostPostRequest(cid);
        }
        return null;
    }

    private RepostPostRequest(String cid) {
        super(2, "https://api.server.example///content/repost");

        addFormField("cid", cid);
    }
}
