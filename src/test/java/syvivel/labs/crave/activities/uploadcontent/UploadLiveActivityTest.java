/*
 * Checks the screen that follows a stopped live: Save stores the recording under a new title and
 * keeps the post private, and a second pass with Post makes the post public. The test creates live
 * media, wraps it in a post with an empty title, starts the live and stops it, and takes the
 * recording and its AdSlots data from the stop reply. submit() opens UploadLiveActivity for that
 * recording, taps a button and then runs the EditVideoService the screen started, because the
 * service does the saving. After each pass the test polls the post until the expected title or
 * privacy shows.
 */
package syvivel.labs.crave.activities.uploadcontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;

import com.jaygame.jaygame.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import syvivel.labs.crave.BackendCalls;
import syvivel.labs.crave.Wait;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.entities.media.AdSlots;
import syvivel.labs.crave.network.request.LiveStartRequest;
import syvivel.labs.crave.network.request.LiveStopRequest;
import syvivel.labs.crave.network.request.PublishLiveRequest;
import syvivel.labs.crave.network.request.PublishPostRequest;
import syvivel.labs.crave.network.request.SingleContentRequest;
import syvivel.labs.crave.network.responses.BroadcastStopResponse;
import syvivel.labs.crave.network.responses.PublishMediaResponse;
import syvivel.labs.crave.services.EditVideoService;

/**
 * The screen a stopped live opens saves the recording under a new title, still private, and
 * Post publishes it.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadLiveActivityTest {

    @Rule
    public final BackendCalls backend = new BackendCalls();

    @Test
    public void saveKeepsTheRecordingPrivateAndPostPublishesIt() throws Exception {
        BackendCalls.signIn();
        // A live made, started and stopped as Go live and the broadcaster do.
        String media = new PublishMediaResponse(BackendCalls.send(PublishLiveRequest.create(null, null, null))).getId();
        // The post starts with an empty title, so a title read back as "My first live" can only
        // come from the save.
        String id = BackendCalls.send(PublishPostRequest.create("", media, null, false, false))
                .getJSONObject("response").getJSONArray("contents").getJSONObject(0).getString("id");
        BackendCalls.send(LiveStartRequest.create(id, false));
        // Stopping the live returns the recording as a stream entity; its id and its data's id and
        // title are what the screen's intent carries.
        StreamEntity recording = new BroadcastStopResponse(BackendCalls.send(LiveStopRequest.create(id))).getContent();
        AdSlots slots = (AdSlots) recording.getData();

        submit(recording, slots, "My first live", R.id.btnSave);
        // The title is saved by the service, so the test polls until the post's media shows it.
        assertTrue(Wait.until(() -> "My first live".equals(post(id).optJSONObject("media").optString("title"))));
        // Saving must change only the title: the post stays private.
        assertTrue(post(id).getBoolean("private"));

        submit(recording, slots, "My first live", R.id.btnPost);
        // optBoolean gives false when "private" is absent, so the wait ends once the post is
        // public or has lost the flag.
        assertTrue(Wait.until(() -> !post(id).optBoolean("private")));
    }

    /**
     * Opens the screen as the broadcaster does, types the title, taps the button and runs the
     * service the screen starts.
     */
    private static void submit(StreamEntity recording, AdSlots slots, String title, int button) {
        Application app = RuntimeEnvironment.getApplication();
        UploadLiveActivity screen = Robolectric.buildActivity(UploadLiveActivity.class,
                UploadLiveActivity.createIntent(app, recording.getId(), slots.getId(), slots.getTitle())).setup().get();
        ((EditText) screen.findViewById(R.id.titleEditText)).setText(title);
        // The tap on Save or Post starts EditVideoService and closes the screen, which the next
        // line checks.
        screen.findViewById(button).performClick();
        assertTrue(screen.isFinishing());
        // Robolectric records started services without running them, so the test takes the
        // recorded intent, creates the service and delivers one start command (flags 0, start id
        // 1) to do the work.
        Robolectric.buildService(EditVideoService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    private static JSONObject post(String id) {
        // Reads the post back by id and returns the first entry of "contents"; both waits call
        // this again on each poll.
        return BackendCalls.send(SingleContentRequest.create(id)).optJSONArray("contents").optJSONObject(0);
    }
}
