/*
 * Builds the paged request for a user's followers by appending the user id to the URL path. It
 * sets the keep-alive flag only for the first pages.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class FollowersRequest extends RequestBuilder {
    private FollowersRequest(String userId) {
        super(1, "https://backend.example///followers/" + userId);
    }

    public static FollowersRequest create(String userId, String page) {
        FollowersRequest followersRequest = null;
        if (userId != null) {
            followersRequest = new FollowersRequest(userId);
            followersRequest.setPage(page);

            // A null or empty page, or a numeric page below 2, turns keep-alive on. For example,
            // page "1" sets it, while page "3" leaves it untouched.
            if (page == null || "".equals(page)) {
                followersRequest.setKeepAlive(true);
            } else {
                // A page that is not an integer makes Integer.valueOf throw NumberFormatException
                // out of create.
                if (Integer.valueOf(page) < 2) {
                    followersRequest.setKeepAlive(true);
                }
            }
        }

        return followersRequest;
    }

    @Override
    public String getTag() {
        return "FollowersRequest";
    }
}
