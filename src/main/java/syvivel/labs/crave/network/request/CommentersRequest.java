/*
 * Builds a paged method-code-1 request for a content item's commenters, with the content id put
 * into the URL path.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class CommentersRequest extends RequestBuilder {
    @Override
    public String getTag() {
        return "CommentersRequest";
    }

    public static CommentersRequest create(String cid, String page) {
        CommentersRequest request = null;
        // A null cid yields null, which also keeps String.replace from receiving a null
        // replacement.
        if (cid != null) {
            // only the first page sets keep-alive
            request = new CommentersRequest(cid);
            request.setPage(page);
            // A page of "1", null or "" sets keep-alive; "2" and above do not, and non-numeric
            // text throws NumberFormatException.
            if (page == null || "".equals(page) || Integer.valueOf(page) < 2) {
                request.setKeepAlive(true);
            }
        }
        return request;
    }

    private CommentersRequest(String cid) {
        super(1, "https://api.server.example///content/{cid}/commenters".replace("{cid}", cid));
    }
}
