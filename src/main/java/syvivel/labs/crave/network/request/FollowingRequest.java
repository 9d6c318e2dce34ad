/*
 * Builds the paged request listing the accounts a user follows by appending the user id to the
 * followings path. A null user id makes create return null.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class FollowingRequest extends RequestBuilder {
    private FollowingRequest(String userId) {
        super(1, "https://backend.example///followings/" + userId);
    }

    public static FollowingRequest create(String userId, String page) {
        FollowingRequest followingRequest = null;
        if (userId != null) {
            followingRequest = new FollowingRequest(userId);
            followingRequest.setPage(page);

            // The first pages get the keep-alive flag: null, "", "0" or "1" set it, while "2" and
            // above do not.
            if (page == null || "".equals(page)) {
                followingRequest.setKeepAlive(true);
            } else {
                // Text that is not an integer, such as "abc", makes Integer.valueOf throw
                // NumberFormatException from create.
                if (Integer.valueOf(page) < 2) {
                    followingRequest.setKeepAlive(true);
                }
            }
        }

        return followingRequest;
    }

    @Override
    public String getTag() {
        return "FollowingRequest";
    }
}
