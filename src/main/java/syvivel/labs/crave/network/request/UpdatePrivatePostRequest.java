/*
 * Builds a method-code-2 request to content/private that sets a content item's private flag.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class UpdatePrivatePostRequest extends RequestBuilder {
    @Override
    public String getTag() {
        return "UpdatePrivatePostRequest";
    }

    public static UpdatePrivatePostRequest create(String cid, boolean isPrivate) {
        if (cid != null) {
            return new UpdatePrivatePostRequest(cid, isPrivate);
        }
        return null;
    }

    private UpdatePrivatePostRequest(String cid, boolean isPrivate) {
        super(2, "https://api.server.example///content/private");

        addFormField("cid", cid);
        // The flag is sent as "1" for private and "0" otherwise; create returns null only for a
        // null cid.
        addFormField("private", isPrivate ? "1" : "0");
    }
}
