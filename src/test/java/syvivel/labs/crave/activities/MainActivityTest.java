package syvivel.labs.crave.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import syvivel.labs.crave.BackendCalls;
import syvivel.labs.crave.Wait;
import syvivel.labs.crave.fragments.UsersListFragment.ListType;
import syvivel.labs.crave.network.request.BinaryUploadRequest;
import syvivel.labs.crave.network.request.LikePostRequest;
import syvivel.labs.crave.network.request.LiveContentCreateRequest;
import syvivel.labs.crave.network.request.PollVoteRequest;
import syvivel.labs.crave.network.request.PublishPollRequest;
import syvivel.labs.crave.network.request.PublishPostRequest;
import syvivel.labs.crave.network.request.RepostPostRequest;

/**
 * Acting on posts from the main screen's feed cards: J19 repost, J20 share, J22 who liked,
 * commented, reposted or voted, J23 managing an own post, J25 follow.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final BackendCalls backend = new BackendCalls();

    @Test
    public void footerLabelsAndVotersLineOpenTheirUserLists() throws Exception {
        BackendCalls.signIn();
        String poll = poll("Which one?");
        String post = BackendCalls.send(PublishPostRequest.create("Hello fans", null, null, false, false))
                .getJSONObject("response").getJSONArray("contents").getJSONObject(0).getString("id");
        BackendCalls.send(LikePostRequest.create(post));
        BackendCalls.send(RepostPostRequest.create(post));
        BackendCalls.send(LiveContentCreateRequest.create(post, "First!", null, null));
        BackendCalls.send(PollVoteRequest.create(poll, 1));
        Activity main = main("Hello fans");

        View card = card(main, "Hello fans");
        int[] labels = {R.id.txtLikeCountTxt, R.id.txtCommentsCountTxt, R.id.txtRepostCountTxt};
        ListType[] types = {ListType.LIKERS, ListType.COMMENTERS, ListType.REPOSTERS};
        for (int i = 0; i < labels.length; i++) {
            card.findViewById(labels[i]).performClick();
            assertList(next(main), post, types[i]);
        }
        card(main, "Which one?").findViewById(R.id.pollVoters).performClick();
        assertList(next(main), poll, ListType.VOTERS);
    }

    private static void assertList(Intent intent, String post, ListType type) {
        assertEquals(UsersListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(post, intent.getStringExtra("meta"));
        assertEquals(type, intent.getSerializableExtra("list_type"));
        Activity list = Robolectric.buildActivity(UsersListActivity.class, intent).setup().get();
        assertTrue(type.name(), Wait.until(() -> find(list.getWindow().getDecorView(), "Crave Official") != null));
    }

    /**
     * Publishes a poll as the signed-in user: its image, its media, then the post.
     */
    private String poll(String question) throws Exception {
        File image = File.createTempFile("poll", ".png");
        Files.write(image.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        String file = BackendCalls.send(BinaryUploadRequest.create(backend.getUrl() + "/media/upload", "photo", image, null)).getString("id");
        String media = BackendCalls.send(PublishPollRequest.create(question, "Left", "Right", file, null, false)).getString("id");
        return BackendCalls.send(PublishPostRequest.create(null, media, null, false, false))
                .getJSONObject("response").getJSONArray("contents").getJSONObject(0).getString("id");
    }

    /**
     * Opens the main screen as the app does for a signed-in user, from the splash screen, and
     * waits for its feed to show the text.
     */
    static Activity main(String text) {
        Activity main = Robolectric.buildActivity(MainActivity.class, next(Robolectric.buildActivity(SplashActivity.class).setup().get()))
                .setup().get();
        assertTrue(Wait.until(() -> find(main.getWindow().getDecorView(), text) != null));
        return main;
    }

    /**
     * The feed card that shows the text.
     */
    static View card(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    static Intent next(Activity activity) {
        assertTrue(Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null));
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The shown text view under the view whose text is the given one.
     */
    static TextView find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
