/*
 * Builds the paged request for the content on a user's profile page by appending the username
 * directly to the path.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class ProfileContentRequest extends RequestBuilder {
    private ProfileContentRequest(String username) {
        super(1, "https://backend.example///profilepage/" + username);
    }

    public static ProfileContentRequest create(String username, String page) {
        ProfileContentRequest request = null;
        // A null username skips construction, so create returns null. The page is passed to
        // setPage without a check.
        if (username != null) {
            request = new ProfileContentRequest(username);
            request.setPage(page);
        }

        return request;
    }

    @Override
    public String getTag() {
        return "ProfileContentRequest";
    }
}
