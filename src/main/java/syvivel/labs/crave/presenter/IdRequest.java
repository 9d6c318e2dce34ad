/*
 * Builds each page request for a profile's content stream from the id fixed at construction and
 * the cursor inherited from StreamPresenter.
 */
package syvivel.labs.crave.presenter;

import syvivel.labs.crave.callbacks2.PagingCallback;
import syvivel.labs.crave.network.RequestBuilder;
import syvivel.labs.crave.network.request.ProfileContentRequest;

public class IdRequest extends StreamPresenter
{
    private String id;

    public IdRequest(String id, PagingCallback callback)
    {
        super(callback);
        this.id = id;
    }

    @Override
    protected RequestBuilder buildPageRequest()
    {
        return ProfileContentRequest.create(id, cursor);
    }
}
