package syvivel.labs.crave.callbacks;

import android.support.v7.widget.RecyclerView;

/**
 * Scroll events of a list, passed on to its host.
 */
public interface ScrollListener {
    void onScrolledBy(RecyclerView recyclerView, int dx, int dy);
    void onScrolledTo(RecyclerView recyclerView, int newState);
}
