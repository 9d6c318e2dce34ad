/*
 * Shows a paged, pull-to-refresh list of suggested users, with this fragment acting as the
 * ResponseCallback for every page request. The page to fetch is kept as a string: null means start
 * at "1", a value from the parser continues the paging, and an empty string marks the end. The
 * fetching flag allows only one request at a time and is cleared in both onSuccess and onError.
 * Row events from the adapter for follow, unfollow, link and thumbnail clicks go to helpers
 * inherited from the base fragment. The first load waits until the fragment is visible to the
 * user.
 */
package syvivel.labs.crave.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaygame.jaygame.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import syvivel.labs.crave.adapters.UsersDiscoveryAdapter;
import syvivel.labs.crave.callbacks.ItemListeners;
import syvivel.labs.crave.customviews.ErrorLayout;
import syvivel.labs.crave.customviews.FollowButton;
import syvivel.labs.crave.customviews.LinkableTextView;
import syvivel.labs.crave.customviews.StreamEntityThumbnail;
import syvivel.labs.crave.customviews.StreamListView;
import syvivel.labs.crave.entities.User;
import syvivel.labs.crave.entities.UserContents;
import syvivel.labs.crave.network.request.UserDiscoveryRequests;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.network.responses.UserDiscoveryParser;
import syvivel.labs.crave.util.ActivityItem;

public class UserDiscoveryFragment extends BaseFragment implements ItemListeners.ItemActionListener,
        FollowButton.OnFollowingStateChangedListener, LinkableTextView.TextLinkListener,
        StreamEntityThumbnail.OnThumbnailClickListener, ResponseCallback {
    private View rootView;
    private Context context;
    private SwipeRefreshLayout refreshLayout;

    private List<UserContents> items;
    private StreamListView listView;
    private UsersDiscoveryAdapter adapter;
    /**
     * Null means not started, "" means no more pages, and any other value is the page to request
     * next.
     */
    private String nextPage;
    private ErrorLayout errorLayout;
    /**
     * True from the moment a request is sent until onSuccess or onError runs.
     */
    private boolean fetching = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_discovery_user, null);

        context = rootView.getContext();
        listView = (StreamListView) rootView.findViewById(R.id.lstUserDiscovery);
        errorLayout = (ErrorLayout) rootView.findViewById(R.id.errorLayout);
        // The error layout stays hidden until a request fails while the list is empty.
        hideError();

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        items = new ArrayList<UserContents>();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When idle, a pull restarts from page one on an emptied list. While a request is
                // running, the spinner is simply stopped and that request is left to finish.
                if (!fetching) {
                    nextPage = null;
                    adapter.clearUsers();
                    fetchPage();
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        // This fragment is passed as all three row listeners.
        adapter = new UsersDiscoveryAdapter(context, items, this, this, this);
        listView.setAdapter(adapter);
        listView.setFetchMoreItemsListener(new StreamListView.OnFetchMoreItemsListener() {
            @Override
            public void onFetchMore() {
                // Loads triggered by scrolling run only while the fragment is visible to the user.
                if (isVisibleToUser()) {
                    fetchPage();
                }
            }
        });

        if (isVisibleToUser()) {
            loadContent();
        } else {
            // When the fragment is not yet visible, the first load is left pending through the
            // inherited markPending.
            markPending();
        }

        return rootView;
    }

    @Override
    protected void loadContent() {
        fetchPage();
    }

    private void fetchPage() {


        // For example, the first call turns null into "1". If that response names page "2", the
        // next call requests "2". Once a response names no next page, nextPage is "" and later
        // calls only stop the spinner.
        if (nextPage == null) {
            nextPage = "1";
        }
        // An empty page means there are no more pages
        if (nextPage.isEmpty()) {
            // Stops a pull-to-refresh spinner that has no request to wait for.
            refreshLayout.setRefreshing(false);
        } else if (!fetching) {
            fetching = true;
            listView.setFetching(true);
            send(UserDiscoveryRequests.discoverUsers(nextPage), this);
        }
    }

    public static UserDiscoveryFragment newInstance() {
        UserDiscoveryFragment f = new UserDiscoveryFragment();
        return f;
    }

    @Override
    public void onError(Exception e) {
        com.h.a.a.d.a("UserDiscoveryFragment", "Error: ", e);
        refreshLayout.setRefreshing(false);
        fetching = false;
        // When rows are already shown, they stay and the list view shows the error. When the list
        // is empty, the full error layout appears instead.
        if (adapter.getCount() > 0) {
            listView.showError();
        } else {
            showError();
            listView.setFetching(false);
        }
    }

    @Override
    public void onSuccess(JSONObject json) {
        hideError();
        refreshLayout.setRefreshing(false);
        fetching = false;
        listView.setFetching(false);
        UserDiscoveryParser parser = new UserDiscoveryParser(json);
        // A null next page is stored as "" so that fetchPage treats the list as finished.
        nextPage = parser.getNextPage();
        if (nextPage == null) {
            nextPage = "";
        }
        // The new page is appended after the rows already in the adapter.
        adapter.addUsers(parser.getResult());
    }

    @Override
    public void onTextClick(String linkType, String linkEntityId) {
        showProfileActivity(linkEntityId);
    }

    @Override
    public void onUserListClick(String userName, UsersListFragment.ListType type) {
    }

    @Override
    public void onItemClick(Object item) {
    }

    @Override
    public void onThumbnailClick(String entityId) {
        showDetailsView(entityId);
    }

    @Override
    public void onFollow(FollowButton button, User user) {
        follow(button, user, this);
    }

    @Override
    public void onUnfollow(FollowButton button, User user) {
        unfollow(button, user, this);
    }

    @Override
    public void onItemAdded(int index, ActivityItem item) {

    }

    @Override
    public void onItemRemoved(int index, ActivityItem item) {

    }

    protected void showError() {
        errorLayout.setVisibility(View.VISIBLE);
    }

    protected void hideError() {
        errorLayout.setVisibility(View.GONE);
    }

    @Override
    protected String getLogsTag() {
        return "UserDiscoveryFragment";
    }

    @Override
    public void onStatusChanged(User user) {

        // Redraws the rows so follow buttons reflect the changed state. The adapter is null only
        // before onCreateView.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

}
