/*
 * Builds a method-code-1 request for collabs/timed_collection, keyed by cid with an optional
 * cursor for paging.
 */
package syvivel.labs.crave.network.request;

import android.text.TextUtils;
import syvivel.labs.crave.network.RequestBuilder;

public class ColabGetCollectionTimedRequest extends RequestBuilder {
    @Override
    public String getTag() {
        return "ColabGetCollectionTimedRequest";
    }

    public static ColabGetCollectionTimedRequest create(String cid, String cursor) {
        return new ColabGetCollectionTimedRequest(cid, cursor);
    }

    public ColabGetCollectionTimedRequest(String cid, String cursor) {
        super(1, "https://api.server.example///collabs/timed_collection");
        addQueryParam("cid", cid);
        // The cursor is left out when null or empty, so a first request can pass either; cid is
        // added without a check.
        if (!TextUtils.isEmpty(cursor)) {
            addQueryParam("cursor", cursor);
        }
    }
}
