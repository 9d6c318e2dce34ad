/*
 * Builds the request that likes a content item by posting its id as "cid". create returns null for
 * a null id.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class LikePostRequest extends RequestBuilder {
    private LikePostRequest(String cid) {
        super(2, "https://backend.example///content/like");
        addFormField("cid", cid);
        // The timestamp field is always the literal "1", whatever the time is.
        addFormField("timestamp", "1");
    }

    public static LikePostRequest create(String cid) {
        if (cid != null) {
            return new LikePostRequest(cid);
        } else {
            return null;
        }
    }

    @Override
    public String getTag() {
        return "LikePostRequest";
    }
}
