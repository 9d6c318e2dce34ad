/*
 * Spaces out items in a two-column staggered grid. The outer edges get the full spacing and each
 * side of the middle gutter gets half, so the gap between the columns equals the outer margins.
 */
package syvivel.labs.crave.customviews;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public GridSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
    RecyclerView parent, RecyclerView.State state) {

        // The cast requires the RecyclerView to use a StaggeredGridLayoutManager.
        StaggeredGridLayoutManager.LayoutParams lp = 
            (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();

        // Span 1 is handled as the second column. For example, spacing 16 gives left 8 and right
        // 16 here, and it pairs with the other column's right 8 to make a middle gap of 16.
        if (lp.getSpanIndex() == 1) {
            outRect.left = spacing / 2;
            outRect.right = spacing;
        } else {
            outRect.left = spacing;
            outRect.right = spacing / 2;
        }
        outRect.bottom = spacing;

        // top spacing for the first two views in both columns
        if (parent.getChildAdapterPosition(view) <= 1) {
            outRect.top = spacing;
        }
    }
}
