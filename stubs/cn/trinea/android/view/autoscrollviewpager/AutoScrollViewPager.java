// Stand-in for trinea's AutoScrollViewPager (no registry serves that library under this name).
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that moves to the next page on a timer while auto scroll is on.
 */
public class AutoScrollViewPager extends ViewPager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = 1500;
    private boolean cycle;
    private boolean stopScrollWhenTouch;
    private boolean autoScrolling;
    private boolean stoppedByTouch;

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            int next = getCurrentItem() + 1;
            if (next >= count) {
                if (!cycle || count == 0) {
                    // Without cycling, scrolling ends on the last page.
                    autoScrolling = false;
                    return;
                }
                next = 0;
            }
            setCurrentItem(next, true);
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Milliseconds between two pages. */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    /** Whether the last page is followed by the first. */
    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    /** Whether a touch pauses auto scroll until the finger is lifted. */
    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    public void startAutoScroll() {
        autoScrolling = true;
        handler.removeCallbacks(scrollStep);
        handler.postDelayed(scrollStep, interval);
    }

    /** Same as startAutoScroll. */
    public void a() {
        startAutoScroll();
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        handler.removeCallbacks(scrollStep);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (stopScrollWhenTouch) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN && autoScrolling) {
                stoppedByTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stoppedByTouch) {
                stoppedByTouch = false;
                startAutoScroll();
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
