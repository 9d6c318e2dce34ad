/*
 * Tests the session's lifecycle against a fresh backend from the BackendCalls rule, which also
 * logs out before each test. Each test sets up a session, by email sign-in or from a bare token,
 * then calls restart() to act as a new process and checks what comes back. restart() nulls the
 * in-memory statics before running the application's onCreate, so anything the assertions find
 * afterwards was rebuilt by onCreate. Private statics are reached by reflection through field().
 */
package syvivel.labs.crave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import syvivel.labs.crave.activities.CraveBaseActivity;
import syvivel.labs.crave.activities.MainActivity;
import syvivel.labs.crave.activities.SplashActivity;
import syvivel.labs.crave.entities.ServerConfiguration;
import syvivel.labs.crave.network.request.BlocklistRequest;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.presenter.BasePresenter;
import syvivel.labs.crave.util.BlockManager;
import syvivel.labs.crave.util.FollowManager;
import syvivel.labs.crave.util.UserSession;

/**
 * The session: saved by signing in, restored after a restart, cleared on logout or when the
 * server refuses it.
 */
@RunWith(RobolectricTestRunner.class)
public class CraveApplicationTest {

    @Rule
    public final BackendCalls backend = new BackendCalls();

    @Test
    public void signInIsRestoredAfterRestartAndSplashGoesOnToMain() throws Exception {
        // Signs in as the seeded artist through the real email-login request, which fills both the
        // session and the current user.
        BackendCalls.signIn();
        String token = CraveApplication.getSession().getToken();
        String id = CraveApplication.getCurrentUser().getId();
        assertNotNull(token);

        // From here on, the token, id and artist flag can only come from what onCreate restores.
        restart();
        assertEquals(token, CraveApplication.getSession().getToken());
        assertEquals(id, CraveApplication.getCurrentUser().getId());
        assertEquals(token, CraveApplication.getCurrentUser().getToken());
        assertTrue(CraveApplication.isArtistAccount());
        // the restored token is the one the server knows
        assertEquals(0, BackendCalls.send(BlocklistRequest.create("-1")).optInt("status"));

        // setup() creates, starts and resumes the splash; Wait.until then runs the main looper for
        // up to five seconds until it starts something.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(Wait.until(() -> shadowOf(splash).peekNextStartedActivity() != null));
        // getNextStartedActivity removes the intent it returns, while the peek in the wait above
        // only looks at it.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(token, CraveApplication.getSession().getToken());
        // restart() cleared UserSession, so this id was set again on the way from the splash to
        // MainActivity.
        assertEquals(id, UserSession.getInstance().getUserId());
    }

    @Test
    public void logoutClearsSessionUserAndListsAndOpensSplash() throws Exception {
        BackendCalls.signIn();
        // Fills both lists so the logout below has something to empty.
        BlockManager.getInstance().block("blocked");
        FollowManager.getInstance().addFollowing("followed");

        CraveBaseActivity activity = Robolectric.buildActivity(CraveBaseActivity.class).create().get();
        CraveApplication.onLoggedOut(activity);
        assertNull(CraveApplication.getSession());
        assertNull(CraveApplication.getCurrentUser());
        assertFalse(BlockManager.getInstance().isBlocked("blocked"));
        // FollowManager has no query for the whole set, so the private followingIds set is read by
        // reflection.
        assertTrue(((java.util.Set<?>) field(FollowManager.class, "followingIds").get(FollowManager.getInstance())).isEmpty());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());

        restart();
        // Nothing comes back after the restart, so the logout also cleared what onCreate restores
        // from.
        assertFalse(CraveApplication.isLoggedIn());
    }

    @Test
    public void sessionTheServerRefusesLeavesAGuest() throws Exception {
        // the sign-up path signs in with the reply's token alone
        assertTrue(CraveApplication.login("expired-token"));
        // A session made from the token alone is also restored after a restart.
        restart();
        assertEquals("expired-token", CraveApplication.getSession().getToken());

        // The backend does not know this token; the empty callbacks are enough because the test
        // watches the session rather than the reply.
        new BasePresenter().sendRequest(BlocklistRequest.create("-1"), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
            }

            @Override
            public void onError(Exception e) {
            }
        });
        // When the server refuses the token the session ends, but a user object is kept with its
        // token cleared, which is what a guest looks like here.
        assertTrue(Wait.until(() -> !CraveApplication.isLoggedIn()));
        assertNotNull(CraveApplication.getCurrentUser());
        assertNull(CraveApplication.getCurrentUser().getToken());

        restart();
        assertFalse(CraveApplication.isLoggedIn());
    }

    /**
     * What a new process has: no session or configuration in memory, then the application's
     * onCreate.
     */
    private static void restart() throws Exception {
        // All three statics must be null before onCreate; if one is left set, onCreate could keep
        // the old value and the test would pass without restoring anything.
        field(CraveApplication.class, "session").set(null, null);
        field(CraveApplication.class, "currentUser").set(null, null);
        field(ServerConfiguration.class, "instance").set(null, null);
        UserSession.clear();
        ((CraveApplication) RuntimeEnvironment.getApplication()).onCreate();
    }

    /**
     * getDeclaredField looks only at the named class, not its superclasses; a wrong name throws
     * NoSuchFieldException and fails the test.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
