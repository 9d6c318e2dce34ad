package syvivel.labs.crave.activities.uploadcontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.jaygame.jaygame.R;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import syvivel.labs.crave.BackendCalls;
import syvivel.labs.crave.Wait;
import syvivel.labs.crave.adapters.AccountsListAdapter;

/**
 * J54: the accounts screen offers a row to link each network the server has unlinked; tapping one
 * opens the network's sign-in page, and once its redirect names the new account the list shows it
 * as linked.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageAccountsActivityTest {

    @Rule
    public final BackendCalls backend = new BackendCalls();

    @Test
    public void addRowLinksNetworkThroughSignInPage() throws Exception {
        BackendCalls.signIn();
        ManageAccountsActivity manage = Robolectric.buildActivity(ManageAccountsActivity.class,
                ManageAccountsActivity.newIntent(RuntimeEnvironment.getApplication(), null)).setup().get();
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
        assertTrue(auth.isFinishing());
        shadowOf(manage).receiveResult(request, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());

        assertTrue(Wait.until(() -> rows(list, 2) == 1));
        assertEquals(2, rows(list, 3));
        assertEquals("facebook", ((AccountsListAdapter) list.getAdapter()).getSelectedAccounts().get(0).getPlatform());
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
