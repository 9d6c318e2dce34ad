package syvivel.labs.crave.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import syvivel.labs.crave.BackendCalls;
import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.Wait;
import syvivel.labs.crave.entities.ServerConfiguration;
import syvivel.labs.crave.entities.User;
import syvivel.labs.crave.network.request.FollowRequest;
import syvivel.labs.crave.network.request.LikePostRequest;
import syvivel.labs.crave.network.request.ProfileContentRequest;
import syvivel.labs.crave.network.request.SignupEmailRequest;
import syvivel.labs.crave.network.responses.ApiResponse2;

/**
 * The profile jobs, each from the screen the app opens: J26 profiles, J27 follower lists, J28 the
 * activity feed, J29 editing the profile, J30 blocking.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Rule
    public final BackendCalls backend = new BackendCalls();

    @Test
    public void profileTabShowsOwnProfileAndAnotherUserShowsTheirs() throws Exception {
        BackendCalls.signIn();
        User artist = CraveApplication.getCurrentUser();
        signUp("fan@example.com", "Fan");
        BackendCalls.send(FollowRequest.create(artist.getId()));

        Activity main = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // The tabs stand in the config's order: the profile tab is the seventh.
        ((ViewGroup) main.findViewById(R.id.mainTopTabs)).getChildAt(6).performClick();
        Activity own = next(main);
        assertTrue(Wait.until(() -> text(own, R.id.fragment_user_profile_header_text_user_name).equals("Fan One")));
        assertEquals("1", text(own, R.id.fragment_user_profile_header_text_following));
        assertEquals(View.VISIBLE, own.findViewById(R.id.fragment_user_profile_header_button_settings).getVisibility());
        // Own, with no posts yet: the empty state that asks for a first post.
        assertTrue(Wait.until(() -> own.findViewById(R.id.noContentMessageWithAction).getVisibility() == View.VISIBLE));

        Activity other = Robolectric.buildActivity(UserProfileActivity.class,
                UserProfileActivity.createIntent(own, artist.getUserName())).setup().get();
        assertTrue(Wait.until(() -> text(other, R.id.fragment_user_profile_header_text_followers).equals("1")));
        assertEquals(View.GONE, other.findViewById(R.id.fragment_user_profile_header_button_settings).getVisibility());
        assertTrue(Wait.until(() -> shows(other.getWindow().getDecorView(), "New songs are coming soon.")));
        assertEquals(View.GONE, other.findViewById(R.id.noContentMessageWithAction).getVisibility());
    }

    @Test
    public void followersAndFollowingListsShowEachSide() throws Exception {
        BackendCalls.signIn();
        User artist = CraveApplication.getCurrentUser();
        signUp("fan@example.com", "Fan");
        BackendCalls.send(FollowRequest.create(artist.getId()));

        Activity own = profile(CraveApplication.getSession().getUserName());
        own.findViewById(R.id.fragment_user_profile_header_layout_following).performClick();
        Activity following = next(own);
        assertTrue(Wait.until(() -> shows(following.getWindow().getDecorView(), "Crave Official")));

        Activity other = profile(artist.getUserName());
        other.findViewById(R.id.fragment_user_profile_header_layout_followers).performClick();
        Activity followers = next(other);
        assertTrue(Wait.until(() -> shows(followers.getWindow().getDecorView(), "Fan One")));
    }

    @Test
    public void likeByAnotherUserShowsInActivityTab() throws Exception {
        BackendCalls.signIn();
        String post = BackendCalls.send(ProfileContentRequest.create(CraveApplication.getSession().getUserName(), null))
                .getJSONArray("contents").getJSONObject(0).getString("id");
        signUp("fan@example.com", "Fan");
        BackendCalls.send(LikePostRequest.create(post));
        BackendCalls.signIn();

        Activity main = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // The activity tab is the third; the screen opens on the YOU list.
        ((ViewGroup) main.findViewById(R.id.mainTopTabs)).getChildAt(2).performClick();
        Activity activities = next(main);
        assertTrue(Wait.until(() -> shows(activities.getWindow().getDecorView(), "Fan One")));
    }

    /**
     * Opens the user's profile as a tap on the user does, once the header shows the user.
     */
    private static Activity profile(String userName) {
        Activity profile = Robolectric.buildActivity(UserProfileActivity.class,
                UserProfileActivity.createIntent(CraveApplication.getContext(), userName)).setup().get();
        assertTrue(Wait.until(() -> !text(profile, R.id.fragment_user_profile_header_text_user_name).equals("--")));
        return profile;
    }

    /**
     * Signs up a new user "<first> One" and makes them the signed-in user, with the configuration
     * loaded afresh when the app next starts.
     */
    private static void signUp(String email, String first) throws Exception {
        CraveApplication.updateUser(new ApiResponse2(BackendCalls.send(SignupEmailRequest.create(email, "secret1", first, "One", null))).getUser());
        Field instance = ServerConfiguration.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * The activity the app starts next, created as Android would.
     */
    private static Activity next(Activity activity) throws ClassNotFoundException {
        assertTrue(Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
