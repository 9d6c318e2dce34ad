/*
 * Makes a RecyclerView's measured size follow its content. onMeasure measures every item through
 * measureItem and adds up the sizes along the orientation. The cross-axis size is taken from the
 * first item, and the parent's width and height specs are then applied. measuredSize is the
 * scratch array the two methods share: measureItem writes into it and onMeasure reads it right
 * after each call.
 */
package syvivel.labs.crave.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class MyLinearLayoutManager extends LinearLayoutManager {

    /**
     * Reused for each item: [0] holds the width and [1] the height, both including margins.
     */
    private int[] measuredSize = new int[2];

    public MyLinearLayoutManager(final Context context, final int orientation, final boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(final RecyclerView.Recycler recycler, final RecyclerView.State state, final int widthSpec, final int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int hetghtMode = View.MeasureSpec.getMode(heightSpec);

        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int hetghtSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;

        // Every item is measured on each pass, so the cost grows with the adapter's item count.
        // Mode UNSPECIFIED lets each item take its own size.
        for (int i = 0; i < getItemCount(); ++i) {
            measureItem(recycler, i,
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    measuredSize);
            // Horizontal: widths add up and the height comes from item 0. For example, items 100,
            // 120 and 80 wide with item 0 50 tall give 300 by 50.
            if (getOrientation() == LinearLayoutManager.HORIZONTAL) {
                width += measuredSize[0];
                if (i == 0) {
                    height = measuredSize[1];
                }
            } else {
                height += measuredSize[1];
                if (i == 0) {
                    width = measuredSize[0];
                }
            }
        }

        // EXACTLY replaces the content size, AT_MOST caps it at the limit, and UNSPECIFIED keeps
        // the summed size as it is.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
                break;
            case View.MeasureSpec.AT_MOST:
                width = Math.min(width, widthSize);
                break;
            case View.MeasureSpec.UNSPECIFIED:
                break;
        }

        switch (hetghtMode) {
            case View.MeasureSpec.EXACTLY:
                height = hetghtSize;
                break;
            case View.MeasureSpec.AT_MOST:
                height = Math.min(height, hetghtSize);
                break;
            case View.MeasureSpec.UNSPECIFIED:
                break;
        }

        // With no items both sizes stay 0 before the modes apply, so AT_MOST gives 0 and EXACTLY
        // gives the parent size.
        setMeasuredDimension(width, height);
    }

    private void measureItem(final RecyclerView.Recycler recycler, final int position, final int widthSpec, final int heightSpec, final int[] result) {
        // May create or bind a view for the position; it is recycled after measuring so later
        // layout can reuse it.
        final View view = recycler.getViewForPosition(position);
        if (view != null) {
            final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            final int minusPaddingHorizontal = getPaddingLeft() + getPaddingRight();
            final int minusPaddingVertical = getPaddingTop() + getPaddingBottom();
            // The child spec subtracts the manager's padding and follows the item's own layout
            // width and height.
            final int widthSpec1 = ViewGroup.getChildMeasureSpec(widthSpec, minusPaddingHorizontal, lp.width);
            final int hetghtSpec = ViewGroup.getChildMeasureSpec(heightSpec, minusPaddingVertical, lp.height);
            view.measure(widthSpec1, hetghtSpec);

            // Margins are added so that summed sizes account for the spacing between items.
            result[0] = view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            result[1] = view.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;

            recycler.recycleView(view);
        }
    }
}
