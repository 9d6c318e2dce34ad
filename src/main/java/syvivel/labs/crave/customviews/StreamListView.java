package syvivel.labs.crave.customviews;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jaygame.jaygame.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class StreamListView extends ListView implements AbsListView.OnScrollListener
{
    private View footerView;
    private ProgressWheel footerProgress;
    private ErrorLayout footerError;
    private ListAdapter adapter;
    private OnFetchMoreItemsListener fetchListener;
    private boolean autoFetch = true;
    private boolean isFetching;

    private Toolbar toolbar;
    private int lastFirstVisibleItem;

    public StreamListView(Context context)
    {
        super(context);
        initFooter();
    }

    public StreamListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initFooter();
    }

    public StreamListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initFooter();
    }

    /**
     * Initialises the footer views
     */
    private void initFooter()
    {
        // Inflated without a parent; it is attached as a list footer in setAdapter.
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.loading_footer, null);
        footerError = (ErrorLayout) footerView.findViewById(R.id.footerErrorLayout);
        footerProgress = (ProgressWheel) footerView.findViewById(R.id.footerProgressWheel);
        setOnScrollListener(this);
    }

    /**
     * Shows loading state in the footer
     */
    public void showLoading()
    {
        if (footerView != null)
        {
            footerView.setVisibility(View.VISIBLE);
            footerProgress.setVisibility(View.VISIBLE);
            footerError.setVisibility(View.GONE);
        }
    }

    /**
     * Shows error state in the footer
     */
    public void showError()
    {
        if (footerView != null)
        {
            footerView.setVisibility(View.VISIBLE);
            footerProgress.setVisibility(View.GONE);
            footerError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the footer states
     */
    private void hideFooterStates()
    {
        if (footerView != null)
        {
            footerProgress.setVisibility(View.GONE);
            footerError.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the list adapter
     */
    @Override
    public void setAdapter(ListAdapter adapter)
    {
        this.adapter = adapter;
        // The footer is added once, before super.setAdapter, so the list wraps the adapter with it.
        // Both footer states then stay hidden until loading or an error is shown.
        if (getFooterViewsCount() == 0) addFooterView(footerView);
        hideFooterStates();
        super.setAdapter(adapter);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && autoFetch)
        {

        }
    }

    /**
     * Scroll listener that fetches next items when scroll reaches the
     * bottom
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Asks for more items when the last visible row is within two of the end. For example, 20
        // items, first row 15 and 3 visible give 18 >= 18. Repeats are blocked only while
        // setFetching(true) is in effect.
        if (!isFetching && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 2)
        {
            if (fetchListener != null) fetchListener.onFetchMore();
        }

        // Direction is judged by the first visible row changing, not by pixel offset, so scrolling
        // within one row leaves the toolbar alone.
        if (toolbar != null) {
            if (lastFirstVisibleItem < firstVisibleItem)
            {
                Log.i("SCROLLING DOWN", "TRUE");
                hideToolbar();
            }
            if (lastFirstVisibleItem > firstVisibleItem)
            {
                Log.i("SCROLLING UP", "TRUE");
                showToolbar();
            }
        }


        lastFirstVisibleItem = firstVisibleItem;
    }

    /**
     * Sets the fetch listener
     */
    public void setFetchMoreItemsListener(OnFetchMoreItemsListener listener)
    {
        this.fetchListener = listener;
    }

    /**
     * Sets the fetching state
     */
    public void setFetching(boolean isFetching)
    {
        // Turning fetching off hides the progress and error states but leaves the footer view
        // itself visible.
        this.isFetching = isFetching;
        if (this.isFetching)
        {
            showLoading();
        }
        else
        {
            hideFooterStates();
        }
    }

    /**
     * Slides the toolbar out of view when the user scrolls down
     */
    private void hideToolbar()
    {
        // Moves the toolbar up by its full height to leave the screen; showToolbar brings it back
        // to 0.
        toolbar.animate().translationY(-toolbar.getHeight()).setDuration(250);
    }

    /**
     * Slides the toolbar back into view when the user scrolls up
     */
    private void showToolbar()
    {
        toolbar.animate().translationY(0).setDuration(250);
    }

    public interface OnFetchMoreItemsListener
    {
        public void onFetchMore();
    }
}
