/*
 * Plays the image's frame animation once, showing the view while it runs. A timer equal to the sum
 * of the frame durations then hides the view. loadDrawable caches the drawable and must run again
 * whenever the image changes. playAnimation restarts both the animation and the timer, and the
 * timer's end step reports to an end listener if one is set.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AnimationImageView extends ImageView {
    private AnimationEndListener endListener;
    private Handler handler;
    private AnimationDrawable drawable;

    public AnimationImageView(Context context) {
        super(context);
        loadDrawable();
    }

    public AnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadDrawable();
    }

    public AnimationImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadDrawable();
    }

    private void loadDrawable() {
        try {
            // A missing drawable casts to null, which leaves playAnimation doing nothing. A
            // drawable of another type fails the cast, and the field is cleared the same way.
            drawable = (AnimationDrawable)getDrawable();
        } catch (ClassCastException ex) {
            drawable = null;
            ex.printStackTrace();
        }
    }

    public void playAnimation() {
        if (drawable != null) {
            scheduleEnd();

            // AnimationDrawable.start has no effect while the animation is running, so a replay
            // stops it first to restart from the first frame.
            if (drawable.isRunning()) {
                drawable.stop();
                clearAnimation();
            }

            // finishAnimation sets the view to GONE, so every play must make it visible again.
            setVisibility(VISIBLE);
            drawable.start();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Refreshes the cached drawable; without this, playAnimation would keep starting the
        // previous resource's animation.
        loadDrawable();
    }


    private void scheduleEnd() {
        // Removes the previous play's pending end step so it cannot hide the view partway through
        // this play. new Handler() binds to the calling thread's Looper.
        cancelScheduled();
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishAnimation();
            }
        }, getTotalDuration());
    }

    private void cancelScheduled() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public int getTotalDuration() {

        int duration = 0;
        if (drawable != null) {
            for (int i = 0; i < drawable.getNumberOfFrames(); i++){
                // For example, frames of 100, 100 and 200 ms give 400 ms. With no drawable the
                // result is 0.
                duration += drawable.getDuration(i);
            }
        }
        return duration;
    }

    private void finishAnimation() {
        setVisibility(GONE);
        if (endListener != null) {
            endListener.onFinished();
        }
    }

    public static interface AnimationEndListener {
        public void onFinished();
    }

}
