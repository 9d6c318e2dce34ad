/*
 * Stream presenter for the home feed: each page request is a HomeFeedRequest built from the
 * current cursor, which is null for the first page.
 */
package syvivel.labs.crave.presenter;

import syvivel.labs.crave.callbacks2.PagingCallback;
import syvivel.labs.crave.network.RequestBuilder;
import syvivel.labs.crave.network.request.HomeFeedRequest;

public class HomeStreamPresenter extends StreamPresenter {
    public HomeStreamPresenter(PagingCallback view) {
        super(view);
    }

    @Override
    protected RequestBuilder buildPageRequest() {
        return HomeFeedRequest.create(cursor);
    }
}
