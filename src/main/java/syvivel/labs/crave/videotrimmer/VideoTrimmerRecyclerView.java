/*
 * A RecyclerView that always lays out its items in one horizontal row through a
 * TrimmerLayoutManager. Each constructor installs the manager, and horizontal scrolling can then
 * be switched through setScrollingEnabled.
 */
package syvivel.labs.crave.videotrimmer;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class VideoTrimmerRecyclerView extends RecyclerView {

    // ===========================================================
    // Fields
    // ===========================================================

    private TrimmerLayoutManager layoutManager;

    // ===========================================================
    // Constructors
    // ===========================================================

    //Required constructors for inheriting from RecyclerView
    public VideoTrimmerRecyclerView(Context context) {
        super(context);
        setupLayoutManager();
    }

    public VideoTrimmerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayoutManager();
    }

    public VideoTrimmerRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupLayoutManager();
    }

    // ===========================================================
    // Methods
    // ===========================================================

    //Configure the RecyclerView
    private void setupLayoutManager(){
        // Horizontal and not reversed. The manager is kept so scrolling can be toggled later.
        layoutManager = new TrimmerLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
    }

    /**
     * Returns the manager installed by the constructors, unless setLayoutManager replaces it
     * later.
     */
    public TrimmerLayoutManager getLinearLayoutManager(){
        return layoutManager;
    }

    /**
     * Only affects user scrolling through canScrollHorizontally. The items and their layout stay
     * as they are.
     */
    public void setScrollingEnabled(boolean enabled) {
        layoutManager.setHorizontalScrollEnabled(enabled);
    }
}
