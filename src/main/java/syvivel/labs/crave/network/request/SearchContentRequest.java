/*
 * Builds a paged method-code-1 content search request, with the query as the q parameter.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class SearchContentRequest extends RequestBuilder {
    @Override
    public String getTag() {
        return "SearchContentRequest";
    }

    public static SearchContentRequest create(String query, String page) {
        // A null query gives null; an empty one is still sent, and the page goes to setPage
        // unchecked.
        if (query != null) {
            return new SearchContentRequest(query, page);
        }
        return null;
    }

    private SearchContentRequest(String query, String page) {
        super(1, "https://api.server.example///content/search");

        setPage(page);
        addQueryParam("q", query);
    }
}
