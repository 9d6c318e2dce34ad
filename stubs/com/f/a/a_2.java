// Stand-in for a popup-menu library's popup, under the shrunken name the code uses (no registry
// serves that library under this name).
package com.f.a;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A popup shown above or below an anchor view, with an arrow that points at the anchor's centre.
 */
public class a_2 extends PopupWindow {
    private final int screenWidth;
    private final LinearLayout root;
    private final ImageView arrowTop;
    private final FrameLayout contentHolder;
    private final ImageView arrowBottom;
    private a_3 offsetMode;

    /**
     * How the popup is placed sideways.
     */
    public enum a_3 {
        /** Centred on the anchor, but moved sideways as needed to stay on the screen. */
        AUTO_OFFSET
    }

    public a_2(Context context, int screenWidth) {
        super(context);
        this.screenWidth = screenWidth;
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        arrowTop = new ImageView(context);
        contentHolder = new FrameLayout(context);
        arrowBottom = new ImageView(context);
        root.addView(arrowTop, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(contentHolder);
        root.addView(arrowBottom, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        super.setContentView(root);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** The arrow drawn above the content when the popup is below its anchor. */
    public void a(int drawableRes) {
        arrowTop.setImageResource(drawableRes);
    }

    /** The arrow drawn below the content when the popup is above its anchor. */
    public void b(int drawableRes) {
        arrowBottom.setImageResource(drawableRes);
    }

    public void a(a_3 offsetMode) {
        this.offsetMode = offsetMode;
    }

    @Override
    public void setContentView(View contentView) {
        contentHolder.removeAllViews();
        contentHolder.addView(contentView);
    }

    /**
     * Shows the popup at the anchor.
     *
     * @param position 1 above the anchor, any other value below it
     */
    public void a(View anchor, int position) {
        boolean above = position == 1;
        ImageView arrow = above ? arrowBottom : arrowTop;
        arrowTop.setVisibility(above ? View.GONE : View.VISIBLE);
        arrowBottom.setVisibility(above ? View.VISIBLE : View.GONE);
        root.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = root.getMeasuredWidth();
        int height = root.getMeasuredHeight();

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int anchorCenterX = location[0] + anchor.getWidth() / 2;
        int x = anchorCenterX - width / 2;
        if (offsetMode == a_3.AUTO_OFFSET) {
            x = Math.max(0, Math.min(x, screenWidth - width));
        }
        int y = above ? location[1] - height : location[1] + anchor.getHeight();

        LinearLayout.LayoutParams arrowParams = (LinearLayout.LayoutParams) arrow.getLayoutParams();
        arrowParams.leftMargin = anchorCenterX - x - arrow.getMeasuredWidth() / 2;
        arrow.setLayoutParams(arrowParams);

        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
