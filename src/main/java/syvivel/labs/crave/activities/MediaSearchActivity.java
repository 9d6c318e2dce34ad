/*
 * Provides a search screen: a text field with a clear button, a back button that cancels, a list
 * of earlier queries, an empty-state label and a two-column staggered result grid. Typing only
 * toggles the clear button. A search starts when the keyboard action fires or a past query is
 * tapped, and both go through performSearch, which locks the field and clear button until
 * enableSearch unlocks them. The title, hint, empty text and onLoadMore are overridable hooks that
 * return blank values or do nothing here. onLoadMore is fired from the grid's scroll listener near
 * the end of the list.
 */
package syvivel.labs.crave.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import java.util.List;

import syvivel.labs.crave.customviews.GridSpacingItemDecoration;

public class MediaSearchActivity extends CraveBaseActivity {

    //region Properties

    protected TextView emptyView;
    /**
     * Shown only while the trimmed field text is non-empty; tapping it empties the field, which
     * then hides the button again through the text watcher.
     */
    protected View clearButton;

    /**
     * Holds the text of the most recent performSearch call.
     */
    protected String query;

    protected EditText searchEditText;
    protected ImageView poweredByImage;

    protected ViewGroup lastQueriesContainer;

    protected RecyclerView resultsGrid;
    private TextView titleView;

    private StaggeredGridLayoutManager layoutManager;

    /**
     * Scroll metrics refreshed on every onScrolled call and compared to decide when onLoadMore
     * runs.
     */
    private int childCount;
    private int firstVisiblePosition;
    private int totalItemCount;

    //endregion

    //region Methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_search);

        titleView = (TextView)findViewById(R.id.activity_media_search_title);
        searchEditText = (EditText) findViewById(R.id.activity_media_search_search_edittext);
        poweredByImage = (ImageView) findViewById(R.id.activity_media_search_image_powered_by_giphy);

        titleView.setText(getTitleText());
        // The hint comes from the onNoUnconsumedProducts hook, which is blank unless overridden.
        searchEditText.setHint(onNoUnconsumedProducts());

        emptyView = (TextView) findViewById(R.id.empty);

        clearButton = findViewById(R.id.clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });
        clearButton.setVisibility(View.INVISIBLE);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back reports RESULT_CANCELED to the caller before closing.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        lastQueriesContainer = (ViewGroup) findViewById(R.id.last_queries);

        searchEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                // Trimming means a field holding only spaces still keeps the clear button hidden.
                final String query = searchEditText.getText().toString().trim();

                final boolean visible = !query.isEmpty();
                clearButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Any editor action hides the past-query list, even when the text is blank and no
                // search runs.
                hideLastQueries();

                final String query = searchEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(query)) {
                    performSearch(query);
                }

                // The keyboard is dismissed through whichever view holds focus; with no focused
                // view this step is skipped.
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Returning false leaves the event unconsumed, so the default handling of the
                // editor action still runs.
                return false;
            }
        });
        // Focus is requested 200 ms later through the field's message queue rather than directly
        // in onCreate.
        searchEditText.postDelayed(new Runnable() {
            public void run() {
                searchEditText.requestFocus();
            }
        }, 200);

        resultsGrid = (RecyclerView) findViewById(R.id.activity_media_search_grid);
        resultsGrid.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // The cast needs the grid's manager to be a StaggeredGridLayoutManager, and one is
                // installed at the end of onCreate.
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                childCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();

                // One position comes back per span. Only the first span's entry is used, and if
                // the array is empty the previous value is kept.
                int[] firstVisibleItems = layoutManager.findFirstVisibleItemPositions(null);

                if (firstVisibleItems != null && firstVisibleItems.length > 0) {
                    firstVisiblePosition = firstVisibleItems[0];
                }

                // Loads more once the attached children reach the end: with 6 children, first
                // visible position 14 and 20 items, 6 + 14 >= 20 triggers it. The check runs on
                // every scroll event, so onLoadMore can fire many times while the end stays in
                // view. An empty adapter (0 >= 0) also triggers it.
                if ((childCount + firstVisiblePosition) >= totalItemCount) {
                    onLoadMore();
                }
            }
        });

        resultsGrid.addItemDecoration(new GridSpacingItemDecoration(10));
        resultsGrid.setItemAnimator(null);
        resultsGrid.setHasFixedSize(true);
        // Keeps up to 5000 off-screen item views bound, so scrolling back rarely rebinds.
        resultsGrid.setItemViewCacheSize(5000);
        resultsGrid.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Two vertical columns, with each item keeping its own height.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        resultsGrid.setLayoutManager(layoutManager);
    }

    /**
     * In this class this is the only path that re-enables the field and clear button after
     * performSearch disabled them.
     */
    public void enableSearch() {
        setSearchEnabled(true);
        setClearEnabled(true);
    }

    /**
     * Hook called from the scroll listener; it does nothing here.
     */
    protected void onLoadMore() {

    }

    protected String getTitleText() {
        return "";
    }

    protected String onNoUnconsumedProducts() {
        return "";
    }

    /**
     * Rows are rebuilt only while the container is hidden, so a call made while it is visible is
     * ignored, even with a different list. An empty list shows an empty container and still hides
     * the empty label.
     */
    public void showLastQueries(List<String> queries) {
        if (lastQueriesContainer.getVisibility() != View.VISIBLE) {
            lastQueriesContainer.setVisibility(View.VISIBLE);
            lastQueriesContainer.removeAllViews();

            emptyView.setVisibility(View.GONE);

            LayoutInflater inflater = LayoutInflater.from(this);

            for (String query : queries) {
                View layout = inflater.inflate(R.layout.latest_queries_item, null);
                TextView textView = (TextView) layout.findViewById(R.id.text);
                textView.setText(query);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped row's text goes into the field and is searched as is, without
                        // the trim applied to keyboard searches.
                        String query = ((TextView) v).getText().toString();
                        searchEditText.setText(query);
                        performSearch(query);
                    }
                });
                lastQueriesContainer.addView(layout);
            }
        }
    }

    /**
     * Only hides the container; its rows stay until showLastQueries next rebuilds them.
     */
    protected void hideLastQueries() {
        if (lastQueriesContainer.getVisibility() == View.VISIBLE) {
            lastQueriesContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Locks the field and clear button at half alpha until enableSearch is called and stores the
     * query. It also loads getEmptyText into the empty label while keeping that label hidden, so a
     * later setResultsVisible(false) shows that text.
     */
    protected void performSearch(final String searchText) {
        hideLastQueries();
        setClearEnabled(false);
        setSearchEnabled(false);
        query = searchText;
        emptyView.setText(getEmptyText());
        emptyView.setVisibility(View.GONE);
    }

    protected String getEmptyText() {
        return "";
    }

    protected void setClearEnabled(boolean enabled) {
        if (enabled) {
            clearButton.setEnabled(true);
            clearButton.setAlpha(1.0f);
        } else {
            clearButton.setEnabled(false);
            clearButton.setAlpha(0.5f);
        }
    }

    protected void setSearchEnabled(boolean enabled) {
        if (enabled) {
            searchEditText.setEnabled(true);
            searchEditText.setAlpha(1.0f);
        } else {
            searchEditText.setEnabled(false);
            searchEditText.setAlpha(0.5f);
        }
    }

    /**
     * Keeps the grid and the empty label mutually exclusive, so exactly one of them is visible.
     */
    protected void setResultsVisible(boolean visible) {
        if (visible) {
            resultsGrid.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            resultsGrid.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    //endregion
}
