/*
 * Builds a method-code-1 request for collabs/ranked_collection with cid and cursor as query
 * parameters, both added as given with no check for null or empty.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class ColabGetCollectionRequest extends RequestBuilder {

    @Override
    public String getTag() {
        return "ColabGetCollectionRequest";
    }

    public ColabGetCollectionRequest(String cid, String cursor) {
        super(1, "https://api.server.example///collabs/ranked_collection");
        addQueryParam("cid", cid);
        addQueryParam("cursor", cursor);
    }
}
