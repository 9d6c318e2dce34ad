/*
 * Shows a paged, pull-to-refresh list of activity items for one of three feeds, and routes clicks
 * on items, users, text links and follow buttons to the base fragment's navigation and follow
 * helpers. newInstance stores the feed type as an enum ordinal, plus a title and a username, in
 * the arguments. onCreateView reads them back, builds the adapter and wires the refresh and
 * fetch-more listeners. The first load, a pull-to-refresh and a scroll that needs more items all
 * end in fetchPage. fetchPage picks the request for the feed and keeps nextPageCursor between
 * calls, so each response's cursor decides what the next call asks for.
 */
package syvivel.labs.crave.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaygame.jaygame.R;

import java.util.ArrayList;

import org.json.JSONObject;

import syvivel.labs.crave.adapters.ActivityAdapter;
import syvivel.labs.crave.callbacks.ActivityItemListener;
import syvivel.labs.crave.callbacks.ItemListeners;
import syvivel.labs.crave.customviews.FollowButton;
import syvivel.labs.crave.customviews.LinkableTextView;
import syvivel.labs.crave.customviews.StreamListView;
import syvivel.labs.crave.entities.User;
import syvivel.labs.crave.network.RequestBuilder;
import syvivel.labs.crave.network.request.ActivityFollowingRequest;
import syvivel.labs.crave.network.request.ActivityMeRequest;
import syvivel.labs.crave.network.request.ActivityYouRequest;
import syvivel.labs.crave.network.responses.ActivityResponse;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.util.ActivityItem;

public class ActivityListFragment extends BaseFragment
    implements ItemListeners.ItemActionListener, FollowButton.OnFollowingStateChangedListener,
    LinkableTextView.TextLinkListener {


    /**
     * Picks both the request fetchPage sends and the row kind the adapter shows; only its ordinal
     * travels in the arguments, so reordering the constants changes what existing arguments decode
     * to.
     */
    public enum ActivityType {
        FOLLOWING,
        YOU,
        ME
    }

    private ActivityType activityType;

    private ActivityAdapter adapter;
    private Context context;
    private View rootView;
    /**
     * Paging state: null before the first page and after a refresh, the server's cursor while more
     * pages remain, and "" once a response carries no cursor.
     */
    private String nextPageCursor;
    private SwipeRefreshLayout refreshLayout;
    private StreamListView listView;



    /**
     * Arguments must be in place before onCreateView runs, which decodes "type" with
     * ActivityType.values(); fetchPage reads "username" only for the ME feed.
     */
    public static ActivityListFragment newInstance(ActivityType type,String title,String username) {
        ActivityListFragment fragment = new ActivityListFragment();

        Bundle arg = new Bundle();
        arg.putInt("type",type.ordinal());
        arg.putString("title",title);
        arg.putString("username",username);

        fragment.setArguments(arg);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_activity, null);
        context = rootView.getContext();

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        listView = (StreamListView) rootView.findViewById(R.id.lstActivity);
        // activityType has to be set here, before the adapter is built, because resolveItemKind
        // and later fetchPage both switch on it.
        activityType = ActivityType.values()[getArguments().getInt("type")];
        // The fragment passes itself for both listener parameters, since it implements the
        // item-action, follow-state and text-link callbacks.
        adapter = new ActivityAdapter(rootView.getContext(), activityType, resolveItemKind(), new ArrayList(), this, this);
        adapter.setItemListener(new ActivityItemListener() {
            @Override
            public void onItemClick(String id) {
                showDetailsView(id);
            }

            @Override
            public void onUserClick(String id) {
                getActivityServices().showProfile(id);
            }
        });

        listView.setAdapter(adapter);

        refreshLayout.setColorSchemeColors(Color.BLUE, Color.RED, Color.GREEN);

        // A refresh sets the cursor back to null and empties the adapter before fetching, so the
        // list restarts from the first page instead of appending after old items.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                nextPageCursor = null;
                adapter.clearItems();
                fetchPage();
            }
        });

        listView.setFetchMoreItemsListener(new StreamListView.OnFetchMoreItemsListener() {
            @Override
            public void onFetchMore() {
                fetchPage();
            }
        });

        if (isVisibleToUser()) {
            loadContent();
        } else {
            markPending();
        }

        return rootView;
    }


    @Override
    protected void loadContent() {
        fetchPage();
    }


    @Override
    public String getTitle() {
        return getArguments().getString("title");
    }

    @Override
    public void onItemAdded(int index, ActivityItem item) {

    }

    @Override
    public void onItemRemoved(int index, ActivityItem item) {

    }

    @Override
    public void onTextClick(String text, String action) {
        showProfileActivity(action);
    }

    @Override
    public void onUserListClick(String text, UsersListFragment.ListType type) {
        // The link text is forwarded with the fixed "following" string; the click's type argument
        // is not used here.
        showUserListActivity(text, type, "following");
    }

    /**
     * The item's toString() result is used as the id for showDetailsView; a null item is ignored.
     */
    @Override
    public void onItemClick(Object item) {
        if (null != item) {
            showDetailsView(item.toString());
        }
    }

    @Override
    public void onFollow(FollowButton sender, User user) {
        follow(sender, user, this);
    }

    @Override
    public void onUnfollow(FollowButton sender, User user) {
        unfollow(sender, user, this);
    }

    /**
     * Redraws every row so follow buttons showing this user pick up the new state; the null check
     * covers a call that arrives before onCreateView has built the adapter.
     */
    @Override
    public void onStatusChanged(User user) {
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * FOLLOWING and ME get user rows and YOU gets content rows; the default branch keeps the
     * method returning a value for any constant added later.
     */
    private ActivityAdapter.ItemKind resolveItemKind() {
        switch (activityType) {
            case FOLLOWING:
                return ActivityAdapter.ItemKind.USER;
            case YOU:
                return ActivityAdapter.ItemKind.CONTENT;
            case ME:
                return ActivityAdapter.ItemKind.USER;
            default:
                return ActivityAdapter.ItemKind.USER;
        }
    }

    // An empty cursor means the last page was already loaded
    private void fetchPage() {
        if (!"".equals(nextPageCursor)) {
            RequestBuilder request = null;
            switch (activityType) {
                case FOLLOWING:
                    request = ActivityFollowingRequest.create(nextPageCursor);
                    break;
                case YOU:
                    request = ActivityYouRequest.create(nextPageCursor);
                    break;
                case ME:
                    request = ActivityMeRequest.create(nextPageCursor, getArguments().getString("username"));
                    break;
            }
            // The list is marked as fetching before the request goes out. On success the fetching
            // flag and the refresh spinner are cleared; on error the spinner is cleared and the
            // list shows its error state.
            listView.setFetching(true);
            send(request, new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    ActivityResponse activityResponse = new ActivityResponse(response);
                    // Items and cursor change only for a response without an error; the spinners
                    // are reset either way.
                    if (!activityResponse.hasError()) {
                        adapter.addItems(activityResponse.getItems());
                        // A missing cursor is stored as "", which turns later fetchPage calls into
                        // no-ops until a refresh resets it to null. Example: the first call sends
                        // a null cursor and gets back cursor c1; the next scroll sends c1, and if
                        // that reply has no cursor the list stops paging.
                        nextPageCursor = activityResponse.getNextCursor();
                        if (null == nextPageCursor) {
                            nextPageCursor = "";
                        }
                    }
                    listView.setFetching(false);
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onError(Exception exception) {
                    refreshLayout.setRefreshing(false);
                    listView.showError();
                }
            });
        }
    }
}
