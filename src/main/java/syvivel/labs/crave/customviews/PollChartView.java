/*
 * Draws one bar of a poll chart as a child view aligned to the bottom, whose height is set from a
 * percentage of this view's measured height. setPercent changes the height either at once or
 * through BarAnimation over 350 ms. In both cases an optional OnChartUpdateListener receives the
 * percent value, so matching text can follow the bar. reset removes the shadow background and sets
 * the bar back to zero height.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.jaygame.jaygame.R;

/**
 * Poll chart bar whose height follows a given percentage.
 */
public class PollChartView extends RelativeLayout {

    /**
     * Starts at zero height with a black background until setColor changes it.
     */
    private View bar;
    private Animation.AnimationListener animationListener;
    private OnChartUpdateListener chartListener;


    public PollChartView(Context context) {
        super(context);
        init();
    }

    public PollChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PollChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        bar = new View(getContext());
        bar.setBackgroundColor(Color.BLACK);
        LayoutParams params = new LayoutParams
                (LayoutParams.MATCH_PARENT, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bar.setLayoutParams(params);
        addView(bar);
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        this.animationListener = listener;
    }

    public void setColor(int color) {
        if (bar != null) {
            bar.setBackgroundColor(color);
        }
    }

    /**
     * Uses the measured height, so this must run after layout. Before that, the height is 0 and
     * the bar stays empty. For example, 40 percent of a 200 px view gives a bar of 80 px.
     */
    public void setPercent(int percent, boolean isAnimated) {
        setBackground(getResources().getDrawable(R.drawable.poll_inner_image_shadow));
        float ratio = percent / 100f;
        float newHeight = ratio * getMeasuredHeight();
        if (isAnimated) {
            animateBar(percent, (int) newHeight);
        } else {
            // Without animation, the listener gets one call with the final percent.
            bar.getLayoutParams().height = (int) newHeight;
            bar.requestLayout();
            if (chartListener != null) {
                chartListener.onChartUpdate(percent);
            }
        }
    }

    public void reset() {
        setBackground(null);
        if (bar != null) {
            bar.getLayoutParams().height = 0;
            bar.requestLayout();
        }
    }


    /**
     * The animation is started on this container, not on the bar. It resizes the bar through its
     * layout params on each frame.
     */
    private void animateBar(int percent, int newHeight) {
        BarAnimation anim = new BarAnimation(bar, newHeight, percent, chartListener);
        anim.setAnimationListener(animationListener);
        startAnimation(anim);
    }

    public void setOnChartUpadteListener(OnChartUpdateListener listener) {
        chartListener = listener;
    }

    public interface OnChartUpdateListener {
        void onChartUpdate(int percent);
    }

    /**
     * An Animation that changes layout height instead of a drawing transform, which is why
     * willChangeBounds returns true.
     */
    private class BarAnimation extends Animation {

        View bar;
        int startHeight, targetHeight, heightDelta;
        private int targetPercent;
        private OnChartUpdateListener chartListener;

        public BarAnimation(View v, int targetBarHeight, int targetPercent, OnChartUpdateListener listener) {
            bar = v;
            this.targetPercent = targetPercent;
            // Starts from the bar's current height, so the bar grows or shrinks from where it is.
            startHeight = v.getLayoutParams().height;
            targetHeight = targetBarHeight;
            heightDelta = targetHeight - startHeight;
            this.chartListener = listener;

            setFillAfter(false);
            setDuration(350);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // For example, going from 20 px to 80 px at interpolatedTime 0.5 gives 20 + (int)(60 *
            // 0.5) = 50 px.
            bar.getLayoutParams().height = startHeight + (int) (heightDelta * interpolatedTime);
            bar.requestLayout();
            if (chartListener != null) {
                // The reported percent counts up from 0 to targetPercent whatever the starting
                // height. At 0.5 with a target of 60, the listener gets 30.
                float chartPercent = targetPercent * interpolatedTime;

                chartListener.onChartUpdate((int) chartPercent);
            }
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }


}
