package syvivel.labs.crave.activities.uploadcontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import syvivel.labs.crave.BackendCalls;
import syvivel.labs.crave.Wait;

/**
 * The accounts screen offers a row to link each network the server has unlinked; tapping one
 * opens the network's sign-in page, then the choose-pages screen, and the list shows the chosen
 * accounts as linked; Delete switches off only the ticked ones.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageAccountsActivityTest {

    @Rule
    public final BackendCalls backend = new BackendCalls();

    @Test
    public void linksNetworkAndItsPageThenDeletesOnlyTheTickedAccount() throws Exception {
        BackendCalls.signIn();
        ActivityController<ManageAccountsActivity> opening = Robolectric.buildActivity(ManageAccountsActivity.class,
                ManageAccountsActivity.newIntent(RuntimeEnvironment.getApplication(), null)).create();
        // Edit tapped before the accounts arrive leaves the screen as it is
        opening.get().findViewById(R.id.btnEdit).performClick();
        ManageAccountsActivity manage = opening.start().postCreate(null).resume().visible().get();
        ListView list = manage.findViewById(R.id.accountsListView);
        assertTrue(Wait.until(() -> list.getAdapter() != null && list.getChildCount() > 0));
        assertEquals(3, rows(list, 3));
        assertEquals(0, rows(list, 2));

        // (the splash that the rule's log out started is not this screen's)
        while (shadowOf(manage).getNextStartedActivityForResult() != null) { }
        // The first add row is the server's first network, Facebook.
        list.getChildAt(first(list, 3)).performClick();
        assertTrue(Wait.until(() -> shadowOf(manage).peekNextStartedActivityForResult() != null));
        Intent request = shadowOf(manage).getNextStartedActivityForResult().intent;
        assertEquals("Facebook", request.getStringExtra("platform"));

        SocialAuthActivity auth = Robolectric.buildActivity(SocialAuthActivity.class, request).setup().get();
        WebView web = auth.findViewById(R.id.webView);
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
        // The Facebook account has a page: the choose-pages screen lists both, and both are kept.
        assertTrue(Wait.until(() -> shadowOf(auth).peekNextStartedActivityForResult() != null));
        Intent choose = shadowOf(auth).getNextStartedActivityForResult().intent;
        AccountMembersActivity members = Robolectric.buildActivity(AccountMembersActivity.class, choose).setup().get();
        ListView pages = members.findViewById(R.id.accountsListView);
        assertEquals(2, pages.getChildCount());
        pages.getChildAt(0).findViewById(R.id.activeCheckBox).performClick();
        pages.getChildAt(1).findViewById(R.id.activeCheckBox).performClick();
        members.findViewById(R.id.btnSave).performClick();
        assertTrue(Wait.until(members::isFinishing));
        shadowOf(auth).receiveResult(choose, shadowOf(members).getResultCode(), null);
        assertTrue(auth.isFinishing());
        shadowOf(manage).receiveResult(request, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());

        assertTrue(Wait.until(() -> rows(list, 2) == 2));
        assertEquals(2, rows(list, 3));
        assertEquals("Add Twitter", text(list, first(list, 3)));

        // Delete switches off only the ticked account (the page); the other and Instagram stay.
        delete(manage, list, 1);
        assertTrue(Wait.until(() -> rows(list, 2) == 1));
        assertEquals(1, rows(list, 5));
        assertEquals("Crave Official (Facebook)", text(list, 0));
        // With none of its accounts on, Facebook is offered to link again.
        delete(manage, list, 0);
        assertTrue(Wait.until(() -> rows(list, 3) == 3));
        assertEquals("Add Facebook", text(list, 0));
    }

    /**
     * Taps Edit, ticks the row and taps Delete.
     */
    private static void delete(ManageAccountsActivity manage, ListView list, int row) {
        manage.findViewById(R.id.btnEdit).performClick();
        ShadowLooper.idleMainLooper();
        list.getChildAt(row).findViewById(R.id.activeCheckBox).performClick();
        manage.findViewById(R.id.btnDelete).performClick();
    }

    private static String text(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.accountName)).getText().toString();
    }

    private static int rows(ListView list, int type) {
        int count = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            count += list.getAdapter().getItemViewType(i) == type ? 1 : 0;
        }
        return count;
    }

    private static int first(ListView list, int type) {
        int i = 0;
        while (list.getAdapter().getItemViewType(i) != type) {
            i++;
        }
        return i;
    }
}
