package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

/**
 * Paged stream of the discovery screen.
 */
public class HomeFeedRequest extends RequestBuilder {
    private HomeFeedRequest() {
        super(1, "https://backend.example///stream/discover");
    }

    /**
     * Never returns null; a null cursor asks for the first page.
     */
    public static HomeFeedRequest create(String cursor) {
        HomeFeedRequest request = new HomeFeedRequest();
        request.setPage(cursor);
        return request;
    }

    @Override
    public String getTag() {
        return "HomeFeedRequest";
    }
}
