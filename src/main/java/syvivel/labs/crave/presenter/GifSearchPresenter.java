/*
 * Drives GIF search for a UserCallback view: paged search results, a one-shot trending list when
 * there are no recent queries, saving and listing recent queries, and fetching a chosen GIF. Pages
 * are tracked as strings in page, where an empty value means there is nothing more to load. The
 * loading flag blocks overlapping loadMore calls, and searchId is bumped by each new search so
 * that callbacks from earlier requests are dropped. Call search first, then loadMore as the list
 * scrolls.
 */
package syvivel.labs.crave.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jaygame.jaygame.R;

import java.util.List;

import org.json.JSONObject;

import syvivel.labs.crave.callbacks2.UserCallback;
import syvivel.labs.crave.entities.GifItem;
import syvivel.labs.crave.entities.GifItem.GifMedia;
import syvivel.labs.crave.network.request.GifSearchRequest;
import syvivel.labs.crave.network.request.GifTrendingRequest;
import syvivel.labs.crave.network.responses.ItemsResponse;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.util.GifFetcher;
import syvivel.labs.crave.util.MediaFetcher.FetcherListener;
import syvivel.labs.crave.util.QueryStore;

public class GifSearchPresenter extends BasePresenter {

  private String query = "";
  private String page = "";
  private boolean loading;
  private int searchId;
  private UserCallback view;
  private GifFetcher fetcher;
  private Context context;

  public GifSearchPresenter(Context context, UserCallback view) {
    this.view = view;
    this.context = context;
  }

  /**
   * Starts a fresh query at page "1". Bumping searchId and clearing loading let this request start
   * even while an older one is still in flight; that older request's late answer is then ignored.
   */
  public void search(final String query) {
    page = "1";
    saveQuery(query);
    this.query = query;
    searchId++;
    loading = false;
    loadMore();
  }

  public void loadMore() {
    if (loading || TextUtils.isEmpty(page)) {
      return;
    }
    Log.d("GifSearchPresenter", "load more images, page-" + page);
    loading = true;
    // Captured so the callbacks can tell whether a newer search has started since this request was
    // sent.
    final int id = searchId;
    sendRequest(GifSearchRequest.create(query, page), new ResponseCallback() {
      @Override public void onError(Exception e) {
        if (id != searchId) {
          return;
        }
        loading = false;
        if (view != null) {
          view.onItemsLoaded(null);
        }
      }

      @Override public void onSuccess(JSONObject json) {
        if (id != searchId) {
          return;
        }
        loading = false;
        ItemsResponse response = new ItemsResponse(json);
        if (!response.hasError()) {
          // The next page from the response replaces page, and an empty one makes later loadMore
          // calls return early.
          page = response.getNextPage();
          if (view != null) {
            view.onItemsLoaded(response.getItems());
          }
        } else {
          if (view != null) {
            view.onItemsLoaded(null);
          }
        }
      }
    });
  }

  /**
   * Unlike loadMore, this method neither checks nor sets the loading guard, although its callbacks
   * still clear loading.
   */
  private void loadTrending() {
    final int id = searchId;
    sendRequest(GifTrendingRequest.create(), new ResponseCallback() {
      @Override public void onError(Exception e) {
        if (id != searchId) {
          return;
        }
        loading = false;
        if (view != null) {
          view.onItemsLoaded(null);
        }
      }

      @Override public void onSuccess(JSONObject json) {
        if (id != searchId) {
          return;
        }
        loading = false;
        ItemsResponse response = new ItemsResponse(json);
        if (!response.hasError()) {
          // Clearing page stops loadMore from paging after the trending list until search sets
          // page again. The title row is inserted at index 0, above the items.
          page = "";
          response.getItems()
              .add(0, new GifItem(context.getString(R.string.trending_gifs_title)));
          if (view != null) {
            view.onItemsLoaded(response.getItems());
          }
        } else {
          if (view != null) {
            view.onItemsLoaded(null);
          }
        }
      }
    });
  }

  public void saveQuery(String query) {
    new QueryStore("gif_queries").save(query);
  }

  public void loadRecentQueries() {
    QueryStore queryStore = new QueryStore("gif_queries");
    List<String> queries = queryStore.load();
    // A null or empty history falls back to trending instead of showing queries.
    if (queries == null || queries.isEmpty()) {
      loadTrending();
    } else {
      if (view != null) {
        view.showLastQueries(queries);
      }
    }
  }

  public void startFetching(GifMedia media) {
    // Only the latest fetcher is kept in the field, and that is the one stopFetching cancels.
    fetcher = new GifFetcher(context, media.getUrl(), new FetcherListener() {

      @Override public void onFetched(String url) {
        if (view != null) {
          view.onMediaFetched(url);
        }
      }

      @Override public void onFetchFailed(String url) {
        if (view != null) {
          view.onMediaFetchFailed(url);
        }
      }
    });
    fetcher.start();
  }

  public void stopFetching() {
    if (fetcher != null) {
      fetcher.cancel();
    }
  }
}
