/*
 * Builds the request for the details of one live item, sending its cid as a query parameter with
 * keep-alive on. create returns null for a null cid.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class LiveDetailsRequest extends RequestBuilder {
    private LiveDetailsRequest(String cid) {
        super(1, "https://backend.example///live/get");
        setKeepAlive(true);
        addQueryParam("cid", cid);
    }

    public static LiveDetailsRequest create(String cid) {
        if (cid == null) {
            return null;
        }

        return new LiveDetailsRequest(cid);
    }

    @Override
    public String getTag() {
        return "LiveDetailsRequest";
    }
}
