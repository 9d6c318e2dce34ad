/*
 * Exercises the main screen end to end against the BackendCalls test backend, with each test
 * seeding users, posts, likes, reposts, polls or lives through requests before the screen opens.
 * The screen is opened with the intent the splash emits (mainIntent forgets the cached
 * configuration first), so it runs on the configuration the backend serves. Views are found by
 * their shown text with the recursive find, a card is the ancestor directly under the
 * RecyclerView, and started activities come off Robolectric's queue through next. Results that
 * depend on network answers are polled with Wait.until, and several tests also query the backend
 * to check that the server agrees with the screen.
 */
package syvivel.labs.crave.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import syvivel.labs.crave.BackendCalls;
import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.Wait;
import syvivel.labs.crave.activities.mediaactivities.MediaActivity;
import syvivel.labs.crave.customviews.CraveStreamsTabs;
import syvivel.labs.crave.customviews.FollowButton;
import syvivel.labs.crave.customviews.TabItemView;
import syvivel.labs.crave.fragments.UsersListFragment.ListType;
import syvivel.labs.crave.fragments.media.TextMediaFragment;
import syvivel.labs.crave.network.request.BinaryUploadRequest;
import syvivel.labs.crave.network.request.FollowRequest;
import syvivel.labs.crave.network.request.FollowingRequest;
import syvivel.labs.crave.network.request.LikePostRequest;
import syvivel.labs.crave.network.request.LiveContentCreateRequest;
import syvivel.labs.crave.network.request.LiveStartRequest;
import syvivel.labs.crave.network.request.PollVoteRequest;
import syvivel.labs.crave.network.request.PublishPhotoRequest;
import syvivel.labs.crave.network.request.PublishLiveRequest;
import syvivel.labs.crave.network.request.PublishPollRequest;
import syvivel.labs.crave.network.request.PublishPostRequest;
import syvivel.labs.crave.network.request.PublishQuizRequest;
import syvivel.labs.crave.network.request.RepostPostRequest;
import syvivel.labs.crave.network.request.RepostersRequest;
import syvivel.labs.crave.network.request.SearchContentRequest;
import syvivel.labs.crave.network.request.SignupEmailRequest;
import syvivel.labs.crave.network.request.SingleContentRequest;
import syvivel.labs.crave.network.request.UpdatePrivatePostRequest;
import syvivel.labs.crave.network.responses.ApiResponse2;

/**
 * The main screen's jobs, from the screen the splash opens after sign-in: the feed's live
 * counts, the fan feed's filter, the live banner, opening a post, the web tabs,
 * the analytics events; and acting on posts from its feed cards: repost, share, who liked,
 * commented, reposted or voted, managing an own post, viewing a post brought in
 * from a network there, follow.
 * The screen is tall enough for the feed to lay out each post's card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MainActivityTest {

    @Rule
    public final BackendCalls backend = new BackendCalls();

    @Test
    public void followingFilterShowsOnlyFollowedFansPostsAndStays() throws Exception {
        // The sign-up reply holds both the token used for posting and the user whose id is
        // followed below.
        JSONObject ann = fan("ann"), bob = fan("bob");
        BackendCalls.as(ann.getString("token"), PublishPostRequest.create("Ann posts", null, null, false, false));
        BackendCalls.as(bob.getString("token"), PublishPostRequest.create("Bob posts", null, null, false, false));
        // The follow is sent after this sign-in, so the signed-in user, not a fan, follows Ann.
        BackendCalls.signIn();
        BackendCalls.send(FollowRequest.create(ann.getJSONObject("user").getString("id")));
        Activity main = Robolectric.buildActivity(MainActivity.class, mainIntent()).setup().get();
        View feed = main.findViewById(R.id.streamsPager);
        fanTab(main).performClick();
        assertTrue(Wait.until(() -> find(feed, "Ann posts") != null && find(feed, "Bob posts") != null));
        main.findViewById(R.id.filter_following).performClick();
        // Both conditions sit in one wait, because the list refreshes asynchronously: Ann's post
        // must stay while Bob's disappears.
        assertTrue(Wait.until(() -> find(feed, "Ann posts") != null && find(feed, "Bob posts") == null));

        // The choice is kept: the next main screen names it and opens the fan feed on it.
        Activity again = Robolectric.buildActivity(MainActivity.class, mainIntent()).setup().get();
        // This is checked without a wait, so the tab label must name the filter as soon as setup
        // returns.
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

        // The live media has no start time, and the start request takes the post's id; that same
        // id is what the banner's intent must carry.
        String live = BackendCalls.as(ann, PublishLiveRequest.create(null, null, null)).getString("id");
        String post = BackendCalls.as(ann, PublishPostRequest.create("Live now", live, null, false, false))
                .getJSONObject("response").getJSONArray("contents").getJSONObject(0).getString("id");
        BackendCalls.as(ann, LiveStartRequest.create(post, false));
        // Nothing refreshes the screen here, so the banner has to appear from the server's start
        // alone.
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
        // The test publishes nothing, so this text comes from a post the backend already holds.
        assertTrue(Wait.until(() -> find(feed, "Welcome to Crave!") != null));

        find(feed, "Welcome to Crave!").performClick();
        MediaActivity media = Robolectric.buildActivity(MediaActivity.class, next(main)).setup().get();
        // The check passes only when a TextMediaFragment is attached and its pager shows the post,
        // so a text post must open the text page.
        assertTrue(Wait.until(() -> media.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof TextMediaFragment)
                && find(media.findViewById(R.id.viewPager), "Welcome to Crave!") != null));
    }

    @Test
    public void storeAndCustomTabsOpenTheirPages() throws Exception {
        BackendCalls.signIn();
        Activity main = Robolectric.buildActivity(MainActivity.class, mainIntent()).setup().get();
        // This reads the configuration the splash stored. If nothing was stored, the "{}" default
        // has no "feeds" and getJSONArray throws, which fails the test.
        JSONArray feeds = new JSONObject(CraveApplication.getPreferences().getString("prefs:config", "{}")).getJSONArray("feeds");
        ViewGroup tabs = main.findViewById(R.id.mainTopTabs);
        int opened = 0;
        for (int i = 0; i < feeds.length(); i++) {
            JSONObject feed = feeds.getJSONObject(i);
            // Store tabs carry "store_url" and other tabs "link"; optString returns null when the
            // key is absent, so tabs without a page are skipped. For example, a store feed with
            // order 3 clicks child index 2.
            String url = feed.optString(feed.getString("tab").equals("store") ? "store_url" : "link", null);
            if (url != null) {
                tabs.getChildAt(feed.getInt("order") - 1).performClick();
                Activity page = Robolectric.buildActivity(WebStoreActivity.class, next(main)).setup().get();
                assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
                opened++;
            }
        }
        // Exactly two configured tabs must have opened a page.
        assertEquals(2, opened);
    }

    @Test
    public void cardTapAndSessionReachAnalytics() throws Exception {
        BackendCalls.signIn();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, mainIntent()).setup();
        View feed = main.get().findViewById(R.id.streamsPager);
        assertTrue(Wait.until(() -> find(feed, "Welcome to Crave!") != null));
        find(feed, "Welcome to Crave!").performClick();
        // The id comes from the intent's "extra:content_id"; the click event must carry it as
        // content_ident.
        String id = next(main.get()).getStringExtra("extra:content_id");

        // The session ends two seconds after the last screen left.
        main.pause();
        // idleMainLooper moves the main looper's clock forward two seconds and runs whatever falls
        // due, so the delayed session end fires without real waiting.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(Wait.until(() -> backend.getAnalytics().stream().anyMatch(e -> event(e, "content_clicked", id))
                && backend.getAnalytics().stream().anyMatch(e -> event(e, "session", null))));
    }

    /**
     * The event matches on its action_type and, only when content is non-null, on content_ident; a
     * null content accepts any content.
     */
    private static boolean event(Object event, String type, String content) {
        return event instanceof JSONObject && type.equals(((JSONObject) event).optString("action_type"))
                && (content == null || content.equals(((JSONObject) event).optString("content_ident")));
    }

    /**
     * This returns the first tab with id 86, or fails the test with an AssertionError if there is
     * none.
     */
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
    public static Intent mainIntent() {
        // The configuration is built once per process, here from the one this splash loads.
        BackendCalls.forgetConfig();
        // next waits until the splash has queued the activity it starts.
        Intent intent = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // This guards that the splash routes to the main screen, so the caller gets the main
        // screen's intent.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void footerLabelsAndVotersLineOpenTheirUserLists() throws Exception {
        BackendCalls.signIn();
        // A null correct answer publishes a poll, not a quiz.
        String poll = poll(backend, "Which one?", null);
        String post = BackendCalls.send(PublishPostRequest.create("Hello fans", null, null, false, false))
                .getJSONObject("response").getJSONArray("contents").getJSONObject(0).getString("id");
        BackendCalls.send(LikePostRequest.create(post));
        BackendCalls.send(RepostPostRequest.create(post));
        BackendCalls.send(LiveContentCreateRequest.create(post, "First!", null, null));
        BackendCalls.send(PollVoteRequest.create(poll, 1));
        List<String> fans = new ArrayList<>();
        // Each fan uses its own email, fan0 to fan5, so the six sign-ups stay apart; each sign-in
        // makes that fan the current user before the repost.
        for (int i = 0; i < 6; i++) {
            fans.add(signInAsFan("fan" + i + "@example.com"));
            BackendCalls.send(RepostPostRequest.create(post));
        }
        // Back as the first user, who then follows all six reposting fans before the screen opens.
        BackendCalls.signIn();
        for (String fan : fans) {
            BackendCalls.send(FollowRequest.create(fan));
        }
        Activity main = main("Hello fans");

        View card = card(main, "Hello fans");
        // The two arrays are parallel: the label at index i must open the list of the type at
        // index i.
        int[] labels = {R.id.txtLikeCountTxt, R.id.txtCommentsCountTxt, R.id.txtRepostCountTxt};
        ListType[] types = {ListType.LIKERS, ListType.COMMENTERS, ListType.REPOSTERS};
        for (int i = 0; i < labels.length; i++) {
            card.findViewById(labels[i]).performClick();
            assertList(next(main), post, types[i]);
        }
        card(main, "Which one?").findViewById(R.id.pollVoters).performClick();
        // For voters, the poll's id, not the post's, must be the list's meta.
        assertList(next(main), poll, ListType.VOTERS);

        // Reposters past the header's lines fold into a count that opens their list.
        TextView header = card.findViewById(R.id.linkText);
        assertTrue(Wait.until(() -> header.getText().toString().endsWith("others")));
        // The last clickable span is taken to be the folded count, and it is called directly with
        // the header as its view.
        ClickableSpan[] links = ((Spanned) header.getText()).getSpans(0, header.length(), ClickableSpan.class);
        links[links.length - 1].onClick(header);
        assertList(next(main), post, ListType.REPOSTERS);
    }

    @Test
    public void repostFromCardChangesCountAndReposters() throws Exception {
        String fan = signInAsFan();
        Activity main = main("Welcome to Crave!");
        // Search returns the backend's copy of the post, and its id is used to check reposters on
        // the server.
        String post = found("Welcome").getString("id");

        card(main, "Welcome to Crave!").findViewById(R.id.imgRepost).performClick();
        // The footer text "1" is the repost count after a single repost.
        assertTrue(Wait.until(() -> find(card(main, "Welcome to Crave!").findViewById(R.id.footer), "1") != null));
        // The card changes before the server answers, so the backend is waited for too.
        assertTrue(Wait.until(() -> fan.equals(reposters(post))));
        // A second tap undoes the repost, so the count disappears and the reposter list becomes
        // the empty string.
        card(main, "Welcome to Crave!").findViewById(R.id.imgRepost).performClick();
        assertTrue(Wait.until(() -> find(card(main, "Welcome to Crave!").findViewById(R.id.footer), "1") == null));
        assertTrue(Wait.until(() -> reposters(post).isEmpty()));
    }

    @Test
    public void cardFollowsOtherUsersLikesAndReposts() throws Exception {
        // The two fans act through their own tokens while a third fan watches the screen.
        String ann = fan("ann").getString("token"), bob = fan("bob").getString("token");
        signInAsFan();
        Activity main = main("Welcome to Crave!");
        String post = found("Welcome").getString("id");

        // Without a scroll, the posts on the first screen follow the live counts.
        BackendCalls.as(ann, LikePostRequest.create(post));
        BackendCalls.as(bob, LikePostRequest.create(post));
        BackendCalls.as(bob, RepostPostRequest.create(post));
        View card = card(main, "Welcome to Crave!");
        // "2" means both likes reached the card without any action on the screen.
        assertTrue(Wait.until(() -> "2".contentEquals(((TextView) card.findViewById(R.id.txtLikeCount)).getText())));
        assertTrue(Wait.until(() -> "1".contentEquals(((TextView) card.findViewById(R.id.txtRepostCount)).getText())));
    }

    @Test
    public void shareFromCardOpensShareSheetWithPostUrl() throws Exception {
        signInAsFan();
        Activity main = main("Welcome to Crave!");
        // The expected URL is the one the backend stores for the post.
        String url = found("Welcome").getString("share_url");

        card(main, "Welcome to Crave!").findViewById(R.id.imgShare).performClick();
        // The share goes through a chooser that wraps an ACTION_SEND intent carrying the URL as
        // its text.
        Intent chooser = next(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void followFromCardAndUnfollowFromProfile() throws Exception {
        signInAsFan();
        Activity main = main("Welcome to Crave!");

        View card = card(main, "Welcome to Crave!");
        FollowButton button = card.findViewById(R.id.followButton);
        button.performClick();
        // Once followed, the card no longer offers the follow.
        assertTrue(Wait.until(() -> button.getFollowingStatus() == 1 && !button.isShown()));
        // The server must record exactly one followed user, not just the button.
        assertEquals(1, following());

        card.findViewById(R.id.avatar).performClick();
        Activity profile = Robolectric.buildActivity(UserProfileActivity.class, next(main)).setup().get();
        // This wait has its own 15000 ms bound.
        assertTrue(Wait.until(15000, () -> find(profile.findViewById(R.id.fragment_user_profile_header_button_follow), "Following") != null));
        profile.findViewById(R.id.fragment_user_profile_header_button_follow).performClick();
        // Because find compares whole texts, "Follow" does not match "Following", so this waits
        // for the real change.
        assertTrue(Wait.until(() -> find(profile.findViewById(R.id.fragment_user_profile_header_button_follow), "Follow") != null));
        assertEquals(0, following());
    }

    @Test
    public void viewOnNetworkOpensTheImportedPostsLink() throws Exception {
        signInAsFan();
        Activity main = main("Studio day with the band.");
        String link = found("Studio day").getString("link_url");

        // A post made in the app has no such item.
        card(main, "Welcome to Crave!").findViewById(R.id.menu).performClick();
        // A null result means the item's text is not anywhere in the latest popup's content.
        assertNull(find(shadowOf(main.getApplication()).getLatestPopupWindow().getContentView(), main.getString(R.string.post_menu_view_twitter)));
        menu(main, "Studio day with the band.", R.string.post_menu_view_twitter);
        Intent view = next(main);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getDataString());
    }

    @Test
    public void publishPrivatePostAndDeleteOwnPostFromCardMenu() throws Exception {
        BackendCalls.signIn();
        String post = BackendCalls.send(PublishPostRequest.create("Kept for later", null, null, false, false))
                .getJSONObject("response").getJSONArray("contents").getJSONObject(0).getString("id");
        // The post is marked private before the screen opens, and the main screen is expected to
        // show it.
        BackendCalls.send(UpdatePrivatePostRequest.create(post, true));
        Activity main = main("Kept for later");

        // A published post leaves the list of saved ones.
        menu(main, "Kept for later", R.string.post_menu_publish);
        confirm();
        assertTrue(Wait.until(() -> find(main.getWindow().getDecorView(), "Kept for later") == null));
        // The backend's copy must no longer be private.
        assertFalse(content(post).getBoolean("private"));
        // "New songs" is another post the backend already holds, which the signed-in user can
        // delete.
        String other = found("New songs").getString("id");
        menu(main, "New songs are coming soon.", R.string.post_menu_delete);
        confirm();
        assertTrue(Wait.until(() -> find(main.getWindow().getDecorView(), "New songs are coming soon.") == null));
        // The backend is asked about the deleted post, so the deletion is checked on the server as
        // well as on the card.
        assertEquals(1011, BackendCalls.send(SingleContentRequest.create(other)).getInt("status"));
    }

    @Test
    public void saveOwnPhotoAndCancelTheNextSave() throws Exception {
        BackendCalls.signIn();
        String file = upload(backend, "photo.png");
        String media = BackendCalls.send(PublishPhotoRequest.create(file, "Our photo", 1, 1)).getString("id");
        BackendCalls.send(PublishPostRequest.create("Our photo", media, null, false, false));
        Activity main = main("Our photo");
        // The permission is granted in advance, so the save runs without a request prompt.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        menu(main, "Our photo", R.string.post_menu_save_to_camera_roll);
        assertTrue(Wait.until(() -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.save_success_notif)) != null));
        ShadowDialog.getLatestDialog().dismiss();
        // The count of shown dialogs is taken before the second save, so any new success dialog
        // would raise it.
        int shown = ShadowDialog.getShownDialogs().size();
        // Cancel stops the save it covers: no second "saved".
        menu(main, "Our photo", R.string.post_menu_save_to_camera_roll);
        main.findViewById(R.id.loading_cover_cancel_layout_button_cancel).performClick();
        // The condition never holds, so this just spends 1000 ms, giving a save that was not
        // stopped time to finish; the result is ignored.
        Wait.until(1000, () -> false);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // After the cancel, the loading cover is gone from the layout.
        assertNull(main.findViewById(R.id.loading_cover_cancel_layout_button_cancel));
    }

    /**
     * Opens the menu of the card that shows the text and taps the item.
     */
    private static void menu(Activity main, String text, int item) {
        card(main, text).findViewById(R.id.menu).performClick();
        View popup = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        View row = find(popup, main.getString(item));
        // Climbs from the matched text to the first ancestor with a click listener, since the text
        // view may not be the clickable row. A missing item leaves row null and throws.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    private static void confirm() {
        // The main looper is idled first, so the confirmation dialog is shown before it is taken
        // as the latest.
        ShadowLooper.idleMainLooper();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * The first post that the backend's search finds for the query.
     */
    public static JSONObject found(String query) throws Exception {
        // getJSONObject(0) throws when the search finds nothing, which fails the test.
        return BackendCalls.send(SearchContentRequest.create(query, "1")).getJSONArray("contents").getJSONObject(0);
    }

    private static JSONObject content(String post) throws Exception {
        return BackendCalls.send(SingleContentRequest.create(post)).getJSONArray("contents").getJSONObject(0);
    }

    /**
     * The ids of the post's reposters, comma-separated.
     */
    private static String reposters(String post) {
        // Ids are joined in reply order: users "a" then "b" give "a,b", and no users give "",
        // which the repost test waits for.
        JSONArray users = BackendCalls.send(RepostersRequest.create(post, "1", null)).optJSONArray("users");
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < users.length(); i++) {
            ids.append(i > 0 ? "," : "").append(users.optJSONObject(i).optString("id"));
        }
        return ids.toString();
    }

    /**
     * How many users the signed-in user follows, by the backend.
     */
    private static int following() throws Exception {
        return BackendCalls.send(FollowingRequest.create(CraveApplication.getCurrentUser().getId(), "-1")).getJSONArray("users").length();
    }

    /**
     * Signs up a fan and signs in as the fan, as the sign-up form does; returns the fan's id.
     */
    public static String signInAsFan() {
        // The fixed email means a second call in the same test would sign up the same address
        // again.
        return signInAsFan("fan@example.com");
    }

    private static String signInAsFan(String email) {
        ApiResponse2 reply = new ApiResponse2(BackendCalls.send(SignupEmailRequest.create(email, "secret1", "Fan", "One", null)));
        // updateUser must report success, or the fan is not the current user.
        assertTrue(CraveApplication.updateUser(reply.getUser()));
        return reply.getUser().getId();
    }

    private static void assertList(Intent intent, String post, ListType type) {
        assertEquals(UsersListActivity.class.getName(), intent.getComponent().getClassName());
        // The list intent carries the content's id as "meta" and its type as a serializable extra.
        assertEquals(post, intent.getStringExtra("meta"));
        assertEquals(type, intent.getSerializableExtra("list_type"));
        Activity list = Robolectric.buildActivity(UsersListActivity.class, intent).setup().get();
        // Each list must show a user named Crave Official; the type's name labels a failure.
        assertTrue(type.name(), Wait.until(() -> find(list.getWindow().getDecorView(), "Crave Official") != null));
    }

    /**
     * Uploads a 1x1 PNG as the signed-in user and returns its file id.
     */
    private static String upload(BackendCalls backend, String name) throws Exception {
        // The image is written to the app's cache directory, then sent from there.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(image.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        // The upload goes to the backend's own URL with the /media/upload path, and the id is read
        // from its reply.
        return BackendCalls.send(BinaryUploadRequest.create(backend.getUrl() + "/media/upload", "photo", image, null)).getString("id");
    }

    /**
     * Publishes a poll, or a quiz with the correct answer, as the signed-in user: its image, its
     * media, then the post.
     */
    public static String poll(BackendCalls backend, String question, Integer correct) throws Exception {
        String file = upload(backend, "poll.png");
        // With a correct answer a quiz is published instead of a poll; both offer the options
        // "Left" and "Right" and use the uploaded image.
        String media = BackendCalls.send(correct == null ? PublishPollRequest.create(question, "Left", "Right", file, null, false)
                : PublishQuizRequest.create(question, "Left", "Right", file, null, correct, false)).getString("id");
        // The post has no text and only wraps the media; the post's id, not the media's, is
        // returned.
        return BackendCalls.send(PublishPostRequest.create(null, media, null, false, false))
                .getJSONObject("response").getJSONArray("contents").getJSONObject(0).getString("id");
    }

    /**
     * Signs up a fan; the reply holds its token and user.
     */
    private static JSONObject fan(String name) {
        // The name becomes both the email's local part and the first name, with a fixed password.
        return BackendCalls.send(SignupEmailRequest.create(name + "@example.com", "secret1", name, "Fan", null));
    }

    /**
     * Opens the main screen as the app does for a signed-in user, from the splash screen, and
     * waits for its feed to show the text.
     */
    public static Activity main(String text) {
        Activity main = Robolectric.buildActivity(MainActivity.class, mainIntent()).setup().get();
        assertTrue(Wait.until(() -> find(main.getWindow().getDecorView(), text) != null));
        return main;
    }

    /**
     * The feed card that shows the text.
     */
    public static View card(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // Climbs to the view directly under the RecyclerView, which is the card. If the text is
        // not found, view is null and this throws.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    public static Intent next(Activity activity) {
        // peek waits without taking the intent; the get below then removes it, so the next call
        // sees the following one.
        assertTrue(Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null));
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The shown text view under the view whose text is the given one.
     */
    public static TextView find(View view, String text) {
        // A match must be shown and equal the whole text, so hidden views and partial texts are
        // skipped. The search is depth-first and returns the first match in child order.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        // The instanceof test in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
