/*
 * Schedules a live stream through the schedule screen and reads the resulting post back from the
 * backend. Pressing Post with no date set must start nothing. After that the test fills in a
 * cropped cover, a description and push text, then sets the start through the date and time picker
 * dialogs. The second Post starts the upload service, which the test runs itself. The exclusive
 * stream then holds a post whose start time, push message, cover and message are checked.
 */
package syvivel.labs.crave.activities.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;

import com.jaygame.jaygame.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import syvivel.labs.crave.BackendCalls;
import syvivel.labs.crave.activities.SignInTest;
import syvivel.labs.crave.Wait;
import syvivel.labs.crave.network.request.ExclusiveStreamRequest;
import syvivel.labs.crave.services.UploadLiveService;

/**
 * A live scheduled for a later month, on a lower day, with a cropped cover and push text,
 * reaches the backend with both; Post without a date sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveScheduleActivityTest {

    @Rule
    public final BackendCalls backend = new BackendCalls();

    @Test
    public void scheduledLiveKeepsCoverAndPushTextAndNeedsADate() throws Exception {
        // Signed in as the user whose exclusive stream is read back at the end.
        BackendCalls.signIn();
        Application app = RuntimeEnvironment.getApplication();
        LiveScheduleActivity screen = Robolectric.buildActivity(LiveScheduleActivity.class, LiveScheduleActivity.createIntent(app)).setup().get();
        screen.findViewById(R.id.btnPost).performClick();
        // With no date set, Post starts no service and the screen stays open.
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(screen.isFinishing());

        // The user picks a cover; the cropper's screen runs and hands back the crop.
        SignInTest.pickAndCrop(screen, R.id.imageLayout);
        ((EditText) screen.findViewById(R.id.descriptionEditText)).setText("Album launch");
        ((EditText) screen.findViewById(R.id.notificationEditText)).setText("We go live!");

        // The first of next month at midnight: a later month on a lower day and an earlier hour.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MONTH, 1);
        // Adds a month first, then sets day 1 at 00:00:00: a start on day 15 at 14:20 becomes day
        // 1 of the next month at midnight. Calendar rolls the year forward from the last month.
        start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), 1, 0, 0, 0);
        screen.findViewById(R.id.scheduleLayout).performClick();
        // Runs the looper so the date picker fragment is committed and can be found by its tag.
        ShadowLooper.idleMainLooper();
        DatePickerDialog date = (DatePickerDialog) screen.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // Passes Calendar's zero-based month unchanged, with day 1.
        date.onDayOfMonthSelected(start.get(Calendar.YEAR), start.get(Calendar.MONTH), 1);
        date.getDialog().findViewById(R.id.ok).performClick();
        // Lets the looper commit the time picker that confirming the date opens.
        ShadowLooper.idleMainLooper();
        TimePickerDialog time = (TimePickerDialog) screen.getFragmentManager().findFragmentByTag("Timepickerdialog");
        ((RadialPickerLayout) time.getDialog().findViewById(R.id.time_picker)).setTime(new Timepoint(0, 0));
        time.getDialog().findViewById(R.id.ok).performClick();

        screen.findViewById(R.id.btnPost).performClick();
        // With a date set, Post finishes the screen and starts the upload service.
        assertTrue(screen.isFinishing());
        Robolectric.buildService(UploadLiveService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The stream must hold exactly one content, the scheduled live.
        assertTrue(Wait.until(() -> BackendCalls.send(ExclusiveStreamRequest.create(null)).optJSONArray("contents").length() == 1));
        JSONObject post = BackendCalls.send(ExclusiveStreamRequest.create(null)).getJSONArray("contents").getJSONObject(0);
        // Formats the expected start in UTC with a literal +0000 offset, so it must equal the
        // backend's string exactly; milliseconds are not part of the format.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+0000");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals(utc.format(start.getTime()), post.getJSONObject("media").getString("start_time"));
        assertEquals("We go live!", post.getJSONObject("media").getString("push_message"));
        // The cropped cover was uploaded to the backend's file store.
        assertTrue(post.getJSONObject("media").getString("thumbnail_url").startsWith(backend.getUrl() + "/files/"));
        // The description becomes the post's repost message.
        assertEquals("Album launch", post.getJSONObject("repost_info").getString("message"));
    }
}
