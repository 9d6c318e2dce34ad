/*
 * Builds the request for a user's own activity feed, sending the username as the "un" query
 * parameter and the caller's page through setPage.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class ActivityMeRequest extends RequestBuilder {
    private ActivityMeRequest(String username) {
        super(1, "https://backend.example///activity/me");
        addQueryParam("un", username);
    }

    public static ActivityMeRequest create(String page, String username) {
        // A null username yields null instead of a request, so callers must check the result.
        if (username == null) {
            return null;
        }

        ActivityMeRequest request = new ActivityMeRequest(username);
        request.setPage(page);
        return request;
    }

    @Override
    public String getTag() {
        return "ActivityMeRequest";
    }
}
