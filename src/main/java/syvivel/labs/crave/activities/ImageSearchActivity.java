/*
 * Drives an image search screen whose results appear in a staggered grid, and returns the chosen
 * image's URL to the caller. performSearch clears old results and asks the presenter to search.
 * Load-more requests continue the current query, or load trending items when the presenter holds
 * no query. The presenter delivers pages of Author entries to onItemsLoaded, where the first page
 * builds the adapter and later pages are appended. Tapping an entry fetches its media behind a
 * cancelable cover and ends in onMediaFetched or onMediaFetchFailed.
 */
package syvivel.labs.crave.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;

import com.jaygame.jaygame.R;

import java.util.List;

import syvivel.labs.crave.adapters.SearchImageAdapter;
import syvivel.labs.crave.callbacks2.UserListCallback;
import syvivel.labs.crave.entities.Author;
import syvivel.labs.crave.presenter.ImageSearchPresenter;
import syvivel.labs.crave.util.DialogUtils;

public class ImageSearchActivity extends MediaSearchActivity implements SearchImageAdapter.OnEntityClickListener,
        UserListCallback {

    public static Intent newIntent(Context activityContext) {
        return new Intent(activityContext, ImageSearchActivity.class);
    }

    private SearchImageAdapter resultAdapter;
    private ImageSearchPresenter searchPresenter;

    @SuppressLint("StringFormatInvalid")
    @Override
    protected String getEmptyText() {
        // The no-result text is filled from the query stored by performSearch.
        return String.format(getString(R.string.no_image_search_result), query);
    }

    @Override
    protected String onNoUnconsumedProducts() {
        return getString(R.string.image_search_hint);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before loadRecentQueries is called at the end of onCreate, which depends on it.
        searchPresenter = new ImageSearchPresenter(this, this);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = resultAdapter.getItemViewType(position);
                int spanSize;
                switch (viewType) {
                    case 0:
                        spanSize = 1;
                        break;
                    case 1:
                        spanSize = 3;
                        break;
                    default:
                        spanSize = -1;
                        break;
                }
                return spanSize;
            }
        });
        searchPresenter.loadRecentQueries();
    }

    @Override
    public void performSearch(final String queryText) {
        super.performSearch(queryText);
        // The query is stored and old entries are cleared before the new search starts. This way
        // the first page of the new results builds a fresh adapter in onItemsLoaded.
        query = queryText;
        if (resultAdapter != null) {
            resultAdapter.clearEntities();
        }
        if (searchPresenter != null) {
            searchPresenter.search(query);
        }

    }

    @Override
    protected void onLoadMore() {
        super.onLoadMore();
        // When the presenter holds a non-empty query, the next page of that query is loaded. When
        // it holds none, trending items are loaded instead, so scrolling before any search still
        // fills the grid.
        if (searchPresenter != null && !TextUtils.isEmpty(searchPresenter.getQuery())) {
            searchPresenter.loadMore();
        } else if (searchPresenter != null) {
            searchPresenter.loadTrending();
        }
    }

    // SearchImageAdapter.OnEntityClickListener method
    @Override
    public void onEntityClick(final Author entity) {
        // Cancelling the cover only stops the presenter's fetch, and the screen stays open.
        showLoadingWithCancel(new CoverCancelListener() {
            @Override
            public void onCancel() {
                searchPresenter.stopFetching();
            }
        });
        searchPresenter.startFetching(entity);
    }

    // UserListCallback methods
    @Override
    public void onMediaFetched(String url) {
        // The URL goes back under "FileName" in the activity's own launch intent with RESULT_OK,
        // and the screen closes.
        final Intent intent = getIntent();
        intent.putExtra("FileName", url);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onMediaFetchFailed(String error) {
        hideLoadingWithCancel();
        DialogUtils.showDialogFromResources(this, R.string.error_title_oops, R.string.error_loading_image, R.string.error_ok, null);
    }

    @Override
    public void onItemsLoaded(final List<Author> result) {
        // Search is re-enabled on every callback. A null or empty page hides the results, and a
        // null page leaves the adapter untouched.
        super.enableSearch();
        if (result == null || result.isEmpty()) {
            setResultsVisible(false);
        } else {
            setResultsVisible(true);
        }
        if (result != null) {
            // The first page, or the first after a cleared search, creates an adapter that is
            // given the current query and a fresh layout manager. Later pages are appended to it.
            if (resultAdapter == null || resultAdapter.getItemCount() == 0) {
                resultAdapter = new SearchImageAdapter(this, result, query, this);
                resultsGrid.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                resultsGrid.setAdapter(resultAdapter);
            } else {
                resultAdapter.addEntities(result);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.search_image_title);
    }

    @Override
    protected String getScreenName() {
        return "ImageSearchActivity";
    }
}
