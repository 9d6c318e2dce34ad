/*
 * Runs the profile flows under Robolectric against the BackendCalls backend, mostly as a fresh
 * user made current by signUp. Screens are reached as the app reaches them: next waits for the
 * intent an activity starts and builds the activity that intent names. profile opens a user's page
 * and waits until the header leaves its "--" placeholder. Backend state is set up with direct
 * follow, like and signup requests and read back the same way, as blocked does with the blocklist.
 * text and shows read what the screens display, and shows matches a part of the text. confirm
 * presses the positive button of the latest dialog.
 */
package syvivel.labs.crave.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jaygame.jaygame.R;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import syvivel.labs.crave.BackendCalls;
import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.Wait;
import syvivel.labs.crave.entities.User;
import syvivel.labs.crave.network.request.BlocklistRequest;
import syvivel.labs.crave.network.request.FollowRequest;
import syvivel.labs.crave.network.request.LikePostRequest;
import syvivel.labs.crave.network.request.ProfileContentRequest;
import syvivel.labs.crave.network.request.SignupEmailRequest;
import syvivel.labs.crave.network.responses.ApiResponse2;

/**
 * The profile jobs, each from the screen the app opens: profiles, follower lists, the
 * activity feed, editing the profile, blocking.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Rule
    public final BackendCalls backend = new BackendCalls();

    @Test
    public void profileTabShowsOwnProfileAndAnotherUserShowsTheirs() throws Exception {
        // The artist is captured first, since signUp then makes the fan the current user. The
        // follow is therefore sent as the fan: the fan's following count becomes 1, and so does
        // the artist's follower count.
        BackendCalls.signIn();
        User artist = CraveApplication.getCurrentUser();
        signUp("fan@example.com", "Fan");
        BackendCalls.send(FollowRequest.create(artist.getId()));

        // The splash is built with no intent and yields the main screen it starts.
        Activity main = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // The tabs stand in the config's order: the profile tab is the seventh.
        ((ViewGroup) main.findViewById(R.id.mainTopTabs)).getChildAt(6).performClick();
        Activity own = next(main);
        assertTrue(Wait.until(() -> text(own, R.id.fragment_user_profile_header_text_user_name).equals("Fan One")));
        assertEquals("1", text(own, R.id.fragment_user_profile_header_text_following));
        // The settings button shows on the own profile and is gone on another user's profile, as
        // checked below.
        assertEquals(View.VISIBLE, own.findViewById(R.id.fragment_user_profile_header_button_settings).getVisibility());
        // Own, with no posts yet: the empty state that asks for a first post.
        assertTrue(Wait.until(() -> own.findViewById(R.id.noContentMessageWithAction).getVisibility() == View.VISIBLE));

        // The artist's profile opens from the own profile screen as its context, by user name.
        Activity other = Robolectric.buildActivity(UserProfileActivity.class,
                UserProfileActivity.createIntent(own, artist.getUserName())).setup().get();
        assertTrue(Wait.until(() -> text(other, R.id.fragment_user_profile_header_text_followers).equals("1")));
        assertEquals(View.GONE, other.findViewById(R.id.fragment_user_profile_header_button_settings).getVisibility());
        // The artist's page shows this text from the artist's existing content, and the prompt for
        // a first post stays gone.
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
        // Tapping the following count opens the list of whom the fan follows, which must show the
        // artist.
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
        // The id of the first content item on the artist's profile, fetched while the artist is
        // still signed in.
        String post = BackendCalls.send(ProfileContentRequest.create(CraveApplication.getSession().getUserName(), null))
                .getJSONArray("contents").getJSONObject(0).getString("id");
        signUp("fan@example.com", "Fan");
        BackendCalls.send(LikePostRequest.create(post));
        // Signing back in as the artist makes the fan's like show in the artist's own activity
        // feed.
        BackendCalls.signIn();

        Activity main = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // The activity tab is the third; the screen opens on the YOU list.
        ((ViewGroup) main.findViewById(R.id.mainTopTabs)).getChildAt(2).performClick();
        Activity activities = next(main);
        assertTrue(Wait.until(() -> shows(activities.getWindow().getDecorView(), "Fan One")));
    }

    @Test
    public void savedNameAndBioReachBackendAndHeader() throws Exception {
        signUp("fan@example.com", "Fan");
        ActivityController<UserProfileActivity> own = Robolectric.buildActivity(UserProfileActivity.class,
                UserProfileActivity.createIntent(CraveApplication.getContext(), CraveApplication.getSession().getUserName())).setup();
        assertTrue(Wait.until(() -> text(own.get(), R.id.fragment_user_profile_header_text_user_name).equals("Fan One")));
        own.get().findViewById(R.id.fragment_user_profile_header_button_settings).performClick();
        // The settings button opens the edit screen for a result. Its intent is kept, and the
        // profile is paused and stopped as when another screen covers it.
        Intent request = shadowOf(own.get()).getNextStartedActivityForResult().intent;
        own.pause().stop();

        // Edit is built from the captured intent, so it carries what the profile screen passed.
        Activity edit = Robolectric.buildActivity(EditProfileActivity.class, request).setup().get();
        ((EditText) edit.findViewById(R.id.editFirstName)).setText("Ada");
        ((EditText) edit.findViewById(R.id.editOneLiner)).setText("Hello there");
        // The last name is left alone, so the saved name becomes "Ada One".
        edit.findViewById(R.id.btnSave).performClick();
        assertTrue(Wait.until(edit::isFinishing));

        // The header is only expected to change once the profile restarts and resumes, as on
        // returning from the edit screen.
        own.restart().start().resume();
        assertTrue(Wait.until(() -> text(own.get(), R.id.fragment_user_profile_header_text_user_name).equals("Ada One")));
        assertEquals("Hello there", text(own.get(), R.id.fragment_user_profile_header_text_one_line));
    }

    @Test
    public void blockFromProfileMenuAndUnblockFromBlockedList() throws Exception {
        // The foe's user name is kept before the fan signs up and takes over the session.
        signUp("foe@example.com", "Foe");
        String foe = CraveApplication.getSession().getUserName();
        signUp("fan@example.com", "Fan");

        Activity other = profile(foe);
        other.findViewById(R.id.fragment_user_profile_header_menu_dots).performClick();
        // The latest popup is the profile's menu, and its first item blocks the user.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView().findViewById(R.id.menu_items)).getChildAt(0).performClick();
        confirm();
        // The block is confirmed through a dialog and checked on the backend, not on the screen.
        assertTrue(Wait.until(() -> blocked() == 1));

        Activity edit = Robolectric.buildActivity(EditProfileActivity.class,
                EditProfileActivity.createIntent(other, CraveApplication.getCurrentUser())).setup().get();
        edit.findViewById(R.id.blockedLayout).performClick();
        Activity list = next(edit);
        assertTrue(Wait.until(() -> shows(list.getWindow().getDecorView(), "Foe One")));
        // On the blocked list, btnFollow is the control that starts the unblock, which the dialog
        // then confirms.
        list.findViewById(R.id.btnFollow).performClick();
        confirm();
        assertTrue(Wait.until(() -> blocked() == 0));
    }

    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static int blocked() {
        // Counts the users array the blocklist request returns for "-1".
        return BackendCalls.send(BlocklistRequest.create("-1")).optJSONArray("users").length();
    }

    /**
     * Opens the user's profile as a tap on the user does, once the header shows the user.
     */
    private static Activity profile(String userName) {
        Activity profile = Robolectric.buildActivity(UserProfileActivity.class,
                UserProfileActivity.createIntent(CraveApplication.getContext(), userName)).setup().get();
        // The header reads "--" until the profile has loaded.
        assertTrue(Wait.until(() -> !text(profile, R.id.fragment_user_profile_header_text_user_name).equals("--")));
        return profile;
    }

    /**
     * Signs up a new user "<first> One" and makes them the signed-in user.
     */
    private static void signUp(String email, String first) {
        // Each signed-up user has the password secret1 and the last name One. updateUser makes the
        // returned user the session's user.
        CraveApplication.updateUser(new ApiResponse2(BackendCalls.send(SignupEmailRequest.create(email, "secret1", first, "One", null))).getUser());
    }

    /**
     * The activity the app starts next, created as Android would.
     */
    private static Activity next(Activity activity) throws ClassNotFoundException {
        // The intent is only popped once one is queued, so a screen that starts its next one later
        // is still caught.
        assertTrue(Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The class is looked up from the intent's component, so only explicit intents for an
        // Activity subclass work here.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        // Reads the text at once; callers that need loaded data wrap the call in Wait.until.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shows(View view, String text) {
        // A substring match, so "Fan One" also matches a longer line that contains it.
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
