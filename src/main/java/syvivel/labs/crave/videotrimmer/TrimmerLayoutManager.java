/*
 * A LinearLayoutManager whose horizontal scrolling can be switched off at runtime. It does not
 * change how the list is laid out.
 */
package syvivel.labs.crave.videotrimmer;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class TrimmerLayoutManager extends LinearLayoutManager {

    // ===========================================================
    // Fields
    // ===========================================================

    private boolean horizontalScrollEnabled = true;

    // ===========================================================
    // Constructors
    // ===========================================================

    public TrimmerLayoutManager(Context context) {
        super(context);
    }

    public TrimmerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    // ===========================================================
    // Methods
    // ===========================================================

    public void setHorizontalScrollEnabled(boolean enabled) {
        horizontalScrollEnabled = enabled;
    }

    @Override
    public boolean canScrollHorizontally() {
        // Both must hold. A vertical manager stays unscrollable horizontally even when the flag is
        // true.
        return horizontalScrollEnabled && super.canScrollHorizontally();
    }
}
