/*
 * Builds a method-code-1 request to stream/banners with no parameters; create and the public
 * constructor give the same result.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class StreamBannersRequest extends RequestBuilder {
    @Override
    public String getTag() {
        return "StreamBannersRequest";
    }

    public static StreamBannersRequest create() {
        return new StreamBannersRequest();
    }

    public StreamBannersRequest() {
        super(1, "https://api.server.example///stream/banners");
    }
}
