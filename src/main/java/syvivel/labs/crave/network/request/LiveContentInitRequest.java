/*
 * Builds the live-content init request. pcid is posted only when it is non-null, so create accepts
 * null and then yields a request with no form fields.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class LiveContentInitRequest extends RequestBuilder {
    private LiveContentInitRequest(String pcid) {
        super(2, "https://backend.example///live-content/init");
        if (pcid != null) {
            addFormField("pcid", pcid);
        }
    }

    public static LiveContentInitRequest create(String pcid) {
        return new LiveContentInitRequest(pcid);
    }

    @Override
    public String getTag() {
        return "LiveContentInit";
    }
}
