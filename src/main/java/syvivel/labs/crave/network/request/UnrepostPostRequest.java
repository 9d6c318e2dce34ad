/*
 * Builds a method-code-2 request to content/unrepost with a single cid field, the same payload as
 * the repost request; a null cid gives null.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class UnrepostPostRequest extends RequestBuilder {
    @Override
    public String getTag() {
        return "UnrepostPostRequest";
    }

    public static UnrepostPostRequest create(String cid) {
        if (cid != null) {
            return new UnrepostPostRequest(cid);
        }
        return null;
    }

    private UnrepostPostRequest(String cid) {
        super(2, "https://api.server.example///content/unrepost");

        addFormField("cid", cid);
    }
}
