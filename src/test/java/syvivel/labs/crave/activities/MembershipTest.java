/*
 * Checks the membership purchase and subscriptions screens under Robolectric against the
 * BackendCalls backend. Before each test a user is freshly signed up and the splash screen has
 * just loaded the configuration. Each test waits for the package rows to render and taps the
 * screen's action. It then asks the backend's profile whether the user became a member. shows
 * walks the window's view tree for a shown TextView with exactly the given text, and isMember
 * reads the member flag from the profile response.
 */
package syvivel.labs.crave.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jaygame.jaygame.R;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import syvivel.labs.crave.BackendCalls;
import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.Wait;
import syvivel.labs.crave.network.request.ProfileRequest;
import syvivel.labs.crave.network.request.SignupEmailRequest;
import syvivel.labs.crave.network.responses.ApiResponse2;

/**
 * Buying a membership and the subscriptions screen: the store lists the packages the
 * config names, but nothing is bought or restored.
 */
@RunWith(RobolectricTestRunner.class)
public class MembershipTest {

    @Rule
    public final BackendCalls backend = new BackendCalls();

    /**
     * A new user starts the app, which loads the configuration afresh (it is built once per
     * process; no test after this one sees it).
     */
    @Before
    public void startAsNewUser() throws Exception {
        // The cached configuration must be dropped before the splash is built, or the splash would
        // not load it again.
        BackendCalls.forgetConfig();
        // The new user is made current before the splash runs, so the splash starts as a signed-in
        // session.
        CraveApplication.updateUser(new ApiResponse2(BackendCalls.send(SignupEmailRequest.create("fan@example.com", "secret1", "Fan", "One", null))).getUser());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starting its next activity is taken as the sign that loading is done.
        assertTrue(Wait.until(() -> shadowOf(splash).peekNextStartedActivity() != null));
    }

    @Test
    public void purchaseScreenShowsPackagesAndPurchaseDoesNotComplete() throws Exception {
        Activity iap = Robolectric.buildActivity(IAPActivity.class, IAPActivity.newIntent(CraveApplication.getContext(), 1)).setup().get();
        View screen = iap.getWindow().getDecorView();
        // Only the first row is awaited; the other rows are checked at once, on the view that the
        // first row's arrival shows to be loaded.
        assertTrue(Wait.until(() -> shows(screen, "12 months for $36.00")));
        assertTrue(shows(screen, "6 months for $24.00"));
        assertTrue(shows(screen, "1 months for $5.00"));
        // 12 months at $3 a month against 1 month at $5: 40% less.
        assertTrue(shows(screen, "Save 40%"));

        iap.findViewById(R.id.bottomBtn).performClick();
        assertTrue(Wait.until(iap::isFinishing));
        // The purchase ends with a cancelled result, and the backend's member flag stays false.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(iap).getResultCode());
        assertFalse(isMember());
    }

    @Test
    public void subscriptionsScreenShowsPackagesAndRestoreGrantsNothing() throws Exception {
        Activity subscriptions = Robolectric.buildActivity(SubscriptionsActivity.class,
                SubscriptionsActivity.createIntent(CraveApplication.getContext())).setup().get();
        View screen = subscriptions.getWindow().getDecorView();
        assertTrue(Wait.until(() -> shows(screen, "12 months for $36.00")));
        assertTrue(shows(screen, "1 months for $5.00"));

        subscriptions.findViewById(R.id.restoreBtn).performClick();
        // The store has nothing to restore, so the restore ends at once and grants nothing.
        assertTrue(Wait.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ((MaterialDialog) ShadowDialog.getLatestDialog())
                .getContentView().getText().toString().equals(subscriptions.getString(R.string.restore_purchase_text_success))));
        // The dates block stays gone, so no subscription period is shown after the restore.
        assertEquals(View.GONE, subscriptions.findViewById(R.id.datesLayout).getVisibility());
        assertFalse(isMember());
    }

    /**
     * Whether the backend counts the signed-in user a member.
     */
    private static boolean isMember() throws Exception {
        // The profile is fetched by the session's user name, and member is read from its profile
        // object.
        return BackendCalls.send(ProfileRequest.create(CraveApplication.getSession().getUserName())).getJSONObject("profile").getBoolean("member");
    }

    private static boolean shows(View view, String text) {
        // isShown needs the view and every ancestor to be visible, so hidden rows never match, and
        // contentEquals asks for the whole text, not a part of it.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // The search is depth-first and stops at the first match; a view that is not a group ends
        // the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
