/*
 * A RecyclerView that installs its own ChatLinearLayoutManager and watches scrolling to tell a
 * StreamListener when the visible item range changes and when more items should be loaded. Scroll
 * callbacks refresh the cached item count and visible positions through updateVisibleRange, which
 * reports a range only when it differs from the last one. The load-more checks compare those
 * cached values, and onScrolled skips refreshing them while the user drags.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;

import syvivel.labs.crave.adapters.ChatLinearLayoutManager;

public class StreamRecyclerView extends RecyclerView {
    private StreamListener listener;

    /**
     * All positions are cached from the last updateVisibleRange; maxTotalItems is the largest item
     * count seen.
     */
    private int totalItemCount, firstVisibleItem, visibleItemCount, lastVisibleItem, maxTotalItems, scrollState;
    private int lastNotifiedFirst = -1, lastNotifiedLast = -1;
    /**
     * Number of extra items before the end at which onScrolled requests more.
     */
    private int loadThreshold = 0;
    private ChatLinearLayoutManager mLayoutManager;

    public interface StreamListener{
        void onLoadMore();
        void onVisibleRangeChanged(int firstPosition, int lastPosition);
    }

    private void setupScrollListener() {
        // This manager is the one every position query here reads.
        mLayoutManager = new ChatLinearLayoutManager(getContext());
        setLayoutManager(mLayoutManager);

        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                scrollState = newState;
                visibleItemCount = recyclerView.getChildCount();
                updateVisibleRange();

                // Fires when only the last item remains as the first visible one, e.g. 20 items
                // with first visible position 19.
                if (totalItemCount == firstVisibleItem + 1){
                    notifyLoadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = recyclerView.getChildCount();

                // While dragging, the cached positions are not refreshed, so the check below uses
                // the values from the last refresh.
                if (scrollState != SCROLL_STATE_DRAGGING){
                    updateVisibleRange();
                }

                if (totalItemCount > maxTotalItems){
                    maxTotalItems = totalItemCount;
                }

                //request more items once the end of the list is visible
                if (totalItemCount - visibleItemCount <= firstVisibleItem + loadThreshold){
                    notifyLoadMore();
                }
            }
        });
    }

    private void updateVisibleRange(){
        totalItemCount = mLayoutManager.getItemCount();
        firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
        lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
        notifyVisibleRange();
    }

    private void notifyVisibleRange(){
        //dont spam these
        if (lastVisibleItem == lastNotifiedLast && firstVisibleItem == lastNotifiedFirst){
            return;
        }

        // The range is recorded even when negative, so a repeated empty range is also suppressed.
        lastNotifiedFirst = firstVisibleItem;
        lastNotifiedLast = lastVisibleItem;

        // A negative position is never reported to the listener.
        if (firstVisibleItem >= 0 && lastVisibleItem >= 0){
            Log.d("StreamRecyclerView", "notifyVisibleRange: "  + firstVisibleItem + " - "  + lastVisibleItem);

            if (listener != null){
                listener.onVisibleRangeChanged(firstVisibleItem, lastVisibleItem);
            }
        }
    }

    private void notifyLoadMore(){
        if (listener != null){
            listener.onLoadMore();
        }
    }

    public StreamRecyclerView(Context context) {
        super(context);
        setupScrollListener();
    }

    public StreamRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupScrollListener();
    }

    public StreamRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupScrollListener();
    }

    public void setStreamRecyclerViewListener(StreamListener listener){
        this.listener = listener;
    }

    /**
     * Reads the manager directly instead of the cached value; returns -1 without a manager.
     */
    public int getFirstVisibleItemPosition(){
        if (mLayoutManager != null){
            return mLayoutManager.findFirstVisibleItemPosition();
        }else{
            return -1;
        }
    }

    public int getLastVisibleItemPosition(){
        if (mLayoutManager != null){
            return mLayoutManager.findLastVisibleItemPosition();
        }else{
            return -1;
        }
    }
}
