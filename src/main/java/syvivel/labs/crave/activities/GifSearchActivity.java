/*
 * Drives a GIF search screen whose results appear in a two-column staggered grid and whose chosen
 * GIF is returned to the caller. Typed queries go through performSearch to the presenter, which
 * saves and runs them. The presenter calls back into onItemsLoaded with each page of items: the
 * first page builds a new adapter and later pages are appended. Tapping a GIF starts a fetch
 * behind a cancelable loading cover. The fetch ends in onMediaFetched, which returns the URL as a
 * RESULT_OK extra, or in onMediaFetchFailed, which shows an error dialog.
 */
package syvivel.labs.crave.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.jaygame.jaygame.R;

import java.util.List;

import syvivel.labs.crave.adapters.GifSearchAdapter;
import syvivel.labs.crave.callbacks2.UserCallback;
import syvivel.labs.crave.entities.GifItem;
import syvivel.labs.crave.presenter.GifSearchPresenter;
import syvivel.labs.crave.util.DialogUtils;
import syvivel.labs.crave.util.GifLoader;

/**
 * Activity used to search for and select GIF items.
 */
public class GifSearchActivity extends MediaSearchActivity implements GifSearchAdapter.GifSelectListener,
        UserCallback {

    public static Intent newIntent(Context context) {
        return new Intent(context, GifSearchActivity.class);
    }
    private GifLoader imageLoader;
    private GifSearchAdapter resultAdapter;
    private GifSearchPresenter searchPresenter;

    @Override
    protected String onNoUnconsumedProducts() {
        return getString(R.string.gif_search_hint);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.search_gif_title);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before loadRecentQueries is called two lines down. It also must
        // exist before any search or load-more request reaches it.
        searchPresenter = new GifSearchPresenter(this, this);
        setResultsVisible(true);
        // Created before any results arrive, because each new GifSearchAdapter built in
        // onItemsLoaded is handed this same loader.
        imageLoader = new GifLoader();
        searchPresenter.loadRecentQueries();
        poweredByImage.setVisibility(View.VISIBLE);
    }

    @Override
    protected void performSearch(final String queryText) {
        super.performSearch(queryText);

        // The query is saved to the recent list before the search is started. The query field is
        // then kept so that getEmptyText can name it if nothing is found.
        searchPresenter.saveQuery(queryText);
        searchPresenter.search(queryText);
        query = queryText;
        // Emptying the adapter makes the next onItemsLoaded build a fresh adapter instead of
        // appending to the old query's items.
        if (resultAdapter != null) {
            resultAdapter.clear();
        }
    }

    @Override
    public void onItemsLoaded(final List<GifItem> result) {
        // Search input is re-enabled on every callback. A null or empty list hides the results
        // area, and a null list also leaves the current adapter as it was.
        super.enableSearch();
        if (result == null || result.isEmpty()) {
            setResultsVisible(false);
        } else {
            setResultsVisible(true);
        }
        if (result != null) {
            // A new adapter, with a fresh layout manager, is built for the first page (none yet, or
            // just cleared); later pages from onLoadMore are appended.
            if (resultAdapter == null || resultAdapter.getItemCount() == 0) {
                resultAdapter = new GifSearchAdapter(this, imageLoader, result, this);
                resultsGrid.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                resultsGrid.setAdapter(resultAdapter);
            } else {
                resultAdapter.addItems(result);
            }
        }
    }

    @Override
    protected void onLoadMore() {
        super.onLoadMore();
        // Guarded because a scroll callback could reach this before onCreate has built the
        // presenter.
        if (searchPresenter != null) {
            searchPresenter.loadMore();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // GifSearchAdapter.GifSelectListener method
    @Override
    public void onGifSelected(GifItem.GifMedia gifMedia) {
        // While the fetch runs, a cover with a cancel option is shown, and cancelling it only
        // stops the presenter's fetch.
        showLoadingWithCancel(new CoverCancelListener() {
            @Override
            public void onCancel() {
                searchPresenter.stopFetching();
            }
        });
        searchPresenter.startFetching(gifMedia);
    }

    // UserCallback methods
    @Override
    public void onMediaFetched(String url) {
        // The URL goes back in the activity's own launch intent under "FileName", with RESULT_OK,
        // and the screen closes.
        final Intent intent = getIntent();
        intent.putExtra("FileName", url);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onMediaFetchFailed(String error) {
        // The cover is removed before the error dialog appears, so the user can pick another GIF.
        hideLoadingWithCancel();
        DialogUtils.showDialogFromResources(this, R.string.error_title_oops, R.string.stream_error_load_gif, R.string.error_ok,
                null);
    }

    @Override
    protected String getEmptyText() {
        // Uses the query stored by performSearch, so the text names the latest search.
        return "No results for " + query;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }
}
