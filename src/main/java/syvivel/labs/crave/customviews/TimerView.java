/*
 * A counting text view that counts up one second per updateCountdown call and shows elapsed time
 * as MM:SS, switching to HH:MM:SS once an hour has passed. The digits are computed on the calling
 * thread, and the text is set in a Runnable posted to the view.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.util.AttributeSet;

public class TimerView extends CountingTextView {

    private int seconds, minutes, hours, totalSeconds;

    public TimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs, defStyleAttr);
    }

    public TimerView(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    @Override
    public void updateCountdown() {
        // Example: 3725 gives hours 1, minutes 62-60=2 and seconds 5, shown as "01:02:05"; 125
        // gives "02:05".
        totalSeconds ++;

        hours = totalSeconds / 3600;
        minutes = (totalSeconds / 60) - (hours * 60);
        seconds = totalSeconds - ((hours * 3600 + minutes * 60));

        //update for UI
        post(new Runnable() {
            @Override
            public void run() {
                String seconds2 = String.valueOf(seconds);
                String minutes2 = String.valueOf(minutes);
                String hours2 = String.valueOf(hours);

                if (minutes < 10) {
                    minutes2 = "0" + minutes2;
                }

                if (seconds < 10) {
                    seconds2 = "0" + seconds2;
                }

                // Hours appear only when nonzero and are zero-padded to two digits.
                if (hours > 0) {
                    hours2 = hours < 10 ? "0" + hours2 : hours2;
                    setText(hours2 + ":" + minutes2 + ":" + seconds2);
                } else{
                    setText(minutes2 + ":" + seconds2);
                }
            }
        });
    }
}
