package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

/**
 * Paged list of suggested users, each with a few of their posts.
 */
public class UserDiscoveryRequests extends RequestBuilder {
    private UserDiscoveryRequests() {
        super(1, "https://api.server.example///user/discover");
    }

    /**
     * Never returns null; page is passed to setPage unchecked.
     */
    public static UserDiscoveryRequests discoverUsers(String page) {
        UserDiscoveryRequests request = new UserDiscoveryRequests();
        request.setPage(page);
        return request;
    }

    @Override
    public String getTag() {
        return "UserDiscoveryRequests";
    }
}
