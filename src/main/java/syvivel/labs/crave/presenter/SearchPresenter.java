/*
 * Pages through the fan stream filtered by a text query, building each page request from the
 * inherited cursor and the current query.
 */
package syvivel.labs.crave.presenter;

import syvivel.labs.crave.callbacks2.PagingCallback;
import syvivel.labs.crave.network.RequestBuilder;
import syvivel.labs.crave.network.request.FanStreamRequest;

/**
 * A presenter for paging the fan stream with a query.
 */
public class SearchPresenter extends StreamPresenter {

    private String query;

    public SearchPresenter(PagingCallback callback, String query) {
        super(callback);

        this.query = query;

        setRefreshing(true);
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    @Override
    protected RequestBuilder buildPageRequest() {
        // A setQuery call takes effect on the next page request; it does not reset the cursor.
        return FanStreamRequest.create(cursor, query);
    }
}
