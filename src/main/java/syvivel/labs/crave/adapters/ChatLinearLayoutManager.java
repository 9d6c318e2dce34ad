/*
 * LinearLayoutManager that reports no support for predictive item animations. RecyclerView then
 * animates item changes without the predictive pre-layout pass; the constructors only pass
 * through.
 */
package syvivel.labs.crave.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

public class ChatLinearLayoutManager extends LinearLayoutManager {
    public ChatLinearLayoutManager(Context context) {
        super(context);
    }

    public ChatLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public ChatLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
                                   int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
