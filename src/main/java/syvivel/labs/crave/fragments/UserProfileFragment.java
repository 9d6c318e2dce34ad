/*
 * Keeps the paging cursor in the fragment's arguments so that a recreated view resumes from the
 * saved page instead of page one. On the viewer's own profile, the list is seeded from
 * EntityStore's saved items. A pull-to-refresh, an empty-stream event, or request code 10 with
 * RESULT_OK each clear the cursor and the items and load again, and reaching the end of the list
 * loads the next page. Posts in the visible range go to the presenter's ad tracking and are logged
 * as stream_view analytics events. Scroll events go to the host activity when it implements
 * ScrollListener, and empty-state views appear only on the viewer's own profile.
 */
package syvivel.labs.crave.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import java.util.ArrayList;
import java.util.List;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.LiveContentManager;
import syvivel.labs.crave.activities.MainActivity;
import syvivel.labs.crave.adapters.HeaderAdapter;
import syvivel.labs.crave.callbacks.ScrollListener;
import syvivel.labs.crave.callbacks2.PagingCallback;
import syvivel.labs.crave.customviews.FollowButton;
import syvivel.labs.crave.customviews.StreamRecyclerView;
import syvivel.labs.crave.entities.TrackableItem;
import syvivel.labs.crave.presenter.AnalyticsManager;
import syvivel.labs.crave.presenter.IdRequest;
import syvivel.labs.crave.util.ActivityItem;
import syvivel.labs.crave.util.DialogUtils;
import syvivel.labs.crave.util.EntityStore;

/**
 * Shows the feed for userName below a header child fragment. Paging goes through an IdRequest
 * presenter, which reports back through onLoadStarted, onPageLoaded and showState.
 */
public class UserProfileFragment extends BaseStreamFragment implements FollowButton.OnFollowingStateChangedListener,
        StreamRecyclerView.StreamListener, LiveContentManager.ContentEventListener, PagingCallback {

    public static final String TAG = UserProfileFragment.class.getSimpleName();
    private View rootView;
    private HeaderAdapter adapter;
    private String userName;
    /**
     * Set in onCreateView when the session user name equals userName. It decides whether saved
     * items are used and whether the empty state can show.
     */
    private boolean isOwnProfile;
    private UserProfileFragment2 headerFragment;
    private TextView noContentView;
    private LinearLayout noContentActionLayout;
    private SwipeRefreshLayout refreshLayout;
    private IdRequest profilePresenter;
    private boolean showingMessageOnly = false;

    private StreamRecyclerView recyclerView;
    /**
     * Stays null when the host activity does not implement ScrollListener.
     */
    private ScrollListener scrollCallback;

    public static UserProfileFragment newInstance(String userName) {
        UserProfileFragment fragment = new UserProfileFragment();
        Bundle args = new Bundle();
        args.putString("userName", userName);
        args.putStringArrayList("items", new ArrayList<String>());
        // A null page means the first load starts without a cursor.
        args.putString("page", null);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement ScrollListener makes the cast throw. The exception is
            // caught, scrollCallback stays null, and the scroll listener checks for null.
            scrollCallback = (ScrollListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The cursor goes into the arguments rather than outState, and onCreateView reads it back
        // from there. This needs onCreateView to have run first, because profilePresenter is
        // created there.
        getArguments().putString("page", profilePresenter.getCursor());
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.fragment_userprofile, null);
        userName = getArguments().getString("userName");

        // A new header fragment replaces the previous one in the container each time the view is
        // created.
        headerFragment = UserProfileFragment2.newInstance(UserProfileFragment2.TYPE_REGULAR, userName);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.user_profile_layout_header_container, headerFragment).commit();

        // equals() compares userName with the whole session name as plain text. isOwnProfile is
        // only ever set to true here.
        if (CraveApplication.getSession().getUserName().equals(userName)) {
            isOwnProfile = true;
        }
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads the header's user and restarts the feed from the first page.
                headerFragment.reloadUser();
                onEmptyStream();
            }
        });


        // This fragment receives the presenter's paging callbacks and is also passed to initAds.
        profilePresenter = new IdRequest(userName, this);
        profilePresenter.initAds(getContext(), this);

        adapter = new HeaderAdapter(rootView.getContext(), this, this);
        profilePresenter.setCursor(getArguments().getString("page"));
        // On a fresh open of the own profile (no saved cursor), the list returned by getSavedItems
        // is cleared before it is read, so the feed starts empty. When a cursor was restored, the
        // saved items are kept and added again.
        if (profilePresenter.getCursor() == null && isOwnProfile) {
            List<String> savedItems = EntityStore.getSavedItems();
            savedItems.clear();
        }
        // Another user's profile gets an empty list here.
        adapter.addItems(loadSavedItems());

        noContentActionLayout = (LinearLayout) rootView.findViewById(R.id.noContentMessageWithAction);
        noContentView = (TextView) rootView.findViewById(R.id.noContentMessage);
        recyclerView = (StreamRecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setStreamRecyclerViewListener(this);
        // Forwards scroll state changes and scroll deltas to the host activity when it implements
        // ScrollListener.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (scrollCallback != null) {
                    scrollCallback.onScrolledTo(recyclerView, newState);
                }
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (scrollCallback != null) {
                    scrollCallback.onScrolledBy(recyclerView, dx, dy);
                }
            }
        });
        adapter.setShowHeader(false);
        recyclerView.setAdapter(adapter);
        // With a restored cursor, this continues from that page rather than page one.
        refreshProfile();
        return rootView;
    }


    @Override
    public void onEmptyStream() {

        // Resets to page one: the cursor becomes null, the items are cleared, and a load starts.
        profilePresenter.setCursor((String) null);
        adapter.clearItems();
        refreshProfile();
    }

    @Override
    public int getResultCount() {
        // Returns 0 before onCreateView has created the adapter.
        return adapter != null ? adapter.getItemCount() : 0;
    }

    @Override
    public void onSelection(int position, LiveContentManager.ContentKey key) {
        super.onSelection(position, key);
        // After the base handling, the selected post's key goes to the presenter's ad tracking.
        profilePresenter.addAd(key);
    }


    @Override
    public void onDismissed(TrackableItem item) {

    }

    @Override
    protected HeaderAdapter getAdapter2() {
        return adapter;
    }

    private void refreshProfile() {
        profilePresenter.loadNextPage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10 with RESULT_OK reloads the feed. Every other result is ignored.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            onEmptyStream();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws rows that may have changed while the fragment was paused.
        if (adapter != null)
            adapter.notifyDataSetChanged();


        if (recyclerView != null) {
            int firstPosition = recyclerView.getFirstVisibleItemPosition();
            int lastPosition = recyclerView.getLastVisibleItemPosition();
            // A value of -1 means no row is visible, and then nothing is reported. Otherwise the
            // current range is sent again, so the visible posts are tracked again on resume.
            if (firstPosition != -1 && lastPosition != -1) onVisibleRangeChanged(firstPosition, lastPosition);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void showEmptyState() {
        // Nested scrolling is turned off while the empty state shows and turned back on in
        // hideEmptyState.
        recyclerView.setNestedScrollingEnabled(false);
        if (showingMessageOnly) {
            noContentView.setVisibility(View.VISIBLE);
        } else {
            noContentActionLayout.setVisibility(View.VISIBLE);
            noContentActionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the action layout asks the activity services to refresh.
                    mActivityServices.refresh();
                }
            });
        }
    }

    private void hideEmptyState() {
        recyclerView.setNestedScrollingEnabled(true);
        noContentView.setVisibility(View.GONE);
        noContentActionLayout.setVisibility(View.GONE);
    }

    private void updateEmptyState() {
        if (isEmptyProfile()) {
            showEmptyState();
        } else {
            hideEmptyState();
        }
    }

    private boolean isEmptyProfile() {
        // Only the viewer's own profile with no items counts as empty, so another user's profile
        // never shows the empty state.
        return isOwnProfile && adapter.getItemCount() < 1;
    }

    private List<String> loadSavedItems() {
        if (isOwnProfile) {
            return EntityStore.getSavedItems();
        } else {
            return new ArrayList<>();
        }
    }

    private void showErrorDialog() {
        DialogUtils.showDialogFromResources(rootView.getContext(), R.string.error_title_sorry,
                R.string.error_get_profile, R.string.error_ok, new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {

            @Override
            public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
                super.onPositive(dialog);
                // Pressing OK finishes the host activity unless it is MainActivity.
                if (!(getActivity() instanceof MainActivity)) {
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onLoadStarted(String page) {
        adapter.setLoadingVisible(true);
    }

    @Override
    public void showState(int errorCode) {
        // Every error code is handled the same way: the loading row and spinner stop and an error
        // dialog is shown.
        adapter.setLoadingVisible(false);
        refreshLayout.setRefreshing(false);
        showErrorDialog();

    }

    @Override
    public void onPageLoaded(List<String> items) {
        adapter.setLoadingVisible(false);
        adapter.addItems(items);
        // For example, with exactly one item this check leaves the layout as it is, but
        // updateEmptyState below still hides it because the count is not below 1.
        if (adapter.getItemCount() > 1) {
            noContentActionLayout.setVisibility(View.GONE);
        }
        refreshLayout.setRefreshing(false);
        updateEmptyState();
    }

    @Override
    protected String getLogsTag() {
        return "UserProfileFragment";
    }

    @Override
    public void onContentEvent(ActivityItem item) {
        // Passes the live content update to the adapter.
        adapter.dispatchUpdate(item);

    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops the presenter's ad work while the fragment is paused. profilePresenter is null if
        // onCreateView never ran.
        if (profilePresenter != null) {
            profilePresenter.cancelAds();
        }
    }

    @Override
    public void onLoadMore() {
        // Loads the page after the current cursor.
        refreshProfile();
    }

    @Override
    public void onVisibleRangeChanged(int startPosition, int endPosition) {
        List<LiveContentManager.ContentKey> postIdsInRange = getAdapter2().getPostsInRange(startPosition, endPosition);
        // A null or empty range sends nothing to the presenter or to analytics.
        if (postIdsInRange == null || postIdsInRange.isEmpty()) {
            // don't need to do anything
        } else {
            profilePresenter.addAds(postIdsInRange);
        }
        // Track views
        if (postIdsInRange != null) {
            // A stream_view event is logged for each post in the range on every range change, so a
            // post that scrolls back into view is logged again.
            for (LiveContentManager.ContentKey contentKey : postIdsInRange) {
                AnalyticsManager.getInstance().trackEvent("stream_view", contentKey.getId(), null);
            }
        }
    }

}
