/*
 * Builds the paged list of users who liked a content item. The argument named userId fills the
 * {cid} placeholder in the path, and create returns null when it is null.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class LikersRequest extends RequestBuilder {
    private LikersRequest(String userId) {
        super(1, "https://backend.example///content/{cid}/likers".replace("{cid}", userId));
    }

    public static LikersRequest create(String userId, String page) {
        LikersRequest likersRequest = null;
        if (userId != null) {
            likersRequest = new LikersRequest(userId);
            likersRequest.setPage(page);

            // Keep-alive is set for a missing page or any page number under 2, so "1" sets it but
            // "2" does not. Non-numeric text throws NumberFormatException.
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
        return "LikersRequest";
    }
}
