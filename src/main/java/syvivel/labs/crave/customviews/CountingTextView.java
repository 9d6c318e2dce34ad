/*
 * Shows a countdown to a target date as text, refreshed by a repeating timer. startCounting stores
 * the date and starts a loop of delayed UPDATE_TIMER messages on a Handler. Each tick recomputes a
 * Countdown, posts listener events and the new text back through the same Handler, and then
 * schedules the next tick. Once an interval is set, window visibility pauses and resumes the loop.
 * setStaticText puts other text through the same message path.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.jaygame.jaygame.R;

import java.util.Date;

import syvivel.labs.crave.util.Countdown;

public class CountingTextView extends CustomTextView {
    /**
     * Created while the view is constructed, so messages run on that thread's Looper. All text
     * updates and listener calls pass through it.
     */
    private Handler handler = new CountingHandler();

    private boolean justNumbers = true;
    private boolean hideSeconds;
    /**
     * Shown before the countdown, followed by a space, and only when justNumbers is false.
     */
    private String prefixText = getResources().getString(R.string.in);
    private long tickInterval;
    /**
     * A value of 0 turns alerts off; any other value is compared with Countdown.getRemaining().
     */
    private long alertThreshold;
    private CountingListener countingListener;
    private Date targetDate;

    public CountingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setJustNumbers(boolean justNumbers) {
        this.justNumbers = justNumbers;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Nothing happens until an interval is set. After that, hiding the window drops every
        // queued message, and showing it restarts ticking and refreshes the text at once.
        if (tickInterval > 0) {
            if (visibility == View.VISIBLE) {
                startTicking(tickInterval);
                updateCountdown();
            } else {
                cancelTicks();
            }
        }
    }

    public void startCounting(Date targetDate, long interval) {
        this.targetDate = targetDate;
        startTicking(interval);
        updateCountdown();
    }

    public void cancelTicks() {
        // A null token removes every pending message, including queued text and listener events,
        // not just timer ticks. tickInterval is kept, so the next visibility change can restart
        // the loop.
        handler.removeCallbacksAndMessages(null);
    }

    public void setAlert(int timeLeftInMillis) {
        this.alertThreshold = timeLeftInMillis;
    }

    public void setCountingListener(CountingListener countingListener) {
        this.countingListener = countingListener;
    }

    public void setStaticText(String staticText) {
        sendCountingMessage(CountingMessage.UPDATE_TEXT, staticText);
    }

    public void setHideSeconds(boolean hideSeconds) {
        this.hideSeconds = hideSeconds;
    }

    protected void startTicking(long interval) {
        this.tickInterval = interval;
        // Pending ticks are removed first so repeated calls still leave a single timer loop.
        handler.removeMessages(CountingMessage.UPDATE_TIMER.ordinal());
        scheduleTick();
    }

    public void refresh() {
        updateCountdown();
    }

    protected void updateCountdown() {
        if (tickInterval <= 0 || targetDate == null) {
            // not ticking or no target date specified
            return;
        }
        // Listener events are posted rather than called directly, so they run after this method
        // returns, in the order TICK, ALERT, ZERO. The timer is not stopped here. Once remaining
        // reaches 0 or less, ALERT (when set) and ZERO repeat on every tick until cancelTicks is
        // called.
        Countdown countdown = new Countdown(targetDate, new Date());
        if (countingListener != null) {
            sendCountingMessage(CountingMessage.TICK, countdown);
            if (alertThreshold != 0 && countdown.getRemaining() <= alertThreshold) {
                sendCountingMessage(CountingMessage.ALERT, countdown);
            }
            if (countdown.getRemaining() <= 0) {
                sendCountingMessage(CountingMessage.ZERO, countdown);
            }
        }
        // The text is updated whether or not a listener is set.
        setStaticText(formatCountdown(countdown));
    }

    private void scheduleTick() {
        Message message = Message.obtain();
        // The enum ordinal is the message code, and the handler maps it back with values(). This
        // handler therefore expects only codes taken from CountingMessage.
        message.what = CountingMessage.UPDATE_TIMER.ordinal();
        handler.sendMessageDelayed(message, tickInterval);
    }

    private void sendCountingMessage(CountingMessage type, Object data) {
        Message message = Message.obtain();
        message.what = type.ordinal();
        message.obj = data;
        handler.sendMessage(message);
    }

    private String formatCountdown(Countdown countdown) {
        StringBuilder stringBuilder = new StringBuilder();
        // Units that are zero are skipped. For example, 0 days, 2 h, 0 m and 5 s gives "2 h 5 s";
        // with hideSeconds it gives "2 h " with a trailing space. With hideSeconds set, an
        // all-zero countdown gives an empty string. A seconds value of zero or less prints "0 s".
        if (countdown.getDays() > 0) {
            stringBuilder.append(countdown.getDays() + " days ");
        }
        if (countdown.getHours() > 0) {
            stringBuilder.append(countdown.getHours() + " h ");
        }
        if (countdown.getMinutes() > 0) {
            stringBuilder.append(countdown.getMinutes() + " m ");
        }
        if (!hideSeconds) {
            if (countdown.getSeconds() <= 0) {
                stringBuilder.append("0 s");
            } else {
                stringBuilder.append(countdown.getSeconds() + " s");
            }
        }
        return stringBuilder.toString();
    }

    public interface CountingListener {
        void onTick(Countdown countdown);

        void onAlert(Countdown countdown);

        void onFinish(Countdown countdown);

    }

    public enum CountingMessage {
        TICK, ALERT, ZERO, UPDATE_TEXT, UPDATE_TIMER
    }

    private class CountingHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            CountingMessage type = CountingMessage.values()[message.what];
            switch (type) {
                case TICK:
                    if (countingListener != null) {
                        countingListener.onTick((Countdown) message.obj);
                    }
                    break;
                case ALERT:
                    if (countingListener != null) {
                        countingListener.onAlert((Countdown) message.obj);
                    }
                    break;
                case ZERO:
                    if (countingListener != null) {
                        countingListener.onFinish((Countdown) message.obj);
                    }
                    break;
                case UPDATE_TEXT:
                    if (message.obj != null) {
                        // Null text is ignored, but an empty string is still set.
                        if (justNumbers) {
                            CountingTextView.this.setText(message.obj.toString());
                        } else {
                            CountingTextView.this.setText(prefixText + " " + message.obj);
                        }
                    }
                    break;
                case UPDATE_TIMER:
                    // The text is recomputed before the next tick is scheduled, so that tick comes
                    // tickInterval after this update.
                    updateCountdown();
                    scheduleTick();
                    break;
            }
        }
    }
}
