/*
 * A StreamPresenter for the main stream that starts in the refreshing state and builds each page
 * request from the inherited cursor.
 */
package syvivel.labs.crave.presenter;

import syvivel.labs.crave.callbacks2.PagingCallback;
import syvivel.labs.crave.network.RequestBuilder;
import syvivel.labs.crave.network.request.MainStreamRequest;

public class RequestPresenter extends StreamPresenter {

  public RequestPresenter(PagingCallback view) {
    super(view);
    setRefreshing(true);
  }

  @Override protected RequestBuilder buildPageRequest() {
    return MainStreamRequest.create(cursor);
  }
}
