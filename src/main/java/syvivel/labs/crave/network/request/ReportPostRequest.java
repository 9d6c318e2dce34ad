/*
 * Builds a method-code-2 request to content/report for a content id, with an optional pcid.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class ReportPostRequest extends RequestBuilder {
    @Override
    public String getTag() {
        return "ReportPostRequest";
    }

    public static ReportPostRequest create(String pcid, String cid) {
        // Only cid is required; a null pcid just leaves that field out rather than making create
        // return null.
        if (cid != null) {
            return new ReportPostRequest(pcid, cid);
        }
        return null;
    }

    private ReportPostRequest(String pcid, String cid) {
        super(2, "https://api.server.example///content/report");

        addFormField("cid", cid);
        if (pcid != null) {
            addFormField("pcid", pcid);
        }
    }
}
