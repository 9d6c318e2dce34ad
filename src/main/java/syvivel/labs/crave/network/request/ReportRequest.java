package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

/**
 * Asks for the distribution report of a post: the social accounts it was posted to and those it
 * failed for.
 */
public class ReportRequest extends RequestBuilder {
    private ReportRequest(String cid) {
        super(1, "https://backend.example///social/report");
        addQueryParam("cid", cid);
    }

    /**
     * Returns null for a null cid.
     */
    public static ReportRequest create(String cid) {
        if (cid != null) {
            return new ReportRequest(cid);
        }
        return null;
    }

    @Override
    public String getTag() {
        return "ReportRequest";
    }
}
