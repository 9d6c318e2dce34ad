/*
 * Checks that the app's local follow and block sets change only from server answers, never from
 * requests sent around them. The first test follows and blocks through direct backend calls, then
 * runs SubscriptionPresenter.refresh and checks both sets once its callback fires. The second test
 * drives the follow and unfollow handlers of CraveBaseActivity and waits for the listener's
 * onStatusChanged before each check. The follow set is read by reflection in following().
 */
package syvivel.labs.crave.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import syvivel.labs.crave.BackendCalls;
import syvivel.labs.crave.Wait;
import syvivel.labs.crave.activities.CraveBaseActivity;
import syvivel.labs.crave.customviews.FollowButton;
import syvivel.labs.crave.entities.User;
import syvivel.labs.crave.network.request.BlockUserRequest;
import syvivel.labs.crave.network.request.FollowRequest;
import syvivel.labs.crave.network.request.SignupEmailRequest;
import syvivel.labs.crave.util.BlockManager;
import syvivel.labs.crave.util.EntityStore;
import syvivel.labs.crave.util.FollowManager;

/**
 * The follow and block sets follow the server's answers: the start-up sync, and each follow or
 * unfollow the server confirmed.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionPresenterTest {

    @Rule
    public final BackendCalls backend = new BackendCalls();

    @Test
    public void startupSyncFillsBlockAndFollowSetsFromTheServer() throws Exception {
        User followed = signUp("followed@example.com");
        User blocked = signUp("blocked@example.com");
        BackendCalls.signIn();
        // These requests go straight to the backend and do not pass through the app's managers, so
        // the block below is not yet known locally.
        BackendCalls.send(FollowRequest.create(followed.getId()));
        BackendCalls.send(BlockUserRequest.create(blocked.getId(), true));
        // This check is what makes the later true meaningful: only the refresh can have added the
        // blocked id.
        assertFalse(BlockManager.getInstance().isBlocked(blocked.getId()));

        // A one-element array lets the lambda set the flag, since variables a lambda captures must
        // be effectively final.
        final boolean[] done = {false};
        new SubscriptionPresenter(() -> done[0] = true).refresh();
        // The asserts after this depend on the presenter's callback having run; if the wait gives
        // up, the test fails here and not on a stale set.
        assertTrue(Wait.until(() -> done[0]));
        assertTrue(BlockManager.getInstance().isBlocked(blocked.getId()));
        // Each id is checked against both sets, so a sync that put both users into one set would
        // also fail.
        assertFalse(BlockManager.getInstance().isBlocked(followed.getId()));
        assertTrue(following().contains(followed.getId()));
        assertFalse(following().contains(blocked.getId()));
    }

    @Test
    public void followAndUnfollowAnswersChangeTheFollowSet() throws Exception {
        User fan = signUp("fan@example.com");
        BackendCalls.signIn();
        CraveBaseActivity activity = Robolectric.buildActivity(CraveBaseActivity.class).create().get();
        // Holds the user the listener receives; null means no answer has arrived yet.
        final User[] answered = {null};
        FollowButton.OnFollowingStateChangedListener listener = new FollowButton.OnFollowingStateChangedListener() {
            @Override
            public void onStatusChanged(User userProfile) {
                answered[0] = userProfile;
            }

            @Override
            public void onFollow(FollowButton followButton, User userProfile) {
            }

            @Override
            public void onUnfollow(FollowButton followButton, User userProfile) {
            }
        };

        // the button's names are swapped: onUnfollowClick follows
        activity.onUnfollowClick(null, fan, listener);
        assertTrue(Wait.until(() -> answered[0] != null));
        assertTrue(following().contains(fan.getId()));
        assertNotNull(EntityStore.getUser(fan.getId()));

        // Cleared so the next wait ends on the unfollow's answer and not on the follow's answer
        // that is already stored.
        answered[0] = null;
        activity.onFollowClick(null, fan, listener);
        assertTrue(Wait.until(() -> answered[0] != null));
        assertFalse(following().contains(fan.getId()));
        // The listener is handed the user that was unfollowed, matched by id.
        assertEquals(fan.getId(), answered[0].getId());
    }

    private static User signUp(String email) throws Exception {
        // Takes the "user" object from the signup answer, with a fixed password, first name "A"
        // and last name "Fan".
        return new User(BackendCalls.send(SignupEmailRequest.create(email, "secret", "A", "Fan", null)).getJSONObject("user"));
    }

    /**
     * FollowManager keeps its set to itself; nothing in the app reads it back.
     */
    private static Set<?> following() throws Exception {
        // getDeclaredField reaches the private field. If the field is renamed, it throws
        // NoSuchFieldException and every test that calls this fails.
        Field field = FollowManager.class.getDeclaredField("followingIds");
        field.setAccessible(true);
        return (Set<?>) field.get(FollowManager.getInstance());
    }
}
