/*
 * Turns touches on a RelativeLayout into single-tap and vertical swipe callbacks. Setting a
 * listener creates a GestureDetectorCompat around a GestureListener, and onTouchEvent forwards
 * every event to it. The detector calls onSwipe for a long, fast vertical fling and onSingleTap
 * once a tap is confirmed not to start a double tap.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class GesturesRelativeLayout extends RelativeLayout {

    private GestureDetectorCompat gestureDetector;
    private OnGestureListener listener;

    public GesturesRelativeLayout(Context context) {
        super(context);
        init();
    }

    public GesturesRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GesturesRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    public void setGesturesRelativeLayoutListener(OnGestureListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetectorCompat(getContext(), new GestureListener(listener));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before a listener is set there is no detector, so touches return false and pass on to
        // other views.
        return gestureDetector != null && gestureDetector.onTouchEvent(event);
    }

    public interface OnGestureListener {
        void onSingleTap();

        void onSwipe();
    }

    public static class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private OnGestureListener listener;

        public GestureListener(OnGestureListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            Log.d("Gestures", "onDown: " + e.toString());
            // Returning true on down lets this view receive the rest of the gesture, which the
            // fling and tap callbacks need.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A swipe needs at least 250 px of vertical travel in either direction and a vertical
            // speed of at least 6000 px/s. Moving from y 900 to y 600 at -7000 px/s gives 300 and
            // counts; the same move at 4000 px/s does not.
            float startPointToEndPoint = e1.getY() - e2.getY();
            if(((startPointToEndPoint >= 250) ||  (startPointToEndPoint <= -250) )&&
                    (velocityY <= -6000 || velocityY >= 6000)){
                if(listener != null){
                    listener.onSwipe();
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if(listener != null){
                listener.onSingleTap();
            }
            return super.onSingleTapConfirmed(e);
        }
    }
}
