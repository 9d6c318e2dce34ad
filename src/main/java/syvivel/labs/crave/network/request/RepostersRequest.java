/*
 * Builds a paged method-code-1 request for a content item's reposters, with cid in the path and an
 * optional only filter as a query parameter.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class RepostersRequest extends RequestBuilder {
    @Override
    public String getTag() {
        return "RepostersRequest";
    }

    public static RepostersRequest create(String cid, String page, String only) {
        RepostersRequest request = null;
        if (cid != null) {
            // only the first page sets keep-alive
            request = new RepostersRequest(cid, only);
            request.setPage(page);
            // A page that is null, "" or under 2 sets keep-alive; "5" would not.
            if (page == null || "".equals(page) || Integer.valueOf(page) < 2) {
                request.setKeepAlive(true);
            }
        }
        return request;
    }

    private RepostersRequest(String cid, String only) {
        super(1, "https://api.server.example///content/{cid}/reposters".replace("{cid}", cid));

        // The only filter is added only when non-null, so an empty string is still sent.
        if (only != null) {
            addQueryParam("only", only);
        }
    }
}
