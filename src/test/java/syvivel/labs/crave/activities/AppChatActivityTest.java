package syvivel.labs.crave.activities;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import syvivel.labs.crave.BackendCalls;
import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.Wait;
import syvivel.labs.crave.callbacks2.ErrorCallback;
import syvivel.labs.crave.entities.ServerConfiguration;
import syvivel.labs.crave.network.request.ContentDeleteRequest;
import syvivel.labs.crave.network.request.DMAckRequest;
import syvivel.labs.crave.network.request.LiveContentCreateRequest;
import syvivel.labs.crave.network.request.SendMessageRequest;
import syvivel.labs.crave.network.request.SignupEmailRequest;
import syvivel.labs.crave.presenter.ConfigPresenter;
import syvivel.labs.crave.util.StartupRouter;

/**
 * Chat in real time: what another user sends through the backend reaches the artist's open
 * fan room (and leaves it when deleted), and a direct message raises the unread count until it is
 * acknowledged.
 */
@RunWith(RobolectricTestRunner.class)
public class AppChatActivityTest {

    @Rule
    public final BackendCalls backend = new BackendCalls();

    @Test
    public void fanCommentShowsInOpenRoomAndDirectMessageCountsUnread() throws Exception {
        String fan = BackendCalls.send(SignupEmailRequest.create("fan@example.com", "secret1", "Fan", "One", null)).getString("token");
        BackendCalls.signIn();
        // The configuration is built once per process, here from the one this sign-in loads.
        BackendCalls.forgetConfig();
        AtomicBoolean loaded = new AtomicBoolean();
        new ConfigPresenter(new ErrorCallback() {
            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onDone() {
                loaded.set(true);
            }
        }).loadConfig();
        assertTrue(Wait.until(loaded::get));
        String room = ServerConfiguration.getInstance().getSessionKey();

        // What follows a sign-in: the session's user for the chat screens, and the chat signed in.
        new StartupRouter().initialize(Robolectric.buildActivity(CraveBaseActivity.class).create().get());
        AtomicInteger unread = new AtomicInteger(-1);
        CraveApplication.getChatManager().setUnreadListener(unread::set);

        AppChatActivity chat = Robolectric.buildActivity(AppChatActivity.class).setup().get();
        RecyclerView list = chat.findViewById(R.id.recycler_view_messages);
        // The room's listener is on once its messages have an adapter.
        assertTrue(Wait.until(() -> unread.get() == 0 && list.getAdapter() != null));

        String id = BackendCalls.as(fan, LiveContentCreateRequest.create(room, "Hello from a fan", null, null)).getJSONObject("response").getString("id");
        assertTrue(Wait.until(() -> shows(list, "Hello from a fan")));
        BackendCalls.as(fan, ContentDeleteRequest.create(room, id, ""));
        assertTrue(Wait.until(() -> !shows(list, "Hello from a fan")));

        String artist = CraveApplication.getCurrentUser().getId();
        String conversation = BackendCalls.as(fan, SendMessageRequest.create(null, artist, "Hi!", null, null)).getJSONObject("response").getString("convid");
        assertTrue(Wait.until(() -> unread.get() == 1));
        BackendCalls.send(DMAckRequest.create(conversation));
        assertTrue(Wait.until(() -> unread.get() == 0));
    }

    /**
     * Whether a text view under the view shows text starting with the given one.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().startsWith(text);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
