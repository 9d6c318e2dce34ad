package syvivel.labs.crave.util;

import java.util.Date;

/**
 * Time left from one moment until a target, split into days, hours, minutes and seconds. The
 * parts are negative once the target has passed.
 */
public class Countdown {

    private final long remaining;

    public Countdown(Date target, Date now) {
        remaining = target.getTime() - now.getTime();
    }

    /** Milliseconds left. */
    public long getRemaining() {
        return remaining;
    }

    public int getDays() {
        return (int) (remaining / 86400000L);
    }

    public int getHours() {
        return (int) (remaining / 3600000L % 24);
    }

    public int getMinutes() {
        return (int) (remaining / 60000L % 60);
    }

    public int getSeconds() {
        return (int) (remaining / 1000L % 60);
    }

    /** Whole minutes left in total, e.g. 90 for an hour and a half. */
    public int getDiffMinutes() {
        return (int) (remaining / 60000L);
    }
}
