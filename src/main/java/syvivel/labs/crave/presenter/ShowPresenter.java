/*
 * Pages through the exclusive stream, building each page request from the inherited cursor alone;
 * the presenter starts in the refreshing state.
 */
package syvivel.labs.crave.presenter;

import syvivel.labs.crave.callbacks2.PagingCallback;
import syvivel.labs.crave.network.RequestBuilder;
import syvivel.labs.crave.network.request.ExclusiveStreamRequest;

/**
 * A presenter for paging the exclusive stream.
 */
public class ShowPresenter extends StreamPresenter {

    public ShowPresenter(PagingCallback callback) {
        super(callback);

        setRefreshing(true);
    }

    @Override
    protected RequestBuilder buildPageRequest() {
        return ExclusiveStreamRequest.create(cursor);
    }
}
