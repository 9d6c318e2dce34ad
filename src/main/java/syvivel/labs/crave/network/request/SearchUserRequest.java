/*
 * Builds a paged method-code-1 user search request, sending the query as q and the page through
 * setPage.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class SearchUserRequest extends RequestBuilder {
    @Override
    public String getTag() {
        return "SearchUserRequest";
    }

    public static SearchUserRequest create(String query, String page) {
        // Only a null query is rejected; "" still yields a request.
        if (query != null) {
            return new SearchUserRequest(query, page);
        }
        return null;
    }

    private SearchUserRequest(String query, String page) {
        super(1, "https://api.server.example///user/search");

        setPage(page);
        addQueryParam("q", query);
    }
}
