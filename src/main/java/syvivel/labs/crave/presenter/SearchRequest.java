/*
 * Pages search results for a URL set through setUrl, building each page request from that URL and
 * the inherited cursor. Its own handleStreamResponse advances the cursor, records the result
 * count, stores the stream through EntityStore and, if a view is attached, passes it the page's
 * items. A response with an error goes to onLoadFailed.
 */
package syvivel.labs.crave.presenter;

import org.json.JSONObject;

import syvivel.labs.crave.callbacks2.PagingCallback;
import syvivel.labs.crave.network.RequestBuilder;
import syvivel.labs.crave.network.request.SearchContentRequest;
import syvivel.labs.crave.network.responses.MainStreamResponse;
import syvivel.labs.crave.util.EntityStore;

public class SearchRequest extends StreamPresenter
{
    private String url;
    private int count;

    public SearchRequest(PagingCallback callback)
    {
        super(callback);
    }

    /**
     * buildPageRequest reads url on every page, so a change applies to the next request without
     * resetting the cursor.
     */
    public void setUrl(String url)
    {
        this.url = url;
    }

    @Override
    protected RequestBuilder buildPageRequest()
    {
        return SearchContentRequest.create(url, cursor);
    }

    @Override
    protected void handleStreamResponse(JSONObject object)
    {
        MainStreamResponse response = new MainStreamResponse(object);

        if (!response.hasError())
        {
            cursor = response.getCursor();
            // A null cursor becomes an empty string, so the next page request never gets null.
            if (cursor == null)
            {
                cursor = "";
            }
            // count is replaced on every successful page rather than added up.
            count = response.getCount();

            EntityStore.store(response.getStream());

            if (getView() != null)
            {
                getView().onPageLoaded(response.getStream().getItems());
            }
        }
        else
        {
            onLoadFailed();
        }
    }

    public String getUrl()
    {
        return url;
    }

    public int getCount()
    {
        return count;
    }
}
