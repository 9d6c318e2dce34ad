/*
 * A stream of fan items narrowed by a filter string taken from saved state or arguments and handed
 * to a SearchPresenter when the presenter is created. Each loaded page is appended to the adapter.
 * When the list is empty, the message shown depends on the filter. setFilter changes the query on
 * the live presenter, clears the list and refreshes. onSaveInstanceState stores the cursor, the
 * current query and the serialized presenter, and onCreate reads the query back as the filter.
 */
package syvivel.labs.crave.fragments;

import android.os.Bundle;
import android.view.View;

import com.jaygame.jaygame.R;

import java.util.ArrayList;
import java.util.List;

import syvivel.labs.crave.activities.SearchActivity;
import syvivel.labs.crave.callbacks2.PagingCallback;
import syvivel.labs.crave.presenter.SearchPresenter;
import syvivel.labs.crave.presenter.StreamPresenter;
import syvivel.labs.crave.util.EntityStore;

public class FanStreamFragment extends StreamFragment implements PagingCallback {
    private final String presenterKey = "presenter";
    private final String fanPageKey = "fan_page";
    private String filter;
    private SearchPresenter presenter3;

    @Override
    protected String getStreamName() {
        return "fan";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            filter = savedInstanceState.getString("filter");
        } else {
            // Saved state takes precedence over the arguments; onSaveInstanceState writes the
            // presenter's query under the same "filter" key.
            filter = getArguments().getString("filter");
        }
    }

    @Override
    protected void onEmptyStream() {
        // Pull-to-empty handling: clears the items and asks the presenter for fresh data.
        adapter.clearItems();
        presenter3.refresh();
    }

    @Override
    protected StreamPresenter createPresenter() {
        presenter3 = new SearchPresenter(this, filter);
        presenter3.initAds(getContext(), this);
        return presenter3;
    }

    @Override
    public void onPageLoaded(List<String> items) {
        adapter.setLoadingVisible(false);
        adapter.addItems(items);
        refreshLayout.setRefreshing(false);

        // Chooses the empty state. "memberlikes" shows the no-likes text, and "following" shows
        // the no-following text with a tap that opens search. Any other filter hides the error
        // layout. The click listener is cleared first so a "following" listener does not remain on
        // other filters.
        if (adapter.getItemCount() > 0) {
            errorLayout.setVisibility(View.GONE);
        } else {
            // Show info for different streams
            errorLayout.setOnClickListener(null);
            if(filter.equals("memberlikes")) {
                errorLayout.setTitle("");
                errorLayout.setDescription(R.string.fan_stream_no_likes);
                errorLayout.setVisibility(View.VISIBLE);
            } else if(filter.equals("following")) {
                errorLayout.setTitle("");
                errorLayout.setDescription(R.string.fan_stream_no_following);
                errorLayout.setVisibility(View.VISIBLE);
                errorLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSearch();
                    }
                });
            } else {
                errorLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Load search activity
     */
    private void openSearch()
    {
        startActivity(SearchActivity.createIntent(context, 3, 1));
    }

    @Override
    protected List<String> getItemsList() {
        // The item ids come from EntityStore.
        return EntityStore.getItemIds();
    }

    public void setFilter(String filter) {
        this.filter = filter;
        // The new query goes to the existing presenter, the current items are cleared, and refresh
        // reloads them.
        presenter3.setQuery(this.filter);
        adapter.clearItems();
        if (adapter != null) adapter.notifyDataSetChanged();
        presenter3.refresh();
    }


    public static FanStreamFragment newInstance(String title, int iconOn, int iconOff, String filter) {
        FanStreamFragment fragment = new FanStreamFragment();
        Bundle args = new Bundle();
        args.putString("stream_title", title);
        args.putInt("stream_icon_on", iconOn);
        args.putInt("stream_icon_off", iconOff);
        args.putInt("stream_id", 86);
        args.putString("filter", filter);
        args.putStringArrayList("items", new ArrayList<String>());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The cursor goes under fan_page, the query under "filter" (read back in onCreate), and
        // the presenter itself under "presenter".
        String nextPage = presenter3.getCursor();
        outState.putString(fanPageKey, nextPage);
        outState.putString("filter", presenter3.getQuery());

        outState.putSerializable(presenterKey, presenter3);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected String getLogsTag() {
        return "FanStreamFragment";
    }
}
