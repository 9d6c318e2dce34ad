/*
 * Builds a paged request for the activity/you endpoint, passing 1 as the method code and carrying
 * only the page given to create.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class ActivityYouRequest extends RequestBuilder {

    @Override
    public String getTag() {
        return "ActivityYouRequest";
    }

    /**
     * The page goes to setPage without any check.
     */
    public static ActivityYouRequest create(String page) {
        ActivityYouRequest request = new ActivityYouRequest();
        request.setPage(page);
        return request;
    }

    private ActivityYouRequest() {
        super(1, "https://api.server.example///activity/you");
    }
}
