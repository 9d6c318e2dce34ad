/*
 * Builds the paged request listing the voters on a poll, putting cid in the {cid} slot of the
 * path. create returns null for a null cid.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class PollVotersRequest extends RequestBuilder {
    private PollVotersRequest(String cid) {
        super(1, "https://backend.example///poll/{cid}/voters".replace("{cid}", cid));
    }

    public static PollVotersRequest create(String cid, String page) {
        PollVotersRequest likersRequest = null;
        if (cid != null) {
            likersRequest = new PollVotersRequest(cid);
            likersRequest.setPage(page);

            // The first page gets keep-alive, whether it is given as null, "" or a number below 2.
            // Page "5" does not get it, and text such as "x" throws NumberFormatException.
            if (page == null || "".equals(page)) {
                likersRequest.setKeepAlive(true);
            } else {
                if (Integer.valueOf(page) < 2) {
                    likersRequest.setKeepAlive(true);
                }
            }
        }

        return likersRequest;
    }

    @Override
    public String getTag() {
        return "PollVoters";
    }
}
