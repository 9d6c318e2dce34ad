/*
 * Feeds StreamPresenter's paging with requests for one fixed query, building each page from that
 * query and the inherited cursor.
 */
package syvivel.labs.crave.presenter;

import syvivel.labs.crave.callbacks2.PagingCallback;
import syvivel.labs.crave.network.RequestBuilder;
import syvivel.labs.crave.network.request.ColabGetCollectionTimedRequest;

public class VideoFetchPresenter extends StreamPresenter {
    private String query;

    public VideoFetchPresenter(PagingCallback listener, String query) {
        super(listener);
        this.query = query;
    }

    @Override
    protected RequestBuilder buildPageRequest() {
        return ColabGetCollectionTimedRequest.create(query, cursor);
    }
}
