/*
 * Drives the live viewer end to end against the test backend: an artist's token comes from an
 * email login, a fan is signed up and made the current user, and StartupRouter runs as it does
 * after sign-in. Each live is published as live media, wrapped in a post, stored in EntityStore
 * and then opened through the viewer's own intent. The artist's start and stop requests then
 * change the live on the server, and Wait.until polls the viewer's views until they show each
 * change.
 */
package syvivel.labs.crave.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.View;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import syvivel.labs.crave.BackendCalls;
import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.Wait;
import syvivel.labs.crave.customviews.StreamPlayer;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.network.request.EmailLoginRequest;
import syvivel.labs.crave.network.request.LiveStartRequest;
import syvivel.labs.crave.network.request.LiveStopRequest;
import syvivel.labs.crave.network.request.PublishLiveRequest;
import syvivel.labs.crave.network.request.PublishPostRequest;
import syvivel.labs.crave.network.request.SignupEmailRequest;
import syvivel.labs.crave.network.responses.ApiResponse2;
import syvivel.labs.crave.network.responses.PublishMediaResponse;
import syvivel.labs.crave.util.EntityStore;
import syvivel.labs.crave.util.StartupRouter;

/**
 * A fan opens the artist's live before it starts and sees the countdown; the stream plays
 * once the artist starts, and the end shows when the artist stops.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewerActivityTest {

    @Rule
    public final BackendCalls backend = new BackendCalls();

    @Test
    public void fanSeesCountdownThenTheLiveThenItsEnd() throws Exception {
        // The artist's token is kept only for the BackendCalls.as requests, while the fan becomes
        // the current user on the next line, so the viewer opens as the fan.
        String artist = new ApiResponse2(BackendCalls.send(EmailLoginRequest.create("artist@backend.example", "artist"))).getUser().getToken();
        CraveApplication.updateUser(new ApiResponse2(BackendCalls.send(SignupEmailRequest.create("fan@example.com", "secret1", "Fan", "One", null))).getUser());
        new StartupRouter().initialize(Robolectric.buildActivity(CraveBaseActivity.class).create().get());
        // The pattern writes a literal "+0000" offset, so the formatter has to work in UTC (next
        // line) for the text to be true; in local time the offset would be wrong.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+0000");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // A live far ahead shows its start date and time: tomorrow at half past midnight.
        Calendar later = Calendar.getInstance();
        // The day is added before the hour and minute are set, so the result is tomorrow at 00:30
        // local time; the seconds are left as they are, and the check only reads the hour and
        // minute.
        later.add(Calendar.DAY_OF_MONTH, 1);
        later.set(Calendar.HOUR_OF_DAY, 0);
        later.set(Calendar.MINUTE, 30);
        TextView date = open(live(artist, utc.format(later.getTime()))).findViewById(R.id.goingLiveSoonDate);
        assertTrue(date.getText().toString().endsWith("| 00:30"));

        // 600000 ms is ten minutes ahead, near enough that the assertions below expect the counter
        // instead of the date shown for tomorrow's live.
        StreamEntity live = live(artist, utc.format(new Date(System.currentTimeMillis() + 600000)));
        LiveViewerActivity viewer = open(live);
        StreamPlayer player = viewer.findViewById(R.id.player);
        // The host has no display: it hands the player's texture view its surface as drawing would.
        player.onSurfaceTextureAvailable(new SurfaceTexture(false), 720, 1280);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.going_live_msg_container).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.counter).getVisibility());

        BackendCalls.as(artist, LiveStartRequest.create(live.getId(), false));
        // Playback starts only after the server's start reaches the viewer, so the state is polled
        // rather than read once.
        assertTrue(Wait.until(player::isPlaying));
        assertEquals(View.GONE, viewer.findViewById(R.id.going_live_msg_container).getVisibility());

        BackendCalls.as(artist, LiveStopRequest.create(live.getId()));
        assertTrue(Wait.until(() -> viewer.findViewById(R.id.broadcast_ended_text).getVisibility() == View.VISIBLE));
        // After the stop the player itself is hidden, as well as the end text being shown.
        assertEquals(View.GONE, player.getVisibility());
    }

    /**
     * The artist's live starting at the time, kept in the EntityStore as the feed keeps the posts it
     * shows (the viewer finds its live there).
     */
    private static StreamEntity live(String artist, String startsAt) throws Exception {
        // Publishing takes two steps: the live media first, then a post that wraps the media's id;
        // the post's first content is parsed into the entity.
        String media = new PublishMediaResponse(BackendCalls.as(artist, PublishLiveRequest.create(startsAt, null, null))).getId();
        StreamEntity live = StreamEntity.fromJson(BackendCalls.as(artist, PublishPostRequest.create("Soon", media, null, false, false))
                .getJSONObject("response").getJSONArray("contents").getJSONObject(0));
        EntityStore.put(live);
        return live;
    }

    /**
     * The intent comes from the activity's own factory, so the test opens the viewer the way the
     * app does; setup runs the lifecycle through resume.
     */
    private static LiveViewerActivity open(StreamEntity live) {
        return Robolectric.buildActivity(LiveViewerActivity.class, LiveViewerActivity.createIntent(RuntimeEnvironment.getApplication(), live.getId())).setup().get();
    }
}
