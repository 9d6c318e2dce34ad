/*
 * Tests DirectMessagesListActivity against a fresh backend, with every message sent by the
 * signed-in seeded artist. The first test sends to two new users, checks that the inbox shows the
 * newest first, deletes one through its confirm dialog and checks the backend's inbox as well as
 * the list. The second builds twelve conversations, eleven with fans and one with the artist
 * alone. It then checks that the first page holds ten and that scrolling loads a later page that
 * adds only the fan's conversation, leaving out the one with a single user.
 */
package syvivel.labs.crave.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import syvivel.labs.crave.BackendCalls;
import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.Wait;
import syvivel.labs.crave.network.request.DMInboxRequest;
import syvivel.labs.crave.network.request.SendMessageRequest;
import syvivel.labs.crave.network.request.SignupEmailRequest;
import syvivel.labs.crave.network.responses.ConversationsResponse;

/**
 * The inbox lists each conversation with its last message; deleting one takes it off the
 * backend's inbox.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectMessagesListActivityTest {

    @Rule
    public final BackendCalls backend = new BackendCalls();

    @Test
    public void inboxListsConversationsAndDeletesOne() {
        // Both users sign up before the artist signs in, so the session that sends the messages is
        // the artist's.
        String ann = BackendCalls.send(SignupEmailRequest.create("ann@example.com", "secret1", "Ann", "Lee", null)).optJSONObject("user").optString("id");
        String bob = BackendCalls.send(SignupEmailRequest.create("bob@example.com", "secret1", "Bob", "Ray", null)).optJSONObject("user").optString("id");
        BackendCalls.signIn();
        BackendCalls.send(SendMessageRequest.create(null, ann, "Hi Ann", null, null));
        // Sent after Ann's, so Bob's conversation is the newer one and comes first.
        BackendCalls.send(SendMessageRequest.create(null, bob, "Hi Bob", null, null));

        DirectMessagesListActivity inbox = Robolectric.buildActivity(DirectMessagesListActivity.class,
                DirectMessagesListActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        RecyclerView list = inbox.findViewById(R.id.direct_messages_list);
        // Waits until both rows are attached, not only until the reply arrives.
        assertTrue(Wait.until(() -> list.getChildCount() == 2));
        // newest first
        assertEquals("Bob Ray", text(list, 0, R.id.list_item_direct_messages_screen_text_name));
        assertEquals("Hi Bob", text(list, 0, R.id.list_item_direct_messages_screen_text_message));
        assertEquals("Hi Ann", text(list, 1, R.id.list_item_direct_messages_screen_text_message));

        // Row 0 is Bob's; its delete icon opens the DeleteConversationDialog fragment rather than
        // deleting at once.
        list.getChildAt(0).findViewById(R.id.list_item_direct_messages_screen_image_delete).performClick();
        assertTrue(Wait.until(() -> dialog(inbox) != null));
        dialog(inbox).findViewById(R.id.popup_delete_conversation_button_confirm).performClick();
        // After the confirm, only Ann's conversation is left in the list.
        assertTrue(Wait.until(() -> list.getChildCount() == 1));
        assertEquals("Hi Ann", text(list, 0, R.id.list_item_direct_messages_screen_text_message));
        // Asks the backend itself, so the deletion is proven beyond the list on screen.
        assertEquals(1, new ConversationsResponse(BackendCalls.send(DMInboxRequest.create(null))).getConversations().size());
    }

    @Test
    public void laterPagesLeaveOutConversationsWithOneUser() {
        // Eleven fans plus the note make twelve conversations, two more than the first page holds.
        String[] fans = new String[11];
        for (int i = 0; i < fans.length; i++) {
            fans[i] = BackendCalls.send(SignupEmailRequest.create("fan" + i + "@example.com", "secret1", "Fan", "No" + i, null)).optJSONObject("user").optString("id");
        }
        BackendCalls.signIn();
        // A note to oneself is a conversation with one user; as the oldest it comes on the second
        // page, after the oldest fan's.
        BackendCalls.send(SendMessageRequest.create(null, CraveApplication.getCurrentUser().getId(), "Note", null, null));
        // Sent in order fan0 to fan10, so the first page holds fan10 down to fan1 and the later
        // page would hold fan0 and the note.
        for (String fan : fans) {
            BackendCalls.send(SendMessageRequest.create(null, fan, "Hi", null, null));
        }

        DirectMessagesListActivity inbox = Robolectric.buildActivity(DirectMessagesListActivity.class,
                DirectMessagesListActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        RecyclerView list = inbox.findViewById(R.id.direct_messages_list);
        // The first page fills the adapter with exactly ten items.
        assertTrue(Wait.until(() -> list.getAdapter().getItemCount() == 10));
        // Scrolling well past the end reaches the last row, which makes the list ask for the next
        // page.
        list.scrollBy(0, 100000);
        assertTrue(Wait.until(() -> list.getAdapter().getItemCount() > 10));
        // Eleven, not twelve: the later page adds fan0's conversation and leaves out the note.
        assertEquals(11, list.getAdapter().getItemCount());
    }

    /**
     * Returns null until the dialog fragment exists and has its view, so Wait.until can poll it.
     */
    private static View dialog(DirectMessagesListActivity inbox) {
        Fragment dialog = inbox.getSupportFragmentManager().findFragmentByTag("DeleteConversationDialog");
        return dialog == null ? null : dialog.getView();
    }

    /**
     * The row is an index among attached children, which matches the adapter position only while
     * the list has not scrolled.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
