/*
 * Checks the text helpers of DimensionUtils and DateUtils: durations, clock times, server time
 * stamps, "time ago" labels, the is-today check and email validation. The run uses a plain
 * Application through @Config, so Robolectric does not create the app's own application class.
 */
package syvivel.labs.crave.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The duration, time and date texts the screens show, and the email check of the sign-in forms.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DimensionUtilsTest {

    @Test
    public void durationsAndClockTimes() {
        // Minutes are not padded and seconds always take two digits. There is no hour field: 3700
        // s is 61 min 40 s, giving "61:40". A negative duration gives "".
        assertEquals("1:05", DimensionUtils.formatDuration(65));
        assertEquals("61:40", DimensionUtils.formatDuration(3700));
        assertEquals("", DimensionUtils.formatDuration(-1));
        // For the same values, formatTime pads minutes to two digits and adds hours once there is
        // an hour: 65 gives "01:05" and 3700 gives "1:01:40".
        assertEquals("01:05", DimensionUtils.formatTime(65));
        assertEquals("1:01:40", DimensionUtils.formatTime(3700));
    }

    @Test
    public void serverDatesTimeAgoAndToday() {
        TimeZone zone = TimeZone.getDefault();
        // Setting the default zone to UTC fixes the epoch value and the formatted text. The
        // finally block restores the zone so later tests see the usual default.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals(1462127400000L, DateUtils.parseDate("2016-05-01T18:30:00+0000").getTime());
            assertEquals("1 May 2016 | 18:30", DimensionUtils.formatDate("2016-05-01T18:30:00+0000"));
        } finally {
            TimeZone.setDefault(zone);
        }
        // Text that cannot be parsed, and null, give null from the parsers and "" from formatDate.
        assertNull(DateUtils.parseDate("yesterday"));
        assertNull(DimensionUtils.parseDate(null));
        assertEquals("", DimensionUtils.formatDate("yesterday"));

        long now = System.currentTimeMillis();
        // the stamp drops the milliseconds, so the count may be a second more
        assertTrue(DimensionUtils.getTimeAgo(stamp(now - 45000)).matches("4[56]s"));
        assertEquals("12m", DimensionUtils.getTimeAgo(stamp(now - 12 * 60000)));
        assertEquals("3h", DimensionUtils.getTimeAgo(stamp(now - 3 * 3600000)));
        assertEquals("5d", DimensionUtils.formatTimeAgo(stamp(now - 5 * 86400000L)));
        // A stamp a minute in the future is shown as "0s", not as a negative count.
        assertEquals("0s", DimensionUtils.getTimeAgo(stamp(now + 60000)));
        // Text that cannot be parsed gives an empty label.
        assertEquals("", DimensionUtils.getTimeAgo("soon"));

        assertTrue(DateUtils.isToday(new Date(now)));
        // Two days back can never count as today, whatever the current time is.
        assertFalse(DateUtils.isToday(new Date(now - 2 * 86400000L)));
    }

    @Test
    public void emailCheck() {
        assertTrue(DimensionUtils.isValidEmail("fan@example.com"));
        assertFalse(DimensionUtils.isValidEmail("fan@"));
        assertFalse(DimensionUtils.isValidEmail("fan example.com"));
        assertFalse(DimensionUtils.isValidEmail(null));
    }

    /**
     * A time stamp as the server writes it.
     */
    private static String stamp(long millis) {
        // The Z pattern writes the zone offset in the form "+0000", like the server stamps.
        // Seconds are the finest unit, so the milliseconds are cut off.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date(millis));
    }
}
