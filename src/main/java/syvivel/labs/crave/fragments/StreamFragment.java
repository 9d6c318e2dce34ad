/*
 * Shows one paged content stream in a RecyclerView inside a pull-to-refresh layout, with a
 * HeaderAdapter for rows and a StreamPresenter for loading and ads. The presenter reports back
 * through PagingCallback: onLoadStarted shows a loading row, onPageLoaded appends items, and
 * showState picks between an inline error row and the full error layout. The recycler view reports
 * which rows are on screen, and those keys get ads and one analytics event each. The first load
 * starts in onCreateView only when the fragment is visible, otherwise it is marked pending, while
 * onResume and onPause attach and detach the recycler listener and onPause cancels ads.
 */
package syvivel.labs.crave.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaygame.jaygame.R;

import java.util.ArrayList;
import java.util.List;

import syvivel.labs.crave.LiveContentManager;
import syvivel.labs.crave.adapters.HeaderAdapter;
import syvivel.labs.crave.adapters.StreamAdapter;
import syvivel.labs.crave.callbacks.ItemListeners;
import syvivel.labs.crave.callbacks2.PagingCallback;
import syvivel.labs.crave.customviews.ErrorLayout;
import syvivel.labs.crave.customviews.StreamRecyclerView;
import syvivel.labs.crave.entities.StreamScope;
import syvivel.labs.crave.entities.StreamType;
import syvivel.labs.crave.entities.TrackableItem;
import syvivel.labs.crave.presenter.AnalyticsManager;
import syvivel.labs.crave.presenter.RequestPresenter;
import syvivel.labs.crave.presenter.StreamPresenter;
import syvivel.labs.crave.util.ActivityItem;

public class StreamFragment extends BaseStreamFragment implements ItemListeners.ItemActionListener, StreamRecyclerView.StreamListener, LiveContentManager.ContentEventListener, PagingCallback {
    private View rootView;
    protected Context context;

    private StreamType streamType;

    protected StreamPresenter presenter;

    protected StreamRecyclerView recyclerView;
    protected HeaderAdapter adapter;
    protected SwipeRefreshLayout refreshLayout;

    protected ErrorLayout errorLayout;

    private List<StreamAdapter> adapters;
    private RefreshListener refreshListener;
    private List<String> items;

    /**
     * Scope and stream type are stored as enum ordinals, so onCreateView rebuilds the type by
     * index into values(); reordering the enum constants changes which type a saved bundle maps
     * to. The item list starts empty and stream_id is fixed at 0.
     */
    public static StreamFragment newInstance(StreamType streamType, StreamScope scope, String title, int iconOn, int iconOff) {
        StreamFragment fragment = new StreamFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("filter", scope.ordinal());
        bundle.putInt("stream_type", streamType.ordinal());
        bundle.putString("stream_title", title);
        bundle.putStringArrayList("items", new ArrayList<>());
        bundle.putString("page", null);
        bundle.putInt("stream_icon_on",iconOn);
        bundle.putInt("stream_icon_off",iconOff);
        bundle.putInt("stream_id",0);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Subclasses can override this hook; the default RequestPresenter gets this fragment as its
     * constructor argument and again, with the context, in initAds before any load starts.
     */
    protected StreamPresenter createPresenter() {
        RequestPresenter presenter = new RequestPresenter(this);
        presenter.initAds(getContext(), this);
        return presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super.onCreateView runs first, but its return value is dropped and this fragment's own
        // layout is returned.
        super.onCreateView(inflater, container, savedInstanceState);

        if (getArguments() != null) {
            // Without arguments streamType stays null, and getLogsTag then yields
            // "StreamFragment(null)".
            streamType = StreamType.values()[getArguments().getInt("stream_type")];
        }

        adapters = new ArrayList<>();
        rootView = inflater.inflate(R.layout.fragment_stream, null);
        context = rootView.getContext();
        presenter = createPresenter();
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (StreamRecyclerView) rootView.findViewById(R.id.recyclerView);
        errorLayout = (ErrorLayout) rootView.findViewById(R.id.errorLayout);
        adapter = new HeaderAdapter(getActivity(), this, this);
        // Seeds the adapter with the argument list, which is empty for instances made by
        // newInstance.
        adapter.addItems(getItemsList());

        refreshLayout.setColorSchemeColors(Color.BLUE, Color.RED, Color.GREEN);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe goes through onEmptyStream, which clears rows before asking the
                // presenter to refresh.
                onEmptyStream();
            }
        });
        adapters.add(adapter);

        recyclerView.setStreamRecyclerViewListener(this);
        recyclerView.setAdapter(adapter);

        // isVisibleToUser and markPending come from the base class; a hidden tab defers its first
        // load.
        if (isVisibleToUser()) {
            loadContent();
        } else {
            markPending();
        }
        return rootView;
    }

    @Override
    public void onContentEvent(ActivityItem item) {
        adapter.dispatchUpdate(item);
    }

    @Override
    public void onVisibleRangeChanged(int from, int to) {
        List<LiveContentManager.ContentKey> posts = getAdapter2().getPostsInRange(from, to);

        // Ads are requested only while the fragment is visible and the range has keys, but every
        // key in the range is still sent to analytics as a stream_view event. For rows 3 to 7 that
        // is one ads call and one event per key returned.
        if (isVisible() && posts != null && !posts.isEmpty()) {
            getPresenter().addAds(posts);
        }

        for (LiveContentManager.ContentKey post : posts) {
            AnalyticsManager.getInstance().trackEvent("stream_view", post.getId(), null);
        }
    }

    @Override
    public void onSelection(int position, LiveContentManager.ContentKey contentKey) {
        super.onSelection(position, contentKey);
        // The base class handles the selection first, then an ad is requested for the selected
        // key.
        getPresenter().addAd(contentKey);
    }

    @Override
    public void onDismissed(TrackableItem trackableItem) {
        // Tags the item with this stream's name before tracking it; subclasses change the name
        // through getStreamName.
        trackableItem.getProperties().put("stream_name", getStreamName());
        AnalyticsManager.getInstance().trackEntity(trackableItem);
    }

    @Override
    protected HeaderAdapter getAdapter2() {
        return adapter;
    }

    @Override
    protected void loadContent() {
        loadFirstPage();
    }

    @Override
    protected void onEmptyStream() {
        // Rows are cleared before the presenter refreshes, and the refresh listener hears of it
        // last.
        adapter.clearItems();
        presenter.refresh();
        if (refreshListener != null) {
            refreshListener.onRefreshRequested();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The cast requires adapter.getItems to return an ArrayList; the presenter's cursor is
        // stored under "page" beside it.
        outState.putStringArrayList("items", (ArrayList<String>) adapter.getItems());
        outState.putString("page", getPresenter().getCursor());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // recyclerView is null until onCreateView. The listener is re-attached and the current
        // range replayed, so rows already on screen get ads and analytics again after a pause;
        // NO_POSITION at either end skips the replay.
        if (recyclerView != null) {
            recyclerView.setStreamRecyclerViewListener(this);
            int min = recyclerView.getFirstVisibleItemPosition();
            int max = recyclerView.getLastVisibleItemPosition();

            if (min != RecyclerView.NO_POSITION && max != RecyclerView.NO_POSITION) {
                onVisibleRangeChanged(min, max);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Detaching the listener stops range reports while paused, and pending ad requests are
        // cancelled.
        if (recyclerView != null) {
            recyclerView.setStreamRecyclerViewListener(null);
        }

        if (getPresenter() != null) {
            getPresenter().cancelAds();
        }
    }

    public void onVisibilityChanged(boolean visible) {
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public interface RefreshListener {
        void onRefreshRequested();
    }

    @Override
    public String getTitle() {
        return getArguments().getString("stream_title");
    }

    public int getIconOn(){
       return getArguments().getInt("stream_icon_on",0);
    }

    public int getIconOff(){
       return getArguments().getInt("stream_icon_off",0);
    }

    public int getStreamId(){
       return getArguments().getInt("stream_id",0);
    }

    protected void loadFirstPage() {
        // The same call serves the first load and onLoadMore; which page comes back is left to the
        // presenter, whose cursor onSaveInstanceState stores.
        getPresenter().loadNextPage();
    }

    public StreamPresenter getPresenter() {
        return presenter;
    }

    protected void showErrorState() {
        // The changes run through the error layout's message queue, and any earlier click listener
        // on it is removed.
        errorLayout.post(new Runnable() {
            @Override
            public void run() {
                errorLayout.setOnClickListener(null);
                errorLayout.setTitle(getResources().getString(R.string.error_stream_title));
                errorLayout.setDescription(getResources().getString(R.string.error_stream_description));
                errorLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    protected List<String> getItemsList() {
        // The list comes from the arguments, not from the state written in onSaveInstanceState,
        // and is also kept in the items field.
        items = getArguments().getStringArrayList("items");
        return items;
    }


    @Override
    public void onLoadStarted(String cursor) {
        // While the pull-to-refresh spinner shows, no second loading row is added.
        if (adapter != null && !refreshLayout.isRefreshing()) {
            adapter.setLoadingVisible(true);
        }
    }

    @Override
    public void showState(int code) {
        adapter.setLoadingVisible(false);
        refreshLayout.setRefreshing(false);
        // With rows already present the failure shows as an inline error row; an empty list gets
        // the full error layout.
        if (adapter.getItemCount() > 0) {
            adapter.setErrorVisible(true);
        } else {
            showErrorState();
        }
    }

    @Override
    public void onPageLoaded(List<String> items) {
        adapter.setLoadingVisible(false);
        adapter.addItems(items);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public int getResultCount() {
        // Zero until onCreateView has created the adapter.
        return getAdapter2() != null ? getAdapter2().getContentCount() : 0;
    }


    @Override
    protected String getLogsTag() {
        return "StreamFragment(" + streamType + ")";
    }

    @Override
    public void onLoadMore() {
        // Paging requests from a hidden fragment are ignored.
        if (isVisibleToUser()) {
            loadFirstPage();
        }
    }

    protected String getStreamName() {
        // Default stream name for dismissed-item analytics; subclasses override it.
        return "main";
    }
}
