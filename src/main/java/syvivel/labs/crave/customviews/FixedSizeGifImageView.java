package syvivel.labs.crave.customviews;

import android.content.Context;
import android.util.AttributeSet;

import pl.droidsonroids.gif.GifImageView;

/**
 * GifImageView that takes its size before any GIF is loaded, so grid cells do not jump when the
 * image arrives. The given size is kept in proportion to the width the parent offers.
 */
public class FixedSizeGifImageView extends GifImageView {
    private int fixedWidth;
    private int fixedHeight;

    public FixedSizeGifImageView(Context context) {
        super(context);
    }

    public FixedSizeGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedSizeGifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Height comes first. A size of 0 in either side falls back to normal measuring.
     */
    public void setSize(int height, int width) {
        fixedHeight = height;
        fixedWidth = width;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixedWidth <= 0 || fixedHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // With no width limit the size is used as given. Otherwise the width fills the offer and
        // the height follows, e.g. 200x100 in a 300 px column becomes 300x150.
        int width = fixedWidth;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        int height = (int) ((long) width * fixedHeight / fixedWidth);

        setMeasuredDimension(width, height);
    }
}
