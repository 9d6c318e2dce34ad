package syvivel.labs.crave.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

/**
 * Auto-scrolling onboarding pager whose swiping can be switched off, e.g. while a form covers it.
 * Auto scroll keeps running either way; only touches are ignored.
 */
public class OnBoardingViewPager extends AutoScrollViewPager {
    private boolean pagingEnabled = true;

    public OnBoardingViewPager(Context context) {
        super(context);
    }

    public OnBoardingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
