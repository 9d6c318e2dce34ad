/*
 * Turns the user list into a search screen. onSearch stores the query, clears earlier results and
 * shows a loading header, and the inherited paging then requests SearchUserRequest pages for that
 * query. One header view above the list switches between the loading, result-count and no-results
 * states. The query survives recreation through the saved instance state.
 */
package syvivel.labs.crave.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import org.json.JSONObject;

import syvivel.labs.crave.entities.UserList;
import syvivel.labs.crave.network.request.SearchUserRequest;
import syvivel.labs.crave.network.RequestBuilder;
import syvivel.labs.crave.network.responses.ApiResponse;
import syvivel.labs.crave.network.responses.SearchResponse;

public class UsersSearchFragment extends UsersListFragment {

    private SearchResponse searchResponse;
    private View headerView;
    private String query;

    /**
     * No arguments are read, so meta, filter and listType stay null. The null list type makes
     * onCreateView pick the plain adapter, and buildRequest is overridden, so the type switch is
     * never used.
     */
    @Override
    protected void readArguments() { }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A query saved by onSaveInstanceState is rerun only once the view exists, because the
        // headers and requests need the list view.
        if (savedInstanceState != null && savedInstanceState.containsKey("query")) {
            onSearch(savedInstanceState.getString(("query")));
        }
    }

    @Override
    public void onSearch(String query) {
        // An empty query also forgets the stored query and its header; a detached fragment only
        // clears the results.
        if (query == null || "".equals(query) || !isAdded()) {
            if (TextUtils.isEmpty(query)) {
                this.query = null;
                if (headerView != null && listView != null) {
                    listView.removeHeaderView(headerView);
                    headerView = null;
                }
            }
            resetResults();
            return;
        }

        // Results are cleared before the header is shown and the request is sent, so the new query
        // starts from page 1.
        this.query = query;
        resetResults();
        showLoadingHeader();
        loadNextPage();
    }

    @Override
    protected void loadNextPage() {
        if (!loading && tryStartLoad()) {
            // tryStartLoad has already set loading, so without a query the flag must be cleared
            // here, or later searches would never load.
            if (query == null || "".equals(query)) {
                loading = false;
                return;
            }
            // Shows the footer spinner whenever rows already exist, not only for pages after the
            // first.
            if (adapter.getCount() > 0) {
                listView.setFetching(true);
            }
            send(buildRequest(), new ListCallback());
        }
    }

    @Override
    protected RequestBuilder buildRequest() {
        return SearchUserRequest.create(query, nextPage);
    }

    public static UsersSearchFragment newInstance() {
        return new UsersSearchFragment();
    }

    @Override
    protected ApiResponse parseResponse(JSONObject response) {
        searchResponse = new SearchResponse(response);
        return searchResponse;
    }

    /**
     * ListCallback calls this several times for each successful page, so showResultsHeader always
     * removes the current header before adding a new one. When the fragment is detached it returns
     * null, and nothing is appended.
     */
    @Override
    protected UserList getEntities() {
        if (isAdded()) {
            if (searchResponse.getTotalCount() > 0) {
                showResultsHeader(searchResponse.getTotalCount(), query);
            }
            return searchResponse != null && searchResponse.getUserList() != null ? searchResponse.getUserList() : null;
        } else {
            return null;
        }
    }

    private void showResultsHeader(int size, String query) {
        if (headerView != null) {
            listView.removeHeaderView(headerView);
        }
        // The count and the query fill the placeholders of the header string. The header is added
        // as non-selectable, and headerView keeps only the current one.
        headerView = LayoutInflater.from(context).inflate(R.layout.search_header_results_count, null);
        ((TextView) headerView.findViewById(R.id.searchHeaderText))
                .setText(String.format(getString(R.string.search_count_header), size, query));
        listView.addHeaderView(headerView, null, false);
    }

    private void showLoadingHeader() {
        if (headerView != null) {
            listView.removeHeaderView(headerView);
        }
        headerView = LayoutInflater.from(context).inflate(R.layout.search_header_loading, null);
        ((TextView) headerView.findViewById(R.id.searchHeaderText))
                .setText(String.format(getString(R.string.search_loading_header), query));
        listView.addHeaderView(headerView, null, false);
    }

    private void showNoResultsHeader() {
        if (headerView != null) {
            listView.removeHeaderView(headerView);
        }
        headerView = LayoutInflater.from(context).inflate(R.layout.search_header_no_results, null);
        listView.addHeaderView(headerView, null, false);
    }

    /**
     * An empty result shows the no-results header instead of the base class's followers-only
     * message.
     */
    @Override
    protected void showEmptyMessage() {
        showNoResultsHeader();
    }

    @Override
    protected void showError() {
        super.showError();
        if (headerView != null) {
            listView.removeHeaderView(headerView);
        }
    }

    /**
     * Can run before onCreateView, when items is still null. Resetting the token makes the next
     * load start at page 1.
     */
    public void resetResults() {
        nextPage = null;
        if (items != null) {
            items.clear();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-empty query is saved, so onViewCreated reruns a search only when one was
        // active.
        if (!TextUtils.isEmpty(query)) {
            outState.putString("query", query);
        }
    }

    @Override
    protected String getLogsTag() {
        return "UsersSearchFragment";
    }

}
