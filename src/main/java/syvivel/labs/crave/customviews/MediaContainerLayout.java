package syvivel.labs.crave.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Holds a media fragment's content. It reports every touch that starts on it, can clip its
 * content to rounded corners, and can take clicks away from its children so that a tap anywhere
 * counts as a tap on the container.
 */
public class MediaContainerLayout extends FrameLayout {
    private static final float CORNER_RADIUS_DP = 6;

    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();
    private TouchListener touchListener;
    private boolean roundedCorners;
    private boolean cancelChildClick;

    public MediaContainerLayout(Context context) {
        super(context);
    }

    public MediaContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnMediaContainerTouchListener(TouchListener listener) {
        touchListener = listener;
    }

    public void setRoundedCorners(boolean rounded) {
        roundedCorners = rounded;
        invalidate();
    }

    /**
     * While on, touches are kept from the children and go to this view's own click listener.
     */
    public void setCancelChildClick(boolean cancel) {
        cancelChildClick = cancel;
    }

    /**
     * Every gesture is reported once, at its first finger down, whichever view ends up handling
     * it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && touchListener != null) {
            touchListener.onTouch();
        }
        return cancelChildClick || super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!roundedCorners) {
            super.dispatchDraw(canvas);
            return;
        }

        float radius = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
        clipRect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CW);

        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }

    public interface TouchListener {
        void onTouch();
    }
}
