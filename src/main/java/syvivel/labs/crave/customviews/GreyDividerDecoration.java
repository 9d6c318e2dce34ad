/*
 * RecyclerView decoration that separates items with a grey divider drawable. getItemOffsets
 * reserves the divider's height above every item except the first, and onDraw paints the divider
 * just below each visible child, so it fills the gap reserved above the next one.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jaygame.jaygame.R;

public class GreyDividerDecoration extends RecyclerView.ItemDecoration{

    private Drawable divider;
    private Context context;
    private int inset;

    public GreyDividerDecoration(Context context) {
        this.context = context;
        this.divider = ContextCompat.getDrawable(context, R.drawable.grey_divider_recycler_view);
        // With inset 0 the divider spans the full width between the parent's left and right
        // padding.
        this.inset = 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Only adapter position 0 is exempt; a view with no adapter position reports -1 and so
        // also gets the offset.
        if(parent.getChildAdapterPosition(view) != 0)
            outRect.top = divider.getIntrinsicHeight();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();

        for (int childNumber = 0; childNumber < childCount; childNumber++) {
            View child = parent.getChildAt(childNumber);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Starts below the child's bottom margin; the last child gets a divider too, drawn
            // into whatever space follows it.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left + inset, top, right - inset, bottom);
            divider.draw(c);
        }
    }
}
