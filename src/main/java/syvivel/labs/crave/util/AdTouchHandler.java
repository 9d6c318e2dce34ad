package syvivel.labs.crave.util;

import android.view.MotionEvent;

/**
 * Watches the touches on a native ad and reports each tap as a click. A touch taken over by a
 * scroll ends in a cancel and is no click.
 */
public class AdTouchHandler {

    public interface OnAdClickListener {
        void onAdClick();
    }

    private OnAdClickListener listener;
    private boolean pressed;

    public void setOnAdClickListener(OnAdClickListener listener) {
        this.listener = listener;
    }

    public void handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                break;
            case MotionEvent.ACTION_UP:
                if (pressed && listener != null) {
                    listener.onAdClick();
                }
                pressed = false;
                break;
        }
    }
}
