/*
 * Drives the post page end to end under Robolectric against the backend that the BackendCalls rule
 * provides. Each test signs in and opens a post, either by tapping its card on the main screen
 * through page() or by building MediaActivity straight from a post id. It then acts on the page's
 * views and polls both the screen and the backend with Wait.until until they agree. The feed
 * helpers (main, card, find, found, next, poll, signInAsFan) are shared with MainActivityTest.
 * content() re-reads a post through SingleContentRequest, so the checks see what the backend
 * stored and not only what the page draws.
 */
package syvivel.labs.crave.activities.mediaactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static syvivel.labs.crave.activities.MainActivityTest.card;
import static syvivel.labs.crave.activities.MainActivityTest.find;
import static syvivel.labs.crave.activities.MainActivityTest.found;
import static syvivel.labs.crave.activities.MainActivityTest.main;
import static syvivel.labs.crave.activities.MainActivityTest.next;
import static syvivel.labs.crave.activities.MainActivityTest.poll;
import static syvivel.labs.crave.activities.MainActivityTest.signInAsFan;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.firebase.client.Firebase;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import syvivel.labs.crave.BackendCalls;
import syvivel.labs.crave.Wait;
import syvivel.labs.crave.network.request.GifTrendingRequest;
import syvivel.labs.crave.network.request.PollVoteRequest;
import syvivel.labs.crave.network.request.PublishLinkRequest;
import syvivel.labs.crave.network.request.PublishPostRequest;
import syvivel.labs.crave.network.request.SingleContentRequest;

/**
 * The post page, opened from a feed card: comments, like, poll and quiz answers (and a
 * poll answered on its card), a link post's page loading the link. The screen is tall enough for the feed to lay out each post's card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MediaActivityTest {

    /**
     * Besides serving the backend, the rule instance is handed to MainActivityTest.poll to create
     * posts, and its URL hosts the link post's page.
     */
    @Rule
    public final BackendCalls backend = new BackendCalls();

    @Test
    public void commentsShowAndReachBackendAndOwnCommentDeletes() throws Exception {
        // The fan must be signed in before page(), which looks for the welcome post's card in the
        // fan's feed.
        signInAsFan();
        Activity page = page("Welcome to Crave!");
        // The post's backend id is found by searching "Welcome", so content(post) can read its
        // stored counters.
        String post = post("Welcome");

        comment(page, "First comment");
        comment(page, "Second comment");
        // Posting is asynchronous, so the wait needs both the second comment's row on screen and a
        // stored count of 2 before it goes on.
        assertTrue(Wait.until(() -> find(page.getWindow().getDecorView(), "Second comment") != null
                && content(post).optInt("comments_count") == 2));
        assertTrue(find(page.getWindow().getDecorView(), "First comment") != null);
        // An empty comment is also posted; it must not reach the backend.
        comment(page, "");
        // The condition never holds, so this simply lets 500 ms pass, giving a wrongly sent empty
        // comment time to land before the count is checked again.
        Wait.until(500, () -> false);
        assertEquals(2, content(post).getInt("comments_count"));

        // find returns the view holding the text; the long-click handler sits on an enclosing row,
        // so the loop climbs parents until it reaches a long-clickable one.
        View row = find(page.getWindow().getDecorView(), "First comment");
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        // A long click opens the chat menu dialog, and the looper is idled so it shows before its
        // Delete item is tapped.
        row.performLongClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_chat_menu_layout_delete).performClick();
        // Delete opens a MaterialDialog confirmation, and its positive button does the deletion.
        ShadowLooper.idleMainLooper();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Only the fan's own first comment is removed, so the row disappears and the stored count
        // drops from 2 to 1.
        assertTrue(Wait.until(() -> find(page.getWindow().getDecorView(), "First comment") == null
                && content(post).optInt("comments_count") == 1));

        // A GIF whose preview is closed while it uploads never becomes a media.
        int gifs = BackendCalls.send(GifTrendingRequest.create()).getJSONArray("items").length();
        // Tapping the GIF upload button starts an activity for result, which next(page) picks up
        // below.
        page.findViewById(R.id.view_media_upload_toolbar_button_media_upload_gif).performClick();
        // A temporary .gif file is filled with the embedded bytes so the page has a real file to
        // preview and upload.
        File gif = File.createTempFile("pick", ".gif");
        Files.write(gif.toPath(), Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7"));
        // The picker's result is answered as the picker would answer it: RESULT_OK with the file
        // path in the "FileName" extra.
        shadowOf(page).receiveResult(next(page), Activity.RESULT_OK, new Intent().putExtra("FileName", gif.getPath()));
        ((ViewGroup) page.findViewById(R.id.app_chat_fragment_layout_upload_attachments)).getChildAt(0).performClick();
        // A fixed 2 s wait gives a wrongly finished upload time to reach the trending list before
        // the count is compared.
        Wait.until(2000, () -> false);
        assertEquals(gifs, BackendCalls.send(GifTrendingRequest.create()).getJSONArray("items").length());
    }

    /**
     * The page's like counter must follow each tap, and the backend must end at zero likes.
     */
    @Test
    public void likeAndUnlikeChangePageCount() throws Exception {
        signInAsFan();
        Activity page = page("Welcome to Crave!");
        TextView count = page.findViewById(R.id.app_chat_fragment_text_likes);

        // The first tap likes the post; the counter shows and reads "1".
        page.findViewById(R.id.app_chat_fragment_image_likes).performClick();
        assertTrue(Wait.until(() -> count.isShown() && "1".contentEquals(count.getText())));
        // The second tap unlikes it; at zero the counter is hidden rather than showing "0".
        page.findViewById(R.id.app_chat_fragment_image_likes).performClick();
        assertTrue(Wait.until(() -> !count.isShown()));
        assertEquals(0, content(post("Welcome")).getInt("likes_count"));
    }

    /**
     * The poll page must show percentages from the backend's counts, not from the fan's vote
     * alone, and a quiz must take only one answer.
     */
    @Test
    public void pollVoteShowsBackendCountsAndQuizAnswersOnce() throws Exception {
        // The default user creates both posts and votes option 2 on the poll before the fan signs
        // in.
        BackendCalls.signIn();
        String poll = poll(backend, "Which one?", null);
        BackendCalls.send(PollVoteRequest.create(poll, 2));
        // The quiz differs from the poll only in passing 1 instead of null as the third argument.
        String quiz = poll(backend, "Who sang it?", 1);
        signInAsFan();

        Activity page = page("Which one?");
        page.findViewById(R.id.fragment_poll_media_button_left).performClick();
        TextView left = page.findViewById(R.id.fragment_poll_media_text_percentage_left_image);
        TextView right = page.findViewById(R.id.fragment_poll_media_text_percentage_right_image);
        // The creator's vote for option 2 plus the fan's left tap (option 1) make one vote each,
        // so both sides must read 50%.
        assertTrue(Wait.until(() -> "50%".contentEquals(left.getText()) && "50%".contentEquals(right.getText())));

        Activity quizPage = page("Who sang it?");
        quizPage.findViewById(R.id.fragment_poll_media_button_left).performClick();
        // The left answer is stored as the fan's vote 1 before the second tap is tried.
        assertTrue(Wait.until(() -> content(quiz).optJSONObject("media").optInt("user_vote") == 1));
        quizPage.findViewById(R.id.fragment_poll_media_button_right).performClick();
        // Tapping the other answer must open a refusal dialog carrying quiz_answer_again_text
        // instead of sending a vote.
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        assertTrue(find(refused.getWindow().getDecorView(), quizPage.getString(R.string.quiz_answer_again_text)) != null);
        // After a fixed 500 ms, the stored vote must still be 1, proving that the refused tap sent
        // nothing.
        Wait.until(500, () -> false);
        assertEquals(1, content(quiz).getJSONObject("media").getInt("user_vote"));
    }

    /**
     * The card must show a correct split when the backend's live count already includes the fan's
     * vote before the vote request returns.
     */
    @Test
    public void pollCardDrawsSplitWhenLiveCountComesBeforeVoteReply() throws Exception {
        BackendCalls.signIn();
        String poll = poll(backend, "Which one?", null);
        BackendCalls.send(PollVoteRequest.create(poll, 2));
        signInAsFan();
        // The main screen is opened with the poll's card in the feed; the poll is never opened
        // here.
        Activity main = main("Which one?");

        // The backend's live update with the fan's vote reaches the card before the vote's reply.
        new Firebase("https://chat.example").child("live_content_ids/" + poll + "/voters-c").setValue("1,1");
        // The live voters value of "1,1" makes the card read "2 votes", one per side, before the
        // fan has tapped.
        assertTrue(Wait.until(() -> find(card(main, "Which one?"), "2 votes") != null));
        card(main, "Which one?").findViewById(R.id.pollLeftButton).performClick();
        // The left share must settle at 50%, one of the two votes already reported, even though
        // the vote reply arrives after the live update.
        assertTrue(Wait.until(() -> "50%".contentEquals(((TextView) card(main, "Which one?").findViewById(R.id.pollLeftPercent)).getText())));
    }

    /**
     * A link post's page must load the linked URL in its web view.
     */
    @Test
    public void linkPostPageLoadsItsUrl() throws Exception {
        BackendCalls.signIn();
        // The link points at the rule's own server, so the page can load it within the test.
        String url = backend.getUrl() + "/news/today";
        // The link media is published first, and its id goes into the post; the post id is read
        // from the first entry of the response's contents.
        String media = BackendCalls.send(PublishLinkRequest.create(url)).getString("id");
        String post = BackendCalls.send(PublishPostRequest.create("Read this", media, null, false, false))
                .getJSONObject("response").getJSONArray("contents").getJSONObject(0).getString("id");

        // The page is built directly from the post id with newIntent, skipping the feed.
        MediaActivity page = Robolectric.buildActivity(MediaActivity.class,
                MediaActivity.newIntent(RuntimeEnvironment.getApplication(), post)).setup().get();
        // The web view exists only once the post's content has loaded, so the wait checks that it
        // exists before reading the URL its shadow last loaded.
        assertTrue(Wait.until(() -> page.findViewById(R.id.fragment_link_media_web_view) != null
                && url.equals(shadowOf((WebView) page.findViewById(R.id.fragment_link_media_web_view)).getLastLoadedUrl())));
    }

    /**
     * Opens the post page as a tap on the main screen's card that shows the text does.
     */
    private static Activity page(String text) {
        // main(text) opens the main screen with a card holding the text.
        Activity main = main(text);
        card(main, text).findViewById(R.id.clickArea).performClick();
        // Tapping the card's click area only requests MediaActivity; next(main) takes the started
        // intent, and the activity is built from it by hand.
        Activity page = Robolectric.buildActivity(MediaActivity.class, next(main)).setup().get();
        // The comment box showing is taken as the sign that the post has loaded.
        assertTrue(Wait.until(() -> page.findViewById(R.id.editNewPost) != null && page.findViewById(R.id.editNewPost).isShown()));
        return page;
    }

    private static void comment(Activity page, String text) {
        ((EditText) page.findViewById(R.id.editNewPost)).setText(text);
        page.findViewById(R.id.app_chat_fragment_button_post).performClick();
        // Idling the main looper runs the post button's handler before the caller goes on.
        ShadowLooper.idleMainLooper();
    }

    private static String post(String query) throws Exception {
        // found(query) searches the backend; only the first result's id is used.
        return found(query).getString("id");
    }

    private static JSONObject content(String post) {
        // A fresh SingleContentRequest is sent on each call, so every Wait.until poll sees the
        // current stored state of the single post.
        return BackendCalls.send(SingleContentRequest.create(post)).optJSONArray("contents").optJSONObject(0);
    }
}
