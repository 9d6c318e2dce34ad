/*
 * Builds the request for the activity feed of followed accounts: create constructs it on a fixed
 * URL, then hands the caller's page to setPage unchecked.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class ActivityFollowingRequest extends RequestBuilder {
    private ActivityFollowingRequest() {
        super(1, "https://backend.example///activity/following");
    }

    public static ActivityFollowingRequest create(String page) {
        ActivityFollowingRequest request = new ActivityFollowingRequest();
        request.setPage(page);
        return request;
    }

    @Override
    public String getTag() {
        return "ActivityFollowingRequest";
    }
}
