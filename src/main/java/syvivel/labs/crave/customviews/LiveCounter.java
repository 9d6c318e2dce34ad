/*
 * Countdown label that starts at 5. On each tick from its CountingTextView base, it lowers the
 * number by one, pulses with a scale animation and reports the new value to a CountListener.
 * startCountdown supplies the listener and the interval, and cancelTicks stops the ticks and shows
 * 5 again in white.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.jaygame.jaygame.R;

public class LiveCounter extends CountingTextView {

    private CountListener listener;
    private Animation pulseAnimation;
    private int countdown;

    public interface CountListener {
        void onCount(int count);
    }

    public LiveCounter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scheduleTick();
    }

    public LiveCounter(Context context, AttributeSet attrs) {
        super(context, attrs);

        scheduleTick();
    }

    public void startCountdown(long interval, CountListener listener) {
        this.listener = listener;
        startTicking(interval);
    }

    @Override
    protected void updateCountdown(){
        // Posting keeps the decrement, animation and text change on the view's UI thread,
        // whichever thread delivers the tick.
        post(new Runnable() {
            @Override
            public void run() {
                countdown -= 1;
                startAnimation(pulseAnimation);
                setText(String.valueOf(countdown));
                if(listener != null){
                    listener.onCount(countdown);
                }
            }
        });
    }

    private void scheduleTick(){
        countdown = 5;
        setText(String.valueOf(countdown));
        pulseAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_animation);
    }

    @Override
    public void cancelTicks(){
        super.cancelTicks();
        countdown = 5;
        setText(String.valueOf(countdown));
        setTextColor(Color.WHITE);
    }
}
