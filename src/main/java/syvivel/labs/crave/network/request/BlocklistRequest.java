/*
 * Builds a paged method-code-1 request for the blocklist.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class BlocklistRequest extends RequestBuilder {
    @Override
    public String getTag() {
        return "BlocklistRequest";
    }

    public static BlocklistRequest create(String page) {
        BlocklistRequest request = new BlocklistRequest();
        request.setPage(page);
        // only the first page sets keep-alive
        if (page == null || "".equals(page) || Integer.valueOf(page) < 2) {
            request.setKeepAlive(true);
        }
        return request;
    }

    private BlocklistRequest() {
        super(1, "https://api.server.example///blocklist");
    }
}
