package syvivel.labs.crave.util;

import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.Locale;

/**
 * Shows how long a live stream has been running: once a second the listener gets the time since
 * the start as "m:ss", or "h:mm:ss" from the first hour on.
 */
public class LiveTimer {

    public interface TimerListener {
        void setTimerText(String text);
    }

    private final Date startDate;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TimerListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.setTimerText(format(System.currentTimeMillis() - startDate.getTime()));
            }
            handler.postDelayed(this, 1000);
        }
    };

    public LiveTimer(Date startDate) {
        this.startDate = startDate;
    }

    public void setListener(TimerListener listener) {
        this.listener = listener;
    }

    public void start() {
        handler.removeCallbacks(tick);
        tick.run();
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }

    private static String format(long elapsed) {
        long seconds = Math.max(0, elapsed / 1000);
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
