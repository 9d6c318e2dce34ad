/*
 * Shows a paged list of users of one kind (following, followers, likers, voters, blocked and so
 * on), where a row can open a profile, follow, or block. newInstance packs meta, the list type and
 * the filter into the arguments, onCreate decodes them, and onCreateView builds the adapter and
 * asks for the first page. loadNextPage, tryStartLoad and ListCallback share the loading flag and
 * the nextPage token. A null token means start at page 1, and an empty one means the last page was
 * reached. Pull to refresh and the list's fetch-more listener both go through loadNextPage.
 */
package syvivel.labs.crave.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import syvivel.labs.crave.activities.UserProfileActivity;
import syvivel.labs.crave.adapters.BlockUserListAdapter;
import syvivel.labs.crave.adapters.UserListAdapter;
import syvivel.labs.crave.callbacks.ItemListeners;
import syvivel.labs.crave.customviews.BlockButton;
import syvivel.labs.crave.customviews.ErrorLayout;
import syvivel.labs.crave.customviews.FollowButton;
import syvivel.labs.crave.customviews.StreamListView;
import syvivel.labs.crave.entities.User;
import syvivel.labs.crave.entities.UserList;
import syvivel.labs.crave.network.RequestBuilder;
import syvivel.labs.crave.network.request.BlockUserRequest;
import syvivel.labs.crave.network.request.BlocklistRequest;
import syvivel.labs.crave.network.request.CommentersRequest;
import syvivel.labs.crave.network.request.FollowersRequest;
import syvivel.labs.crave.network.request.FollowingRequest;
import syvivel.labs.crave.network.request.LikersRequest;
import syvivel.labs.crave.network.request.PollVotersRequest;
import syvivel.labs.crave.network.request.QuizVotersRequest;
import syvivel.labs.crave.network.request.RepostersRequest;
import syvivel.labs.crave.network.request.UnBlockUserRequest;
import syvivel.labs.crave.network.responses.ApiResponse;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.network.responses.UsersResponse;
import syvivel.labs.crave.util.ActivityItem;
import syvivel.labs.crave.util.BlockManager;
import syvivel.labs.crave.util.DialogUtils;
import syvivel.labs.crave.util.EntityStore;

public class UsersListFragment extends BaseFragment implements UserListAdapter.OnUserSelectedListener, ItemListeners.ItemActionListener, BlockButton.BlockingStateListener, FollowButton.OnFollowingStateChangedListener {

    @Override
    public void onFollow(FollowButton followButton, User user) {
        follow(followButton, user, this);
    }

    @Override
    public void onUnfollow(FollowButton followButton, User user) {
        unfollow(followButton, user, this);
    }

    @Override
    public void onStatusChanged(User user) {
        // The adapter exists only after onCreateView, so a status change that arrives earlier is
        // ignored.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBlock(final BlockButton blockButton, final User user) {
        // The request is sent with keep-alive set. The button, BlockManager and the dialog change
        // only on success, so a failed request leaves all three as they were.
        BlockUserRequest request = BlockUserRequest.create(user.getId(), false);
        request.setKeepAlive(true);
        send(request, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                blockButton.setBlocked(true);
                BlockManager.getInstance().addBlockedUser(user.getId());
                showBlockToast(user);
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    @Override
    public void onUnblock(final BlockButton blockButton, final User user) {
        // Mirrors onBlock: local state is updated only after the server confirms the unblock.
        UnBlockUserRequest request = UnBlockUserRequest.create(user.getId());
        request.setKeepAlive(true);
        send(request, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                blockButton.setBlocked(false);
                BlockManager.getInstance().removeBlockedUser(user.getId());
                showUnblockToast(user);
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }


    @Override
    public void onItemAdded(int i, ActivityItem activityItem) {

    }

    @Override
    public void onItemRemoved(int i, ActivityItem activityItem) {

    }

    private void showBlockToast(User user) {
        // The response arrives asynchronously, so the fragment may already be detached. In that
        // case the dialog is skipped instead of being shown without a context.
        if (!isAdded() || getContext() == null) {
            return;
        }
        DialogUtils.showBlockResultDialog(getContext(), user.getUsername(), false, null);
    }

    private void showUnblockToast(User user) {
        if (!isAdded() || getContext() == null) {
            return;
        }
        DialogUtils.showUnblockResultDialog(getContext(), user.getUsername());
    }

    /**
     * The ordinal is what newInstance stores in the arguments. Reordering or inserting constants
     * therefore changes which list an existing argument bundle opens.
     */
    public enum ListType {
        FOLLOWING, FOLLOWERS, VOTERS, ANSWERS, BLOCKED, COMMENTERS, REPOSTERS, LIKERS, SEARCH

    }

    protected Context context;
    protected StreamListView listView;
    protected UserListAdapter adapter;

    /**
     * Holds user ids, not users: ListCallback saves the users to EntityStore and appends only
     * their ids here.
     */
    protected List<String> items;
    /**
     * Set by tryStartLoad and cleared by ListCallback or by the empty-token path. While it is
     * true, loadNextPage does nothing, so scrolling and refreshing cannot start a second request.
     */
    protected boolean loading;
    /**
     * Page token: null means start over at page 1, an empty string means there are no more pages,
     * and any other value is the number of the page to request next.
     */
    protected String nextPage;
    private ListType listType;
    private String meta;
    private String filter;
    private UsersResponse response;
    private ErrorLayout errorLayout;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyMessage;
    private View rootView;

    /**
     * meta and the list type are checked before anything is stored. filter may be null, and
     * readArguments then reads it as an empty string.
     */
    public static UsersListFragment newInstance(ListType listType, String meta, String filter) {
        UsersListFragment fragment = new UsersListFragment();
        Bundle args = new Bundle();
        if (meta == null || listType == null) {
            throw new IllegalStateException("Meta and list type should not be null.");
        }
        args.putString("meta", meta);
        args.putInt("list_type", listType.ordinal());
        args.putString("filter", filter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_users_list, null);
        context = rootView.getContext();

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.RED, Color.GREEN);
        // A pull to refresh resets the token and drops the loaded ids, so the next request is for
        // page 1.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clear all elements
                nextPage = null;
                items.clear();
                loadNextPage();
            }
        });

        errorLayout = (ErrorLayout) rootView.findViewById(R.id.errorLayout);
        errorLayout.setVisibility(View.GONE);
        emptyMessage = (TextView) rootView.findViewById(R.id.notContentMessage);
        listView = (StreamListView) rootView.findViewById(R.id.lstUsers);
        errorLayout = (ErrorLayout) rootView.findViewById(R.id.errorLayout);
        // The list is created here and handed to the adapter, and ListCallback appends to this
        // same reference.
        items = new ArrayList<>();
        // Blocked lists get the block adapter, with this fragment passed as both listeners. Every
        // other type, including a null list type, gets the plain adapter wired to the follow
        // callbacks.
        if (listType != null && listType.equals(ListType.BLOCKED)) {
            emptyMessage.setText(R.string.no_blocked_users);
            adapter = new BlockUserListAdapter(context, items, this, this);
        } else {
            adapter = new UserListAdapter(context, items, this);
            adapter.setFollowListener(this);
        }
        listView.setAdapter(adapter);
        // Reaching the end of the list asks for the next page. loadNextPage ignores the request
        // while one is running or once the token is empty.
        listView.setFetchMoreItemsListener(new StreamListView.OnFetchMoreItemsListener() {
            @Override
            public void onFetchMore() {
                loadNextPage();
            }
        });
        loadNextPage();
        return rootView;
    }

    @Override
    public void onUserSelected(User user) {
        if (user != null) {
            Intent profileIntent = UserProfileActivity.createIntent(getActivity(), user.getId());
            // If createIntent yields null, no activity is started.
            if (profileIntent != null) {
                startActivity(profileIntent);
            }
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.search_title_users);
    }

    protected void readArguments() {
        meta = getArguments().getString("meta", "");
        filter = getArguments().getString("filter", "");
        // Decodes the ordinal written by newInstance. A missing value falls back to the first
        // constant.
        listType = ListType.values()[getArguments().getInt("list_type", 0)];
    }


    /**
     * Example: on the first call nextPage is null, becomes "1", no footer spinner is shown, and
     * true is returned. If a response gave "3" as the next page, the footer spinner is shown
     * before that request. After the last page the token is "", so loading is reset and false is
     * returned.
     */
    protected boolean tryStartLoad() {
        boolean result = false;
        // loading is set before the checks; the "" branch clears it again. Otherwise ListCallback
        // clears it on success or error.
        loading = true;
        if (nextPage == null) {
            nextPage = "1";
        }
        // An empty page token means there are no more pages to load
        if ("".equals(nextPage)) {
            loading = false;
        } else {
            if (nextPage != null && !"".equals(nextPage) && Integer.valueOf(nextPage) > 1) {
                listView.setFetching(true);
            }
            result = true;
        }
        return result;
    }

    protected void loadNextPage() {
        // The loading check comes first, so tryStartLoad, which sets loading, never runs while a
        // request is pending.
        if (!loading && tryStartLoad()) {
            send(buildRequest(), new ListCallback());
        }
    }

    protected void showEmptyMessage() {
        // Only the followers list shows the empty text; other types stay blank when they have no
        // rows.
        if (listType == ListType.FOLLOWERS) {
            emptyMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the parsed response in a field that getEntities reads, so parsing must happen before
     * getEntities is called.
     */
    protected ApiResponse parseResponse(JSONObject response) {
        this.response = new UsersResponse(response);
        return this.response;
    }

    protected UserList getEntities() {
        return response != null && response.getUserList() != null ? response.getUserList() : null;
    }

    /**
     * Every type except BLOCKED sends meta with the page token, and only REPOSTERS also sends the
     * filter.
     */
    protected RequestBuilder buildRequest() {
        RequestBuilder apiRequest = null;
        switch (listType) {
            case FOLLOWING:
                apiRequest = FollowingRequest.create(meta, nextPage);
                break;
            case FOLLOWERS:
                apiRequest = FollowersRequest.create(meta, nextPage);
                break;
            case COMMENTERS:
                apiRequest = CommentersRequest.create(meta, nextPage);
                break;
            case REPOSTERS:
                apiRequest = RepostersRequest.create(meta, nextPage, filter);
                break;
            case LIKERS:
                apiRequest = LikersRequest.create(meta, nextPage);
                break;
            case VOTERS:
                apiRequest = PollVotersRequest.create(meta, nextPage);
                break;
            case ANSWERS:
                apiRequest = QuizVotersRequest.create(meta, nextPage);
                break;
            case BLOCKED:
                apiRequest = BlocklistRequest.create(nextPage);
                break;
        }
        return apiRequest;
    }


    protected void showError() {
        errorLayout.setVisibility(View.VISIBLE);
    }


    @Override
    protected String getLogsTag() {
        return "UsersListFragment";
    }

    /**
     * Handles each page response. It ends the loading state and chooses between the inline list
     * error and the full error layout.
     */
    protected class ListCallback implements ResponseCallback {

        @Override
        public void onSuccess(JSONObject response) {
            refreshLayout.setRefreshing(false);
            // A response that parses but reports an error is handled by onError, the same way as a
            // failed request.
            ApiResponse apiResponse = parseResponse(response);
            if (!apiResponse.hasError()) {
                // Hides any earlier full error once a good page arrives.
                errorLayout.setVisibility(View.GONE);
                listView.setFetching(false);
                loading = false;
                // The server's next-page token replaces the current one. A null token becomes ""
                // below, so later loads stop.
                nextPage = apiResponse.getNextPage();
                if (getEntities() != null) {
                    EntityStore.saveUsers(getEntities());
                    // Users are saved to the shared store first, then only their ids are appended,
                    // so pages accumulate until a refresh clears the list.
                    items.addAll(getEntities().getUserIds());
                    adapter.notifyDataSetChanged();
                }
                if (items.size() > 0) {
                    emptyMessage.setVisibility(View.GONE);
                } else {
                    showEmptyMessage();
                }
                if (nextPage == null) {
                    nextPage = "";
                }
            } else {
                onError(null);
            }
        }

        @Override
        public void onError(Exception e) {
            refreshLayout.setRefreshing(false);
            loading = false;
            emptyMessage.setVisibility(View.GONE);
            // A failure after the first page keeps the loaded rows and shows the error inside the
            // list. A failure on page 1, or with no token, shows the full error layout instead.
            // nextPage is left unchanged, so the next load retries the same page.
            if (nextPage != null && Integer.valueOf(nextPage) > 1) {
                listView.showError();
                errorLayout.setVisibility(View.GONE);
            } else {
                showError();
            }
        }

    }
}
