/*
 * Search results screen backed by a SearchRequest presenter and a HeaderAdapter. onSearch clears
 * earlier results, stores the query, shows a loading header and requests the first page.
 * onPageLoaded hides that header, adds a count header when the page has items, appends the items
 * and toggles the no-result layout. Pull-to-refresh clears and refreshes, and reaching the end of
 * the list requests the next page while the fragment is visible. The first load runs at once if
 * the fragment is visible and is otherwise marked pending.
 */
package syvivel.labs.crave.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import java.util.List;

import syvivel.labs.crave.adapters.HeaderAdapter;
import syvivel.labs.crave.callbacks2.PagingCallback;
import syvivel.labs.crave.customviews.ErrorLayout;
import syvivel.labs.crave.customviews.StreamRecyclerView;
import syvivel.labs.crave.entities.TrackableItem;
import syvivel.labs.crave.presenter.SearchRequest;

public class SearchFragment extends BaseStreamFragment implements PagingCallback {
    private SearchRequest presenter2;
    private HeaderAdapter adapter2;
    private View headerView;
    private View rootView;
    private ErrorLayout errorLayout;
    private RelativeLayout noResultLayout;
    private SwipeRefreshLayout swipeRefresh;
    private StreamRecyclerView recyclerView;
    private RelativeLayout loadingHeader;
    private TextView headerText;

    @Override
    public void onDismissed(TrackableItem item) {

    }

    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_content_search, null);
        presenter2 = new SearchRequest(this);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (StreamRecyclerView) rootView.findViewById(R.id.recyclerView);
        errorLayout = (ErrorLayout) rootView.findViewById(R.id.errorLayout);
        loadingHeader = (RelativeLayout) rootView.findViewById(R.id.loading_header);
        noResultLayout = (RelativeLayout) rootView.findViewById(R.id.no_result_layout);
        headerText = (TextView) loadingHeader.findViewById(R.id.searchHeaderText);

        adapter2 = new HeaderAdapter(getContext(), this, this);

        swipeRefresh.setColorSchemeColors(Color.BLUE, Color.RED, Color.GREEN);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe refresh goes through onEmptyStream, which clears the items before
                // refreshing.
                onEmptyStream();
            }
        });

        recyclerView.setStreamRecyclerViewListener(new StreamRecyclerView.StreamListener() {
            @Override
            public void onVisibleRangeChanged(int first, int last) {

            }

            @Override
            public void onLoadMore() {
                // Further pages are requested only while the fragment is visible to the user.
                if (isVisibleToUser()) {
                    setupRecyclerView();
                }
            }
        });

        recyclerView.setAdapter(adapter2);

        if (isVisibleToUser()) {
            loadContent();
        } else {
            markPending();
        }

        return rootView;
    }

    @Override
    protected void loadContent() {
        setupRecyclerView();
    }

    @Override
    public void onPageLoaded(List<String> items) {
        loadingHeader.setVisibility(View.GONE);
        adapter2.setLoadingVisible(false);
        // The count header is set up only for a non-empty page, so an empty result shows the
        // no-result layout without a header.
        if (!items.isEmpty()) {
            onRefresh3();
        }
        adapter2.addItems(items);
        swipeRefresh.setRefreshing(false);

        if (adapter2.getItemCount() > 0) {
            setNoResultVisible(false);
        } else {
            setNoResultVisible(true);
        }
    }


    private void setupRecyclerView() {
        presenter2.loadNextPage();
    }

    @Override
    public void onSearch(String query) {
        // An empty query or a detached fragment only resets the screen and starts no request.
        if (TextUtils.isEmpty(query) || !isAdded()) {
            this.onCameraSelected();
            return;
        }
        // The query is kept in the presenter through setUrl, and getUrl later supplies it to the
        // count header.
        presenter2.setUrl(query);
        this.onCameraSelected();
        showLoading(query);
        presenter2.loadNextPage();
    }

    @Override
    public int getResultCount() {
        // Returns 0 before onCreateView has created the adapter.
        return adapter2 != null ? adapter2.getItemCount() : 0;
    }

    private void onRefresh3() {
        adapter2.setShowHeader(true);
        // A header view kept from an earlier query is reused without being rebound, so it takes
        // the current total and query here.
        if (headerView != null) {
            ((TextView) headerView.findViewById(R.id.searchHeaderText)).setText(String.format(getString(R.string.search_count_header), presenter2.getCount(), presenter2.getUrl()));
        }
        // The factory keeps the inflated header in headerView so that later calls to onRefresh3
        // can update its text.
        adapter2.setHeaderFactory(new HeaderAdapter.HeaderViewFactory() {
            @Override
            public RecyclerView.ViewHolder createViewHolder() {
                headerView = LayoutInflater.from(getContext()).inflate(R.layout.search_header_results_count, null);
                TextView headerText = (TextView) headerView.findViewById(R.id.searchHeaderText);
                headerText.setText(String.format(getString(R.string.search_count_header), presenter2.getCount(), presenter2.getUrl()));
                return new HeaderAdapter.PlaceholderViewHolder(headerView);
            }
        });
    }

    private void showLoading(String query) {
        setNoResultVisible(false);
        // The loading header shows the query that was just submitted.
        String loadingText = String.format(getString(R.string.search_loading_header), query);
        headerText.setText(loadingText);
        loadingHeader.setVisibility(View.VISIBLE);
    }

    private void setNoResultVisible(boolean visible) {
        if (visible) {
            noResultLayout.setVisibility(View.VISIBLE);
        } else {
            noResultLayout.setVisibility(View.GONE);
        }
    }

    private void onCameraSelected() {
        setNoResultVisible(false);
        loadingHeader.setVisibility(View.GONE);
        // The layout resets always run; the adapter and presenter are reset only once the adapter
        // exists.
        if (adapter2 == null) {
            return;
        }

        adapter2.removeHeader();
        // The cursor is cleared along with the header and items, so the next page request carries
        // no cursor from the previous query.
        presenter2.setCursor(null);
        adapter2.clearItems();
    }

    @Override
    protected HeaderAdapter getAdapter2() {
        return adapter2;
    }

    @Override
    protected void onEmptyStream() {
        adapter2.clearItems();
       presenter2.refresh();
    }

    @Override
    protected String getLogsTag() {
        return "ContentSearchFragment";
    }

    @Override
    public void onLoadStarted(String url) {
        // The adapter's loading row appears only when items are already listed; the first page
        // relies on the loading header instead.
        if (adapter2 != null && adapter2.getItemCount() > 0) {
            adapter2.setLoadingVisible(true);
        }
    }

    @Override
    public void showState(int resultCode) {
        // Whatever the result code, every loading indicator and the no-result layout are hidden.
        loadingHeader.setVisibility(View.GONE);
        adapter2.setLoadingVisible(false);
        swipeRefresh.setRefreshing(false);
        setNoResultVisible(false);
    }
}
