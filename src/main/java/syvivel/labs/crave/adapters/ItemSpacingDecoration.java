/*
 * Item decoration that adds horizontal gaps between a RecyclerView's items but none at the outer
 * edges.
 */
package syvivel.labs.crave.adapters;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Simple ItemDecoration for RecyclerView that handles equal space between items
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
	private final int spacing;

	public ItemSpacingDecoration(int spacing) {
		this.spacing = spacing;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
							   RecyclerView.State state) {

		int itemPosition = parent.getChildAdapterPosition(view);

		// A single item gets no side offsets. With spacing 8 and 3 items: item 0 gets right 8,
		// item 1 gets left and right 8, and item 2 gets left 8. Each gap between neighbours is
		// therefore 16.
		if (parent.getAdapter().getItemCount() == 1) {
			outRect.right = 0;
			outRect.left = 0;

		} else if (itemPosition == parent.getAdapter().getItemCount() - 1) {
			outRect.left = spacing;
		} else if (itemPosition == 0) {
			outRect.right = spacing;
		} else {
			outRect.right = spacing;
			outRect.left = spacing;
		}
	}
}
