/*
 * Builds the request that finishes a live item by posting its cid to the finish endpoint. create
 * refuses a null cid by returning null.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class LiveStopRequest extends RequestBuilder {
    private LiveStopRequest(String cid) {
        super(2, "https://backend.example///live/finish");
        addFormField("cid", cid);
    }

    public static LiveStopRequest create(String cid) {
        if (cid == null) {
            return null;
        }

        return new LiveStopRequest(cid);
    }

    @Override
    public String getTag() {
        return "LiveStopRequest";
    }
}
