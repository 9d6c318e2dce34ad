/*
 * Builds the fan stream request. create sets the page and adds the stream type as the
 * "stream_type" query parameter, without checking either value.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class FanStreamRequest extends RequestBuilder {
    private FanStreamRequest() {
        super(1, "https://backend.example///stream/fan");
    }

    public static FanStreamRequest create(String page, String streamType) {
        FanStreamRequest request = new FanStreamRequest();
        request.setPage(page);
        request.addQueryParam("stream_type", streamType);
        return request;
    }

    @Override
    public String getTag() {
        return "FanStreamRequest";
    }
}
