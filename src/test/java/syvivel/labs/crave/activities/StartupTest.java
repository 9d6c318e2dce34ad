/*
 * Checks the launch path and log-out against the test backend by inspecting which activity each
 * screen starts. The splash fetches the configuration and stores it in preferences. Without a
 * session it starts sign-in; with one it starts main; on a config error it closes and starts
 * nothing. The helper next only waits for a started intent and removes it. Tests build the next
 * activity themselves when they need it.
 */
package syvivel.labs.crave.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jaygame.jaygame.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import syvivel.labs.crave.BackendCalls;
import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.Wait;

/**
 * Start-up from the launcher, with and without a stored session and on a config error, and
 * log out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Rule
    public final BackendCalls backend = new BackendCalls();

    @Test
    public void withoutSessionSplashStoresConfigAndOpensSignIn() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());
        // The configuration is stored as JSON under "prefs:config"; with the "{}" default a
        // missing entry fails on getString rather than on parsing.
        JSONObject config = new JSONObject(CraveApplication.getPreferences().getString("prefs:config", "{}"));
        assertEquals("Crave", config.getString("app_name"));
    }

    @Test
    public void configErrorReplyClosesSplash() {
        // Under another base path the backend knows no config and answers it with an error.
        System.setProperty("crave.backend", backend.getUrl() + "/elsewhere");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertTrue(Wait.until(splash::isFinishing));
        // On the error the splash starts no activity.
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void withSessionRouterOpensMainWithConfigTabsAndFeed() throws Exception {
        // A stored session sends the splash to main instead of sign-in.
        BackendCalls.signIn();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The router opens main only once chat signed in and the ad load ended.
        Intent main = next(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ViewGroup tabs = activity.findViewById(R.id.mainTopTabs);
        // Counts only visible tab children; the count must equal the number of feeds in the stored
        // configuration.
        int shown = 0;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            shown += tabs.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        JSONObject config = new JSONObject(CraveApplication.getPreferences().getString("prefs:config", "{}"));
        assertEquals(config.getJSONArray("feeds").length(), shown);
        // The seeded welcome post must appear somewhere in main's view tree.
        assertTrue(Wait.until(() -> shows(activity.getWindow().getDecorView(), "Welcome to Crave!")));
    }

    @Test
    public void logOutFromEditProfileReturnsToSignIn() throws Exception {
        BackendCalls.signIn();
        // The app's start loads the configuration.
        next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        Activity edit = Robolectric.buildActivity(EditProfileActivity.class,
                EditProfileActivity.createIntent(CraveApplication.getContext(), CraveApplication.getCurrentUser())).setup().get();

        edit.findViewById(R.id.logoutLayout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        Intent splash = next(edit);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertNull(CraveApplication.getSession());
        // Log-out clears the session both in memory and in preferences.
        assertNull(CraveApplication.getPreferences().getString("prefs:session", null));
        Activity relaunched = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        // With no session the relaunched splash opens sign-in again.
        assertEquals(LoginActivity.class.getName(), next(relaunched).getComponent().getClassName());
    }

    /**
     * Waits for a started activity and removes its intent from the queue; it returns the intent
     * without building the activity.
     */
    private static Intent next(Activity activity) {
        assertTrue(Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null));
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Depth-first search for a TextView whose text equals text exactly; hidden views are searched
     * too.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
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
