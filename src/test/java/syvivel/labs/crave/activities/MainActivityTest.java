package syvivel.labs.crave.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import syvivel.labs.crave.BackendCalls;
import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.Wait;
import syvivel.labs.crave.activities.mediaactivities.MediaActivity;
import syvivel.labs.crave.customviews.CraveStreamsTabs;
import syvivel.labs.crave.customviews.TabItemView;
import syvivel.labs.crave.fragments.media.TextMediaFragment;
import syvivel.labs.crave.network.ApiClient;
import syvivel.labs.crave.network.RequestBuilder;
import syvivel.labs.crave.network.request.FollowRequest;
import syvivel.labs.crave.network.request.LiveStartRequest;
import syvivel.labs.crave.network.request.PublishLiveRequest;
import syvivel.labs.crave.network.request.PublishPostRequest;
import syvivel.labs.crave.network.request.SignupEmailRequest;
import syvivel.labs.crave.network.responses.ResponseCallback;

/**
 * The main screen's jobs, from the screen the splash opens after sign-in: J13 the fan feed's
 * filter, J14 the live banner, J16 opening a post, J56 the web tabs and J58 the analytics events.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final BackendCalls backend = new BackendCalls();

    @Test
    public void followingFilterShowsOnlyFollowedFansPostsAndStays() throws Exception {
        JSONObject ann = fan("ann"), bob = fan("bob");
        as(ann.getString("token"), PublishPostRequest.create("Ann posts", null, null, false, false));
        as(bob.getString("token"), PublishPostRequest.create("Bob posts", null, null, false, false));
        BackendCalls.signIn();
        BackendCalls.send(FollowRequest.create(ann.getJSONObject("user").getString("id")));
        Activity main = Robolectric.buildActivity(MainActivity.class, mainIntent()).setup().get();
        View feed = main.findViewById(R.id.streamsPager);
        fanTab(main).performClick();
        assertTrue(Wait.until(() -> find(feed, "Ann posts") != null && find(feed, "Bob posts") != null));
        main.findViewById(R.id.filter_following).performClick();
        assertTrue(Wait.until(() -> find(feed, "Ann posts") != null && find(feed, "Bob posts") == null));

        // The choice is kept: the next main screen names it and opens the fan feed on it.
        Activity again = Robolectric.buildActivity(MainActivity.class, mainIntent()).setup().get();
        assertTrue(find(fanTab(again), again.getString(R.string.fan_feed_title_following)) != null);
        fanTab(again).performClick();
        View feed2 = again.findViewById(R.id.streamsPager);
        assertTrue(Wait.until(() -> find(feed2, "Ann posts") != null));
        assertNull(find(feed2, "Bob posts"));
    }

    @Test
    public void bannerShowsWhenLiveStartsAndJoinOpensViewer() throws Exception {
        String ann = fan("ann").getString("token");
        BackendCalls.signIn();
        Activity main = Robolectric.buildActivity(MainActivity.class, mainIntent()).setup().get();
        View banner = main.findViewById(R.id.bannerView);
        assertEquals(View.GONE, banner.getVisibility());

        String live = as(ann, PublishLiveRequest.create(null, null, null)).getString("id");
        String post = as(ann, PublishPostRequest.create("Live now", live, null, false, false))
                .getJSONObject("response").getJSONArray("contents").getJSONObject(0).getString("id");
        as(ann, LiveStartRequest.create(post, false));
        assertTrue(Wait.until(() -> banner.getVisibility() == View.VISIBLE));

        banner.findViewById(R.id.joinBtn).performClick();
        Intent viewer = next(main);
        assertEquals(LiveViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(post, viewer.getStringExtra("ContentId"));
    }

    @Test
    public void cardTapOpensMediaPageOfItsType() throws Exception {
        BackendCalls.signIn();
        Activity main = Robolectric.buildActivity(MainActivity.class, mainIntent()).setup().get();
        View feed = main.findViewById(R.id.streamsPager);
        assertTrue(Wait.until(() -> find(feed, "Welcome to Crave!") != null));

        find(feed, "Welcome to Crave!").performClick();
        MediaActivity media = Robolectric.buildActivity(MediaActivity.class, next(main)).setup().get();
        assertTrue(Wait.until(() -> media.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof TextMediaFragment)
                && find(media.findViewById(R.id.viewPager), "Welcome to Crave!") != null));
    }

    @Test
    public void storeAndCustomTabsOpenTheirPages() throws Exception {
        BackendCalls.signIn();
        Activity main = Robolectric.buildActivity(MainActivity.class, mainIntent()).setup().get();
        JSONArray feeds = new JSONObject(CraveApplication.getPreferences().getString("prefs:config", "{}")).getJSONArray("feeds");
        ViewGroup tabs = main.findViewById(R.id.mainTopTabs);
        int opened = 0;
        for (int i = 0; i < feeds.length(); i++) {
            JSONObject feed = feeds.getJSONObject(i);
            String url = feed.optString(feed.getString("tab").equals("store") ? "store_url" : "link", null);
            if (url != null) {
                tabs.getChildAt(feed.getInt("order") - 1).performClick();
                Activity page = Robolectric.buildActivity(WebStoreActivity.class, next(main)).setup().get();
                assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
                opened++;
            }
        }
        assertEquals(2, opened);
    }

    @Test
    public void cardTapAndSessionReachAnalytics() throws Exception {
        BackendCalls.signIn();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, mainIntent()).setup();
        View feed = main.get().findViewById(R.id.streamsPager);
        assertTrue(Wait.until(() -> find(feed, "Welcome to Crave!") != null));
        find(feed, "Welcome to Crave!").performClick();
        String id = next(main.get()).getStringExtra("extra:content_id");

        // The session ends two seconds after the last screen left.
        main.pause();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(Wait.until(() -> backend.getAnalytics().stream().anyMatch(e -> event(e, "content_clicked", id))
                && backend.getAnalytics().stream().anyMatch(e -> event(e, "session", null))));
    }

    private static boolean event(Object event, String type, String content) {
        return event instanceof JSONObject && type.equals(((JSONObject) event).optString("action_type"))
                && (content == null || content.equals(((JSONObject) event).optString("content_ident")));
    }

    private static TabItemView fanTab(Activity main) {
        for (View tab : ((CraveStreamsTabs) main.findViewById(R.id.tabs)).getTabs()) {
            if (((TabItemView) tab).getTabId() == 86) {
                return (TabItemView) tab;
            }
        }
        throw new AssertionError("no fan tab");
    }

    /**
     * The intent with which the splash opens the main screen for the signed-in user, once it has
     * loaded the configuration.
     */
    static Intent mainIntent() throws Exception {
        // The configuration is built once per process, here from the one this splash loads.
        BackendCalls.forgetConfig();
        Intent intent = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static Intent next(Activity activity) {
        assertTrue(Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null));
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Signs up a fan; the reply holds its token and user.
     */
    private static JSONObject fan(String name) {
        return BackendCalls.send(SignupEmailRequest.create(name + "@example.com", "secret1", name, "Fan", null));
    }

    /**
     * Sends the request with the given user's token, as the app sends it for that user.
     */
    private static JSONObject as(String token, RequestBuilder request) {
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        ApiClient.sendRequest(request.addHeader("X-USERTOKEN", token), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                reply.set(json);
            }

            @Override
            public void onError(Exception e) {
            }
        });
        assertTrue(Wait.until(() -> reply.get() != null));
        return reply.get();
    }

    /**
     * The shown text view under the view that shows the text, or null.
     */
    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
