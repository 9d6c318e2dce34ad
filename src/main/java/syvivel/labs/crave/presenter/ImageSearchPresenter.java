/*
 * Drives image search for a UserListCallback view, much like the GIF flow but with a paged
 * trending list. Searches and trending share the page and loading fields, and generation is bumped
 * by each search so that answers to superseded requests are discarded. The view receives item
 * lists (null on an error or a failed response), recent queries, and fetch results for a chosen
 * image. A search sets page to "1", while trending starts from the initial empty page and keeps
 * paging until the server returns no next page.
 */
package syvivel.labs.crave.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jaygame.jaygame.R;

import java.util.List;

import org.json.JSONObject;

import syvivel.labs.crave.callbacks2.UserListCallback;
import syvivel.labs.crave.entities.Author;
import syvivel.labs.crave.network.request.ImageSearchRequest;
import syvivel.labs.crave.network.request.ImageTrendingRequest;
import syvivel.labs.crave.network.responses.ListItemsResponse;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.util.ImageFetcher;
import syvivel.labs.crave.util.MediaFetcher.FetcherListener;
import syvivel.labs.crave.util.QueryStore;

public class ImageSearchPresenter extends BasePresenter {

  private String query = "";
  private String page = "";
  private boolean loading;
  private int generation;
  private UserListCallback view;
  private ImageFetcher fetcher;
  private Context context;

  public ImageSearchPresenter(Context context, UserListCallback view) {
    this.view = view;
    this.context = context;
  }

  /**
   * Returns the query of the latest search, or an empty string before any search has run.
   */
  public String getQuery() {
    return query;
  }

  /**
   * Clearing loading and bumping generation let a new search start at once. The older request's
   * callbacks then return early without touching state.
   */
  public void search(final String query) {
    page = "1";
    saveQuery(query);
    this.query = query;
    generation++;
    loading = false;
    loadMore();
  }

  public void loadMore() {
    // An empty or null page stops paging, so loadMore does nothing before the first search or
    // after trending has reached its end.
    if (loading || TextUtils.isEmpty(page)) {
      return;
    }
    Log.d("ImageSearchPresenter", "load more images, page-" + page);
    loading = true;
    final int gen = generation;
    sendRequest(ImageSearchRequest.create(query, page), new ResponseCallback() {
      @Override public void onError(Exception e) {
        if (gen != generation) {
          return;
        }
        loading = false;
        if (view != null) {
          view.onItemsLoaded(null);
        }
      }

      @Override public void onSuccess(JSONObject json) {
        if (gen != generation) {
          return;
        }
        loading = false;
        ListItemsResponse response = new ListItemsResponse(json);
        if (!response.hasError()) {
          // The server's next page replaces page, and an empty value ends search paging.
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
   * Shares page and loading with search. Unlike loadMore, an empty page is allowed here and
   * requests the first trending page; after the last page (null) nothing more loads.
   */
  public void loadTrending() {
    if (loading || page == null) {
      return;
    }
    Log.d("ImageSearchPresenter", "load more images, page-" + page);
    loading = true;
    // Trending calls capture generation too, so a search started in the meantime makes the
    // trending answer be discarded.
    final int gen = generation;
    sendRequest(ImageTrendingRequest.create(page), new ResponseCallback() {
      @Override public void onError(Exception e) {
        if (gen != generation) {
          return;
        }
        loading = false;
        if (view != null) {
          view.onItemsLoaded(null);
        }
      }

      @Override public void onSuccess(JSONObject json) {
        if (gen != generation) {
          return;
        }
        loading = false;
        ListItemsResponse response = new ListItemsResponse(json);
        if (!response.hasError()) {
          // The title row goes only above the first page
          if (page.matches("")) {
            // matches("") is true only for an empty page. The first trending load, with page "",
            // gets the title row, while a later load with page "2" does not.
            response.getItems()
                .add(0, new Author(context.getString(R.string.trending_gifs_title)));
          }
          // The next page from the server drives later trending loads; an empty one ends them.
          page = TextUtils.isEmpty(response.getNextPage()) ? null : response.getNextPage();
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
    new QueryStore("img_queries").save(query);
  }

  public void loadRecentQueries() {
    QueryStore queryStore = new QueryStore("img_queries");
    List<String> queries = queryStore.load();
    // A null or empty history starts trending from whatever page currently holds.
    if (queries == null || queries.isEmpty()) {
      loadTrending();
    } else {
      if (view != null) {
        view.showLastQueries(queries);
      }
    }
  }

  public void startFetching(Author media) {
    fetcher = new ImageFetcher(context, media.getImageUrl(), new FetcherListener() {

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
