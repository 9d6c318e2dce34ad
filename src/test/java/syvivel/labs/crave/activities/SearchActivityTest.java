/*
 * Drives the search screen opened from the main screen's second top tab by typing into its field
 * and reading the results pager. The single test first seeds a signed-up user and a published post
 * through the backend. It then runs queries in a fixed order: one cleared at once, two content
 * queries, one with no match and a user query. Each step waits on the pager's text, so later
 * checks rely on the state earlier steps left.
 */
package syvivel.labs.crave.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jaygame.jaygame.R;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import syvivel.labs.crave.BackendCalls;
import syvivel.labs.crave.Wait;
import syvivel.labs.crave.network.request.PublishPostRequest;
import syvivel.labs.crave.network.request.SignupEmailRequest;

/**
 * Search, on the screen the main screen's search tab opens: content results with their count,
 * a query with no match, a user query, and a query cleared before it ran.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Backend that the app's requests reach during each test; the static calls below seed it.
     */
    @Rule
    public final BackendCalls backend = new BackendCalls();

    @Test
    public void contentAndUserQueriesShowTheirResults() throws Exception {
        BackendCalls.send(SignupEmailRequest.create("ann@example.com", "secret1", "Ann", "Fan", null));
        BackendCalls.signIn();
        BackendCalls.send(PublishPostRequest.create("Summer songs", null, null, false, false));
        Activity main = Robolectric.buildActivity(MainActivity.class, MainActivityTest.mainIntent()).setup().get();
        ((ViewGroup) main.findViewById(R.id.mainTopTabs)).getChildAt(1).performClick();
        // MainActivityTest.next returns the intent the main screen started after the tab click, so
        // the search screen is built from it as Android would launch it.
        Activity search = Robolectric.buildActivity(SearchActivity.class, MainActivityTest.next(main)).setup().get();
        View pager = search.findViewById(R.id.searchPager);
        EditText field = search.findViewById(R.id.searchEditText);
        field.requestFocus();

        // Text cleared within the second runs no search.
        field.setText("songs");
        field.setText("");
        // Moves the main looper two seconds ahead so a delayed search would already have fired;
        // the check below then expects no searching header and no result for 1000 ms.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(Wait.until(1000, () -> MainActivityTest.find(pager, "Searching for \"songs\"…") != null
                || MainActivityTest.find(pager, "New songs are coming soon.") != null));

        field.setText("songs");
        // Two hits: the post published above and the backend's seeded text, both under a header
        // that counts them.
        assertTrue(Wait.until(() -> MainActivityTest.find(pager, "2 results for \"songs\"") != null
                && MainActivityTest.find(pager, "Summer songs") != null && MainActivityTest.find(pager, "New songs are coming soon.") != null));
        // The next query's header tells of it.
        field.setText("Welcome");
        assertTrue(Wait.until(() -> MainActivityTest.find(pager, "1 results for \"Welcome\"") != null
                && MainActivityTest.find(pager, "Welcome to Crave!") != null));
        // The earlier query's post is gone, so the new results replaced the old ones rather than
        // being added to them.
        assertNull(MainActivityTest.find(pager, "Summer songs"));

        field.setText("nothing like it");
        assertTrue(Wait.until(() -> search.findViewById(R.id.no_result_layout).getVisibility() == View.VISIBLE));

        field.setText("Ann");
        ((ViewPager) pager).setCurrentItem(1);
        // The name shown is the first and last name given at sign-up.
        assertTrue(Wait.until(() -> MainActivityTest.find(pager, "Ann Fan") != null));
    }
}
