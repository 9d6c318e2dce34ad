/*
 * Builds the request for the exclusive stream at a fixed URL. create constructs it and passes the
 * caller's page to setPage without checking it.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class ExclusiveStreamRequest extends RequestBuilder {
    private ExclusiveStreamRequest() {
        super(1, "https://backend.example///stream/exclusive");
    }

    public static ExclusiveStreamRequest create(String page) {
        ExclusiveStreamRequest request = new ExclusiveStreamRequest();
        request.setPage(page);
        return request;
    }

    @Override
    public String getTag() {
        return "ExclusiveStreamRequest";
    }
}
